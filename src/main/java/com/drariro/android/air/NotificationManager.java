package com.drariro.android.air;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariro.android.air.util.LovefitDatabaseHelper;

import java.util.HashSet;
import java.util.List;

/**
 * The app list behind the notification whitelist: every launchable app, with a switch that puts
 * it in (or takes it out of) the notification_list table whose apps are forwarded to the band.
 */
public class NotificationManager extends Activity {
    private List<ResolveInfo> apps;
    private final HashSet<String> listed = new HashSet<>();
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        db = LovefitDatabaseHelper.getInstance(this).getWritableDatabase();
        Cursor c = db.query("notification_list", new String[]{"packetname"}, null, null, null, null, null);
        while (c.moveToNext()) {
            listed.add(c.getString(0));
        }
        c.close();
        apps = getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        RecyclerView list = (RecyclerView) findViewById(R.id.appsOpen);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AppAdapter());
    }

    void setListed(ResolveInfo app, boolean on) {
        String pkg = app.activityInfo.packageName;
        db.delete("notification_list", "packetname = ?", new String[]{pkg});
        listed.remove(pkg);
        if (on) {
            ContentValues values = new ContentValues();
            values.put("uid", "");
            values.put("appname", app.loadLabel(getPackageManager()).toString());
            values.put("packetname", pkg);
            values.put("disabled", "0");
            db.insert("notification_list", null, values);
            listed.add(pkg);
        }
    }

    class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_manager, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ResolveInfo app = apps.get(position);
            PackageManager pm = getPackageManager();
            holder.icon.setImageDrawable(app.loadIcon(pm));
            holder.name.setText(app.loadLabel(pm));
            holder.pkg.setText(app.activityInfo.packageName);
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(listed.contains(app.activityInfo.packageName));
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setListed(app, isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            TextView pkg;
            CompoundButton toggle;

            Holder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.text1);
                pkg = (TextView) itemView.findViewById(R.id.text2);
                toggle = (CompoundButton) itemView.findViewById(R.id.disable);
            }
        }
    }
}
