/*
 * Shows a club's detail screen: a header with name, address, member count and logo, a floating
 * button, and a four-tab pager. onCreate fills the header from a map passed in the launching
 * intent, sets up automatic collapse and expand of the app bar, then requests the full detail from
 * the server. onResponse overwrites the header with the server's values, decides membership and
 * admin role, and rebuilds the options menu, whose contents depend on those two flags. Server
 * replies come back through onResponse, keyed by the numeric id passed to each ServerApi call: 769
 * for detail, 34 for join and 204 for quit.
 */
package com.drariro.android.air.NewUiClub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own ResponseListener, so every ServerApi call here passes this both as
 * context and as the listener.
 */
public class ClubDetailActivity extends AppCompatActivity implements HttpRequester.ResponseListener {
    private static final int MSG_COLLAPSE = 0, MSG_EXPAND = 1, MSG_RESET = 2;
    private static final int TYPE_NORMAL = 1;
    private static final int REQUEST_EDIT_CLUB = 1100, REQUEST_CREATE_CLUB = 1101;
	/**
	 * 用户是否在此俱乐部中
	 */
	boolean isMember = false;
    public String sessionId;
    public DeviceStore deviceStore;
    public ProgressDialog progressDialog;
    public String clubId = "";
	/**
	 * Public row lists, one string map per row; they are set to null in onDestroy, so anything
	 * reading them after that gets null.
	 */
	public ArrayList<HashMap<String, String>> feedItems = new ArrayList<HashMap<String, String>>(),
			matchList = new ArrayList<HashMap<String, String>>(),
			memberList = new ArrayList<HashMap<String, String>>(),
			rankList = new ArrayList<HashMap<String, String>>();
	private Toolbar toolbar;
	private HashMap<String, String> clubInfo;
	private FloatingActionButton fab;
	private AppBarLayout appBarLayout;
	private TabLayout tabLayout;
	private TextView nameView, addressView, groupView, noteView;
	private ImageView headerView, logoView;
	private CollapsingToolbarLayout collapsingToolbar;
	private String pendingTitle = "";
	/**
	 * Filled from admin_uid in the detail reply, where -2 is also the default when the key is
	 * missing.
	 */
	private int adminUid = -2;
	/**
	 * totalScrollRange is cached on the first offset callback; lastOffset holds the previous
	 * offset so the listener can tell which way the user scrolled.
	 */
	private int totalScrollRange = 0, lastOffset = 0;
	private int myUserId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_match_detail);
		sessionId = SettingsStore.getInstance(this).getSessionId();
		deviceStore = new DeviceStore(ClubDetailActivity.this);
		clubId = getIntent().getStringExtra("id");
		// Without a non-empty id nothing is set up, not even the toolbar or pager.
		if (clubId != null && clubId.length() > 0) {
			// The optional preview map lets the header show data before the server replies; its
			// keys are isMember, clubname, provicne, city, district and membernum.
			clubInfo = (HashMap<String, String>) getIntent().getSerializableExtra("value");
			fab = (FloatingActionButton) findViewById(R.id.fab);
			nameView = (TextView) findViewById(R.id.nameClub);
			addressView = (TextView) findViewById(R.id.addressClub);
			groupView = (TextView) findViewById(R.id.groupClub);
			noteView = (TextView) findViewById(R.id.note);
			logoView = (ImageView) findViewById(R.id.logo);
			if (null != clubInfo) {
				fab.setVisibility(View.VISIBLE);
				if ("1".equals(clubInfo.get("isMember"))) {
					isMember = true;
					fab.setImageResource(R.drawable.white_send);
				} else {
					isMember = false;
					fab.setImageResource(R.drawable.add_white);
				}
				nameView.setText(clubInfo.containsKey("clubname") ? clubInfo.get("clubname") : "");
				addressView.setText(clubInfo.get("provicne") + clubInfo.get("city") + clubInfo.get("district"));
				groupView.setText(clubInfo.get("membernum") + "个成员 ");
				fab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This reads the map at click time rather than the isMember field, so a
						// successful join that writes "1" into clubInfo also switches this button
						// to opening the editor.
						if ("1".equals(clubInfo.get("isMember"))) {
							Intent intent = new Intent(ClubDetailActivity.this, ShareEditActivity.class);
							intent.putExtra("tid", TYPE_NORMAL);
							intent.putExtra("from", clubId + "");
							startActivity(intent);
						} else {
							ServerApi.joinClub(ClubDetailActivity.this, ClubDetailActivity.this, clubId, 34);
						}
					}
				});
			} else fab.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ViewCompat.setTransitionName(findViewById(R.id.element), "item");
			}
			// The logo path is derived from the club id by HttpUtil, and the image is drawn with
			// CircleCropTransform.
			Glide.with(this).load("http://server.example/Application/data/clublogo/" + HttpUtil.clubLogoPath(clubId))
					.transform(new CircleCropTransform(this, 10.0F, 6.0F))
					.into(logoView);
			// The pressed state uses a darker shade of the title bar color; see createTintList.
			fab.setBackgroundTintList(createTintList(getResources().getColor(R.color.title_bar)));
			headerView = (ImageView) findViewById(R.id.header);
			headerView.setBackgroundColor(getResources().getColor(R.color.title_bar));
			myUserId = SettingsStore.getInstance(this).loadUserId();
			appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
			appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout arg0, int arg1) {
					if (totalScrollRange == 0) totalScrollRange = arg0.getTotalScrollRange();
					// The scrolling flag is cleared when the bar reaches fully collapsed (offset
					// equal to minus the range) or fully expanded (offset 0), which ends an
					// automatic snap.
					if (totalScrollRange + arg1 == 0) scrolling = false;
					if (arg1 == 0) scrolling = false;
					// The tab background alpha fades linearly from 85 when expanded to 0 when
					// collapsed; for example, range 300 and offset -150 give 85*150/300 = 42.5,
					// cast to 42, so the alpha is 43.
					tabLayout.setBackgroundColor(Color.argb(85 - (int) (1f * (85 * Math.abs(arg1)) / totalScrollRange), 0, 0, 0));
					// While scrollHandler is animating a snap, offsets are only recorded, so the
					// animation's own callbacks do not queue further snaps.
					if (scrolling) {
						lastOffset = arg1;
						return;
					} else {
						if (lastOffset == Integer.MAX_VALUE)
							lastOffset = arg1;
						// Offsets are 0 when expanded and negative when collapsed, so a larger
						// value means the user moved toward expanding. The message is posted after
						// 200 ms, and any pending message of the same kind is removed first, so
						// only the last move in a burst causes a snap.
						if (arg1 > lastOffset) {
							Message msg = new Message();
							msg.what = MSG_EXPAND;
							msg.arg1 = arg1;
							scrollHandler.removeMessages(MSG_EXPAND);
							scrollHandler.sendMessageDelayed(msg, 200);
						} else if (arg1 < lastOffset) {
							Message msg = new Message();
							msg.what = MSG_COLLAPSE;
							msg.arg1 = arg1;
							scrollHandler.removeMessages(MSG_COLLAPSE);
							scrollHandler.sendMessageDelayed(msg, 200);
						}
						lastOffset = arg1;
					}
				}
			});
			//init views and actions
			initToolbar();
			initViewPager();
			initCollapsingToolbar();
			// Request id 769 routes the reply to the club-detail case in onResponse.
			ServerApi.getClubDetail(this, this, 769, clubId);
		}
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// Admin wins over member; invalidateOptionsMenu calls in onResponse re-run this method
		// whenever either flag changes.
		if (isAdmin) inflater.inflate(R.menu.club_admin, menu);
		else if (isMember) inflater.inflate(R.menu.club_normal, menu);
		else inflater.inflate(R.menu.club_user, menu);

		return true;
    }

	@Override
	protected void onDestroy() {
		feedItems = null;
		matchList = null;
		memberList = null;
		rankList = null;
		super.onDestroy();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.editClub:
				Intent intent = new Intent(this, CreateClubActivity.class);
				// detailJson is non-null only after a successful detail reply, and isAdmin can
				// only become true inside that same branch.
				intent.putExtra("base", detailJson.toString());
				intent.putExtra("clubid", clubId);
				startActivity(intent);
				break;
			case R.id.createClub:
				startActivity(new Intent(this, CreateClubActivity.class));
				break;
			case R.id.createMatch:
				startActivity(new Intent(this, CreateMatchActivity.class).putExtra("clubid", clubId));
				break;
			case R.id.codeClub:
				try {
					JSONObject json = new JSONObject();
					// The QR payload is a JSON object holding the club id and the URL-encoded
					// displayed name; any exception while building or encoding it is printed and
					// no dialog is shown.
					json.accumulate("clubid", clubId);
					json.accumulate("clubname", URLEncoder.encode(nameView.getText().toString()));
					showQrCode(DialogUtils.createQrCode(json.toString(), this));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.joinClub:
				ServerApi.joinClub(this, this, clubId, 34);
				break;
			case R.id.quitClub:
				// The reply for id 204 closes the screen through onBackPressed, whatever its
				// status.
				ServerApi.quitClub(this, this, clubId, 204);
				break;
			case R.id.permissionClub:
				startActivity(new Intent(this, ChargeClubJoin.class));
				break;
		}
        // Every handled case still falls through to the superclass, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

	/**
	 * paused 用来表示activity的状态，
	 */
	private boolean paused = true;
	/**
	 * scrolling 用来标志滑动中的状态，也作为是否顶部隐藏or展开应对的标启
	 */
	private boolean scrolling = false;
	/**
	 * Runs the delayed snaps posted by the offset listener. It sets scrolling before calling
	 * setExpanded, so the offset callbacks from the animation are ignored until the bar reaches an
	 * end.
	 */
	private Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_EXPAND:
					scrolling = true;
					appBarLayout.setExpanded(true, true);
					break;
				case MSG_COLLAPSE:
					scrolling = true;
					appBarLayout.setExpanded(false, true);
					break;
				case MSG_RESET:
					scrolling = false;
					break;
			}
		}
	};

	@Override
    protected void onPause() {
        super.onPause();
		// Drops pending snaps so none runs while the activity is paused.
		scrollHandler.removeCallbacksAndMessages(null);
		paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
		paused = false;
    }
	/**
	 * Builds a two-state tint: the given color, plus a pressed color where each RGB channel drops
	 * by 30 unless that would go below 0, in which case that channel stays as it is; for example
	 * (20,100,200) becomes (20,70,170). The pressed color's alpha is forced to 255.
	 */
	public static ColorStateList createTintList(int color) {
		int[][] states = new int[][]{new int[0], new int[]{android.R.attr.state_pressed}};
		int rColor = Color.red(color);
		rColor = (rColor - 30) >= 0 ? (rColor - 30) : rColor;
		int gColor = Color.green(color);
		gColor = (gColor - 30) >= 0 ? (gColor - 30) : gColor;
		int bColor = Color.blue(color);
		bColor = (bColor - 30) >= 0 ? (bColor - 30) : bColor;
		int pressedColor = Color.argb(255, rColor, gColor, bColor);
		int[] colors = new int[]{color, pressedColor};
		return new ColorStateList(states, colors);
	}
	public boolean isAdmin = false;
	public int groupCount = 0;
    private JSONObject detailJson;
    /**
     * The content scrim uses the title bar color; the built-in title is disabled because a
     * separate text view shows the title.
     */
    private void initCollapsingToolbar() {
		collapsingToolbar =
				(CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
		collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.title_bar));
		collapsingToolbar.setTitleEnabled(false);
	}

	/**
	 * The action bar title is blanked, and the visible title is set on the mtitle text view
	 * instead.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		((TextView) findViewById(R.id.mtitle)).setText(R.string.ab_clubdetail);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_top_arrow_small);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void initViewPager() {
		final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupPager(viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setVisibility(View.VISIBLE);
		// The tab labels come from the adapter's getPageTitle.
		tabLayout.setupWithViewPager(viewPager);

	}

	@Override
	public void onResponse(int id, JSONObject json) {
		switch (id) {
			case 204:// quit club
				onBackPressed();
				break;
			case 769:// club detail
				// Status 0 means success. Any other status, a null reply or missing content drops
				// to the end of the case, which clears isAdmin and refreshes the menu.
				if (json != null && json.optInt("status", -1) == 0) {
					detailJson = json.optJSONObject("content");
					if (detailJson != null) {
						fab.setVisibility(View.VISIBLE);
						// The server's membership replaces the value taken from the preview map.
						// The new click listener reads this field and replaces the listener set in
						// onCreate.
						isMember = 1 == detailJson.optInt("ismember");
						if (isMember)
							fab.setImageResource(R.drawable.white_send);
						else fab.setImageResource(R.drawable.add_white);
						fab.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isMember) {
									Intent intent = new Intent(ClubDetailActivity.this, ShareEditActivity.class);
									intent.putExtra("tid", TYPE_NORMAL);
									intent.putExtra("from", clubId + "");
									startActivity(intent);
								} else ServerApi.joinClub(ClubDetailActivity.this, ClubDetailActivity.this, clubId, 34);
							}
						});
						nameView.setText(DialogUtils.decodeText(detailJson.optString("name", "")));
						noteView.setText(detailJson.optString("intro", ""));
						addressView.setText(detailJson.optString("provicne", "") + detailJson.optString("city", "") + detailJson.optString("district", ""));
						// For example, membernum 12 and groupnum 3 produce "12个成员 3个班组 ".
						groupView.setText(detailJson.optString("membernum", "0") + "个成员 " + detailJson.optString("groupnum", "0") + "个班组 ");
						groupCount = detailJson.optInt("groupnum", 0);
						// The user is admin when admin_uid equals the stored user id; the early
						// return skips the reset to false below.
						if ((adminUid = detailJson.optInt("admin_uid", -2)) == SettingsStore.getInstance(this).loadUserId()) {
							isAdmin = true;
							invalidateOptionsMenu();
							return;
						}
						isAdmin = false;
					}
				}
				// Reached both on failure and after the non-admin path.
				isAdmin = false;
				invalidateOptionsMenu();
				break;
			case 34:// join club
				// A null reply, or any status other than 0, 3 or 4, gives no feedback.
				if (json != null)
					switch (json.optInt("status", -1)) {
						case 0://加入成功
							Toast.makeText(ClubDetailActivity.this, getString(R.string.join_ok), Toast.LENGTH_SHORT).show();
							// Updating the map keeps the click listener from onCreate, which reads
							// the map, in step with the new membership; invalidateOptionsMenu then
							// switches to the member menu.
							if (clubInfo != null) clubInfo.put("isMember", "1");
							isMember = true;
							fab.setImageResource(R.drawable.white_send);
							invalidateOptionsMenu();
							break;
						case 3://此用户已经发送过请求
							Toast.makeText(ClubDetailActivity.this, getString(R.string.requestsended), Toast.LENGTH_SHORT).show();
							break;
						case 4://您已经加入俱乐部
							Toast.makeText(ClubDetailActivity.this, getString(R.string.alreadyin), Toast.LENGTH_SHORT).show();
							break;
					}
				break;
		}
	}

	/**
	 * Shows a list dialog of the given items with a close button. A null or empty title falls back
	 * to the default select string.
	 */
	public static void showSelectDialog(Activity activity, String[] items, String title, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (TextUtils.isEmpty(title)) builder.setTitle(activity.getString(R.string.set_select));
		else builder.setTitle(title);
		builder.setItems(items, onClickListener);
		builder.setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onError(int ret, int id) {
		Log.d("", "");
	}

	/**
	 * Keeps fragments and titles in two parallel lists indexed by position, so addPage must always
	 * add to both together; the page count is the fragment count.
	 */
	static class ClubPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public ClubPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addPage(Fragment frag, String title) {
			fragments.add(frag);
			titles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Shows the given bitmap in a dialog with a title and a close button.
	 */
	void showQrCode(Bitmap qrcodeBitmap) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(qrcodeBitmap);

		builder.setView(imageView);
		builder.setTitle(R.string.scan_code_join_club);
		builder.setNegativeButton(R.string.close, null);
		builder.create().show();
	}

	/**
	 * The tab order follows the order of the addPage calls; only the feed fragment gets the club
	 * id in its arguments.
	 */
	private void setupPager(ViewPager viewPager) {
		ClubPagerAdapter adapter = new ClubPagerAdapter(getSupportFragmentManager());
		FeedFragment feedFragment = new FeedFragment();
		Bundle bundle = new Bundle();
		bundle.putString("clubid", clubId);
		feedFragment.setArguments(bundle);
		adapter.addPage(feedFragment, "动态");
		adapter.addPage(new ClubMatchFragment(), "竞赛");
		adapter.addPage(new ClubMemberFragment(), "成员");
		adapter.addPage(new ClubRankFragment(), "排名");
		viewPager.setAdapter(adapter);
	}
}
