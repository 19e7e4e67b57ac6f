/*
 * Shows the user's matches as a paged card list that can be pulled to refresh. A pull, or the
 * automatic refresh at startup, calls loadMatches(0), which clears the list and requests 20
 * entries for the session. Scrolling the last row fully into view asks for the next page, starting
 * at the current size. HttpRequester answers through onResponse or onError with request id 1, and
 * both post message 13 to the handler. The handler clears the loading indicators, turns each JSON
 * entry into a string map with a computed day count and status, appends it to the shared matches
 * list and notifies MatchAdapter, which binds each map to a card and opens a detail screen on tap.
 */
package com.drariro.android.air.newUi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMatchActivity extends Activity implements HttpRequester.ResponseListener
{
    public static final String allRankPrefix = "allrank_";
    private PopupWindow rankPopup;
    private DeviceStore dataHelper;
    private SharedPreferences prefs;
    private String[] rankTitles;
    private String[] rankLabels;
    private TitleBar uiHelper;
    private RelativeLayout loadingView;
    private MatchAdapter adapter;
    private ArrayList<HashMap<String,String>> matches = new ArrayList<HashMap<String, String>>();
    private LinearLayoutManager layoutManager;
    /**
     * Guards the scroll listener so that only one next-page request runs at a time. It is set
     * before the request is sent and reset when the handler receives the load message.
     */
    private boolean loadingMore = false;
    private PtrFrameLayout refreshLayout;
    private PtrHeader refreshHeader;
    /**
     * Records whether showLoadingBar ran, so the handler hides the bottom bar only after a paged
     * load and not after a pull-to-refresh.
     */
    boolean loadingBarShown = false;
    private Button mainButton;
    private Button hiddenButton;
    private TextView titleView,rightTextView;
    private boolean paused = true;
    private ProgressDialog waitDialog;
    /**
     * Created on the activity's thread, so handleMessage runs there and may touch views even when
     * the request callbacks arrive from elsewhere.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every load message resets the loading state, whether the request succeeded or
            // failed, so the refresh header closes and paging can trigger again.
            if (msg.what == loadDoneWhat) {
                if (loadingBarShown) hideLoadingBar();
                if(waitDialog!=null&&waitDialog.isShowing()){waitDialog.dismiss();}
                refreshLayout.refreshComplete();
                loadingMore = false;
                // msg.obj is null after an error or a non-zero status, and also when "content" is
                // not an array. Then no rows are added, but the adapter is still notified below.
                if (msg.obj != null && msg.obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) msg.obj;
                    // The toast appears only when this page is empty and nothing is listed yet, so
                    // an empty later page after loaded rows stays silent.
                    if (array == null || array.length() == 0)
                        if (matches.size() == 0)
                            Toast.makeText(MiMatchActivity.this,"您还没有参加过竞赛，快去大厅参加吧",Toast.LENGTH_LONG).show();
                    // Seconds since the epoch, the same unit in which start_time and end_time are
                    // parsed below.
                    Long curTimestamp = System.currentTimeMillis()/1000;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.optJSONObject(i);
                        int status = info.optInt("status");
                        String startTime = info.optString("start_time"),endTime = info.optString("end_time");
                        // Long.valueOf throws NumberFormatException if either field is missing
                        // (optString gives "") or not numeric.
                        Long startTimestamp = Long.valueOf(startTime),endTimestamp= Long.valueOf(endTime);
                        // days until start; once started, days until end
                        int dayRemain = Math.round((startTimestamp-curTimestamp)/(24*60*60.0f));
                        // Only a start more than half a day in the past switches to the end date.
                        // For example, an end 1.6 days ahead gives 2 with status 1 (running), and
                        // an end more than half a day past gives status 2 with delay 0.
                        if(dayRemain<0){
                            dayRemain = Math.round((endTimestamp-curTimestamp)/(24*60*60.0f));
                            if(dayRemain<0){status = 2;dayRemain = 0;}
                            else{status = 1;}
                        }
                        HashMap<String,String> matchInfo= new HashMap<String, String>();
                        // A missing or empty poster falls back to a fixed image path, so Glide
                        // always gets a non-empty address.
                        if(TextUtils.isEmpty(info.optString("poster"))){
                            matchInfo.put("logo","images/racepic_150.png");
                        }
                        else{
                            matchInfo.put("logo",info.optString("poster"));
                        }
                        matchInfo.put("id", info.optString("id"));
                        matchInfo.put("title", info.optString("title"));
                        matchInfo.put("membernum", info.optString("membernum"));
                        matchInfo.put("start_time", startTime);
                        matchInfo.put("end_time", endTime);
                        // The day count and status are stored as strings, because every row is a
                        // HashMap<String,String>. onBindViewHolder maps status "0", "1" and "2"
                        // back to numbers.
                        matchInfo.put("delay", "" + dayRemain);
                        matchInfo.put("status", "" + status);
                        matchInfo.put("ispublic",info.optString("ispublic"));
                        matchInfo.put("target",info.optString("target"));
                        matchInfo.put("ismember",info.optString("ismember"));
                        matches.add(matchInfo);
                    }
                }
                // Runs after errors too, so the clearing done by loadMatches(0) shows even when no
                // data arrives.
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newrank);
        prefs = getSharedPreferences("com.drariro.android.lovewalk.preferences", Activity.MODE_PRIVATE);
        dataHelper = new DeviceStore(this);
        mainButton = (Button) findViewById(R.id.btn);
        refreshLayout = (PtrFrameLayout)findViewById(R.id.refresh);
        refreshHeader = new PtrHeader(this);
        titleView = (TextView)findViewById(R.id.actiontitle);
        loadingView = (RelativeLayout)findViewById(R.id.loading);
        rightTextView = (TextView)findViewById(R.id.righttext);
        rightTextView.setText(R.string.hall);
        titleView.setText(R.string.mymatch);
        // setTransitionName exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mainButton.setTransitionName("btn");
        }
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Uses the same id as mainButton, so both fields refer to the one button. It is removed
        // from layout but still carries the "btn" transition name on API 21 and later.
        hiddenButton = (Button)findViewById(R.id.btn);
        hiddenButton.setVisibility(View.GONE);
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiMatchActivity.this,MatchHallActivity.class);
                startActivity(intent);
            }
        });
        refreshHeader.setBackgroundColor(Color.parseColor("#f2f4f1"));
        // The header takes 1500 ms to close after refreshComplete is called from the handler.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(refreshHeader);
        refreshHeader.setLastUpdateTimeKey(MiMatchActivity.class.getSimpleName());
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A pull starts a refresh only when the content cannot scroll further up. A
                // downward drag in the middle of the list just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always reloads from the first entry, which clears the current rows.
                loadMatches(0);
            }
        });


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The decoration adds a 6 dp gap below every card, converted to pixels with
        // DialogUtils.dpToPx.
        final float space = 6.0f;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0,0,0, DialogUtils.dpToPx(MiMatchActivity.this,space));
            }
        });
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        // The adapter receives this same list object, so rows the handler appends and loadMatches
        // clears are shown after notifyDataSetChanged. Replacing the field later without also
        // giving the adapter the new list would leave the two out of step.
        matches = new ArrayList<HashMap<String, String>>();
        recyclerView.setAdapter(adapter = new MatchAdapter(matches));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the last item comes into view
                if(matches.size()>=10&&matches.size()==layoutManager.findLastCompletelyVisibleItemPosition()+1&&!loadingMore){
                    loadingMore = true;
                    showLoadingBar();
                    loadMatches(matches.size());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        // autoRefresh triggers onRefreshBegin, so the first page loads without a manual pull.
        refreshLayout.autoRefresh();

    }

    @Override
    public void onDestroy() {
        // Drops queued load messages so the handler does not update views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }

    /**
     * The bar becomes visible only when the slide-in animation ends. The flag set here tells the
     * handler to call hideLoadingBar later.
     */
    void showLoadingBar() {
        loadingBarShown = true;
        Animation bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.abc_slide_in_bottom);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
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
        loadingView.startAnimation(bottomUp);
    }
    /**
     * An index of 0 clears the list and notifies the adapter at once, so old rows vanish before
     * the new page arrives. Request id 1 is the value that onResponse and onError check for.
     */
    private void loadMatches(int index) {
        if(index == 0){
            matches.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String,String> map = new HashMap<String, String>();
        map.put("session", SettingsStore.getInstance(this).getSessionId());
        map.put("index",""+index);
        // Each page holds up to 20 entries. The scroll listener's minimum of 10 rows is a separate
        // threshold.
        map.put("num","20");
        HttpRequester.getInstance(this).request("http://api.match.example/index.php/home/data/getMyMatch",map,this,1);
    }
    /**
     * Mirrors showLoadingBar: the flag is cleared at once, and the view is set to GONE only when
     * the slide-out animation ends.
     */
    void hideLoadingBar() {
        loadingBarShown = false;
        Animation topDown = AnimationUtils.loadAnimation(this,
                R.anim.abc_slide_out_bottom);
        topDown.setAnimationListener(new Animation.AnimationListener() {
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
        loadingView.startAnimation(topDown);
    }
    /**
     * Works as a toggle: a call while the popup is open dismisses it and returns. Otherwise it
     * builds four labels, each a rank title followed by the rank suffix, and shows them under the
     * given view.
     */
    void showRankMenu(View parent){
        rankTitles = new String[]{this.getString(R.string.todayrank_all), getString(R.string.dayrank_all),
                getString(R.string.weekrank_all), getString(R.string.monthrank_all)};
        if(rankPopup!=null&&rankPopup.isShowing()){
            rankPopup.dismiss();rankPopup = null;return;
        }
        ArrayList<String> titles = new ArrayList<>();
        String suffix = getString(R.string.rank);
        titles.add(rankTitles[0]+suffix);
        titles.add(rankTitles[1]+suffix);
        titles.add(rankTitles[2]+suffix);
        titles.add(rankTitles[3]+suffix);
        rankLabels = new String[titles.size()];
        rankLabels = titles.toArray(rankLabels);
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_left_menu, null);
        rankPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rankPopup.setAnimationStyle(R.style.LeftMenu);
        rankPopup.setContentView(popView);
        rankPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // A tap on the popup's background, outside the list, closes the menu.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                rankPopup.dismiss();
            }
        });
        ListView listView = (ListView) popView.findViewById(R.id.listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rankLabels);
        listView.setAdapter(adapter);
        Animation animation =AnimationUtils.makeInAnimation(this, true);
        animation.setDuration(500);
        rankPopup.showAsDropDown(parent);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This progress dialog is dismissed only by the handler when the next load message
                // arrives.
                waitDialog = DialogUtils.showProgressDialog(MiMatchActivity.this, true, getString(R.string.data_wait), null);
                // position indexes rankTitles, which has the same order as rankLabels, so the
                // header shows the chosen title without the suffix.
                rightTextView.setText(rankTitles[position]);
                rankPopup.dismiss();
            }
        });
    }

    @Override
    public void onResponse(int reqId, JSONObject content) {
        if(reqId == 1){
            // Success needs "status" present and equal to 0, plus a "content" field. Any other
            // reply still sends an empty load message, so the spinners stop.
            if(content.has("status")&&content.optInt("status",-1) == 0&&content.has("content")){
                JSONArray array = content.optJSONArray("content");
                handler.obtainMessage(loadDoneWhat,array).sendToTarget();
            }
            else{
                handler.obtainMessage(loadDoneWhat).sendToTarget();
            }
        }
    }

    @Override
    public void onError(int reqId, int percent) {
        // Any failure of the match request ends the loading state in the same way as an empty
        // reply.
        if(reqId == 1){
            handler.obtainMessage(loadDoneWhat).sendToTarget();
        }
    }
    /**
     * Message code shared by onResponse, onError and the handler. Changing it in one place would
     * leave load messages unhandled.
     */
    private static final int loadDoneWhat = 13;

    /**
     * Keeps a reference to the list it is given, not a copy, so changes the activity makes to
     * matches show here after notify calls.
     */
    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {
        private ArrayList<HashMap<String,String>> matchList;
        public MatchAdapter(ArrayList<HashMap<String,String>> matchList){
            this.matchList = matchList;
        }
        @Override
        public MatchViewHolder onCreateViewHolder (ViewGroup parent,int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false);

            return new MatchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MatchViewHolder holder, int i) {
            final HashMap<String,String> item = matchList.get(i);
            final String matchId = item.get("id");
            ViewCompat.setElevation(holder.cardView ,5);
            holder.titleText.setText(item.get("title"));
            holder.memberText.setText(String.format(getString(R.string.hadjoined),item.get("membernum")));
            String delay = item.get("delay");
            String delayStr = ""+delay;
            String itemStatus  = item.get("status");
            String bottompart = "";
            int status;
            // Maps the stored status string to a number. Any other value becomes -1, which shows
            // the raw day count as the tip and leaves the button unchanged.
            if(itemStatus.equals("0"))status = 0;
            else if(itemStatus.equals("1"))status = 1;
            else if(itemStatus.equals("2"))status = 2;
            else status = -1;
            // For example, status "0" with delay "3" shows the not-begun label and fills the
            // startin format with "3". Status 2 leaves the tip empty.
            switch (status){
                case -1:
                    bottompart = delayStr;
                    break;
                case 0:
                    holder.statusButton.setEnabled(false);
                    holder.statusButton.setText(R.string.notbegin);
                    holder.statusButton.setBackgroundResource(R.drawable.shape_dark_radius_2dp);
                    bottompart  = String.format(getString(R.string.startin),delayStr);
                    break;
                case 1:holder.statusButton.setEnabled(false);
                    bottompart = String.format(getString(R.string.closein),delayStr);
                    holder.statusButton.setText(R.string.ongoing);
                    holder.statusButton.setBackgroundResource(R.drawable.shape_dark_radius_2dp);
                    break;
                case 2:holder.statusButton.setEnabled(false);
                    holder.statusButton.setBackgroundResource(R.drawable.shape_dark_radius_2dp);
                    holder.statusButton.setText(R.string.isover);
                    break;
            }

            holder.statusButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                }
            });
            holder.tipsText.setText(bottompart);
            // The row's map is kept as the view tag, so code holding the view can recover its
            // data.
            holder.itemView.setTag(item);
            // Loads either the server poster or the fallback path, showing model1 until the image
            // arrives.
            Glide.with(MiMatchActivity.this).load(item.get("logo")).placeholder(R.drawable.model1).into(holder.logoView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // API 21 and later open MatchActivity with a shared-element transition that
                    // maps the tapped card to the name "logo". Older devices open
                    // MatchActivityLower. Integer.valueOf throws if the id is not numeric, and the
                    // map travels as a Serializable extra.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        Intent intent = new Intent(MiMatchActivity.this, MatchActivity.class);
                        intent.putExtra("matchid",Integer.valueOf(matchId));
                        intent.putExtra("info",item);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptionsCompat compat= ActivityOptionsCompat.makeSceneTransitionAnimation(MiMatchActivity.this,
                                    Pair.create(v, "logo"));
                            MiMatchActivity.this.startActivity(intent, compat.toBundle());
                        }
                        else {
                            MiMatchActivity.this.startActivity(intent);
                        }
                    }
                    else{
                        Intent intent = new Intent(MiMatchActivity.this, MatchActivityLower.class);
                        intent.putExtra("matchid",Integer.valueOf(matchId));
                        intent.putExtra("info",item);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptionsCompat compat= ActivityOptionsCompat.makeSceneTransitionAnimation(MiMatchActivity.this,
                                    Pair.create(v, "logo"));
                            MiMatchActivity.this.startActivity(intent, compat.toBundle());
                        }
                        else {
                            MiMatchActivity.this.startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.matchList.size();
        }
        /**
         * Removes the row from the shared matches list as well and animates only that position
         * instead of rebinding every row.
         */
        public void removeItem(int position){
            matchList.remove(position);
            notifyItemRemoved(position);
        }
        /**
         * Looks up the card's views once per holder and applies the application typeface here, so
         * binding a row only sets text, state and images.
         */
        public class MatchViewHolder extends RecyclerView.ViewHolder {
            private final Button statusButton;
            private final TextView memberText,tipsText,titleText;
            private final View cardView;
            private final ImageView logoView;
            public MatchViewHolder(View itemView) {
                super(itemView);
                statusButton = (Button)itemView.findViewById(R.id.status);
                cardView = itemView.findViewById(R.id.card_view);
                statusButton.setTypeface(DrariroApplication.typeface);
                memberText = (TextView)itemView.findViewById(R.id.member);
                memberText.setTypeface(DrariroApplication.typeface);
                titleText = (TextView)itemView.findViewById(R.id.mtitle);
                titleText.setTypeface(DrariroApplication.typeface);
                tipsText = (TextView)itemView.findViewById(R.id.tips);
                tipsText.setTypeface(DrariroApplication.typeface);
                logoView = (ImageView)itemView.findViewById(R.id.logo);

            }
        }
    }

}
