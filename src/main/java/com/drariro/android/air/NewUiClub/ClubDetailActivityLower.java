/*
 * Shows one club's detail screen: a collapsing header with name, address, member count and logo,
 * four swipeable tabs, and a floating button that either joins the club or opens a share editor.
 * Intent extras give the club id and an optional summary map that fills the header at once. The
 * detail request tagged 0x301 then overwrites those fields, sets the membership and admin flags,
 * and rebuilds the options menu, whose items start join, quit, edit, create and QR-code actions.
 * All server replies arrive in onResponse and are routed by request tag. An app-bar offset
 * listener and a Handler snap the header fully open or closed once scrolling comes to rest.
 */
package com.drariro.android.air.NewUiClub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.CreateClubActivity;
import com.drariro.android.air.CreateMatchActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.ShareEditActivity;
import com.drariro.android.air.club.ChargeClubJoin;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.CircleCropTransform;
import com.drariro.android.air.newUi.FeedFragment;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看俱乐部详情
 * */
public class ClubDetailActivityLower extends FragmentActivity implements HttpRequester.ResponseListener {

    /**
     * Message codes for scrollHandler; HIDE and SHOW are posted from the app-bar offset listener
     * with a 200 ms delay.
     */
    private static final int MSG_HIDE_BAR = 0;
    private static final int MSG_SHOW_BAR = 1;
    private static final int MSG_RESET_BAR = 2;
    private static final int REQUEST_CODE_EDIT = 0x44C;
    private static final int REQUEST_CODE_SHARE = 0x44D;

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    private FloatingActionButton joinFab;

    /**
     * Summary row from the "value" extra; when it is null the button stays hidden until a
     * successful detail reply makes it visible.
     */
    private HashMap<String, String> clubInfo;
    public String clubId = "";
    private TextView nameView;
    private TextView addressView;
    private TextView groupView;
    private CollapsingToolbarLayout collapsingLayout;

    private ImageView logoView;
    private TextView noteView;
    /**
     * These public lists start empty and are set to null in onDestroy.
     */
    public ArrayList<HashMap<String, String>> memberList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> matchList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> rankList = new ArrayList<>();

    private String pendingText = "";
    /**
     * Content object of the last successful detail reply; the edit menu item passes it on as the
     * base extra.
     */
    private JSONObject detailJson;

    public DeviceStore utilHelper;

    public String sessionKey;

    public ProgressDialog progressDialog;


    /**
     * -2 matches the optInt fallback used when the detail reply has no admin_uid.
     */
    private int adminUid = -2;
    /**
     * Together with isMember, decides which menu resource onCreateOptionsMenu inflates.
     */
    public boolean isAdmin = false;

    private int myUid = -1;


    private ImageView headerView;
    private int headerColor;
    private boolean paused = true;
    private int totalScrollRange = 0;

    /**
     * Runs the delayed snap requests on the main thread; headerAnimating is raised before each
     * setExpanded so that the offsets produced by that animation queue no further snaps, and the
     * offset listener lowers it once the bar is fully open or closed.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_BAR:
                    headerAnimating = true;
                    appBar.setExpanded(false, true);
                    break;
                case MSG_SHOW_BAR:
                    headerAnimating = true;
                    appBar.setExpanded(true, true);
                    break;
                case MSG_RESET_BAR:
                    headerAnimating = false;
                    break;
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.activity_club_match_detail_lower, null));

        sessionKey = SettingsStore.getInstance(this).getSessionId();

        utilHelper = new DeviceStore(this);
        clubId = getIntent().getStringExtra("id");
        clubInfo = (HashMap<String, String>) getIntent().getSerializableExtra("value");

        joinFab = (FloatingActionButton) findViewById(R.id.fab);

        nameView = (TextView) findViewById(R.id.nameClub);
        addressView = (TextView) findViewById(R.id.addressClub);
        groupView = (TextView) findViewById(R.id.groupClub);
        noteView = (TextView) findViewById(R.id.note);
        logoView = (ImageView) findViewById(R.id.logo);

        // The summary map fills the header right away, so the screen is not blank while the detail
        // request is in flight; isMember must be exactly the string "1" to count as a member.
        if (clubInfo != null) {
            joinFab.setVisibility(View.VISIBLE);
            boolean isMember = "1".equals(clubInfo.get("isMember"));
            if (isMember) {
                this.isMember = true;
                joinFab.setImageResource(R.drawable.white_send);
            } else {
                this.isMember = false;
                joinFab.setImageResource(R.drawable.add_white);
            }
            nameView.setText(clubInfo.containsKey("clubname") ? clubInfo.get("clubname") : "");
            addressView.setText(clubInfo.get("provicne") + clubInfo.get("city") + clubInfo.get("district"));
            groupView.setText(clubInfo.get("membernum") + "个成员 ");
            // This listener rereads clubInfo on every tap, so a successful join that writes "1"
            // into the map switches the tap from joining to sharing; a successful detail reply
            // later replaces it with a listener that reads the isMember field.
            joinFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(clubInfo.get("isMember"))) {
                        Intent intent = new Intent(ClubDetailActivityLower.this, ShareEditActivity.class);
                        intent.putExtra("tid", 1);
                        intent.putExtra("from", "" + clubId);
                        startActivity(intent);
                    } else {
                        // 34 is the request tag handled by the join branch of onResponse.
                        ServerApi.joinClub(ClubDetailActivityLower.this, ClubDetailActivityLower.this, clubId, 34);
                    }
                }
            });
        } else {
            joinFab.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setTransitionName(findViewById(R.id.element), "item");
        }

        // The logo path comes from HttpUtil.clubLogoPath for this club id and is drawn through
        // CircleCropTransform into logoView.
        Glide.with(this).load("http://club-api.example/" + "Application/data/clublogo/" + HttpUtil.clubLogoPath(clubId))
                .transform(new CircleCropTransform(this, 10, 6)).into(logoView);

        joinFab.setBackgroundTintList(buildTintList(getResources().getColor(R.color.title_bar)));
        headerView = (ImageView) findViewById(R.id.header);
        headerView.setBackgroundColor(getResources().getColor(R.color.title_bar));
        myUid = SettingsStore.getInstance(this).loadUserId();

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        // i is 0 when the bar is fully expanded and -totalScrollRange when fully collapsed; the
        // range is cached from the first callback in which it is nonzero.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (totalScrollRange == 0) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Reaching either end means a programmatic expand or collapse has finished, so
                // user scrolling may trigger snaps again.
                if (totalScrollRange + i == 0) {
                    headerAnimating = false;
                }
                // For the tab shade that follows, with a range of 400 and i of -200 the alpha is
                // 85 - (int) 42.5 = 43, and it falls to 0 when the bar is fully collapsed.
                if (i == 0) {
                    headerAnimating = false;
                }
                // Tab background fades out as the bar collapses
                tabLayout.setBackgroundColor(Color.argb(85 - (int) ((float) (Math.abs(i) * 85) / totalScrollRange), 0, 0, 0));
                // While a snap animation runs, only the newest offset is recorded, so direction is
                // measured from there once the animation ends.
                if (headerAnimating) {
                    lastOffset = i;
                    return;
                }
                if (lastOffset == Integer.MAX_VALUE) {
                    lastOffset = i;
                }
                // Snap the bar open or closed shortly after the scroll direction is known
                if (i > lastOffset) {
                    // An offset rising toward 0 means the user is pulling the bar open; the
                    // pending SHOW is cancelled and reposted, so only a movement followed by 200
                    // ms of rest reaches setExpanded(true).
                    Message msg = new Message();
                    msg.what = MSG_SHOW_BAR;
                    msg.arg1 = i;
                    scrollHandler.removeMessages(MSG_SHOW_BAR);
                    scrollHandler.sendMessageDelayed(msg, 200);
                } else if (i < lastOffset) {
                    // A falling offset means collapsing; HIDE is debounced the same way.
                    Message msg = new Message();
                    msg.what = MSG_HIDE_BAR;
                    msg.arg1 = i;
                    scrollHandler.removeMessages(MSG_HIDE_BAR);
                    scrollHandler.sendMessageDelayed(msg, 200);
                }
                lastOffset = i;
            }
        });

        // setupCollapsingToolbar runs before applyHeaderColor, so its fallback scrim color is
        // replaced by the title bar color a few lines later.
        setupToolbar();
        setupTabs();
        setupCollapsingToolbar();

        // 0x301 is the tag that onResponse matches for the detail reply.
        ServerApi.getClubDetail(this, this, 0x301, clubId);
        applyHeaderColor(getResources().getColor(R.color.title_bar));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        if (isAdmin) {
            inflater.inflate(R.menu.club_admin, menu);
        } else if (isMember) {
            inflater.inflate(R.menu.club_normal, menu);
        } else {
            inflater.inflate(R.menu.club_user, menu);
        }
        installMenuFactory();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The lists are public and dropped here, so any code that reads them after destruction
        // gets null.
        memberList = null;
        matchList = null;
        rankList = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.joinClub:
                ServerApi.joinClub(this, this, clubId, 34);
                break;
            case R.id.createClub:
                startActivity(new Intent(this, CreateClubActivity.class));
                break;
            case R.id.editClub:
                Intent intent = new Intent(this, CreateClubActivity.class);
                // Sends the last detail content as JSON text so the edit screen can prefill its
                // fields.
                intent.putExtra("base", detailJson.toString());
                intent.putExtra("clubid", clubId);
                startActivity(intent);
                break;
            case R.id.permissionClub:
                startActivity(new Intent(this, ChargeClubJoin.class));
                break;
            case R.id.createMatch:
                startActivity(new Intent(this, CreateMatchActivity.class)
                        .putExtra("clubid", clubId));
                break;
            case R.id.quitClub:
                // 204 equals 0xCC, so a quit reply of any status leaves this screen through
                // onBackPressed.
                ServerApi.quitClub(this, this, clubId, 204);
                break;
            case R.id.codeClub:
                try {
                    // The QR payload is a JSON object holding the club id and the name as encoded
                    // by DialogUtils.encodeText; any exception skips the dialog and only prints
                    // the trace.
                    JSONObject j = new JSONObject();
                    j.accumulate("clubid", clubId);
                    j.accumulate("clubname", DialogUtils.encodeText(nameView.getText().toString()));

                    Bitmap qrImage = DialogUtils.createQrCode(j.toString(), this);
                    showQrDialog(qrImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping pending snap messages keeps the app bar from animating while the screen is not
        // in the foreground.
        scrollHandler.removeCallbacksAndMessages(null);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        TitleBar titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptionsMenu();
            }
        });
        titleBar.setRightIcon(R.drawable.btn_more_normal);
        titleBar.setTitle(R.string.ab_clubdetail);
    }

    private void setupTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPagers(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Builds two entries: the default spec with the given color, and the pressed spec with each
     * channel lowered by 30, where a channel that would go below zero keeps its original value
     * instead of clamping. For example, rgb(100, 20, 200) gives (70, 20, 170), and alpha is always
     * set to 255.
     */
    public static ColorStateList buildTintList(int color) {
        int[][] states = new int[][]{new int[0], new int[]{android.R.attr.state_pressed}};
        int red = Color.red(color);
        red -= 30;
        if (red < 0) {
            red = Color.red(color);
        }
        int green = Color.green(color);
        green -= 30;
        if (green < 0) {
            green = Color.green(color);
        }
        int blue = Color.blue(color);
        blue -= 30;
        if (blue < 0) {
            blue = Color.blue(color);
        }
        int[] colors = new int[]{color, Color.argb(255, red, green, blue)};
        return new ColorStateList(states, colors);
    }


    /**
     * Stores the color for setupCollapsingToolbar and paints the scrim, the button and the header;
     * the null checks let it run before those views are bound.
     */
    public void applyHeaderColor(int color) {
        headerColor = color;
        if (collapsingLayout != null) {
            collapsingLayout.setContentScrimColor(color);
        }
        if (joinFab != null) {
            joinFab.setBackgroundTintList(buildTintList(color));
        }
        if (headerView != null) {
            headerView.setBackgroundColor(color);
        }
    }

    /**
     * Tab order follows the order of the addFragment calls; only the feed fragment receives the
     * club id as an argument.
     */
    private void setupPagers(ViewPager viewPager) {
        ClubDetailPagerAdapter adapter = new ClubDetailPagerAdapter(getSupportFragmentManager());

        FeedFragment activityFragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("clubid", clubId);
        activityFragment.setArguments(bundle);
        adapter.addFragment(activityFragment, "动态");

        ClubMatchFragment matchFragment = new ClubMatchFragment();
        adapter.addFragment(matchFragment, "竞赛");

        ClubMemberFragment memberFragment = new ClubMemberFragment();
        adapter.addFragment(memberFragment, "成员");

        ClubRankFragment rankingFragment = new ClubRankFragment();
        adapter.addFragment(rankingFragment, "排名");

        viewPager.setAdapter(adapter);
    }

    private void setupCollapsingToolbar() {
        collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        // headerColor stays 0 until applyHeaderColor runs, so the first setup uses the constant
        // fallback.
        collapsingLayout.setContentScrimColor(headerColor != 0 ? headerColor : 0xFF5F35EF);
        collapsingLayout.setTitleEnabled(false);
    }


    @Override
    public void onResponse(int requestTag, JSONObject response) {
        switch (requestTag) {
            case 0xCC:
                onBackPressed();
                break;
            case 0x301:
                // A reply with status 0 and a content object refreshes every header field from the
                // server and replaces the listener set from the summary map.
                if (response != null && response.optInt("status", -1) == 0) {
                    detailJson = response.optJSONObject("content");
                    if (detailJson != null) {
                        joinFab.setVisibility(View.VISIBLE);
                        boolean isMember = 1 == detailJson.optInt("ismember");
                        this.isMember = isMember;
                        if (isMember) {
                            joinFab.setImageResource(R.drawable.white_send);
                        } else {
                            joinFab.setImageResource(R.drawable.add_white);
                        }
                        joinFab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClubDetailActivityLower.this.isMember) {
                                    Intent intent = new Intent(ClubDetailActivityLower.this, ShareEditActivity.class);
                                    intent.putExtra("tid", 1);
                                    intent.putExtra("from", "" + clubId);
                                    startActivity(intent);
                                } else {
                                    ServerApi.joinClub(ClubDetailActivityLower.this, ClubDetailActivityLower.this, clubId, 34);
                                }
                            }
                        });

                        nameView.setText(DialogUtils.decodeText(detailJson.optString("name", "")));
                        noteView.setText(detailJson.optString("intro", ""));
                        addressView.setText(detailJson.optString("provicne", "") + detailJson.optString("city", "") + detailJson.optString("district", ""));
                        groupView.setText(detailJson.optString("membernum", "0") + "个成员 " + detailJson.optString("groupnum", "0") + "个班组 ");
                        // groupnum defaults to 0 when the reply lacks it.
                        groupCount = detailJson.optInt("groupnum", 0);
                        this.adminUid = detailJson.optInt("admin_uid", -2);
                        // A matching user id makes this user admin and returns early after
                        // rebuilding the menu; every other outcome, including a failed reply or
                        // one without content, falls through to clear isAdmin and rebuild the
                        // menu.
                        if (adminUid == SettingsStore.getInstance(this).loadUserId()) {
                            isAdmin = true;
                            invalidateOptionsMenu();
                            return;
                        }
                        isAdmin = false;
                    }
                }
                isAdmin = false;
                invalidateOptionsMenu();
                break;
            case 34:
                if (response != null) {
                    int status = response.optInt("status", -1);
                    // Status 4 shows the already-a-member message, 0 completes the join and 3
                    // shows the request-sent message; any other status gives no feedback.
                    switch (status) {
                        case 4: {

                            Toast.makeText(this, getString(R.string.alreadyin), Toast.LENGTH_SHORT).show();

                            break;
                        }
                        case 0:
                            Toast.makeText(ClubDetailActivityLower.this, getString(R.string.join_ok), Toast.LENGTH_SHORT).show();
                            // Writing into clubInfo keeps the listener set from the summary map in
                            // step, while isMember and the rebuilt menu serve the detail-reply
                            // listener and onCreateOptionsMenu.
                            if (clubInfo != null) {
                                clubInfo.put("isMember", "1");
                            }
                            isMember = true;
                            joinFab.setImageResource(R.drawable.white_send);
                            invalidateOptionsMenu();
                            break;
                        case 3:
                            Toast.makeText(this, getString(R.string.requestsended), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int i, int i1) {
        Log.d("", "");
    }

    /**
     * Shows the QR bitmap in a plain ImageView inside an AlertDialog that has only a close button.
     */
    void showQrDialog(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClubDetailActivityLower.this);
        ImageView imageView = new ImageView(ClubDetailActivityLower.this);
        imageView.setImageBitmap(bitmap);
        builder.setView(imageView);
        builder.setTitle(R.string.scan_code_join_club);
        builder.setNegativeButton(R.string.close, null);
        builder.create().show();
    }

    /**
     * A static helper usable from any activity: a null or empty title falls back to the set_select
     * string, and the listener receives the index of the tapped item.
     */
    public static void showSelectDialog(final Activity activity, String[] array, String title, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.set_select) : title);
        b.setItems(array, listener);
        b.setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    // Gives legacy icon menu items a white background
    protected void installMenuFactory() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A LayoutInflater accepts only one factory and throws if a second one is set, so when a
        // factory already exists nothing is installed.
        if (inflater.getFactory() != null) {
            return;
        }
        inflater.setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        // The background is set in a posted runnable so that it runs after
                        // inflation has finished and overrides whatever background the menu
                        // applies; returning null for other tags or on failure lets the inflater
                        // create the view in its usual way.
                        final View v = getLayoutInflater().createView(name, null, attrs);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                v.setBackgroundColor(0xFFFFFFFF);
                            }
                        });
                        return v;
                    } catch (InflateException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                return null;
            }
        });
    }


    /**
     * headerAnimating and lastOffset are shared by the offset listener and scrollHandler, and both
     * run on the main thread.
     */
    private boolean headerAnimating = false;
    private int lastOffset = 0;
    public int groupCount;

    static class ClubDetailPagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists: the fragment at index n belongs to the title at index n, and each
         * fragment instance is created once in setupPagers and returned unchanged by getItem.
         */
        private final List<Fragment> FRAGMENTS = new ArrayList<>();
        private final List<String> TITLES = new ArrayList<>();

        public ClubDetailPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            FRAGMENTS.add(fragment);
            TITLES.add(title);
        }

        @Override
        public int getCount() {
            return FRAGMENTS.size();
        }

        @Override
        public Fragment getItem(int position) {
            return FRAGMENTS.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }
    }

    /**
     * Set from the summary map, from the detail reply and by a successful join; read by the button
     * listeners and by onCreateOptionsMenu.
     */
    boolean isMember = false;
}
