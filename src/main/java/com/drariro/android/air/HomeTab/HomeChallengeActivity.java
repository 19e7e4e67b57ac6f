/*
 * Runs the daily challenge screen around a DeviceStore rebuilt in each onResume. When the store
 * holds no challenge log, the user's past challenges are fetched; refreshUi then draws today's
 * stored record or, lacking one, requests the next challenge. Both replies arrive in onResponse,
 * which stores ChallengeRecords and updates the views, and the history reply calls refreshUi again
 * to rebuild the grid. The fields template, example, challengeId, picturePath, imagePath and
 * finished carry today's state to onClick, which opens either the camera flow or the share screen.
 */
package com.drariro.android.air.HomeTab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.camera.CameraFlowManager;
import com.drariro.android.air.camera.ChallengesActivity;
import com.drariro.android.air.camera.PicShareActivity;
import com.drariro.android.air.camera.ShowImageActivity;
import com.drariro.android.air.net.HttpRequester.ResponseListener;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.newUi.CircleCropTransform;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DeviceStore.ChallengeRecord;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows today's challenge with its example or finished picture, plus a grid of past challenge
 * records. Server replies come through onResponse and are saved into DeviceStore before the
 * views change.
 */
public class HomeChallengeActivity extends Activity implements View.OnClickListener, ResponseListener {
    private TitleBar actionBar;
    private RecyclerView recyclerView;
    private ImageView avatarView, showImageView;
    private TextView messageView, contentView;
    private Button doitButton, historyButton;

    /**
     * Replaced on every onResume; refreshUi and onResponse both read and write through it, so
     * neither may run before the first onResume.
     */
    private DeviceStore challengeRepo;
    /**
     * Picks the share branch over the camera branch in onClick and the button label in refreshUi;
     * set only from today's record or a next-challenge reply.
     */
    private boolean finished =false;
    private int userId;
    private HashMap<String, String> userInfo;
    /**
     * template, example and challengeId fill the camera Bundle; picturePath is the picture handed
     * to sharing, a local file when it still exists, else the server URL; imagePath holds the
     * server URL from which onClick cuts the share key.
     */
    private String template, example, picturePath, challengeId, imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tab_fragment_challenge);
        actionBar = new TitleBar(this, this, this);
        actionBar.setRightIcon(R.drawable.ic_top_arrow);
        actionBar.setDividerVisible(false);
        actionBar.setTitle("挑战");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        avatarView = (ImageView) findViewById(R.id.avatar);
        messageView = (TextView) findViewById(R.id.message);
        showImageView = (ImageView) findViewById(R.id.showImage);
        contentView = (TextView) findViewById(R.id.content);
        doitButton = (Button) findViewById(R.id.doitNow);
        doitButton.setOnClickListener(this);
        historyButton = (Button) findViewById(R.id.miHistory);
        historyButton.setOnClickListener(this);
    }


    /**
     * Request errors are not handled, so the views keep whatever refreshUi last showed and a
     * disabled button stays disabled.
     */
    @Override
    public void onError(int w, int h) {

    }

    @Override
    public void onResume() {
        super.onResume();
        challengeRepo = new DeviceStore(this);
        // Past records are requested only when the store has no challenge log; the reply saves
        // them and calls refreshUi, which then draws the grid.
        if (!challengeRepo.hasChallengeLog()) {
            ServerApi.getMyChallenge(this, this);
        }

        // Runs right away without waiting for that reply, drawing from what the store already
        // holds.
        refreshUi();
    }

    /**
     * Today's record is looked up by DateUtil.getCurrentDate(), so a stored record counts as
     * today's only when its saved date equals that string.
     */
    void refreshUi() {
        ChallengeRecord todayChallenge = challengeRepo.getChallenge(DateUtil.getCurrentDate());
        userId = challengeRepo.uid;
        userInfo = challengeRepo.getProfile();
        // Without a profile nothing below runs: button label, avatar, picture click listener and
        // history grid are left as they were.
        if (userInfo == null) {
            return;
        }
        // No record for today: asks the server for the next challenge and keeps the button
        // disabled until a reply with status 0 or 1 enables it.
        if (todayChallenge == null) {
            ServerApi.getNextChallenge(this, this);
            doitButton.setEnabled(false);  //如果没挑战内容，不可点击
        } else {
            example = todayChallenge.example;
            finished = todayChallenge.finished;
            // Example: localPath set but the file deleted gives picturePath = imageUrl; imagePath
            // is the URL either way, because the share key is cut from it.
            if (finished) {
                if (!TextUtils.isEmpty(todayChallenge.localPath)) {
                    if (new File(todayChallenge.localPath).exists())
                        picturePath = todayChallenge.localPath;
                    else {
                        picturePath = todayChallenge.imageUrl;
                    }
                } else {
                    picturePath = todayChallenge.imageUrl;
                }
                imagePath = todayChallenge.imageUrl;
            }
            challengeId = todayChallenge.challengeId;
            template = todayChallenge.template;
            // The nickname part of the greeting is added only when the profile has a nickname key.
            messageView.setText(finished ? "太棒了！您已完成挑战，明天还有新的挑战解锁哦~" : ("Hi " + (userInfo.containsKey("nickname") ? userInfo.get("nickname") + "! " : "") + "您成功解锁今日的每日别样挑战：[" + todayChallenge.title + "]"));

            // Same source choice for the big picture: a finished challenge shows the local file if
            // it exists, else the URL; an unfinished one shows the example.
            if (!TextUtils.isEmpty(todayChallenge.localPath)) {
                if (new File(todayChallenge.localPath).exists())
                    Glide.with(this).load(finished ? todayChallenge.localPath : todayChallenge.example).into(showImageView);
                else
                    Glide.with(this).load( finished ? todayChallenge.imageUrl  : todayChallenge.example).into(showImageView);
            } else {
                Glide.with(this).load( finished ? todayChallenge.imageUrl  : todayChallenge.example).into(showImageView);
            }
            if (finished) {
                contentView.setVisibility(View.GONE);
            }else {
                contentView.setText(todayChallenge.content);
                contentView.setVisibility(View.VISIBLE);
            }
        }
        // Also runs when today's record is missing, and then uses finished as left by an earlier
        // call or reply, false at first.
        doitButton.setText(finished ? "分享" : "挑战");
        // The avatar URL ends with HttpUtil.getAvatarPath of the user id; the placeholder shows
        // until it loads, and the image passes through CircleCropTransform.
        Glide.with(this).load("http://www.sample-vendor.example/ucenter/data/avatar/" + HttpUtil.getAvatarPath("" + userId)).placeholder(R.drawable.avatar_r).transform(new CircleCropTransform(HomeChallengeActivity.this, 2, (float) 0)).into(avatarView);
        showImageView.setOnClickListener(this);
        // A new adapter is built on every refresh; the history header and three-column grid are
        // shown only when the store returns at least one record, and are not hidden again when it
        // returns none.
        ArrayList<ChallengeRecord> records = challengeRepo.getChallenges(null, null);
        if (records.size() > 0) {
            findViewById(R.id.history).setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setAdapter(new ChallengeAdapter(records));
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Handles the two server replies; a null result for either is ignored.
     */
    @Override
    public void onResponse(int reqCode, JSONObject result) {
        switch (reqCode) {
            case ServerApi.GET_NEXT_CHALLENGE_REQUEST:
                System.out.println(result);
                if (result == null) break;
                // Status 0, today's challenge not done: the record gets the device's current date
                // so refreshUi later finds it as today's, gets an empty imageUrl, and is saved
                // before the views change.
                if (result.optInt("status", -1) == 0) {  //没完成今日挑战
                    JSONObject challenge = result.optJSONObject("content");
                    if (challenge == null) break;
                    doitButton.setEnabled(true);
                    ChallengeRecord todayChallenge = new ChallengeRecord();
                    // Chained assignments keep the fields onClick uses in step with the stored
                    // record.
                    template = todayChallenge.template = challenge.optString("template", "");
                    challengeId=todayChallenge.challengeId = challenge.optString("id", "");
                    todayChallenge.title = challenge.optString("title", "");
                    todayChallenge.finished = false;
                    finished = false;
                    doitButton.setText("挑战");
                    example = todayChallenge.example = challenge.optString("example", "");
                    todayChallenge.type= challenge.optString("type", "");
                    todayChallenge.imageUrl="";
                    todayChallenge.content= challenge.optString("content", "");
                    todayChallenge.date = DateUtil.getCurrentDate();
                    challengeRepo.saveChallenge(todayChallenge);
                    messageView.setText("Hi " + (userInfo != null && userInfo.containsKey("nickname") ? userInfo.get("nickname") + "! " : "") + "您成功解锁今日的每日别样挑战：[" + todayChallenge.title + "]");
                    // The reply can arrive after the user has left, so image loading is skipped
                    // once the activity is finishing.
                    if (!isFinishing()) Glide.with(this).load(todayChallenge.example).into(showImageView);
                    contentView.setText(todayChallenge.content);
                    contentView.setVisibility(View.VISIBLE);
                } else if (result.optInt("status", -1) == 1) {  //已完成今日挑战
                    doitButton.setEnabled(true);
                    JSONObject challenge = result.optJSONObject("content");
                    if (challenge == null) break;
                    ChallengeRecord todayChallenge = new ChallengeRecord();
                    template = todayChallenge.template = challenge.optString("template", "");
                    challengeId=todayChallenge.challengeId = challenge.optString("id", "");
                    todayChallenge.title = challenge.optString("title", "");
                    todayChallenge.finished = true;
                    example = todayChallenge.example = challenge.optString("example", "");
                    todayChallenge.type = challenge.optString("type", "");
                    todayChallenge.imageUrl = challenge.optString("img", "");
                    todayChallenge.content = challenge.optString("content", "");
                    todayChallenge.date = challenge.optString("date", "");

                    challengeRepo.saveChallenge(todayChallenge);
                    finished = true;
                    picturePath = imagePath = todayChallenge.imageUrl;
                    doitButton.setText("分享");
                    if (!isFinishing()) {
                        Glide.with(this).load(todayChallenge.imageUrl).into(showImageView);
                    }
                    contentView.setVisibility(View.GONE);
                    messageView.setText("太棒了！您已完成挑战，明天还有新的挑战解锁哦~");
                } else if (result.optInt("status") == 2) {
                    contentView.setVisibility(View.GONE);
                    messageView.setText( "太棒了！您已完成所有挑战");
                }

                break;
            // History reply: each array element becomes a finished, uploaded record holding only
            // image URL, date and challenge id; an empty or missing array stops before any
            // refresh.
            case ServerApi.GET_MY_CHALLENGE_REQUEST:
                if (result == null) break;
                if (result.optInt("status", -1) == 0) {
                    JSONArray records = result.optJSONArray("content");
                    if (records == null || records.length() <= 0) break;
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.optJSONObject(i);
                        ChallengeRecord challengeRecord = new ChallengeRecord();
                        challengeRecord.imageUrl = record.optString("img");
                        challengeRecord.uploaded = true;
                        challengeRecord.date = record.optString("date");
                        challengeRecord.challengeId = record.optString("challengeid");
                        challengeRecord.finished = true;
                        challengeRecord.uploaded = true;

                        challengeRepo.saveChallenge(challengeRecord);
                    }
                    // refreshUi re-reads the store, so the grid now lists the saved records, and
                    // one whose date equals today's string is drawn as the finished challenge.
                    refreshUi();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            // Tapping the picture opens the camera flow with today's parameters even when the
            // challenge is finished.
            case R.id.showImage: {
                Bundle params = new Bundle();
                params.putString("challengeId", challengeId);
                params.putString("template", template);
                params.putString("example", example);
                CameraFlowManager.getInstance().startCamera(this, params);
                break;
            }
            case R.id.doitNow:
                // Not finished: start the camera flow; finished: open the share screen with
                // picturePath, which may be a local file, and the key cut from imagePath.
                if (!finished) {
                    Bundle params = new Bundle();
                    params.putString("challengeId", challengeId);
                    params.putString("template", template);
                    params.putString("example", example);
                    CameraFlowManager.getInstance().startCamera(this, params);
                } else {
                    // The share key runs from after the last "/" up to the last "." after it, or to
                    // the end when there is none; for example ".../a/b123.jpg" gives "b123".
                    int keyStart = imagePath.lastIndexOf("/") + 1, keyEnd = imagePath.lastIndexOf(".");
                    String key = keyEnd >= keyStart ? imagePath.substring(keyStart, keyEnd) : imagePath.substring(keyStart);
                    startActivity(new Intent(this, PicShareActivity.class).putExtra("picture", picturePath).putExtra("example", example).putExtra("key", key));
                }
                break;
            case R.id.miHistory:
                startActivity(new Intent(this, ChallengesActivity.class));
                break;
        }

    }


    /**
     * Feeds the history grid from the list it is given, without changing that list.
     */
    public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder> {
        /**
         * The empty initial list is replaced by the constructor's argument.
         */
        ArrayList<ChallengeRecord> challenges = new ArrayList<>();

        public ChallengeAdapter(ArrayList<ChallengeRecord> records) {
            challenges = records;
        }

        @Override
        public int getItemCount() {
            return challenges.size();
        }


        @Override
        public void onBindViewHolder(final ChallengeViewHolder holder, int position) {
            final ChallengeRecord record = challenges.get(position);
            // The thumbnail prefers the local file when the path is set and the file exists, else
            // the server URL.
            if (!TextUtils.isEmpty(record.localPath)) {
                if (new File(record.localPath).exists())
                    Glide.with(HomeChallengeActivity.this).load(record.localPath).into(holder.thumbnail);
                else
                    Glide.with(HomeChallengeActivity.this).load(record.imageUrl).into(holder.thumbnail);
            } else {
                Glide.with(HomeChallengeActivity.this).load(record.imageUrl).into(holder.thumbnail);
            }
            // Opens the full picture with its URL, date and local path; the thumbnail is the
            // shared element under the name "img" for the transition.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeChallengeActivity.this, ShowImageActivity.class);
                    intent.putExtra("img", record.imageUrl);
                    intent.putExtra("date", record.date);
                    intent.putExtra("local",record.localPath);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(HomeChallengeActivity.this, Pair.create((View) holder.thumbnail, "img"));
                    startActivity(intent, options.toBundle());
                }
            });
        }

        @Override
        public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root layout parameters of item_gallery are not
            // applied inside the RecyclerView.
            View imageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, null);
            return new ChallengeViewHolder(imageRow);
        }

        class ChallengeViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            ChallengeViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.gallery_sample_image);

            }

        }
    }

}
