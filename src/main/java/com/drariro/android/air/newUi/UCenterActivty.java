/*
 * Shows a profile screen: an own-profile view when no "fid" extra is given, or a reduced view of
 * another user when one is. onCreate wires the app bar, a collapsing toolbar and a ViewPager of
 * fragments, then loads profile info from the server or, when offline, from a cached JSON string.
 * Results arrive on the main thread through onResponse, and the paused flag makes it drop them
 * while the screen is not resumed. Touch gestures and app-bar offsets share scrollDirection,
 * lastOffset and scrolling to snap the bar open or shut. Picking an image, optionally cropping it,
 * runs an upload on a worker thread that reports back through messageHandler.
 */
package com.drariro.android.air.newUi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.PersonalSettings;
import com.drariro.android.air.SearchFriendActivity;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.simple.Rotate3dXAnimation;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.PhotoPicker;
import com.drariro.android.air.view.BadgeTabView;

import com.drariro.android.air.R;

import android.support.v7.app.AppCompatActivity;
import app.support.ui.dialog.custom.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HttpRequester.ResponseListener so the requests in loadUserInfo and showCommentDialog
 * can pass this activity and have their results delivered to onResponse and onError.
 */
public class UCenterActivty extends AppCompatActivity implements HttpRequester.ResponseListener{

	ViewPager viewPager;
	private TextView distanceView;
	private TextView speakView;
	private Toolbar toolbar;
	protected AppBarLayout appBarLayout;
	private ImageView avatarView;
	protected CollapsingToolbarLayout collapsingToolbar;
	private TabLayout tabLayout;
    private int pageIndex;
	protected CoordinatorLayout coordinatorLayout;
	private String userName = "";
	BadgeTabView badgeTabView;
	/**
	 * Total scroll range of the app bar, read on the first offset callback and reused afterwards;
	 * 0 means not yet read.
	 */
	private int scrollRange = 0;
	/**
	 * Offset seen in the previous onOffsetChanged call, compared with the new one to work out
	 * scrollDirection.
	 */
	private int lastOffset = 0;
	/**
	 * Signed-in user's id from SettingsStore, used for the own-profile request, the upload URLs
	 * and the achievement URL.
	 */
	private int currentUid = -1;
	private ImageView headerView;

	/**
	 * Id of the profile being viewed, from the "fid" extra; -1 means the signed-in user's own
	 * profile, which turns on the fab, menu, extra tabs and avatar and comment clicks.
	 */
	private int targetUid = -1;
	private String displayName = "";

	private static final int TYPE_USER_INFO = 1;

	/**
	 * tabLayout must be assigned before setupViewPager, which hides it for another user's profile.
	 * updateBadge reads tabLayout's top and height, which are set only after layout, so it is
	 * posted 500 ms later instead of being called here.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);

		setupViewPager(viewPager);

		tabLayout.setupWithViewPager(viewPager);

		// 设置tab的BadgeView
		messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_BADGE, 500);
	}

	private final static int MSG_COLLAPSE_APPBAR = 0;

	private final static int MSG_SCROLL_DOWN = 1;

	private final static int MSG_RESET_SCROLLING = 2;

	private final static int MSG_UPDATE_BADGE = 964;
	/**
	 * scrollDirection: 0 stop 1 down 2 up
	 */
	private int scrollDirection = 0;
	/**
	 * Where the current gesture went down, compared with the ACTION_UP point to tell a vertical
	 * swipe from a horizontal one.
	 */
	private float touchDownX = 0;
	private float touchDownY = 0;

	/**
	 * Watches every touch before the views get it and never consumes it, since the event is always
	 * passed on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:

            // A release within 140 by 210 pixels of the top-left corner counts as a back press,
            // whatever the view under it does.
            if (event.getX()<=140 && event.getY()<=210){
                onBackPressed();
            }

			// Only a mostly vertical gesture snaps the bar. For example, down at (50, 400) and up
			// at (60, 100) gives dy 300 against dx 10, so with scrollDirection 2 the bar collapses
			// and with 1 it expands.
			if (Math.abs(event.getY() - touchDownY) > Math.abs(event.getX()
						- touchDownX)) {

				if (scrollDirection == 1) {
					messageHandler.sendEmptyMessage(MSG_SCROLL_DOWN);
				} else if (scrollDirection == 2) {
					messageHandler.sendEmptyMessage(MSG_COLLAPSE_APPBAR);
				}
			}

			break;
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Created on the main thread with the activity, so both the gesture messages and the upload
	 * results posted from a worker thread are handled on the main thread, where views may be
	 * touched.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_BADGE:
				updateBadge();
				break;
			case MSG_COLLAPSE_APPBAR: {
				// Marks the following offset changes as animation-driven, so onOffsetChanged
				// ignores them when judging direction until the bar reaches either end.
				scrolling = true;
				appBarLayout.setExpanded(false, true);
				break;
			}
			case MSG_SCROLL_DOWN: {
				scrolling = true;
				appBarLayout.setExpanded(true, true);
				break;
			}
			case MSG_RESET_SCROLLING:
				scrolling = false;
				break;

			case MSG_UPLOAD_DONE: {
				// A result that arrives while paused is dropped without refreshing the feed; the
				// progress dialog has already been dismissed in onPause.
				if (paused)
					return;

				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				if (feedFragment!=null){
					feedFragment.refresh(UCenterActivty.this);
				}
				break;
			}
			case MSG_UPLOAD_FAILED:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Snackbar.make(coordinatorLayout, R.string.check_network, Snackbar.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Starts true and is cleared only in onResume, so responses that come back before the first
	 * resume are ignored.
	 */
	private boolean paused = true;

	private boolean scrolling = false; // 是否处于向上或向下滚动

    private static final int REQUEST_PICK_IMAGE = 1100;
    private static final int REQUEST_CROP_IMAGE = 1101;
    /**
     * Crop destination, kept as a field because it is set when the pick result arrives and read
     * again when the later crop result arrives.
     */
    Uri cropOutputUri;

    Uri sourceUri;

    private static final int REQUEST_GET_CONTENT = 1102;

    private FeedFragment feedFragment;

    /**
     * Handles three chained flows. A background picked through showBackgroundPicker is stored and
     * shown in the header. A picked avatar goes to a crop screen if one exists, or is uploaded at
     * once. A crop result uploads either the cropped file or, on cancel, the originally picked
     * image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_GET_CONTENT == requestCode && resultCode == RESULT_OK && data.getData() != null) {
            Uri selectedImage = data.getData();
            SettingsStore.getInstance(UCenterActivty.this).setUcenterBg(selectedImage);
            if (SettingsStore.getInstance(UCenterActivty.this).getUcenterBg() != null)
                Glide.with(this).load(selectedImage).centerCrop().into(headerView);
        }


        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // The cropped image is written to a fixed file on external storage, so each crop
            // overwrites the previous one.
            File gpsFile = new File(Environment.getExternalStorageDirectory().getPath() + "/drariro/temp//gps",
                    "gpsresult2.png");
            File dir2 = new File(Environment.getExternalStorageDirectory().getPath() + "/drariro/temp//gps");
            if (!dir2.exists()) {
                dir2.mkdirs();
            }
            cropOutputUri = Uri.fromFile(gpsFile);
            sourceUri = data.getData();

            Intent intent_center = new Intent();
            intent_center.setAction("com.android.camera.action.CROP");
            intent_center.setDataAndType(sourceUri, "image/*");
            // If no installed activity handles the crop action, the crop step is skipped and the
            // original image is uploaded directly.
            List<ResolveInfo> reslist = getPackageManager().queryIntentActivities(intent_center, 0);
            if (reslist.size() == 0 ) {
                // 直接上传
                if (sourceUri != null) {
                    uploadAvatar(sourceUri);

                    progressDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait), null);
                }
            }else {
                intent_center.putExtra("crop", "true");
                intent_center.putExtra("scale", true);
                intent_center.putExtra("output", cropOutputUri);
                // With return-data false the crop screen writes its result to cropOutputUri
                // instead of returning a bitmap in the result Intent, which is why the crop branch
                // reads cropOutputUri rather than data.
                intent_center.putExtra("return-data", false);
                intent_center.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent_center.putExtra("noFaceDetection", true); // no face detection

                startActivityForResult(intent_center, REQUEST_CROP_IMAGE);
            }
        } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_OK && data != null) {
            if (cropOutputUri != null) {
                uploadAvatar(cropOutputUri);
                progressDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait), null);
            }
        }else if (requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_CANCELED ) {
            if (sourceUri != null)
            {
                uploadAvatar(sourceUri);

                progressDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait), null);
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

		targetUid = getIntent().getIntExtra("fid", -1);

		displayName = getIntent().getStringExtra("name");
		// When no name is passed and the given id is the signed-in user's own, the stored nickname
		// is used for the toolbar title.
		if (TextUtils.isEmpty(displayName) && targetUid==SettingsStore.getInstance(this).loadUserId()){
			displayName=SettingsStore.getInstance(this).getNickname();
		}

		fab = (FloatingActionButton) findViewById(R.id.fab);

		// The image-upload button is offered only on the own-profile view.
		if (targetUid!=-1){
			fab.setVisibility(View.GONE);
		}else{
            fab.setVisibility(View.VISIBLE);
        }

		fab.setBackgroundTintList(
				createTintList(getResources().getColor(R.color.title_bar)));

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                v.startAnimation(new Rotate3dXAnimation(v.getWidth()/2.0f,v.getHeight()/2.0f,true));
                Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
		});
		currentUid = SettingsStore.getInstance(this).loadUserId();

		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

		headerView = (ImageView) findViewById(R.id.header);
		Uri selectUri = SettingsStore.getInstance(UCenterActivty.this).getUcenterBg();
		// A saved custom background is used only for the own profile; every other case shows the
		// blurred default drawable.
		if (selectUri != null && targetUid == -1)
			Glide.with(this).load(selectUri).centerCrop().into(headerView);
		else
			Glide.with(this).load(R.drawable.model1).bitmapTransform(new BlurTransformation(UCenterActivty.this)).into(headerView);

		if (targetUid == -1) {
			// 仅消费点击事件
			appBarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// verticalOffset is 0 when the bar is fully expanded and minus the total scroll range when
		// fully collapsed, so reaching either end means any snap animation has finished.
		appBarLayout.addOnOffsetChangedListener(
				new AppBarLayout.OnOffsetChangedListener() {
					@Override
					public void onOffsetChanged(AppBarLayout l, int verticalOffset) {
						System.out.println(verticalOffset);

						if (scrollRange == 0) {
							scrollRange = l.getTotalScrollRange();
						}
						if (scrollRange + verticalOffset == 0) {
							scrolling = false;
						}

						if (verticalOffset == 0) {
							scrolling = false;
						}

						// While a snap animation runs, the offset is still tracked but the
						// direction is reset to 0, so the animation's own movement is not taken as
						// a user swipe.
						if (scrolling) {
							lastOffset = verticalOffset;

							scrollDirection = 0;

							return;
						}

						if (lastOffset == Integer.MAX_VALUE) {

							lastOffset = verticalOffset;
						}

						// A rising offset (toward 0, the bar opening) gives 1 and a falling one
						// gives 2. For example, lastOffset -100 and a new -120 set direction 2,
						// which a vertical release turns into a collapse.
						if (verticalOffset > lastOffset) {
							scrollDirection = 1;
						} else if (verticalOffset < lastOffset) {
							scrollDirection = 2;
						} else {
							scrollDirection = 0;
						}
						lastOffset = verticalOffset;
					}
				});

		initToolbar();

		initViewPager();

		initCollapsingToolbar();
		distanceView = (TextView) findViewById(R.id.distance);
		speakView = (TextView) findViewById(R.id.speak);
		avatarView = (ImageView) findViewById(R.id.avatar);

		if (targetUid == -1) {
			avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UCenterActivty.this, PersonalSettings.class
							);
					ActivityOptionsCompat options =
							ActivityOptionsCompat.makeSceneTransitionAnimation(UCenterActivty.this,
							Pair.create((View)avatarView, "avatar"));

					startActivity(intent, options.toBundle());
				}
			});

			speakView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCommentDialog();
				}
			});
		}

		// Called last because the offline branch fills distanceView, speakView and avatarView
		// synchronously, and they are looked up just above.
		loadUserInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);



		// The menu exists only on the own profile; returning false for another user's profile
		// keeps the menu from being shown.
		if (targetUid == -1) {
			getMenuInflater().inflate(R.menu.ucenter, menu);
            return true;
        }else return false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
		        onBackPressed();
		        break;
		case R.id.addfriend:
			startActivity(new Intent(this, SearchFriendActivity.class));

			break;
		case R.id.requests:
			startActivity(new Intent(this, FriendRequestActivity.class));
			break;
		default:
			System.out.println();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping every pending message also cancels a queued badge update or snap; the progress
		// dialog is closed here as well, since upload results arriving later are ignored while
		// paused.
		messageHandler.removeCallbacksAndMessages(null);

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		paused = false;
	}

	/**
	 * Online, it requests the info of the viewed profile (or the own one when targetUid is -1)
	 * tagged TYPE_USER_INFO, plus the friend-message count. Offline, only the own profile falls
	 * back to the JSON cached under "ucenter_info".
	 */
	private void loadUserInfo() {

		if (HttpUtil.isNetworkAvailable(this)) {

			HttpRequester.getInstance(this).request("http://fitness.example/index.php/home/Dongtai/getMyInfo/uid/"
					+ (targetUid == -1 ? currentUid : targetUid), null, this,
					TYPE_USER_INFO);

			ServerApi.getFriendMessage(this, this);
		} else {
			if (targetUid == -1) {
				// A missing or malformed cache makes the JSONObject constructor or showUserInfo
				// throw, and the screen keeps its empty fields.
				try {
					JSONObject jsInfo = new JSONObject(
							SettingsStore.getInstance(this).queryUserValue("ucenter_info"));

					showUserInfo(jsInfo);

				} catch (Exception e) {
					// 没有可用的本地缓存
				}

			}
		}
	}

	private void initCollapsingToolbar() {

		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
		collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.title_bar));
		collapsingToolbar.setTitleEnabled(false);
	}

	private FloatingActionButton fab;

	private void initToolbar() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(targetUid==-1?getString(R.string.i):displayName);

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_top_arrow_small);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	protected void updateBadge() {
		// 如果有新消息，显示消息图标提示

        DeviceStore deviceStore = new DeviceStore(this);

        ArrayList<DeviceStore.EventItem> data = deviceStore.getEvents(true);

		// Only the own profile has more than two tabs, so no badge is drawn on another user's
		// screen.
		if (tabLayout.getTabCount() < 3)
			return;

		if (badgeTabView == null) {
			badgeTabView = new BadgeTabView(this);
		}

		badgeTabView.setTargetView(tabLayout);
		int count = 0;
		if (data == null || data.size() <= 0) {
			badgeTabView.setVisibility(View.GONE);
		}else{
			badgeTabView.setVisibility(View.VISIBLE);
			count = data.size();
		}

		// The badge sits at 2.8 quarters of the screen width and a third of the way down the tab
		// strip. For example, 1080 px wide gives 1080 / 4 * 2.8 = 756 px left, and a 144 px strip
		// at top 600 gives 600 + 48 = 648 px top.
		int swidth = getResources().getDisplayMetrics().widthPixels;

		// A标签的偏移位置
		int tabLeft = (int) ((swidth / 4f) * 2.8f);
		int tabTop = tabLayout.getTop() + tabLayout.getHeight() / 3;

		badgeTabView.setBadgeMargin(tabLeft, tabTop, 0, 0);

		badgeTabView.setBadgeCount(count);
		badgeTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

		badgeTabView.postInvalidate();
	}

	private ProgressDialog progressDialog;

	private String pendingComment;

	/**
	 * Not cancelable, so it closes only through its two buttons. Any text left in pendingComment
	 * is shown again the next time the dialog opens.
	 */
	public void showCommentDialog() {
		CustomDialog.AlertDialogBuilder abuilder = new CustomDialog.AlertDialogBuilder(UCenterActivty.this);

		abuilder.setTitle("写评论");
		abuilder.setCancelable(false);
		TextInputLayout textInputLayout = new TextInputLayout(UCenterActivty.this);
		final EditText editView =new EditText(UCenterActivty.this);
		editView.setHint(R.string.limited);
		if (!TextUtils.isEmpty(pendingComment)) {
			editView.setText(pendingComment);
		}

		textInputLayout.addView(editView);
		abuilder.setView(textInputLayout);

		abuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel keeps the typed text as a draft, so it is not lost.
				pendingComment = editView.getText().toString();
			}
		});
		abuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty input is not sent and only shows the hint text in a snackbar. Non-empty
				// input stays in pendingComment until the 359 branch of onResponse clears it after
				// status 0.
				if (editView.getText().toString().length() > 0) {
					pendingComment = editView.getText().toString();
					ServerApi.postPersonalNote(UCenterActivty.this, UCenterActivty.this, pendingComment);

				} else {
					Snackbar.make(
							findViewById(R.id.coordinator),
							R.string.limited, Snackbar.LENGTH_SHORT).show();
				}
			}
		});

		abuilder.create().show();

	}

    void showBackgroundPicker() {


        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setItems(new String[]{"更换背景图片"},new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent photoPickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickIntent.setAction(Intent.ACTION_GET_CONTENT);
                photoPickIntent.setType("image/*");
                startActivityForResult(photoPickIntent, REQUEST_GET_CONTENT);
            }
        });
        builder.show();
    }

	/**
	 * Builds a two-entry tint list: the base color for the empty state spec and a darker opaque
	 * shade for the pressed state spec.
	 */
	public static ColorStateList createTintList(int baseColor) {

		int[][] states = new int[2][];
		states[0] = new int[]{

		};
		states[1] = new int[]{
				android.R.attr.state_pressed,

		};

		int colors[] = new int[2];

		int r = Color.red(baseColor);// 获取r分量
		int g = Color.green(baseColor);// 获取g分量
		int b = Color.blue(baseColor);// 获取b分量

		colors[0] = baseColor;

		// Each channel is lowered by 30 only when that keeps it at 0 or above, otherwise it is
		// left unchanged. For example, (200, 20, 120) becomes (170, 20, 90), and alpha is forced
		// to 255.
		r = (r - 30) >= 0 ? (r - 30) : r;
		g = (g - 30) >= 0 ? (g - 30) : g;
		b = (b - 30) >= 0 ? (b - 30) : b;

		colors[1] = Color.argb(255, r, g, b);

		return new ColorStateList(states, colors);
	}

	@Override
	public void onError(int status, int args1) {
	}

	/**
	 * Every response is dropped while paused. Status 0 means success in all three branches, and a
	 * missing status is read as -1, which counts as failure.
	 */
	@Override
	public void onResponse(int type, final JSONObject data0) {
		if (paused)
			return;

		if (type == TYPE_USER_INFO) {

			// Only a successful response is cached for offline use. showUserInfo is still called
			// for any response, because it repeats the status check itself.
			if (data0 != null && data0.optInt("status", -1) == 0) {
				// 保存最新信息到本地
				SettingsStore.getInstance(this).upsertSetting("ucenter_info", data0.toString());
			}

			showUserInfo(data0);
		} else if (type == 359) {
			if (data0 != null && data0.optInt("status", -1) == 0) {
				Snackbar.make(
						findViewById(R.id.coordinator),
						String.format(getString(R.string.finish),
								data0.optInt("count", 0)),
						Snackbar.LENGTH_SHORT).show();

				if (speakView != null) {
					speakView.setText(pendingComment);
				}
				pendingComment = null;
			} else if (data0 != null) {
				Snackbar.make(
						findViewById(R.id.coordinator),
						data0.optString("message", ""), Snackbar.LENGTH_SHORT)
						.show();
			}
		} else if (type == 213) {

			// A notice appears only when the count is above zero. Its action opens
			// FriendRequestActivity with the whole response as the "data" extra, which is why
			// data0 is final for the listener to capture.
			if (data0 != null && data0.optInt("status", -1) == 0 && data0
					.optInt("count", 0) > 0) {


				Snackbar
						.make(
								findViewById(R.id.coordinator),
								String.format(
										getString(R.string.unhandlemsg),
										data0.optInt("count", 0)),
								Snackbar.LENGTH_LONG)
						.setAction(R.string.please_refresh,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(
												UCenterActivty.this,
												FriendRequestActivity.class)
												.putExtra(
														"data",
														data0.toString()));

									}
								}).show();
			}
		}
	}

	/**
	 * Updates the views only for a status-0 response with a "content" object; anything else leaves
	 * them as they were.
	 */
	public void showUserInfo(JSONObject data0) {
		if (data0 != null && data0.optInt("status", -1) == 0
				&& data0.optJSONObject("content") != null) {

			JSONObject jsInfo = data0.optJSONObject("content");

			// The distance arrives in metres and is shown in kilometres with one decimal, so 3400
			// becomes "3.4" before the unit string is added.
			distanceView.setText(String.format("%.1f", (jsInfo
					.optInt("distance", 0) / 1000f)) + getString(R.string.unit_distance_km));
			userName = jsInfo.optString("name");

			String messageString = jsInfo.optString("message");
			if (TextUtils.isEmpty(messageString)) {
				messageString = getString(R.string.no_setting_mes);
			}
			speakView.setText(messageString);

			// The avatar view's previous request is cleared first, and the memory cache is
			// skipped, so a changed avatar is loaded again rather than taken from memory.
			Glide.clear(avatarView);
			Glide.with(this)
					.load(jsInfo.opt("avatar_middle"))
					.placeholder(R.drawable.avatar_r)
					.skipMemoryCache(true)
					.transform(new CircleCropTransform(UCenterActivty.this, 2f, 0))
					.into(avatarView);

		}
	}

	/**
	 * 上传图片并发布为动态
	 */
	void uploadAvatar(final Uri imageUri) {

		// The upload runs on a new thread, and its result reaches the UI only as MSG_UPLOAD_DONE
		// or MSG_UPLOAD_FAILED through messageHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String urlString = "http://fitness.example/index.php/home/Attach/ajaxUpload/uid/"
							+ currentUid;
					// a gallery content URI has no file path, so the picture is first copied to a cache file
					File picture = PhotoPicker.copyToCache(UCenterActivty.this, imageUri, "ucenter_upload");
					String respBodyJson = HttpUtil.uploadFile(urlString, picture);

					JSONObject object = new JSONObject(respBodyJson);
					int status = object.getInt("status");
					// Only a status-0 upload with at least one attachment goes on to post a feed
					// entry using the first attachment's attach_id.
					if (status == 0) {
						JSONArray jsInfoAttach = object
								.getJSONArray("content");
						if (jsInfoAttach.length() > 0) {
							JSONObject jsAttach = (JSONObject) jsInfoAttach
									.get(0);
							// 获取附件标识
							Map<String, String> param = new LinkedHashMap<>();
							param.put("uid", ""
									+ currentUid);
							param.put("from",
									"11");
							param.put("clubid", "0");
							param.put("type", "postimage");
							param.put("attach_id",
									jsAttach.getString("attach_id"));
							param.put("witch", "1");
							param.put("run", "0");

							HttpUtil.postForm("http://fitness.example/index.php/home/Follow/PostFeed", param);

							// Success is reported once the feed post call returns, whatever that
							// call's response body says.
							messageHandler.sendEmptyMessage(MSG_UPLOAD_DONE);
							return;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a non-zero status, an empty attachment list or any exception, so
				// every path that does not return early reports failure.
				messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
		}).start();
	}

	private static final int MSG_UPLOAD_DONE = 11;
	private static final int MSG_UPLOAD_FAILED = 12;
	/**
	 * Same upload-and-post as uploadImageAndPostWithCallback, with nobody told the result.
	 */
	public static void uploadImageAndPost(final String uri, final Context context, final int userId, final boolean run) {
		uploadImageAndPostWithCallback(uri, context, userId, run, null);
	}

	/**
	 * 上传图片并发布为动态，结果通过 listener 回调
	 * @param run 为 true 时 run 参数传 1，否则传 0
	 */
	public static void uploadImageAndPostWithCallback(final String uri, final Context context, final int userId,
													  final boolean run, final HttpRequester.ResponseListener listener) {


		// Unlike uploadAvatar, this reads the file straight from the URI's path, so it expects a
		// URI that names a file. Listener callbacks run on the worker thread, not the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String urlString = "http://fitness.example/index.php/home/Attach/ajaxUpload/uid/" + userId;
					String respBodyJson = HttpUtil.uploadFile(urlString,
							new File(Uri.parse(uri).getPath()));

					JSONObject object = new JSONObject(respBodyJson);
					int status = object.getInt("status");
					if (status == 0) {
						JSONArray jsInfoAttach = object
								.getJSONArray("content");
						if (jsInfoAttach.length() > 0) {
							JSONObject jsAttach = (JSONObject) jsInfoAttach
									.get(0);
							// 获取附件标识
							Map<String, String> param = new LinkedHashMap<>();
							param.put("uid", ""
									+ userId);
							param.put("from",
									"11");
							param.put("clubid", "0");
							param.put("type", "postimage");
							param.put("attach_id",
									jsAttach.getString("attach_id"));
							param.put("witch", "1");
							param.put("run", run?"1":"0");

							String response = HttpUtil.postForm("http://fitness.example/index.php/home/Follow/PostFeed", param);

							// If the feed response is not valid JSON, the constructor throws
							// before onResponse runs, and the catch leads to onError instead.
							if (listener != null)
								listener.onResponse(0, new JSONObject(response));
							return;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// onError(0, 0) is the single failure signal, covering a bad status, no
				// attachments and any exception.
				if (listener != null)
					listener.onError(0,0);
			}
		}).start();
	}


	/**
	 * The feed fragment always comes first and gets the "fid" argument. The own profile adds three
	 * more tabs in fixed order, which updateBadge's tab-count check and offset depend on.
	 */
	private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(
                getSupportFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putInt("fid", targetUid);

		feedFragment = new FeedFragment();
		feedFragment.setArguments(bundle);
		adapter.addFragment(feedFragment, getString(R.string.feed));

		// Another user's profile has only the feed page, so the tab strip is hidden.
		if (targetUid==-1) {

			bundle.clear();
			bundle.putString("url", "http://fitness.example/index.php/home/Device/achievement/uid/"
					+ currentUid);
			Fragment fragment = new AchievementFragment();
			fragment.setArguments(bundle);
			adapter.addFragment(fragment, getString(R.string.ab_achievement));

            adapter.addFragment(new MessagesFragment(), "消息");
            adapter.addFragment(new FriendsFragment(), getString(R.string.friend));
        }else{
        	tabLayout.setVisibility(View.GONE);
        }

		viewPager.setAdapter(adapter);
	}

	/**
	 * Keeps pages and titles in two parallel lists added together, so a position indexes both;
	 * pages must be added before the adapter is set on the ViewPager.
	 */
	static class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> titles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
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
}
