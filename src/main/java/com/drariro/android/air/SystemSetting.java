/*
 * Builds the system settings screen, whose rows open the update page, the help page or a WeChat
 * official-account profile. Each onResume rereads the private preferences flag "appupdate". When
 * it is set, a badge reading "1" is pinned beside the update label, and a drop on that badge hides
 * it and clears the flag. onPause hides the title bar and scroll view, and onResume shows them
 * again. The WeChat API object is created on first use and kept in wxApi for later calls.
 */
package com.drariro.android.air;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.update.UpdateActivity;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.view.BadgeView;
import com.drariro.android.air.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@SuppressLint("NewApi")
public class SystemSetting extends BaseActivity implements View.OnClickListener {
	ScrollView scrollView;
	TitleBar titleBar;
	private RelativeLayout updateItem, helpItem, accountItem, cacheItem,
			followItem;
	IWXAPI wxApi;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sys_setting);
		updateItem = (RelativeLayout) findViewById(R.id.layout5);
		helpItem = (RelativeLayout) findViewById(R.id.layout6);
		accountItem = (RelativeLayout) findViewById(R.id.layout7);
		cacheItem = (RelativeLayout) findViewById(R.id.layout8);
		followItem = (RelativeLayout) findViewById(R.id.layout18);
		// The follow row gets a click listener but starts GONE, so followOfficialAccount runs only
		// if something makes the row visible.
		followItem.setOnClickListener(this);
		followItem.setVisibility(View.GONE);

		updateItem.setOnClickListener(this);
		helpItem.setOnClickListener(this);
		accountItem.setOnClickListener(this);
		cacheItem.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scroll);

		titleBar = new TitleBar(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		titleBar.setTitle(R.string.system_settings);
		titleBar.setLeftIcon(R.drawable.ic_top_arrow);
		super.onCreate(savedInstanceState);
	}

	private void updateSettingState(boolean support, String key, boolean checked) {
	}

	@Override
	protected void onPause() {
		// Hidden while paused and shown again in onResume.
		titleBar.setVisibility(View.INVISIBLE);
		scrollView.setVisibility(View.INVISIBLE);
		super.onPause();
	}

	@Override
	protected void onResume() {

		titleBar.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		titleBar.setRightVisible(false);
		// Read on every resume, so a flag set while another screen was in front is picked up on
		// return.
		preferences = getSharedPreferences(
				"com.drariro.android.lovewalk.preferences", Context.MODE_PRIVATE);
		if (preferences.getBoolean("appupdate", false)) {
			final BadgeView badgeView = new BadgeView(this);
			TextView update = (TextView) findViewById(R.id.update);
			badgeView.setTargetView(update);
			badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			// Half the label's drawn text width plus the density truncated to int times 5. For
			// example, 80 px of text at density 1.5 gives 40 + 1 * 5 = 45.
			int length = (int) update.getPaint().measureText(
					update.getText() + "");
			int width = length / 2;
			badgeView.setBadgeMargin(width + (int) getResources().getDisplayMetrics().density
					* 5, 0, 0, 0);

			badgeView.setBadgeMargin(0, 0, 0, 0);
			badgeView.setText("1");

			// OnDragListener exists only from API 11, hence the version guard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				badgeView.setOnDragListener(new View.OnDragListener() {
					@Override
					public boolean onDrag(View v, DragEvent event) {
						switch (event.getAction()) {
						// Moves the badge to the drag point while keeping its measured width and
						// height.
						case DragEvent.ACTION_DRAG_ENTERED:
							v.layout((int) event.getX(), (int) event.getY(),
									(int) event.getX() + badgeView.getMeasuredWidth(),
									(int) event.getY() + badgeView.getMeasuredHeight());
							break;
						// Committing false means the next onResume no longer finds the flag, so
						// the badge is not rebuilt.
						case DragEvent.ACTION_DROP:
							v.setVisibility(View.GONE);
							preferences.edit().putBoolean("appupdate", false)
									.commit();
							break;
						}
						// Returning true, including for ACTION_DRAG_STARTED, keeps the view
						// receiving the later drag events of the same drag.
						return true;
					}

				});
			}
		}

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout5:
			startActivity(new Intent(this, UpdateActivity.class));
			break;
		case R.id.layout6:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.layout18:
			followOfficialAccount();
			break;

		}
	}

	void followOfficialAccount() {
		// Built once with the application context and reused for later requests.
		if (wxApi == null) { // 创建微信api
			wxApi = WXAPIFactory.createWXAPI(
					this.getApplicationContext(), WXEntryActivity.APP_ID);
		}

		JumpToBizProfile.Req request = new JumpToBizProfile.Req();
		request.toUserName = "gh_000000000000"; // 公众号原始ID
		request.profileType = 0;
		// Passes the stored user id as JSON, e.g. an id of 42 gives {"uid":42}.
		request.extMsg = "{\"uid\":" + SettingsStore.getInstance(this).loadUserId() + "}";
		wxApi.sendReq(request);
	}
}
