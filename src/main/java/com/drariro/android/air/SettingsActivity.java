/*
 * Shows the settings screen as a set of tappable rows and a logout button, all routed to the one
 * onClick handler, which switches on the tapped view's id. onCreate inflates the layout, builds
 * the title bar, looks up each row and registers the activity as its listener. onClick then opens
 * the matching screen, starts a cache-clear task, opens the agreement page in a browser, or asks
 * how to log out. The device address read in onCreate is shared state: it is passed to both WeChat
 * screens and decides whether the QR-code row opens.
 */
package com.drariro.android.air;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.CacheClearTask;
import com.drariro.android.air.newUi.CustomerCenterActivity;
import com.drariro.android.air.newUi.WechatBindActivity;
import com.drariro.android.air.simple.SyncQQHealth;
import com.drariro.android.air.update.UpdateActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.TitleBar;

import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance; it starts as an empty string rather than
     * null.
     */
    public static String statusMessage = "";

    /**
     * Request codes with distinct values 1 through 6, so a result can be matched to the screen
     * that produced it.
     */
    public static final int REQUEST_PERSONAL = 0x01;
    public static final int REQUEST_BIND = 0x02;
    public static final int REQUEST_AVOID_KILL = 0x03;
    public static final int REQUEST_HELP = 0x04;
    public static final int REQUEST_UPDATE = 0x05;
    public static final int REQUEST_LOGOUT = 0x06;

    /**
     * Ends with a slash and the relative paths below start without one, so BASE_URL +
     * VERSION_JSON_PATH joins with a single separator.
     */
    public static final String BASE_URL = "http://www.wearable.example/";

    public static final String APK_DOWNLOAD_PATH = "downloadfiles/Move.apk";
    public static final String VERSION_JSON_PATH = "downloadfiles/version.json";
    public static final String APK_FILE_NAME = "Move.apk";

    private RelativeLayout personalLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout layout7Row;
    private RelativeLayout layout8Row;
    private RelativeLayout wechatBindLayout;
    private RelativeLayout wechatCodeLayout;
    private RelativeLayout customerCenterLayout;
    private RelativeLayout qqHealthLayout;
    private RelativeLayout agreementLayout;

    private Button logoutButton;

    private SharedPreferences appPrefs;
    private SharedPreferences airPrefs;

    private Context appContext;

    /**
     * Set only when the WeChat feature is on in onCreate; onClick checks it before opening the
     * QR-code screen and passes it as the "address" extra to both WeChat screens.
     */
    private String deviceAddress;

    public ProgressDialog progressDialog;

    /**
     * Asks the package manager for browsable activities that can view a bare http URL; the result
     * is true when at least one matches, and a null list counts as none.
     */
    private boolean isBrowserAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        testIntent.setData(Uri.parse("http://"));
        List<ResolveInfo> list = packageManager
                .queryIntentActivities(testIntent, 0);
        return list == null ? 0 > 0 : list.size() > 0;
    }

    @Override
    public void onClick(View v) {
        // One intent for the rows that need only a target class; rows that carry extras build
        // their own.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.layout1:
                i.setClass(SettingsActivity.this, PersonalSettings.class);
                startActivity(i);
                break;

            case R.id.layout23:
                Intent wreInt = new Intent(this, WechatBindActivity.class);
                // May be null here when the WeChat feature is off, because deviceAddress is
                // assigned only in that branch of onCreate.
                wreInt.putExtra("address", deviceAddress);
                startActivity(wreInt);
                break;

            case R.id.layout25:
                i.setClass(SettingsActivity.this, AvoidKillActivity.class);
                startActivity(i);
                break;

            case R.id.layout5:
                startActivity(new Intent(SettingsActivity.this, UpdateActivity.class));
                break;

            case R.id.layout6:
                i.setClass(SettingsActivity.this, HelpActivity.class);
                startActivity(i);
                break;

            case R.id.layout8:
                // A new task object is made on each tap, so repeated taps start separate clears.
                new CacheClearTask(this).execute();
                break;

            case R.id.layout28:
                i.setClass(SettingsActivity.this, CustomerCenterActivity.class);
                startActivity(i);
                break;

            case R.id.layout29:
                Intent qqInt = new Intent(this, SyncQQHealth.class);
                startActivity(qqInt);
                break;

            case R.id.layout223:
                // isEmpty covers both null and "", so with no stored address the off-status toast
                // is shown instead of opening the QR screen.
                if (!TextUtils.isEmpty(deviceAddress)) {
                    Intent codeInt = new Intent(this, WechatCodeActivity.class);
                    codeInt.putExtra("address", deviceAddress);
                    startActivity(codeInt);
                } else {
                    Toast.makeText(this, getString(R.string.device_status_off), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.layout2231:
                // Checking first keeps startActivity from throwing ActivityNotFoundException when
                // nothing can handle the link.
                if (isBrowserAvailable(this)) {
                    Uri uri = Uri.parse("http://www.wearable.example/agreement.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.no_browser_message), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.logout:
                // Built on the context from DialogUtils rather than on the activity itself.
                AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                dialog.setTitle(R.string.tishi);
                dialog.setMessage(R.string.exit_ensure);
                dialog.setPositiveButton(
                        R.string.logout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish only schedules the close, so the broadcast on the next
                                // line still goes out from this activity.
                                SettingsActivity.this
                                        .finish();
                                // Both buttons send the same action and differ only in the integer
                                // "command" extra, 728 here and 459 for the other button, so the
                                // receiver tells the two choices apart by that value.
                                sendBroadcast(new Intent("com.lovefit.logout").putExtra("command",
                                        728));
                            }
                        });
                dialog.setNegativeButton(
                        R.string.completely_exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsActivity.this
                                        .finish();
                                sendBroadcast(new Intent("com.lovefit.logout").putExtra("command",
                                        459));
                            }
                        });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_frame);

        TitleBar titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Two separate preference files, each private to the app.
        appPrefs = this.getSharedPreferences("com.drariro.android.lovewalk.preferences", Context.MODE_PRIVATE);
        airPrefs = this.getSharedPreferences("air", Context.MODE_PRIVATE);

        titleBar.setTitle(R.string.set);
        titleBar.setLeftIcon(R.drawable.ic_top_arrow);

        // Resolved here, before any click can happen, because the logout dialog in onClick is
        // built on this context.
        appContext = DialogUtils.getDialogContext(this);
        personalLayout = (RelativeLayout) findViewById(R.id.layout1);
        // The personal row is hidden, yet it still gets a click listener below.
        personalLayout.setVisibility(View.GONE);

        // Registered directly on the found view rather than through a stored field like the other
        // rows.
        findViewById(R.id.layout25).setOnClickListener(this);

        updateLayout = (RelativeLayout) findViewById(R.id.layout5);
        helpLayout = (RelativeLayout) findViewById(R.id.layout6);
        layout7Row = (RelativeLayout) findViewById(R.id.layout7);
        layout8Row = (RelativeLayout) findViewById(R.id.layout8);
        customerCenterLayout = (RelativeLayout) findViewById(R.id.layout28);
        wechatBindLayout = (RelativeLayout) findViewById(R.id.layout23);

        wechatCodeLayout = (RelativeLayout) findViewById(R.id.layout223);
        agreementLayout = (RelativeLayout) findViewById(R.id.layout2231);
        // The device address is read only when the WeChat feature is on; a non-empty address
        // containing a colon, such as a colon-separated hardware address, shows the QR-code
        // section, and anything else hides it.
        if (SettingsStore.getInstance(this).isWechatPro()) {
            deviceAddress = new DeviceStore(this).getDeviceAddress("homepanel_step");
            if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.contains(":")) {
                findViewById(R.id.wechat_h).setVisibility(View.VISIBLE);
                wechatCodeLayout.setOnClickListener(this);
            } else {
                findViewById(R.id.wechat_h).setVisibility(View.GONE);
            }
        }
        qqHealthLayout = (RelativeLayout) findViewById(R.id.layout29);
        logoutButton = (Button) findViewById(R.id.logout);

        logoutButton.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        layout7Row.setOnClickListener(this);
        layout8Row.setOnClickListener(this);
        customerCenterLayout.setOnClickListener(this);
        wechatBindLayout.setOnClickListener(this);
        // Registered whatever the branch above decided, so a tap with no address reaches the toast
        // path in onClick.
        wechatCodeLayout.setOnClickListener(this);
        qqHealthLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
    }
}
