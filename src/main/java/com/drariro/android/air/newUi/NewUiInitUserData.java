/*
 * Walks a newly signed-in user through a ViewPager of setup pages: sex, then avatar and nickname
 * (only when no third-party openId is given), then birth month, height and weight, then a daily
 * step target, then a device choice. Clicks and activity results write the choices into fields.
 * Next moves currentPage forward, and leaving the height/weight page calls submitProfile, which
 * stores the values in DeviceStore and posts them to the server. pageOffset shifts every page
 * index by -1 when the avatar page is left out. Picked avatars go through PhotoPicker's camera or
 * gallery, a crop, and then a background upload.
 */
package com.drariro.android.air.newUi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.SportsDevice;
import com.drariro.android.air.club.BorderImageView;
import com.drariro.android.air.util.ActivityStack;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.PhotoPicker;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.view.HeightRuler;
import com.drariro.android.air.view.WeightRuler;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NewUiInitUserData extends Activity implements View.OnClickListener {

    /**
     * 1 for male and 2 for female, as set in onClick; sent unchanged to DeviceStore and the
     * server.
     */
    private int sex = 1;

    private ImageView tagOneIcon;
    private ImageView tagTheIcon;
    private ImageView tagTwoIcon;

    private BorderImageView avatarBorderImage;
    private ImageView maleIcon;

    private ImageView femaleIcon;
    /**
     * Daily step target: 5000, 10000 or 20000 depending on the tag chosen; the default 10000
     * matches tagTwo. It is saved to DeviceStore only when Next reaches the last page.
     */
    private int targetType = 10000;
    private int heightCm = 170;
    /**
     * Kept as a string with one decimal, formatted with Locale.US so the separator is always a
     * dot, e.g. 62.34 becomes "62.3".
     */
    private String weightKg = "60";
    /**
     * Defaults used when the birth picker is never confirmed; birthMonth is 1-based.
     */
    private int birthYear = 1990;
    private int birthMonth = 1;

    private android.support.v4.view.ViewPager viewPager;
    /**
     * Mirrors the ViewPager position; both Next and onPageSelected update it.
     */
    private int currentPage = 0;
    private String source;
    private SharedPreferences prefs;
    private int userId;
    private String sessionToken;
    private Button nextButton;
    private com.drariro.android.air.util.DeviceStore userSettings;
    private PhotoPicker pp;
    private EditText nickname;
    /**
     * The camera writes into this file, and each crop replaces it with the file pp.cropImage
     * returns; uploadAvatarFile reads whatever it points to at that moment.
     */
    private File tempAvatarFile;
    /**
     * A non-empty value marks a third-party login: the avatar page is not added and pageOffset
     * becomes -1.
     */
    private String openId;
    /**
     * Set as soon as an upload of a picked avatar starts, so submitProfile does not upload the
     * default picture over it.
     */
    private boolean avatarPicked;

    /**
     * Pages in the order handed to the adapter, so a list index equals a ViewPager position.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private TextView birthText, heightText, weightText;
    /**
     * 0 normally, -1 without the avatar page; every page check adds it to the normal index.
     */
    private int pageOffset;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 4 weight ruler, 5 height ruler, 1 camera, 2 gallery, 3 crop result. The
        // shown weight uses the default locale, while the stored one uses Locale.US.
        if (requestCode == 4 && data != null) {
            double changeWeight = Double.parseDouble(data.getStringExtra("startEdit"));
            weightText.setText("" + String.format("%.1f", changeWeight));
            weightKg = String.format(Locale.US, "%.1f", changeWeight);
        } else if (requestCode == 5 && data != null) {
            try {
                String height = data.getStringExtra("uheight");
                heightText.setText(height + "");
                // Rounded to whole centimetres, e.g. "172.6" gives 173; a value that does not
                // parse leaves heightCm unchanged.
                heightCm = (int) Math.round(Double.parseDouble(height));
            } catch (Exception e) {

            }

        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The camera wrote the full photo into tempAvatarFile; cropping to 150x150 with
                // code 3 brings the result back through the requestCode 3 branch.
                tempAvatarFile = pp.cropImage(Uri.fromFile(tempAvatarFile), 150, 150, 3);
            }
        } else if (requestCode == 2) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The gallery returns a content URI; it is cropped to 200x200, again with code
                    // 3.
                    tempAvatarFile = pp.cropImage(uri, 200, 200, 3);
                }
            }
        } else if (requestCode == 3) {
            if (data != null && data != null && resultCode == RESULT_OK) {
                // The crop result arrives either as a Bitmap in the "data" extra or as a URI
                // string loaded through Glide with a circle crop; in both cases the upload reads
                // tempAvatarFile, not the shown bitmap.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = (Bitmap) bundle.getParcelable("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
                    avatarBorderImage.setImageBitmap(photo);
                    uploadAvatarFile();
                } else {
                    if (!TextUtils.isEmpty(data.getDataString())) {
                        com.bumptech.glide.Glide.with(NewUiInitUserData.this)
                                .load(data.getDataString())
                                .bitmapTransform(new com.bumptech.glide.load.Transformation[] {
                                        new CircleCropTransform(NewUiInitUserData.this, 2.0F, 0.0F)
                                })
                                .into(avatarBorderImage);
                        uploadAvatarFile();
                    }
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.man:
                // Switching sex also resets the avatar to that sex's default picture, replacing
                // any picture shown before.
                sex = 1;
                maleIcon.setBackgroundResource(R.drawable.shape_white_border_blue_content);
                femaleIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                avatarBorderImage.setImageResource(R.drawable.avatar_man);
                break;
            case R.id.women:
                sex = 2;
                maleIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                femaleIcon.setBackgroundResource(R.drawable.shape_white_border_red_content);
                avatarBorderImage.setImageResource(R.drawable.avatar_women);
                break;
            case R.id.tagTwoBorder:
                // The three target tags act as one choice group: the selected tag gets a coloured
                // background and the other two get the dark one.
                targetType = 10000;
                tagTwoIcon.setBackgroundResource(R.drawable.shape_white_border_green_content);
                tagOneIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                tagTheIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                break;
            case R.id.tagOneBorder:
                targetType = 5000;
                tagOneIcon.setBackgroundResource(R.drawable.shape_white_border_blue_content);
                tagTwoIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                tagTheIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                break;
            case R.id.tagTheBorder:
                targetType = 20000;
                tagTheIcon.setBackgroundResource(R.drawable.shape_white_border_yellow_content);
                tagTwoIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                tagOneIcon.setBackgroundResource(R.drawable.shape_white_border_dark_content);
                break;
            case R.id.avatar:
                showAvatarSourceDialog();
                break;
            case R.id.softBorder:
                // Phone-based counting: step mode 2 is stored locally and reported to the server,
                // and the home panels are set to step and weight.
                userSettings.setStepMode(2);
                reportDeviceType(2);
                com.drariro.android.air.net.SettingsStore settingsStore = com.drariro.android.air.net.SettingsStore
                        .getInstance(NewUiInitUserData.this);
                settingsStore.saveHomePanels(new String[] {
                        "homepanel_step", "ghomepanel_weight"
                });
                // The home screen starts in a fresh task; then every activity on ActivityStack,
                // this one included, is finished. Each finish is wrapped so that one failure does
                // not stop the rest.
                startActivity(new Intent(NewUiInitUserData.this, HomeTabActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                for (Activity activity : ActivityStack.getInstance().getActivities()) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                    }

                }
                finish();
                break;
            case R.id.watchBorder:
                // Opening device binding leaves this activity running, so the user can come back
                // to the flow.
                Intent WatchBinding = new Intent(NewUiInitUserData.this, SportsDevice.class);
                WatchBinding.putExtra("from", "init");
                startActivity(WatchBinding);
                break;
            case R.id.weightBorder:
                openWeightRuler();
                break;
            case R.id.heightBorder:
                openHeightRuler();
                break;
            case R.id.birthBorder:
                showBirthPicker();
                break;
            case R.id.next:
                // Submits when leaving the height/weight page: index 2 normally, or 1 with openId,
                // where the pages are sex 0, height 1, target 2, device 3. The target choice comes
                // later and is saved separately below.
                if (currentPage == pageOffset + 2) {
                    submitProfile();
                }
                currentPage++;
                // Reaching the last page (4 normally, 3 with openId) hides Next, because the
                // device page ends the flow through its own buttons, and stores the chosen step
                // target.
                if (currentPage == pageOffset + 4) {
                    nextButton.setVisibility(View.GONE);
                    userSettings.setStepTarget(targetType);
                }
                viewPager.setCurrentItem(currentPage);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the last confirmed birth year and month, which showBirthPicker uses as its
        // starting date.
        prefs = getSharedPreferences("com.drariro.android.lovewalk.preferences", MODE_PRIVATE);

        userId = com.drariro.android.air.net.SettingsStore.getInstance(this).loadUserId();
        userSettings = new com.drariro.android.air.util.DeviceStore(this);
        openId = getIntent().getStringExtra("openId");
        // Starts at 0 and is set to -1 further down, once the pages are built and openId is known.
        pageOffset = 0;
        source = getIntent().getStringExtra("source");
        sessionToken = com.drariro.android.air.net.SettingsStore.getInstance(this)
                .getSessionId();

        pp = new PhotoPicker(this);
        tempAvatarFile = pp.createFile("/drariro/temp/avatar", " myAvatar.jpg");
        View root = LayoutInflater.from(this).inflate(R.layout.activity_new_ui_init_user_data,
                null);

        // Next is wired on the inflated root before setContentView, and the pager is looked up
        // afterwards through findViewById.
        nextButton = (Button) root.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        setContentView(root);
        // The title bar's click listener does nothing, so its back arrow has no action; the
        // hardware back key is also consumed in onKeyUp.
        toolbarHelper = new TitleBar(root, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        toolbarHelper.setTitle(R.string.finishpersonaldata);
        toolbarHelper.setLeftIcon(R.drawable.ic_top_arrow);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentPage, so Next continues from the page the user swiped to.
                currentPage = position;

                // A nickname is required before leaving the avatar page
                if (position == pageOffset + 2 && nickname.getText().length() <= 0) {
                    viewPager.setCurrentItem(1);
                    Toast.makeText(NewUiInitUserData.this, getString(R.string.need_nickname),
                            Toast.LENGTH_LONG).show();
                }

                // Next is visible on every page except the last one.
                if (position != pageOffset + 4)
                    nextButton.setVisibility(View.VISIBLE);
                else
                    nextButton.setVisibility(View.GONE);
            }
        });

        View sexView = LayoutInflater.from(this).inflate(R.layout.init_user_pager_sex, null);
        maleIcon = (ImageView) sexView.findViewById(R.id.man);
        maleIcon.setOnClickListener(this);
        femaleIcon = (ImageView) sexView.findViewById(R.id.women);
        femaleIcon.setOnClickListener(this);
        views.add(sexView);

        View avatarView = LayoutInflater.from(this).inflate(R.layout.init_user_pager_avatar, null);
        // The avatar page is added only without openId, but its views are still inflated and
        // wired, so nickname and avatarBorderImage are never null for later code such as
        // submitProfile.
        if (TextUtils.isEmpty(openId))
            views.add(avatarView);

        avatarBorderImage = (BorderImageView) avatarView.findViewById(R.id.avatar);

        avatarBorderImage.setOnClickListener(this);
        avatarBorderImage.setImageResource(R.drawable.avatar_man);
        nickname = (EditText) avatarView.findViewById(R.id.nickname);
        // Prefills the nickname and avatar from "nick" and "photo" extras when present; the photo
        // is shown circle-cropped.
        if (getIntent().getStringExtra("nick") != null) {
            nickname.setText(getIntent().getStringExtra("nick"));
        }
        if (getIntent().getStringExtra("photo") != null) {
            com.bumptech.glide.Glide.with(NewUiInitUserData.this)
                    .load(getIntent().getStringExtra("photo"))
                    .transform(new CircleCropTransform(NewUiInitUserData.this))
                    .into(avatarBorderImage);
        }

        View heightWeightView = LayoutInflater.from(this)
                .inflate(R.layout.init_user_pager_height, null);
        // These rows open the weight ruler, the height ruler and the birth picker; their results
        // come back through onActivityResult or the dialog.
        heightWeightView.findViewById(R.id.weightBorder).setOnClickListener(this);
        heightWeightView.findViewById(R.id.heightBorder).setOnClickListener(this);
        heightWeightView.findViewById(R.id.birthBorder).setOnClickListener(this);
        birthText = (TextView) heightWeightView.findViewById(R.id.tvBrith);
        heightText = (TextView) heightWeightView.findViewById(R.id.tvHeight);
        weightText = (TextView) heightWeightView.findViewById(R.id.tvWeight);
        views.add(heightWeightView);

        View targetView = LayoutInflater.from(this).inflate(R.layout.init_user_pager_target, null);
        targetView.findViewById(R.id.tagOneBorder).setOnClickListener(this);
        targetView.findViewById(R.id.tagTwoBorder).setOnClickListener(this);
        targetView.findViewById(R.id.tagTheBorder).setOnClickListener(this);

        tagOneIcon = (ImageView) targetView.findViewById(R.id.ivTagOne);
        tagTwoIcon = (ImageView) targetView.findViewById(R.id.ivTagTwo);
        tagTheIcon = (ImageView) targetView.findViewById(R.id.ivTagThe);
        views.add(targetView);

        View deviceView = LayoutInflater.from(this).inflate(R.layout.init_user_pager_device, null);
        deviceView.findViewById(R.id.softBorder).setOnClickListener(this);
        deviceView.findViewById(R.id.watchBorder).setOnClickListener(this);
        views.add(deviceView);
        // The adapter is set only after all pages are added; the add order above fixes the page
        // indexes used by the pageOffset checks.
        viewPager.setAdapter(new ViewPagerAdapter(views));

        // Third-party logins skip the avatar page, so all page indexes shift by one
        if (!TextUtils.isEmpty(openId)) {
            // The nickname is reset from the "nick" extra here, even if the avatar-page prefill
            // above already set it.
            nickname.setText(getIntent().getStringExtra("nick"));
            pageOffset = -1;
        }
        // Registered on ActivityStack so that choosing phone counting can finish it along with the
        // others; onDestroy removes it again.
        ActivityStack.getInstance().push(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave the setup flow with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void showAvatarSourceDialog() {
        CharSequence[] strings = (CharSequence[]) getResources().getTextArray(R.array.pic_from);
        new AlertDialog.Builder(this).setTitle(R.string.picImage)
                .setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 1 opens the gallery (request 2); any other item takes a camera
                        // photo into tempAvatarFile (request 1).
                        if (which == 1) {
                            Intent it = new Intent(Intent.ACTION_PICK, null);
                            it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(it, 2);
                        } else {
                            pp.takePhoto(tempAvatarFile, 1);
                        }
                    }

                }).create().show();
    }

    /**
     * Starts the weight ruler at 60 with request code 4; its "startEdit" result is read in
     * onActivityResult.
     */
    void openWeightRuler() {
        Intent intent = new Intent();
        intent.setClass(NewUiInitUserData.this, WeightRuler.class);
        intent.putExtra("startEdit1", "");
        intent.putExtra("title", getString(R.string.weight_ruler_title3));
        intent.putExtra("start_w", "60");
        intent.putExtra("pppp", "pp");
        startActivityForResult(intent, 4);
    }

    public void uploadAvatarFile() {
        // Set before the thread starts, so a submitProfile call made while the upload is still
        // running already skips the default avatar.
        avatarPicked = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread because it decodes a file and makes a network
                    // request; any failure is only printed.
                    Bitmap bitmap = BitmapFactory.decodeFile(tempAvatarFile.getAbsolutePath());
                    String response = HttpUtil.uploadBitmap("http://www.service.example"
                            + "/enc/uploadAvatar.php?session="
                            + com.drariro.android.air.net.SettingsStore
                                    .getInstance(NewUiInitUserData.this)
                                    .getSessionId(),
                            bitmap);
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Downloads the image at urlpath and uploads it as the avatar on a background thread; any
     * failure is ignored.
     */
    private void uploadAvatarFromUrl(final String urlpath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlpath);
                    Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                    HttpUtil
                            .uploadBitmap("http://www.service.example" + "/enc/uploadAvatar.php?session="
                                    + com.drariro.android.air.net.SettingsStore
                                            .getInstance(NewUiInitUserData.this)
                                            .getSessionId(),
                                    bitmap);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    private TitleBar toolbarHelper;

    void showBirthPicker() {
        // Falls back to January 1990 when no birth date was saved; DatePicker months are 0-based,
        // hence month - 1, and the day is fixed to 1.
        int year = prefs.getInt("year", 1990);
        int month = prefs.getInt("month", 1);
        AlertDialog.Builder ad = new AlertDialog.Builder(NewUiInitUserData.this);
        final DatePicker dp = new DatePicker(NewUiInitUserData.this);
        dp.init(year, month - 1, 1, null);
        hideDatePickerParts(dp);
        ad.setView(dp);

        ad.setPositiveButton(R.string.finish,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int which)
                    {
                        // Confirming stores year and month both in prefs and in the fields, e.g.
                        // choosing March 1990 gives getMonth() 2, so birthMonth 3 and the text
                        // "1990\t-3".
                        prefs.edit().putInt("year", dp.getYear()).commit();
                        prefs.edit().putInt("month", dp.getMonth() + 1).commit();
                        birthText.setText(dp.getYear() + "\t-" + (dp.getMonth() + 1));
                        birthYear = dp.getYear();
                        birthMonth = dp.getMonth() + 1;
                        paramDialogInterface.dismiss();
                    }
                });
        ad.create().show();
    }

    void openHeightRuler() {
        Intent intent = new Intent();
        intent.setClass(NewUiInitUserData.this, HeightRuler.class);
        // Starts the height ruler at 172 with request code 5; its "uheight" result is read in
        // onActivityResult.
        intent.putExtra("height", 172.0);
        intent.putExtra("uheight", "172");
        startActivityForResult(intent, 5);
    }

    // Hides the day column so that only year and month can be picked
    public static void hideDatePickerParts(DatePicker dp) {
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the picker's parts are found by the system ids "day", "month"
            // and "year"; getIdentifier returns 0 when an id does not exist, and then that part is
            // skipped.
            int ids = Resources.getSystem().getIdentifier("day", "id", "android");
            if (ids != 0) {
                View v = dp.findViewById(ids);
                if (v != null)
                    v.setVisibility(View.GONE);
            }

            ids = Resources.getSystem().getIdentifier("month", "id", "android");
            if (ids != 0) {
                View v = dp.findViewById(ids);
                if (v != null)
                    v.setVisibility(View.VISIBLE);
            }

            ids = Resources.getSystem().getIdentifier("year", "id", "android");
            if (ids != 0) {
                View v = dp.findViewById(ids);
                if (v != null)
                    v.setVisibility(View.VISIBLE);
            }

        } else {
            // Below API 21 the day, month and year widgets are reached by reflection over
            // DatePicker's private fields, matched by name; a field that is missing or null is
            // simply left alone.
            Field[] fields = dp.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")
                        || field.getName().equals("mCalendarView")) {
                    field.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = field.get(dp);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (dayPicker != null)
                        ((View) dayPicker).setVisibility(View.GONE);
                }

                if (field.getName().equals("mMonthPicker") || field.getName().equals("mMonthSpinner")) {
                    field.setAccessible(true);
                    Object monthPicker = null;
                    try {
                        monthPicker = field.get(dp);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (monthPicker != null)
                        ((View) monthPicker).setVisibility(View.VISIBLE);
                }

                if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);
                    Object yearPicker = null;
                    try {
                        yearPicker = field.get(dp);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (yearPicker != null)
                        ((View) yearPicker).setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Posts the session and device type with no response listener, then broadcasts a start-service
     * action.
     */
    public void reportDeviceType(int devicetype) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("session", com.drariro.android.air.net.SettingsStore.getInstance(this)
                .getSessionId());
        map.put("devicetype", "" + devicetype);
        com.drariro.android.air.net.HttpRequester.getInstance(this).post(
                "http://air.service.example/index.php/home/user/setUserDeviceType", map, null,
                1);
        sendBroadcast(new Intent("drariroStartService"));
    }

    public void submitProfile() {
        // Avatar handling has three cases: a picked avatar is already uploading; a normal login
        // uploads the default picture for the chosen sex; a third-party login uploads the picture
        // from the "photo" extra.
        if (avatarPicked) {
            // the avatar the user picked is uploaded already; the default one must not replace it
        } else if (TextUtils.isEmpty(openId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    if (sex == 1)
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.avatar_man);
                    else
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.avatar_women);
                    HttpUtil.uploadBitmap("http://www.service.example"
                            + "/enc/uploadAvatar.php?session=" + sessionToken, bitmap);
                }
            }).start();
        } else {
            uploadAvatarFromUrl(getIntent().getStringExtra("photo"));
        }

        userSettings.setNickname(nickname.getText().toString());
        userSettings.setSex(sex);
        userSettings.setHeight("" + heightCm);
        userSettings.setWeight("" + weightKg);
        // Birthday is stored as year followed by a two-digit month, e.g. 1990 and 3 give "199003";
        // it goes only to DeviceStore and is not part of the server map below.
        userSettings.setBirthday((birthYear + String.format("%02d", birthMonth)));

        Map<String, String> map = new HashMap<String, String>();
        map.put("session",
                com.drariro.android.air.net.SettingsStore.getInstance(this).getSessionId());

        map.put("sex", "" + sex);
        map.put("weight", "" + weightKg);
        map.put("height", "" + heightCm);
        map.put("nickname", "" + nickname.getText().toString());
        // Both listener methods are empty, so the server's answer and errors do not affect the
        // flow.
        com.drariro.android.air.net.HttpRequester.getInstance(this).post(
                "http://air.service.example/index.php/home/user/setUserInfo", map,
                new com.drariro.android.air.net.HttpRequester.ResponseListener() {
                    @Override
                    public void onError(int requestCode, int errorCode)
                    {
                    }

                    @Override
                    public void onResponse(int response, JSONObject result) {
                    }
                }, 1);
    }
}
