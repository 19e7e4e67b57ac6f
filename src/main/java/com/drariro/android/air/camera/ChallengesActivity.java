/*
 * Lets the user browse stored challenge images for one month of the current year. A DeviceStore
 * query for a year and a zero-padded month fills the challenges list. A horizontal RecyclerView
 * shows that list as captioned thumbnails, and monClick clears and refills the same list when a
 * month is picked from the monPicker panel. The large ImageView shows one record at a time through
 * showPicture, chosen either by tapping a thumbnail or by stepping currentIndex with nextPic;
 * monClick resets that index to 0.
 */
package com.drariro.android.air.camera;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.util.DeviceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 按月份浏览挑战图片的页面
 * 
 */
public class ChallengesActivity extends Activity {

    /**
     * The adapter and nextPic share this list, and monClick changes it in place rather than
     * replacing it, so the adapter keeps reading the same list.
     */
    private ArrayList<DeviceStore.ChallengeRecord> challenges;
    GalleryAdapter galleryAdapter;
    private RecyclerView recyclerView;
    private ImageView bigImage;
    private TextView titleText;
    /**
     * Index of the record that nextPic last showed; thumbnail taps do not update it.
     */
    int currentIndex = 0;
    private DeviceStore challengeStore;
    private String currentTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges);

        titleText = (TextView) findViewById(R.id.title);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 按下选择月份的按钮
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View m = findViewById(R.id.monPicker);
                // Toggles the month picker: it is hidden when shown, and otherwise slides in from
                // the top before being made visible.
                if (m.isShown()) {
                    m.setVisibility(View.GONE);
                }else{
                    Animation animation = AnimationUtils.loadAnimation(
                            ChallengesActivity.this, R.anim.abc_slide_in_top);
                    m.startAnimation(animation);
                    m.setVisibility(View.VISIBLE);
                }
            }
        });

        // 按下返回按钮
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Calendar now = Calendar.getInstance();
        final int currentMonth = now.get(Calendar.MONTH);
        final int currentYear = now.get(Calendar.YEAR);
        bigImage = (ImageView) findViewById(R.id.bigImage);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        challengeStore = new DeviceStore(ChallengesActivity.this);
        // Calendar.MONTH is zero-based, so March gives 2 and is queried as "03".
        challenges = challengeStore.getChallenges("" + currentYear, "" + String.format("%02d", (currentMonth + 1)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(ChallengesActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Integer addition happens before string concatenation here: for March, 2 + 1 gives 3, and
        // then the month string is appended.
        titleText.setText(currentMonth + 1 + getString(R.string.month));

        galleryAdapter = new GalleryAdapter();
        recyclerView.setAdapter(galleryAdapter);

        // 初始图片
        if (challenges != null && challenges.size() > 0) {
            // The first image loads from imageUrl directly rather than through showPicture, so a
            // local copy is not preferred here.
            Glide.with(this).load(challenges.get(0).imageUrl)
                    .into(bigImage);
        }
    }

    public void monClick(View v) {
        int mon = 2;
        Calendar cal = Calendar.getInstance();
        // Defaults to the current month, counted from 1; if the clicked view's id matches none of
        // m1 to m12, the month stays at that default.
        mon = cal.get(Calendar.MONTH) + 1;
        switch (v.getId()) {
        case R.id.m1:
            mon = 1;
            break;
        case R.id.m2:
            mon = 2;
            break;
        case R.id.m3:
            mon = 3;
            break;
        case R.id.m4:
            mon = 4;
            break;
        case R.id.m5:
            mon = 5;
            break;
        case R.id.m6:
            mon = 6;
            break;
        case R.id.m7:
            mon = 7;
            break;
        case R.id.m8:
            mon = 8;
            break;
        case R.id.m9:
            mon = 9;
            break;
        case R.id.m10:
            mon = 10;
            break;
        case R.id.m11:
            mon = 11;
            break;
        case R.id.m12:
            mon = 12;
            break;
        }
        findViewById(R.id.monPicker).setVisibility(View.GONE);
        challenges.clear();
        currentIndex = 0;
        // The year is always the current one; only the month changes.
        ArrayList<DeviceStore.ChallengeRecord> challenges2 = challengeStore.getChallenges("" + Calendar.getInstance().get(Calendar.YEAR),
                String.format("%02d", (mon)));
        // When records exist, the first one is shown at once; otherwise the large image is hidden
        // and a short Snackbar reports the empty month.
        if (challenges2 != null && challenges2.size() >= 1) {
            bigImage.setVisibility(View.VISIBLE);
            showPicture(bigImage, challenges2.get(0));
        } else {
            bigImage.setVisibility(View.GONE);

            View coordinatorLayoutView = findViewById(R.id.root);
            Snackbar snackbar = Snackbar.make(coordinatorLayoutView, getString(R.string.nomore), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
        // Refills the same list the adapter holds, and notifyDataSetChanged then redraws every
        // thumbnail.
        challenges.addAll(challenges2);

        galleryAdapter.notifyDataSetChanged();
        titleText.setText(mon + getString(R.string.month));
    }

    public void nextPic(View v) {
        switch (v.getId()) {
        case R.id.left:
            // Left and right keep the index within 0..size-1. For example, with three records a
            // right press at index 2 stays at 2 and redraws that record.
            if (currentIndex > 0) {
                currentIndex--;
            }
            break;
        case R.id.right:
            if (currentIndex < challenges.size() - 1) {
                currentIndex++;
            }
            break;
        default:
            break;
        }
        // Guards the empty list, where size-1 is -1 and index 0 would be out of range, so nothing
        // is shown.
        if (challenges.size() > currentIndex && currentIndex >= 0) {
            showPicture(bigImage, challenges.get(currentIndex));
        }
    }

    void showPicture(ImageView pic, DeviceStore.ChallengeRecord c) {
        String url = c.imageUrl;
        // Prefers the local file path when it is non-empty and the file exists; otherwise loads
        // imageUrl.
        if (!TextUtils.isEmpty(c.localPath) && new File(c.localPath).exists()) {
            url = c.localPath;
        }
        Glide.with(ChallengesActivity.this).load(url)
                .into(pic);
    }

    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

        public class GalleryViewHolder extends RecyclerView.ViewHolder {

            TextView caption;
            ImageView thumbnail;

            public GalleryViewHolder(View view) {
                super(view);
                caption = (TextView) view.findViewById(R.id.text);
                thumbnail = (ImageView) view.findViewById(R.id.gallery_sample_image);
            }
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_has_text,
                    null);
            GalleryViewHolder galleryViewHolder = new GalleryViewHolder(view);
            return galleryViewHolder;
        }

        @Override
        public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
            // Thumbnails always load from imageUrl, unlike the large image.
            holder.caption.setText(challenges.get(position).title);
            Glide.with(ChallengesActivity.this).load(challenges.get(position).imageUrl).into(holder.thumbnail);
            // The listener captures this bind's position, so it opens the record that was at that
            // index when the row was bound.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bigImage.setVisibility(View.VISIBLE);
                    showPicture(bigImage, challenges.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared challenges list, so the count follows each monClick refill.
            return challenges.size();
        }
    }

}
