/*
 * Shows a paged, pull-to-refresh list of matches that the user can search, open or join.
 * Pull-to-refresh and scrolling call loadMatches, search calls searchMatch and the join button
 * calls joinMatch; each posts a request whose reply comes back through onResponse or onError,
 * tagged 1, 2 or 3. List replies go through the handler to parseMatches, which appends rows to
 * matchList. MatchAdapter holds that same list object and renders it. The loadingMore and paused
 * flags gate paging and join replies, and pendingPosition links a join reply back to its row.
 */
package com.drariro.android.air.newUi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own requests. The request tag passed to post selects the branch in
 * onResponse and onError: 1 for a list page, 2 for a search and 3 for a join.
 */
public class MatchHallActivity extends BaseActivity implements HttpRequester.ResponseListener {
    public static final String RANK_KEY_PREFIX = "allrank_";

    /**
     * Message codes for the handler. MSG_REFRESH carries a list page and MSG_LOAD_MORE carries
     * search results; either may carry a JSONArray in obj.
     */
    private static final int MSG_REFRESH = 13;
    private static final int MSG_LOAD_MORE = 14;
    private DeviceStore uiHelper;
    private SharedPreferences prefs;
    private Button hiddenButton;
    private MatchAdapter adapter;
    private PtrFrameLayout refreshLayout;
    private PtrHeader header;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private TextView rankTextView;
    private RelativeLayout loadingView;
    private Button mainButton;
    private ProgressDialog progressDialog;
    private String[] items;
    private PopupWindow rankPopup;
    private String[] rankTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newrank);
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
        findViewById(R.id.righttext).setVisibility(View.GONE);
        findViewById(R.id.actionright).setVisibility(View.VISIBLE);
        findViewById(R.id.actionright).setBackgroundResource(R.drawable.club_search);
        // This preferences handle is opened here, but no code in this class reads or writes it.
        prefs = getSharedPreferences("com.drariro.android.lovewalk.preferences", Context.MODE_PRIVATE);

        uiHelper = new DeviceStore(this);
        mainButton = (Button) findViewById(R.id.btn);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh);
        header = new PtrHeader(this);
        titleView = (TextView) findViewById(R.id.actiontitle);
        rankTextView = (TextView) findViewById(R.id.righttext);
        loadingView = (RelativeLayout) findViewById(R.id.loading);
        rankTextView.setText(R.string.todayrank_all);
        titleView.setText("竞赛大厅");
        // Transition names need API 21, so the call is guarded to keep older devices from
        // crashing.
        if (Build.VERSION.SDK_INT >= 21) {
            mainButton.setTransitionName("btn");
        }
        ((ImageView) findViewById(R.id.actionleft)).setImageResource(R.drawable.ic_top_arrow);
        // Looks up the same view as mainButton (both use id btn), so the button that just got a
        // transition name is the one hidden here.
        hiddenButton = (Button) findViewById(R.id.btn);
        hiddenButton.setVisibility(View.GONE);
        // Gives the pull header a light background and keeps it open for 1500 ms after
        // refreshComplete. The header is also registered as a UI handler so it can follow the pull
        // and refresh states.
        header.setBackgroundColor(Color.parseColor("#f2f4f1"));
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        header.setLastUpdateTimeKey(MatchHallActivity.class.getSimpleName());
        refreshLayout.addPtrUIHandler(header);
        // Lets a pull start only when the content is at its top, as the default check decides.
        // Each pull reloads from offset 0.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadMatches(0);
            }
        });
        // The list has fixed size and a 6dp bottom gap under every row from the decoration below.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        // The new list is assigned to matchList and passed to the adapter in the same statement,
        // so both refer to one object. Code must clear or fill matchList in place and never
        // reassign it, or the adapter would keep rendering the old list.
        recyclerView.setAdapter(adapter = new MatchAdapter(matchList = new ArrayList<HashMap<String, String>>()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, DialogUtils.dpToPx(MatchHallActivity.this, 6.0F));
            }
        });
        // Page trigger, traced: with 20 rows loaded and row 19 fully visible, 19 + 1 == 20, so it
        // requests offset 20. loadingMore stays true until a MSG_REFRESH reply arrives, so further
        // scroll events send no duplicate requests.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // last item visible: fetch the next page (an empty list is being loaded already)
                if (!matchList.isEmpty() && matchList.size() == (layoutManager.findLastCompletelyVisibleItemPosition() + 1)) {
                    if (!loadingMore) {
                        loadingMore = true;
                        showLoading();
                        loadMatches(matchList.size());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int paramInt) {
                super.onScrollStateChanged(recyclerView, paramInt);
            }
        });
        // Starts the first load: autoRefresh runs onRefreshBegin, which calls loadMatches(0).
        refreshLayout.autoRefresh();
    }

    /**
     * Shared row store. Each map holds string fields written by parseMatches and read by
     * onBindViewHolder; the join reply also writes ismember into it.
     */
    private ArrayList<HashMap<String, String>> matchList = new ArrayList<HashMap<String, String>>();

    /**
     * True while a page request is outstanding or while search results are shown; it is cleared
     * only in the MSG_REFRESH branch.
     */
    private boolean loadingMore = false;

    /**
     * Tracks whether the bottom loading bar was asked to show, so the handler hides it only after
     * showLoading ran.
     */
    boolean loadingShown = false;
    /**
     * Starts true and turns false only in onResume. While it is true, onResponse drops join
     * replies.
     */
    private boolean paused = true;
    /**
     * Handler created without a looper argument, so it is bound to the thread that creates the
     * activity. List updates are posted here rather than applied directly in onResponse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes every indicator (loading bar, progress dialog, pull header) and
                // re-enables paging before appending. An empty message still goes through here, so
                // failures also stop the spinners.
                case MSG_REFRESH:
                    if (loadingShown) {
                        hideLoading();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    refreshLayout.refreshComplete();
                    loadingMore = false;
                    parseMatches(msg);
                    break;
                // Search results replace the whole list. Clearing happens only now, when results
                // arrive, so the old rows stay on screen during the request.
                case MSG_LOAD_MORE:
                    matchList.clear();
                    if (loadingShown) {
                        hideLoading();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    refreshLayout.refreshComplete();
                    // a search result: no load-more until the whole list is loaded again
                    loadingMore = true;
                    parseMatches(msg);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops pending list messages so no handler code touches the views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Marks the screen as in the background; onResponse checks this before applying join
        // results.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }

    /**
     * Clears the flag at once but sets the view to GONE only when the slide-out animation ends, so
     * the bar stays visible while it slides away.
     */
    void hideLoading() {
        loadingShown = false;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingView.startAnimation(animation);
    }

    /**
     * Sets the flag at once, but the view becomes VISIBLE only when the slide-in animation ends.
     */
    void showLoading() {
        loadingShown = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingView.startAnimation(animation);
    }

 
    /**
     * Search dialog with three exits. Search sends the typed text, Cancel does nothing, and the
     * neutral button reloads the full list from offset 0.
     */
    public void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入竞赛关键字");
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchMatch(input.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        // Clearing here is repeated inside loadMatches(0). The later MSG_REFRESH reply is what
        // turns paging back on after a search.
        builder.setNeutralButton("显示全部", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                matchList.clear();
                loadMatches(0);
            }
        });

        builder.create().show();
    }

    /**
     * Sends the session and keyword with tag 2. Only a reply with status 0 and a content field
     * changes the list.
     */
    public void searchMatch(final String key) {
        Map<String, String> args = new HashMap<String, String>();
        SettingsStore store = SettingsStore.getInstance(this);
        args.put("session", store.getSessionId());
        args.put("search", key);
        HttpRequester.getInstance(this).post("http://fitness.example/index.php/home/data/searchMatch", args, this, 2);
    }

    /**
     * Stores the adapter position before sending, because the reply (tag 3) carries no row
     * reference. The progress dialog stays up until onResponse or onError dismisses it.
     */
    public void joinMatch(final int id, final int positon) {
        pendingPosition = positon;
        progressDialog = DialogUtils.showProgressDialog(MatchHallActivity.this, true, getString(R.string.data_wait), null);
        Map<String, String> args = new HashMap<String, String>();
        SettingsStore store = SettingsStore.getInstance(this);
        args.put("session", store.getSessionId());
        args.put("matchid", "" + id);
        HttpRequester.getInstance(this).post("http://fitness.example/index.php/home/data/joinMatch", args, this, 3);
    }

    /**
     * index is the row offset for the server. Offset 0 means a fresh list, so old rows are cleared
     * and the view updated before the request goes out.
     */
    private void loadMatches(int index) {
        if (index == 0) {
            matchList.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> args = new HashMap<String, String>();
        SettingsStore store = SettingsStore.getInstance(this);
        args.put("session", store.getSessionId());
        args.put("index", "" + index);
        // Page size is 20, so the second page is requested with index 20, the third with 40, and
        // so on.
        args.put("num", "20");
        HttpRequester.getInstance(this).post("http://fitness.example/index.php/home/data/getAllMatch", args, this, 1);
    }

    /**
     * Appends one map per JSON entry and then notifies the adapter, even when obj is missing or
     * not an array. In that case the list just redraws unchanged.
     */
    void parseMatches(Message msg) {
        if (msg.obj != null && msg.obj instanceof JSONArray) {
            JSONArray array = (JSONArray) msg.obj;
            // Server times are compared in whole seconds since the epoch, so the local clock is
            // divided down to match.
            Long nowtime = System.currentTimeMillis() / 1000;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                int status = object.optInt("status");
                String starttime = object.optString("start_time");
                String endtime = object.optString("end_time");
                Long start, end;
                try {
                    // A start or end time that is not a number ends the loop. That entry and every
                    // later entry in the array are dropped, while the earlier ones are kept.
                    start = Long.valueOf(starttime);
                    end = Long.valueOf(endtime);
                } catch (NumberFormatException e) {
                    break;
                }

                // days until the start, or until the end once the match has started
                int delay = Math.round((start - nowtime) / 86400.0f);
                // Math.round makes small negatives zero. A start 1 hour ago gives -3600/86400 =
                // -0.04, which rounds to 0, so delay is 0 and the server status is kept. Only when
                // the start is more than half a day past does the end time take over. For example,
                // an end 2.6 days ahead gives delay 3 and status 1; an end more than half a day
                // past gives status 2 and delay 0.
                if (delay < 0) {
                    delay = Math.round((end - nowtime) / 86400.0f);
                    if (delay < 0) {
                        status = 2;
                        delay = 0;
                    } else {
                        status = 1;
                    }
                }
                HashMap<String, String> item = new HashMap<String, String>();
                // An empty poster falls back to a relative image path, which Glide then loads in
                // place of a poster URL.
                if (TextUtils.isEmpty(object.optString("poster")))
                    item.put("logo", "images/racepic_150.png");
                else
                    item.put("logo", object.optString("poster"));
                item.put("id", object.optString("id"));
                item.put("title", object.optString("title"));
                item.put("membernum", object.optString("membernum"));
                item.put("start_time", starttime);
                item.put("end_time", endtime);
                item.put("delay", "" + delay);
                item.put("status", "" + status);
                item.put("ispublic", object.optString("ispublic"));
                item.put("target", object.optString("target"));
                item.put("ismember", object.optString("ismember"));
                matchList.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the four rank labels and toggles a full-screen popup (-1 is MATCH_PARENT for both
     * sides). A second call while the popup is showing only dismisses it.
     */
    void showRankMenu(View paramView) {
        rankTitle = new String[]{
                getString(R.string.todayrank_all),
                getString(R.string.dayrank_all),
                getString(R.string.weekrank_all),
                getString(R.string.monthrank_all)};
        if (rankPopup != null) {
            if (rankPopup.isShowing()) {
                rankPopup.dismiss();
                rankPopup = null;
                return;
            }
        }
        ArrayList<String> localArrayList = new ArrayList<String>();
        String rank = getString(R.string.rank);
        localArrayList.add(rankTitle[0] + rank);
        localArrayList.add(rankTitle[1] + rank);
        localArrayList.add(rankTitle[2] + rank);
        localArrayList.add(rankTitle[3] + rank);
        items = new String[localArrayList.size()];
        items = (String[]) localArrayList.toArray(items);
        final View popLayout = LayoutInflater.from(this).inflate(R.layout.pop_left_menu, null);
        // Both a tap on the popup background and a pick from the list close it.
        rankPopup = new PopupWindow(-1, -1);
        rankPopup.setAnimationStyle(R.style.LeftMenu);
        rankPopup.setContentView(popLayout);
        rankPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {

            }
        });
        popLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                rankPopup.dismiss();
            }
        });
        ListView listView = (ListView) popLayout.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        Animation enterAnimation = AnimationUtils.makeInAnimation(this, true);
        enterAnimation.setDuration(500);
        rankPopup.showAsDropDown(paramView);
        // A pick opens a progress dialog and puts the chosen title, without the rank suffix, into
        // rankTextView. No request is sent from here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                progressDialog = DialogUtils.showProgressDialog(MatchHallActivity.this, true, getString(R.string.data_wait), null);
                rankTextView.setText(rankTitle[position]);
                rankPopup.dismiss();
            }
        });
    }
 
    /**
     * Static, so any screen can use it with its own listener. The input comes prefilled with a
     * greeting; if the user clears it, the friend_add string is sent instead.
     */
    public static void showAddFriendDialog(final String pk_uid, final String userid, final Context context, HttpRequester.ResponseListener handler, int what) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.addnewfriend));
        final EditText input = new EditText(context);
        input.setHint(String.format(context.getString(R.string.add_info)));
        input.setText("加个好友一起PK步数吧！");
        input.setHintTextColor(context.getResources().getColor(R.color.transparent_black3));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setPadding(20, 30, 20, 10);
        linearLayout.addView(input);
        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.can, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = context.getString(R.string.friend_add);
                if (input.getText() != null && input.getText().toString().length() > 0) {
                    content = input.getText().toString();
                }
                ServerApi.addFriend(userid, content, context, handler);
            }
        });
        builder.show();
    }

    /**
     * Row index saved by joinMatch and used when its tag 3 reply arrives. It stays -1 until a join
     * has been started.
     */
    private int pendingPosition = -1;
    @Override
    public void onResponse(int flag, JSONObject result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (paused && flag == 3)
            return;
        switch (flag) {
            // A missing result, a non-zero status or a missing content field still sends an empty
            // MSG_REFRESH, which stops the spinners without adding rows.
            case 1:
                // match list
                if (result != null && result.optInt("status", -1) == 0 && result.has("content")) {
                    JSONArray array = result.optJSONArray("content");
                    handler.obtainMessage(MSG_REFRESH, array).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_REFRESH).sendToTarget();
                }
                break;
            case 2:
                // search results
                if (result != null && result.has("status")) {
                    // Replies with a non-zero status, or without content, send no message, so the
                    // current list and indicators stay as they are.
                    int status = result.optInt("status", -1);
                    if (status == 0) {
                        if (result != null && result.has("content")) {
                            JSONArray array = result.optJSONArray("content");
                            handler.obtainMessage(MSG_LOAD_MORE, array).sendToTarget();
                        }
                    }
                }
                break;
            case 3:
                if (result != null && result.has("status")) {
                    int status = result.optInt("status", -1);
                    // Success marks the stored row as joined and rebinds it, so its button
                    // switches to the already-joined label.
                    if (status == 0) {
                        // success
                        matchList.get(pendingPosition).put("ismember", "1");
                        adapter.notifyDataSetChanged();
                        Snackbar.make(getContentRoot(), R.string.join_match_success, Snackbar.LENGTH_LONG).show();
                    } else {
                        // Error codes 3 to 7 each have their own message; any other non-zero
                        // status shows the generic one. For example, status 5 shows
                        // join_match_erro3.
                        Snackbar.make(getContentRoot(), status == 7 ? R.string.join_match_erro5 : status == 6 ? R.string.join_match_erro4 : status == 5 ? R.string.join_match_erro3 : status == 4 ? R.string.join_match_erro2 : status == 3 ? R.string.join_match_erro1 : R.string.join_match_erro6, Snackbar.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    @Override
    public void onError(int flag, int progress) {
        // A failed page request still posts MSG_REFRESH so the header and loading bar close. A
        // failed search changes nothing.
        if (flag == 1) {
            handler.obtainMessage(MSG_REFRESH).sendToTarget();
        } else if (flag == 3) {
            progressDialog.dismiss();
            Snackbar.make(getContentRoot(), R.string.join_match_erro6, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Renders the shared row maps. The click handlers bound here call joinMatch or open a detail
     * screen.
     */
    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {
        private ArrayList<HashMap<String, String>> matches;

        public MatchAdapter(ArrayList<HashMap<String, String>> matches) {
            this.matches = matches;
        }

        public class MatchViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleText;
            private final TextView memberText;
            private final Button statusButton;
            private final TextView tipsText;
            private final View cardView;
            private final ImageView logoView;

            public MatchViewHolder(View itemView) {
                super(itemView);
                statusButton = (Button) itemView.findViewById(R.id.status);
                cardView = itemView.findViewById(R.id.card_view);
                statusButton.setTypeface(DrariroApplication.typeface);
                memberText = (TextView) itemView.findViewById(R.id.member);
                memberText.setTypeface(DrariroApplication.typeface);
                titleText = (TextView) itemView.findViewById(R.id.mtitle);
                titleText.setTypeface(DrariroApplication.typeface);
                tipsText = (TextView) itemView.findViewById(R.id.tips);
                tipsText.setTypeface(DrariroApplication.typeface);
                logoView = (ImageView) itemView.findViewById(R.id.logo);
            }
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false);
            return new MatchViewHolder(itemView);
        }

        /**
         * Removes from the list shared with matchList, so the activity's data shrinks too.
         */
        public void removeItem(int position) {
            matches.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onBindViewHolder(final MatchViewHolder holder, final int position) {
            final HashMap<String, String> map = matches.get(position);
            final String id = (String) map.get("id");
            final String delay = (String) map.get("delay");
            // Only the exact string "1" counts as joined; empty or other values show the join
            // label.
            final boolean ismember =  "1".equals(map.get("ismember"));

            ViewCompat.setElevation(holder.cardView, 5.0F);
            holder.titleText.setText((CharSequence) map.get("title"));
            holder.memberText.setText(String.format(getString(R.string.hadjoined),
                    map.get("membernum")));
            // delay is a day count already turned into a string by parseMatches. A string switch
            // on status would throw if status were missing, but parseMatches always sets it.
            String days = ("" + delay);
            String tips = "";
            String status = (String) map.get("status");
            // Status 1 is running (shows days to close), 0 is upcoming (shows days to start) and 2
            // is over (button disabled, tips left empty). Any other value shows the raw day count.
            // These branches do not reset the button's enabled state, text or background, so a
            // recycled holder keeps the last values set in them.
            switch (status) {
                case "1":
                    tips = String.format(getString(R.string.closein), days);
                    holder.statusButton.setEnabled(true);
                    holder.statusButton.setText("" + (ismember ? getString(R.string.alreadyinmatch) : getString(R.string.join)));
                    holder.statusButton.setBackgroundResource(R.drawable.selector_btn_for_primarycolor);
                    break;
                case "0":
                    holder.statusButton.setEnabled(true);
                    holder.statusButton.setText("" + (ismember ? getString(R.string.alreadyinmatch) : getString(R.string.join)));
                    holder.statusButton.setBackgroundResource(R.drawable.selector_btn_for_primarycolor);
                    tips = String.format(getString(R.string.startin), days);
                    break;
                case "2":
                    holder.statusButton.setEnabled(false);
                    holder.statusButton.setBackgroundResource(R.drawable.shape_dark_radius_2dp);
                    holder.statusButton.setText(R.string.isover);
                    break;
                default:
                    tips = days;
                    break;
            }
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and later used by the join reply to
                    // update matchList. id must be numeric, or Integer.valueOf throws.
                    joinMatch(Integer.valueOf(id), position);
                }
            });
            holder.tipsText.setText(tips);
            holder.itemView.setTag(map);
            // Loads the logo field with a placeholder drawable until the image arrives.
            Glide.with(MatchHallActivity.this).load((String) map.get("logo")).placeholder(R.drawable.model1).into(holder.logoView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    // API 21 and above opens MatchActivity with a shared-element transition named
                    // logo; older devices open MatchActivityLower. Both get the numeric id and the
                    // whole row map as info.
                    if (Build.VERSION.SDK_INT >= 21) {
                        intent = new Intent(MatchHallActivity.this, MatchActivity.class);
                        intent.putExtra("matchid", Integer.valueOf(id));
                        intent.putExtra("info", map);
                        if (Build.VERSION.SDK_INT >= 21) {
                            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(MatchHallActivity.this, Pair.create(view, "logo"));
                            startActivity(intent, compat.toBundle());
                        } else
                            startActivity(intent);
                    } else {
                        // This branch runs only below API 21, so the inner version check always
                        // falls through to the plain startActivity.
                        intent = new Intent(MatchHallActivity.this, MatchActivityLower.class);
                        intent.putExtra("matchid", Integer.valueOf(id));
                        intent.putExtra("info", map);
                        if (Build.VERSION.SDK_INT >= 21) {
                            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(MatchHallActivity.this, Pair.create(view, "logo"));
                            startActivity(intent, compat.toBundle());
                        } else
                            startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is read straight from the shared list, so callers must notify after
            // changing matchList.
            return matches.size();
        }
    }
}
