/*
 * Lets the user pick one emoji from a 4-column grid and submit it as today's daily sign-in. The
 * shared EmojiRepository item list carries a selected flag, selectedIndex mirrors the item whose
 * flag is set, and each rebind copies that item's image into the preview. The sign button shows a
 * progress dialog and sends selectedIndex through ServerApi.daySign, with this activity as
 * listener. onResponse or onError then dismisses the dialog and records the day's result in
 * DeviceStore, and a successful sign-in offers to open the camera with the returned emoji.
 */
package com.drariro.android.air.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drariro.android.air.R;
import com.drariro.android.air.camera.model.EmojiItem;
import com.drariro.android.air.camera.utils.EmojiRepository;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

import org.json.JSONObject;

public class ChoseEmojiActivity extends Activity implements HttpRequester.ResponseListener {
    RecyclerView recyclerView;
    ImageView previewImage;
    DeviceStore emojiStore;
    ProgressDialog progressDialog;
    /**
     * Index of the item currently flagged as selected; it starts at 0 to match the flag set on the
     * first item in onCreate.
     */
    int selectedIndex = 0;
    /**
     * True between onResume and onPause; the network callbacks dismiss the progress dialog only
     * while this is set.
     */
    boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_emoji_activity);
        // The items must exist before item 0 is flagged and before the adapter is attached.
        EmojiRepository.initEmojis();
        EmojiRepository.emojiItems.get(0).selected = true;
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emojiStore = new DeviceStore(this);
        previewImage = (ImageView) findViewById(R.id.images);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new EmojiAdapter());

        // Leaving through this button stores today as not signed with emoji value 0, whereas
        // onError stores selectedIndex instead.
        findViewById(R.id.backWithdef).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 标记今日未签到
                emojiStore.saveDaySign(DateUtil.getCurrentDate(), 0, false);
                onBackPressed();
            }
        });

        findViewById(R.id.sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = DialogUtils.showProgressDialog(ChoseEmojiActivity.this, true, getString(R.string.data_wait), null);
                // The result arrives later in this activity's onResponse or onError.
                ServerApi.daySign(ChoseEmojiActivity.this, selectedIndex, ChoseEmojiActivity.this);
            }
        });
        // 重置选中状态，默认选中第一个
        for (EmojiItem e : EmojiRepository.emojiItems) {
            // The list is shared through EmojiRepository, so flags from an earlier visit survive;
            // clearing them all and then setting index 0 leaves only the item at selectedIndex
            // flagged.
            e.selected = false;
        }
        EmojiRepository.emojiItems.get(0).selected = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        @Override
        public int getItemCount() {
            return EmojiRepository.emojiItems.size();
        }

        public void selectEmoji(int index) {
            // 此处主要为了每次切换时将之前的标识去除
            EmojiRepository.emojiItems.get(selectedIndex).selected = false;
            // Clearing the old flag first keeps a single selected item, and rebinding every row
            // moves the border and lets onBindViewHolder update the preview.
            EmojiRepository.emojiItems.get(index).selected = true;
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder emojiViewHolder, final int position) {
            emojiViewHolder.thumbnail.setImageResource(EmojiRepository.emojiItems.get(position).getResId());
            // The preview image is set as a side effect of binding the selected row, so it changes
            // only when that row is bound.
            if (EmojiRepository.emojiItems.get(position).selected) {
                previewImage.setImageResource(EmojiRepository.emojiItems.get(position).getResId());
                emojiViewHolder.thumbnail.setBackgroundResource(R.drawable.shape_radius_dark_border_2dp);
            } else {
                // An empty BitmapDrawable clears the selection border from recycled rows.
                emojiViewHolder.thumbnail.setBackgroundDrawable(new BitmapDrawable());
            }

            emojiViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectEmoji(position);
                }
            });
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            public EmojiViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.gallery_sample_image);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
                final float screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Each cell is a square 0.7/5 of the screen width. On a 1080-pixel-wide screen,
                // 1080 × 0.7 / 5 = 151.2, which is cast to 151 pixels, with 20-pixel margins above
                // and below.
                float columnWidth = screenWidth * 0.7f / 5.0f;
                params.setMargins(0, 20, 0, 20);
                params.width = params.height = (int) columnWidth;
            }

            ImageView thumbnail;
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, null);
            return new EmojiViewHolder(view);
        }
    }

    @Override
    public void onResponse(int requestCode, JSONObject jsonObject) {
    	if(resumed && null != progressDialog && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
        // Only request code 126 with status 0 and a content object counts as a successful sign-in;
        // any other response only dismisses the dialog.
        if (requestCode == 126 && jsonObject != null) {
            int status = jsonObject.optInt("status", -1);
            if (status == 0) {
                JSONObject content = jsonObject.optJSONObject("content");
                if (content != null) {
                    // 存储每日签到
                    final String today = DateUtil.getCurrentDate();
                    // The emoji stored here and passed to the camera is the one in the server
                    // response, not selectedIndex.
                    emojiStore.saveDaySign(today, content.optInt("emoji"), true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String message = "签到完成，是否使用表情贴纸进行拍照？";
                    builder.setMessage(message);
                    builder.setNegativeButton("不拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    final int emojiId = content.optInt("emoji");
                    builder.setPositiveButton("去拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("emoji", emojiId);
                            // The emoji reaches the camera flow under the bundle key "emoji", and
                            // this activity finishes whichever button is pressed.
                            CameraFlowManager.getInstance().startCamera(ChoseEmojiActivity.this, bundle);
                            finish();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onError(int requestCode, int errorCode) {
    	// On any error the dialog is dismissed if it can be, and today is saved as not signed with
    	// selectedIndex as the emoji value.
    	if(resumed && null != progressDialog && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
        // 标记今日未签到
        emojiStore.saveDaySign(DateUtil.getCurrentDate(), selectedIndex, false);
    }
}
