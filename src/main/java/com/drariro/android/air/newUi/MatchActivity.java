/*
 * Shows one match as a collapsible header (logo, title, member count, date range, status, join
 * button) above a ranking of participants by step count, and lets the user join or leave it.
 * Server replies reach onResponse tagged by request code: 1 is match info, 2 the ranking, 3 the
 * code handed to the add-friend dialog, 4 join and 5 quit. Info and ranking JSON are forwarded to
 * dataHandler, which fills the header or appends to rankList, sorts it and refreshes RankAdapter.
 * The app bar offset listener and dispatchTouchEvent share scrollDirection and headerSettled so
 * that lifting the finger snaps the header fully open or shut. maxStep is written by dataHandler
 * and read by the adapter to scale each progress bar.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchActivity extends AppCompatActivity implements HttpRequester.ResponseListener, View.OnClickListener {
    private static final int STATE_IDLE = 0X00;
    private static final int STATE_ACTIVE = 0X01;

    private RankAdapter adapter;
    /**
     * 头部的一些控件
     */
    private ImageView logo;
    private TextView titleView, memberView, tipsView;
    private Button statusButton, joinButton;
    /**
     * 排行榜
     */
    private RecyclerView recyclerView;
    /**
     * Taken from the "matchid" intent extra in onCreate; stays -1 when the extra is absent, and is
     * still sent to the server.
     */
    private int matchId = -1;
    /**
     * Set to true only from the "ismember" field of match info; after that, only join and quit
     * replies change it. It chooses which endpoint toggleMembership calls.
     */
    private boolean isMember = false;//是不是参加了这个比赛

    /**
     * 可滚动的顶部布局
     */
    private AppBarLayout appBar;
    /**
     * Read once, on the first offset callback, and reused; the header is fully collapsed when
     * verticalOffset equals its negative.
     */
    private int totalScrollRange = 0;//控件最大滚动距离
    private int lastOffset = 0;
    /**
     * True once a snap has been requested, so offset changes during the animation only update
     * lastOffset and leave scrollDirection alone. It is cleared when the header reaches fully
     * expanded (offset 0) or fully collapsed.
     */
    boolean headerSettled = true;
    /**
     * 滚动方向
     */
    private int scrollDirection = 0;//0代表停止,1代表向展开方向,2代表向收起方向
    /**
     * Message 0 collapses and 1 expands the app bar with animation; headerSettled is set first so
     * the animation's own offset changes are not read as a new drag.
     */
    private Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://收起
                    headerSettled = true;
                    appBar.setExpanded(false, true);
                    break;
                case 1://展开
                    headerSettled = true;
                    appBar.setExpanded(true, true);
                    break;
            }
        }
    };

    /**
     * On finger lift the header is snapped toward the last drag direction; with direction 0
     * nothing is sent. The event always continues to super, so normal touch handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (scrollDirection==1){
                    scrollHandler.sendEmptyMessage(1);
                }else if (scrollDirection==2){
                    scrollHandler.sendEmptyMessage(0);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join){
            toggleMembership(matchId,isMember);
        }
    }

    /**
     * Message codes for dataHandler, chosen in onResponse from request codes 1 and 2.
     */
    private final int infoWhat = 0X001, rankWhat = 0X002;
    private ArrayList<HashMap<String,String>> rankList = new ArrayList<>();
    /**
     * Starts at 1 so the progress bar division in RankAdapter never divides by zero; it only
     * grows, to the highest step seen.
     */
    private int maxStep = 1;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views directly.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case rankWhat:
                    JSONArray array = (JSONArray) msg.obj;
                    for (int i=0;i<array.length();i++){
                        JSONObject jsonObject = array.optJSONObject(i);
                        // The step arrives as a string; it is parsed so maxStep can be tracked and
                        // the list sorted numerically.
                        int step = Integer.valueOf(jsonObject.optString("step"));
                        if (step>maxStep){
                            maxStep = step;
                        }
                        HashMap<String,String> map = new HashMap<>();
                        map.put("name",jsonObject.optString("name"));
                        map.put("uid",jsonObject.optString("uid"));
                        map.put("step",step+"");
                        rankList.add(map);
                    }
                    // Sorts descending by step, so the adapter's position plus one is the rank.
                    // Example: steps 300, 1200, 800 become 1200, 800, 300, ranked 1, 2, 3.
                    Collections.sort(rankList,new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                            return Integer.valueOf(rhs.get("step"))-Integer.valueOf(lhs.get("step"));
                        }
                    });
                    adapter.notifyDataSetChanged();
                    break;
                case infoWhat:
                    JSONObject match = (JSONObject) msg.obj;
                    if(match==null)
                        return;
                    // A present "logo" key wins even when empty, which gives the default image;
                    // only without that key is a non-empty "poster" loaded, and otherwise the
                    // default is used.
                    if(match!=null && match.has("logo")){
                        if (TextUtils.isEmpty(match.optString("logo"))){
                            logo.setBackgroundResource(R.drawable.model1);
                        }else {
                            Glide.with(MatchActivity.this).load(match.optString("logo")).into(logo);
                        }
                    }else if(match!=null && !TextUtils.isEmpty(match.optString("poster"))){
                        Glide.with(MatchActivity.this).load(match.optString("poster")).into(logo);
                    }else {
                        logo.setBackgroundResource(R.drawable.model1);
                    }
                    titleView.setText(match.optString("title", ""));
                    memberView.setText(String.format(getString(R.string.hadjoined), match.optInt("membernum")));
                    // Server times are Unix seconds, so the current time is also taken in seconds;
                    // dates are multiplied back by 1000 for Date.
                    Long nowStamp = System.currentTimeMillis()/1000;
                    int statusCode = match.optInt("status");
                    String startStamp = match.optString("start_time");
                    String endStamp = match.optString("end_time");
                    // The info extra is converted from a map of strings, so times are parsed from
                    // text whichever source the JSON came from.
                    Long start = Long.valueOf(startStamp);
                    Long end = Long.valueOf(endStamp);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    tipsView.setText(sdf.format(new Date(start*1000))+" ~ "+sdf.format(new Date(end*1000)));

                    // Days until start, rounded. Example: start 1.6 days ahead gives 2 and the
                    // server status is kept. Start 2 hours ago gives round(-0.08) = 0, so the
                    // match still counts as not started. Only from about half a day past the start
                    // is the end date checked.
                    int day = Math.round((start-nowStamp)/(float)(60*60*24));
                    if (day < 0){//开始了
                        // Example: end 3.4 days ahead gives 3 and status 1 (running); end 13 hours
                        // past gives round(-0.54) = -1, so status becomes 2 (over) with 0 days.
                        day = Math.round((end - nowStamp)/(float)(60*60*24));
                        if (day<0){//结束了
                            statusCode = 2;
                            day = 0;
                        }else{//正在进行
                            statusCode = 1;
                        }
                    }
                    String isMemberCode = match.optString("ismember");
                    if ("1".equals(isMemberCode)){
                        isMember = true;
                    }
                    // Status 0 is upcoming and 1 running; both let a member leave and a non-member
                    // join. Status 2 disables the button for everyone.
                    switch (statusCode){
                        case 0:
                            if (isMember){
                                joinButton.setText(R.string.exit);
                            }else {
                                joinButton.setEnabled(true);
                            }
                            statusButton.setText(String.format(getString(R.string.startin),day));
                            break;
                        case 1:
                            if (isMember){
                                joinButton.setText(R.string.exit);
                            }else {
                                joinButton.setEnabled(true);
                            }
                            statusButton.setText(String.format(getString(R.string.closein),day));
                            break;
                        case 2:
                            if (isMember){
                                joinButton.setText(R.string.isover);
                            }

                            joinButton.setEnabled(false);
                            statusButton.setText(R.string.isover);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newui_match);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        // Offsets run from 0 when expanded down to minus totalScrollRange when collapsed; each
        // callback compares the new offset with lastOffset to record the drag direction.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                System.out.println(verticalOffset);
                if (totalScrollRange==0){
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Reaching either end clears headerSettled so the next drag is tracked again.
                if ((totalScrollRange+verticalOffset)==0){
                    headerSettled = false;
                }

                if (verticalOffset==0){
                    headerSettled=false;
                }

                if (headerSettled){
                    lastOffset = verticalOffset;
                    return;
                }
                if (lastOffset == Integer.MAX_VALUE){
                    lastOffset = verticalOffset;
                }
                // A larger offset means moving toward expanded (direction 1) and a smaller one
                // toward collapsed (direction 2); an equal offset resets to 0.
                if (verticalOffset>lastOffset){
                    scrollDirection = 1;
                }else if (verticalOffset<lastOffset){
                    scrollDirection = 2;
                }else {
                    scrollDirection = 0;
                }
                lastOffset=verticalOffset;
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ViewCompat.setElevation(findViewById(R.id.card_view),5);
        adapter = new RankAdapter(rankList);
        recyclerView.setAdapter(adapter);

        logo = (ImageView) findViewById(R.id.logo);
        // Names the card "logo" so it can be the shared element of the enter transition.
        ViewCompat.setTransitionName(findViewById(R.id.card_view), "logo");
        titleView = (TextView)findViewById(R.id.mtitle);
        titleView.setTypeface(DrariroApplication.typeface);
        titleView.setTextColor(Color.parseColor("#5b5b5b"));
        memberView = (TextView)findViewById(R.id.member);
        memberView.setTypeface(DrariroApplication.typeface);
        tipsView = (TextView)findViewById(R.id.tips);
        tipsView.setTypeface(DrariroApplication.typeface);
        statusButton = (Button)findViewById(R.id.status);
        statusButton.setTypeface(DrariroApplication.typeface);
        joinButton = (Button)findViewById(R.id.join);
        joinButton.setOnClickListener(this);

        statusButton.setBackgroundDrawable(null);
        statusButton.setTextColor(Color.parseColor("#c7c7c7"));
        matchId = getIntent().getIntExtra("matchid",-1);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(R.string.matchactivity);
        // With the info extra, the header is filled at once from the passed map. On Lollipop and
        // later the two network loads wait until the enter transition ends; otherwise they start
        // immediately.
        if (getIntent().hasExtra("info")){
            Message message = dataHandler.obtainMessage(infoWhat,new JSONObject((HashMap<String,String>)getIntent().getSerializableExtra("info")));
            message.sendToTarget();
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        loadMatch(matchId);
                        loadRank(matchId);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });
            }else{
                loadMatch(matchId);
                loadRank(matchId);
            }
        }else {
            loadMatch(matchId);
            loadRank(matchId);
        }
        setupToolbar();
    }

    /**
     * Finishes on back key release without calling super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity like back.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sent with request code 1; the reply comes back through onResponse.
     */
    private void loadMatch(int matchid){
        Map<String,String> params = new HashMap<>();
        params.put("mid",""+matchid);
        params.put("uid",""+ SettingsStore.getInstance(this).loadUserId());
        HttpRequester.getInstance(this).request("http://api.service.example/index.php/home/data/getMatchById", params, this,1);
    }

    /**
     * Sent with request code 2; the reply's content array becomes the ranking.
     */
    private void loadRank(int matchid){
        Map<String,String> params = new HashMap<>();
        params.put("matchid",""+matchid);
        params.put("session",""+ SettingsStore.getInstance(this).getSessionId());
        HttpRequester.getInstance(this).request("http://api.service.example/index.php/home/data/getMatchRank", params, this,2);
    }

    private Toolbar mToolbar;
    private void setupToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.title_bar));
        this.setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_top_arrow_small);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onError(int downloadedBytes, int totalBytes) {

    }

    /**
     * Shown by toggleMembership and dismissed by whichever response arrives next.
     */
    ProgressDialog progressDialog;
    @Override
    public void onResponse(int request, JSONObject result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (request == 1) {
            if (result!=null && result.has("content")){
                JSONArray array = result.optJSONArray("content");
                // Only the first element of the content array describes the match.
                JSONObject object = array.optJSONObject(0);
                if (object!=null){
                    dataHandler.obtainMessage(infoWhat,object).sendToTarget();
                }
            }
        }else if(request == 2){
            if (result!=null && result.has("content")){
                JSONArray array = result.optJSONArray("content");
                if (array!=null){
                    dataHandler.obtainMessage(rankWhat,array).sendToTarget();
                }
            }
        }else if (request == 3){
            result.optInt("status",-1);
        }else if (request == 4){
            // Join reply: status 0 marks the user as a member and relabels the button; each other
            // known status shows its own message, and unknown ones a generic one.
            if (result == null || !result.has("status")) {
                return;
            }

            int status = result.optInt("status", -1);
            switch (status) {
                case 0:
                    isMember = true;
                    joinButton.setText("退出");
                    Toast.makeText(this, R.string.join_match_success, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this, R.string.join_match_erro1, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(this, R.string.join_match_erro2, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(this, R.string.join_match_erro3, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(this, R.string.join_match_erro4, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(this, R.string.join_match_erro5, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, R.string.join_match_erro6, Toast.LENGTH_SHORT).show();
                    break;
            }
        }else if (request == 5){
            // Quit reply: status 0 clears membership and relabels the button; statuses 3 to 5 and
            // unknown ones each get their own message.
            if (result == null || !result.has("status")) {
                return;
            }

            int status = result.optInt("status", -1);
            switch (status) {
                case 0:
                    isMember = false;
                    joinButton.setText("加入");
                    Toast.makeText(this, R.string.quit_match_success, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this, R.string.quit_match_erro1, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(this, R.string.quit_match_erro2, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(this, R.string.quit_match_erro3, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, R.string.quit_match_erro4, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * isJoined picks the quit endpoint with code 5 or the join endpoint with code 4; the progress
     * dialog stays up until onResponse dismisses it.
     */
    public void toggleMembership(int id, boolean isJoined) {
        progressDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait), null);

        Map<String, String> params = new HashMap<>();
        params.put("session", SettingsStore.getInstance(this).getSessionId());
        params.put("matchid", id + "");
        HttpRequester.getInstance(this).request("http://api.service.example/index.php/home" + (isJoined ? "/data/quitMatch" : "/data/joinMatch"), params, this, isJoined ? 0X0005 : 0X0004);
    }

    /**
     * Holds the activity's rankList itself rather than its own copy, so rows appended by
     * dataHandler show after notifyDataSetChanged.
     */
    class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder>{
        private ArrayList<HashMap<String,String>> items;
        private CircleCropTransform avatarTransform;
        public RankAdapter(ArrayList<HashMap<String,String>> items){
            this.items = items;
            avatarTransform = new CircleCropTransform(MatchActivity.this);
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_rank, parent, false);
            RankViewHolder viewHolder = new RankViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, int position) {
            final HashMap<String,String> item = items.get(position);
            // The avatar path is derived from the uid by HttpUtil; a placeholder shows while
            // loading, and the image is circle-cropped and not animated.
            Glide.with(MatchActivity.this).load("http://www.service.example/ucenter/data/avatar/"+ HttpUtil.getAvatarPath(item.get("uid"))).placeholder(R.drawable.avatar_r).transform(avatarTransform).dontAnimate().into(holder.iconView);
            holder.nameText.setText(item.get("name"));
            holder.rankText.setText(""+(position+1));
            holder.stepText.setText(item.get("step"));
            // Scales the step against the leader's step. Example: maxStep 1200 and step 800 give
            // 800/1200*100 = 66.
            holder.progressBar.setProgress((int) (Integer.valueOf(item.get("step"))/(float)maxStep*100));
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = item.get("name");
                    String uid = item.get("uid");
                    // Passes request code 3, matching the branch in onResponse that handles it.
                    MatchHallActivity.showAddFriendDialog(name,uid,MatchActivity.this,MatchActivity.this,3);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items==null?0:items.size();
        }

        class RankViewHolder extends RecyclerView.ViewHolder{
            public TextView nameText,stepText,rankText;
            ProgressBar progressBar;
            ImageView iconView;
            View parentView;
            public RankViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.text1);
                stepText = (TextView) itemView.findViewById(R.id.text2);
                rankText = (TextView) itemView.findViewById(R.id.ranks);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
                parentView = itemView.findViewById(R.id.parent);
            }
        }
    }
}
