/*
 * Shows the notification-forwarding settings screen, whose toggles read and write SettingsStore
 * flags. It offers links to the system notification-listener settings and to the
 * NotificationManager screen. When started with the isAir2 extra, it shows only the WeChat section
 * and skips the app list. Otherwise each onResume reloads the app list from DeviceStore into a
 * RecyclerView, and a nested adapter reads appInfos to draw one row per app.
 */
package com.drariro.android.air;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationHelpActivity extends BaseActivity {
	/**
	 * Boolean intent extra key; when true, onCreate switches the layout to the WeChat-only
	 * variant.
	 */
	public static String isAir2Extra="isAir2";

	private  Switch notificationSwitch;
	private Switch wechatSwitch;
	private RecyclerView appList;
	/**
	 * Each map is one app, read by the adapter under the keys appname, packetname and ICON; it
	 * stays null until the first onResume and in WeChat-only mode.
	 */
	ArrayList<HashMap<String,Object>> appInfos;
	private TitleBar titleBar;

	/**
	 * Set in onCreate for the isAir2 case, and makes onResume skip loading the app list.
	 */
	boolean fromWechat=false;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.drariro.android.air.ble.com.air.android.msg.changed");

		setContentView(R.layout.activity_notification_help);
		appList=findViewById(R.id.appsOpen);
		View usingNotificationView = findViewById(R.id.useNotification);
		usingNotificationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system screen where the user grants notification-listener access.
				final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				startActivity(intent);
			}
		});

		notificationSwitch=findViewById(R.id.isOpen);
		wechatSwitch=findViewById(R.id.wechatSwitch);
		// The switch's state is set before its listener is attached, so this initial setChecked
		// does not write the value back to SettingsStore.
		wechatSwitch.setChecked(SettingsStore.getInstance(this).isAirIiWechat(true));
		wechatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingsStore.getInstance(NotificationHelpActivity.this).setAirIiWechat(isChecked);
			}
		});
		// Same ordering as the WeChat switch: restore from SettingsStore with true passed in, then
		// listen for user changes.
		notificationSwitch.setChecked(SettingsStore.getInstance(this).isAppCtrlEnabled(true));
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingsStore.getInstance(NotificationHelpActivity.this).setAppCtrl(isChecked);
			}
		});
		findViewById(R.id.whiteList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NotificationHelpActivity.this, NotificationManager.class));
			}
		});

		titleBar = new TitleBar(this, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		}, null);
		titleBar.setTitle(R.string.app_notification_manager);
		// The WeChat-only layout hides the manager, message and open-app sections and shows the
		// wechat one.
		if(getIntent().getBooleanExtra(isAir2Extra,false)){
			//AIR II的情况
			findViewById(R.id.manager).setVisibility(View.GONE);
			findViewById(R.id.message).setVisibility(View.GONE);
			findViewById(R.id.wechat).setVisibility(View.VISIBLE);
			findViewById(R.id.openApp).setVisibility(View.GONE);
			fromWechat=true;

		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In WeChat-only mode the list views are hidden, so no app data is loaded.
		if(fromWechat)return;
		// The list is rebuilt on every resume, so it reflects changes made in other screens such
		// as the whitelist screen.
		DeviceStore deviceStore = new DeviceStore(NotificationHelpActivity.this);
		appInfos = deviceStore.getAppList(this);
		appList.setLayoutManager(new LinearLayoutManager(this));
		appList.setAdapter(new AppListAdapter());
	}

	class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder>{

		@Override
		public void onBindViewHolder(AppViewHolder holder, int position) {
			// String concatenation turns a missing value into the text null rather than throwing.
			holder.appNameView.setText(""+appInfos.get(position).get("appname"));
			holder.packageNameView.setText(""+appInfos.get(position).get("packetname"));
			// The icon is optional; when it is null, no drawable is set on the row.
			Object icon = appInfos.get(position).get("ICON");
			if(icon!=null) {
				holder.iconView.setImageDrawable((Drawable) icon);
			}
		}

		@Override
		public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_manager, null));
		}

		@Override
		public int getItemCount() {
			// Returns 0 while appInfos has not been loaded, so the adapter never reads a null
			// list.
			return appInfos==null?0:appInfos.size();
		}

		class AppViewHolder extends RecyclerView.ViewHolder{
			ImageView iconView;
			TextView appNameView;
			TextView packageNameView;
			public AppViewHolder(View itemView) {
				super(itemView);
				iconView=itemView.findViewById(R.id.icon);
				appNameView=itemView.findViewById(R.id.text1);
				packageNameView=itemView.findViewById(R.id.text2);
				// The per-row disable control is hidden because this list only displays apps.
				itemView.findViewById(R.id.disable).setVisibility(View.GONE);
			}
		}
	}
}
