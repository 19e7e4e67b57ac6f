/*
 * Shows one match: a collapsing header with its poster, title, member count, date range and
 * countdown, a join/quit button, and a list of participants ranked by step count. onCreate wires
 * the views, reads the match id from the intent, and either fills the header from a map passed in
 * the intent or requests the match info; the rank list is requested too, after the enter
 * transition on API 21+ when such a map was passed. Replies reach onResponse keyed by request code
 * (1 info, 2 rank, 4 join, 5 quit) and are forwarded as dataHandler messages that update the
 * views. The joined flag is shared by header rendering, the join button and the join/quit replies,
 * and decides which endpoint the next tap calls.
 */
package com.drariro.android.air.newUi;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own response listener for every request it starts, so all replies are routed
 * by the integer request code passed to HttpRequester.
 */
public class MatchActivityLower extends BaseActivity implements HttpRequester.ResponseListener, View.OnClickListener {

	private static final int WHAT_COLLAPSE = 0;
	private static final int WHAT_EXPAND = 1;
	private ImageView logoView;
	private TextView titleView;
	private TextView memberView;
	private TextView tipsView;
	private Button statusButton;
	private Button joinButton;
	private RecyclerView recyclerView;
	private Toolbar toolbar;
	/**
	 * Stays -1 when the intent carries no "matchid" extra, and that value is then sent to the
	 * server as is.
	 */
	private int matchId = -1;
	/**
	 * Set from the server's "ismember" field or a successful join, cleared by a successful quit;
	 * onClick passes it to toggleMatchMembership to pick quit (true) or join (false).
	 */
	private boolean joined = false;
	private AppBarLayout appBarLayout;
	/**
	 * Cached on the first offset callback and reused, so the fully collapsed offset is taken to be
	 * -totalScrollRange.
	 */
	private int totalScrollRange = 0;
	private int lastOffset = 0;
	/**
	 * While true, offset callbacks only record the offset; it turns false once the app bar reaches
	 * fully expanded (offset 0) or fully collapsed (offset -totalScrollRange).
	 */
	boolean initialScroll = true;
	/**
	 * Animates the app bar to the requested end, raising initialScroll first so the offsets
	 * produced by that animation are ignored until the bar settles at an end.
	 */
	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_COLLAPSE:
				initialScroll = true;
				appBarLayout.setExpanded(false, true);
				break;
			case WHAT_EXPAND:
				initialScroll = true;
				appBarLayout.setExpanded(true, true);
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Must equal the literal case 1 used in dataHandler, which handles match info; rankMessageWhat
	 * selects the rank branch.
	 */
	private final int stepMessageWhat = 1;
	private final int rankMessageWhat = 2;
	private RankAdapter adapter;
	private ArrayList<HashMap<String, String>> rankList = new ArrayList<HashMap<String, String>>();
	/**
	 * Largest step count seen in the rank list, used as the 100% mark for each row's progress bar;
	 * starting at 1 keeps the division non-zero when every step is 0.
	 */
	private int maxStep = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(
				R.layout.newui_match_lower, null);
		setContentView(view);
		appBarLayout = (AppBarLayout) this.findViewById(R.id.appbar);
		// Offset is 0 when fully expanded and negative while collapsing, so a larger value than
		// lastOffset means the bar is moving toward expanded.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
				System.out.println(i);
				if (totalScrollRange == 0) {
					totalScrollRange = appBarLayout.getTotalScrollRange();
				}
				if ((i + totalScrollRange) == 0) {
					initialScroll = false;
				}
				if (i == 0) {
					initialScroll = false;
				}
				if (initialScroll) {
					lastOffset = i;
					return;
				}
				// Integer.MAX_VALUE is treated as "no previous offset", in which case the current
				// offset becomes the baseline and no direction is detected.
				if (lastOffset == Integer.MAX_VALUE) {
					lastOffset = i;
				}
				// Each direction builds a message carrying the current offset and clears any
				// pending message of the same kind, so at most one expand or collapse request
				// stays queued.
				if (i > lastOffset) {
					Message msg = new Message();
					msg.what = WHAT_EXPAND;
					msg.arg1 = i;
					scrollHandler.removeMessages(WHAT_EXPAND);
				} else if (i < lastOffset) {
					Message msg = new Message();
					msg.what = WHAT_COLLAPSE;
					msg.arg1 = i;
					scrollHandler.removeMessages(WHAT_COLLAPSE);
				}
				lastOffset = i;
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		ViewCompat.setElevation(findViewById(R.id.card_view), 5);
		adapter = new RankAdapter(rankList);

		recyclerView.setAdapter(adapter);

		logoView = (ImageView) this.findViewById(R.id.logo);
		// Gives the card the transition name "logo" so a shared-element transition from the
		// calling screen can land on it.
		ViewCompat.setTransitionName(this.findViewById(R.id.card_view),
				"logo");

		titleView = (TextView) this.findViewById(R.id.mtitle);
		titleView.setTypeface(DrariroApplication.typeface);
		titleView.setTextColor(Color.parseColor("#5b5b5b"));
		memberView = (TextView) this.findViewById(R.id.member);
		memberView.setTypeface(DrariroApplication.typeface);
		tipsView = (TextView) this.findViewById(R.id.tips);
		tipsView.setTypeface(DrariroApplication.typeface);
		statusButton = (Button) this.findViewById(R.id.status);
		statusButton.setTypeface(DrariroApplication.typeface);
		joinButton = (Button) this.findViewById(R.id.join);
		joinButton.setOnClickListener(this);
		statusButton.setBackgroundDrawable(null);
		statusButton.setTextColor(Color
				.parseColor("#c7c7c7"));
		joinButton.setBackgroundDrawable(DialogUtils.createRoundedDrawable(
				        this, getResources().getColor(R.color.title_bar), 2.5f));

		// The id drives every request this screen makes: match info, rank, and join/quit.
		matchId = getIntent().getIntExtra("matchid", -1);

		TitleBar mTitleBar = new TitleBar(this, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		}, null);
		mTitleBar.setTitle(R.string.matchactivity);
		mTitleBar.setLeftIcon(R.drawable.ic_top_arrow);

		// "info" is expected to be a serialized HashMap holding the same keys as a match-info
		// reply, so it can be rendered at once without a network round trip.
		boolean hasInfo = getIntent().hasExtra("info");
		if (hasInfo) {
			dataHandler.obtainMessage(stepMessageWhat, new JSONObject(
					(HashMap) getIntent().getSerializableExtra("info")))
					.sendToTarget();
		}

		// With info passed on API 21+, the rank request waits for the enter transition to end, and
		// match info is not requested; otherwise both requests start immediately, including when
		// info was passed on older APIs.
		if (Build.VERSION.SDK_INT >= 21 && hasInfo) {
			getWindow().getEnterTransition().addListener(
					new Transition.TransitionListener() {

						@Override
						public void onTransitionStart(Transition transition) {
						}

						@Override
						public void onTransitionResume(Transition transition) {
						}

						@Override
						public void onTransitionPause(Transition transition) {
						}

						@Override
						public void onTransitionEnd(Transition transition) {
							loadRank(matchId);
						}

						@Override
						public void onTransitionCancel(Transition transition) {
						}
					});
		} else {
			loadMatchInfo(matchId);
			loadRank(matchId);
		}
		setupToolbar();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.join) {
			toggleMatchMembership(matchId, joined);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Finishes on back key release without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			this.finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
		// The toolbar's home (up) button closes the screen; super is still called afterward.
		case android.R.id.home: {
			finish();
			break;
		}
		}
		return super.onOptionsItemSelected(menu);
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar));
	}

	/**
	 * Runs on the main thread, so view updates for both server replies and intent-supplied info
	 * happen here.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				JSONObject data = (JSONObject) msg.obj;
				// Prefers "logo" when the key exists, even if empty, in which case the default
				// drawable is shown rather than falling back to "poster".
				if (data.has("logo")) {
					if (TextUtils.isEmpty(data.optString("logo"))) {
						logoView.setBackgroundResource(R.drawable.model1);
					} else {
						Glide.with(MatchActivityLower.this).load(
								data.optString("logo")).into(logoView);
					}
				} else {
					if (TextUtils.isEmpty(data.optString("poster"))) {
						logoView.setBackgroundResource(R.drawable.model1);
					} else {
						Glide.with(MatchActivityLower.this)
						.load(data.optString("poster")).into(logoView);
					}
				}
				titleView.setText(data.optString("title", ""));
				memberView.setText(data.optInt("membernum") + "\u4eba\u5df2\u52a0\u5165");
				// start_time and end_time are Unix seconds, so "now" is taken in seconds and
				// multiplied back by 1000 for Date.
				Long timeNow = System.currentTimeMillis() / 1000;
				int status = data.optInt("status");
				String startTime = data.optString("start_time");
				String endTime = data.optString("end_time");
				Long start = Long.valueOf(startTime);
				Long end = Long.valueOf(endTime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
				tipsView.setText(sdf.format(new Date(start * 1000)) + " \u81f3 "
						+ sdf.format(new Date(end * 1000)));
				// days until start; once started, days until end (status derived from the dates)
				int days = Math.round((start - timeNow) / (float) 86400);
				// Example: start 1.5 days ago gives days = -2, so end is checked; with end 3 days
				// ahead, days = 3 and status becomes 1. A start less than half a day ago rounds to
				// 0, so the server's status is kept and 0 days is shown.
				if (days < 0) {
					days = Math.round((end - timeNow) / (float) 86400);
					if (days < 0) {
						status = 2;
						days = 0;
					} else {
						status = 1;
					}
				}
				String ismember = data.optString("ismember");
				// Only "1" sets joined; any other value leaves the flag as it was, so a second
				// info message cannot clear it.
				if ("1".equals(ismember)) {
					joined = true;
				}
				// Status 0 shows days until start and 1 shows days until end; 2 disables the
				// button, and a joined user also sees the ended label on it.
				switch (status) {
				case 0:
					if (joined) {
						joinButton.setText("\u9000\u51fa");
					} else {
						joinButton.setEnabled(true);
					}
					statusButton.setText(days + "\u5929\u540e\u5f00\u59cb");
					break;
				case 1:
					if (joined) {
						joinButton.setText("\u9000\u51fa");
					} else {
						joinButton.setEnabled(true);
					}
					statusButton.setText(days + "\u5929\u540e\u7ed3\u675f");
					break;
				case 2:
					if (joined) {
						joinButton.setText("\u5df2\u7ed3\u675f");
					}
					joinButton.setEnabled(false);
					statusButton.setText("\u5df2\u7ed3\u675f");
					break;

				default:
					break;
				}
				break;
			case rankMessageWhat:
				JSONArray jsonArray = (JSONArray) msg.obj;
				// Each entry's "step" must be an integer string, or Integer.valueOf throws;
				// maxStep is raised along the way for the progress bars.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					int step = Integer.valueOf(jsonObject.optString("step"));
					if (step > maxStep) {
						maxStep = step;
					}
					HashMap<String, String> data2 = new HashMap<String, String>();
					data2.put("name", jsonObject.optString("name"));
					data2.put("uid", jsonObject.optString("uid"));
					data2.put("step", "" + step);
					// Rows are appended to the list shared with the adapter, so
					// notifyDataSetChanged below is what makes them visible.
					rankList.add(data2);
				}
				// Sorts by step, highest first, e.g. 300 before 120, so list position gives the
				// displayed rank.
				Collections.sort(rankList,
						new Comparator<HashMap<String, String>>() {

							@Override
							public int compare(HashMap<String, String> lhs,
									HashMap<String, String> rhs) {
								return Integer.valueOf(rhs.get("step"))
										- Integer.valueOf(lhs.get("step"));
							}
						});
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Request code 1; the reply is handled in onResponse and rendered through dataHandler.
	 */
	private void loadMatchInfo(int mid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mid", "" + mid);
		map.put("uid", "" + SettingsStore.getInstance(this).loadUserId());
		HttpRequester.getInstance(this).request(
				"http://air.service.example/index.php/home/data/getMatchById", map,
				this, 1);
	}

	/**
	 * Request code 2; the session id is sent along with the match id.
	 */
	private void loadRank(int matchId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("matchid", "" + matchId);
		map.put("session", SettingsStore.getInstance(this).getSessionId() + "");
		HttpRequester.getInstance(this).request(
				"http://air.service.example/index.php/home/data/getMatchRank", map,
				this, 2);
	};

	/**
	 * Created by toggleMatchMembership and dismissed at the start of any response, whatever its
	 * request code.
	 */
	ProgressDialog progressDialog;
	@Override
	public void onResponse(int requestCode, JSONObject jsonObject) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (requestCode == 1) {
			if (jsonObject == null) {
				return;
			}
			if (jsonObject.has("content")) {
				// Match info comes back as an array under "content"; only its first object is
				// rendered.
				JSONArray array = jsonObject.optJSONArray("content");
				JSONObject mInfo = array.optJSONObject(0);
				if (mInfo != null) {
					dataHandler.obtainMessage(stepMessageWhat, mInfo)
							.sendToTarget();
				}
			}
		} else if (requestCode == 2) {
			if (jsonObject == null) {
				return;
			}
			if (jsonObject.has("content")) {
				JSONArray array = jsonObject.optJSONArray("content");
				if (array != null) {
					dataHandler.obtainMessage(rankMessageWhat, array)
							.sendToTarget();
				}
			}
		} else if (requestCode == 3) {
			if (jsonObject == null) {
				return;
			}
			int status = jsonObject.optInt("status", -1);
			switch (status) {
			case 0:

				break;
			case 1:

				break;
			case 2:

				break;
			}
		} else if (requestCode == 4) {
			if (jsonObject == null || !jsonObject.has("status")) {
				return;
			}
			// Status 0 means joined; 3 to 7 and any other value each map to their own error toast,
			// and the flag is left unchanged on failure.
			int status = jsonObject.optInt("status", -1);
			switch (status) {
			case 0:
				joined = true;
				joinButton.setText("\u9000\u51fa");
				Toast.makeText(this, R.string.join_match_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(this, R.string.join_match_erro1,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this, R.string.join_match_erro2,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(this, R.string.join_match_erro3,
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(this, R.string.join_match_erro4,
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(this, R.string.join_match_erro5,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, R.string.join_match_erro6,
						Toast.LENGTH_SHORT).show();
				break;
			}
		} else if (requestCode == 5) {
			if (jsonObject == null || !jsonObject.has("status")) {
				return;
			}
			// Status 0 means quit; the button returns to its join label and joined is cleared so
			// the next tap joins again.
			int status = jsonObject.optInt("status", -1);
			switch (status) {
			case 0:
				joined = false;
				joinButton.setText("\u52a0\u5165");
				Toast.makeText(this, R.string.quit_match_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(this, R.string.quit_match_erro1,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this, R.string.quit_match_erro2,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(this, R.string.quit_match_erro3,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, R.string.quit_match_erro4,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onError(int requestType, int progress) {
	}

	/**
	 * flag true calls quitMatch with request code 5, false calls joinMatch with code 4; the
	 * progress dialog shown here is dismissed in onResponse.
	 */
	public void toggleMatchMembership(int mid, boolean flag) {
		progressDialog = DialogUtils.showProgressDialog(this, true,
				getString(R.string.data_wait), null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("session", SettingsStore.getInstance(this).getSessionId());
		map.put("matchid", mid + "");
		HttpRequester.getInstance(this).request(
				"http://air.service.example/index.php/home"
						+ (flag ? "/data/quitMatch" : "/data/joinMatch"), map,
				this, flag ? 5 : 4);
	}

	/**
	 * Holds the same list instance as the activity's rankList, so additions and sorting done in
	 * dataHandler are seen here directly.
	 */
	class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {

		class RankViewHolder extends RecyclerView.ViewHolder {

			public TextView nameText;
			public TextView rankText;
			public TextView stepText;
			ProgressBar progressBar;
			ImageView avatarView;
			View parentView;

			public RankViewHolder(View itemView) {
				super(itemView);
				nameText = (TextView) itemView.findViewById(R.id.text1);
				stepText = (TextView) itemView.findViewById(R.id.text2);
				rankText = (TextView) itemView.findViewById(R.id.ranks);
				avatarView = (ImageView) itemView.findViewById(R.id.icon);
				progressBar = (ProgressBar) itemView
						.findViewById(R.id.progress);
				parentView = itemView.findViewById(R.id.parent);
			}

		}

		private ArrayList<HashMap<String, String>> items;
		/**
		 * One circle-crop transform is built per adapter and reused for every avatar.
		 */
		private CircleCropTransform avatarTransform;

		public RankAdapter(ArrayList<HashMap<String, String>> items) {
			super();
			this.items = items;
			avatarTransform = new CircleCropTransform(MatchActivityLower.this);
		}

		@Override
		public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_match_rank, parent, false);

			RankViewHolder vh = new RankViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(RankViewHolder holder, final int position) {
			final HashMap<String, String> item = items.get(position);
			Glide
					.with(MatchActivityLower.this)
					.load("http://www.service.example/ucenter/data/avatar/"
							+ HttpUtil.getAvatarPath(item
									.get("uid"))).transform(avatarTransform).dontAnimate()
					.into(holder.avatarView);
			holder.nameText.setText(item.get("name"));
			// Positions are zero-based, so the first row shows rank 1.
			holder.rankText.setText(position + 1 + "");
			holder.stepText.setText(item.get("step"));
			// Percent of the leader's steps, e.g. 500 steps with maxStep 2000 gives (500 / 2000) *
			// 100 = 25.
			holder.progressBar
					.setProgress((int) ((Integer.valueOf(item.get("step"))
							/ (float) maxStep) * 100));
			holder.parentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = item.get("name");
					String uid = item.get("uid");
					// Tapping a row opens the add-friend dialog for that user, with this activity
					// as listener and request code 3.
					MatchHallActivity.showAddFriendDialog(name, uid,
							MatchActivityLower.this, MatchActivityLower.this,
							3);
				}
			});
		}

		@Override
		public int getItemCount() {
			// Returns 0 when no list was given.
			return items == null ? 0 : items.size();
		}

	}

}
