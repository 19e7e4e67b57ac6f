package com.drariro.android.air.camera.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.drariro.android.air.R;
import com.drariro.android.air.camera.model.EmojiItem;
import com.drariro.android.air.camera.views.MyHighlightView;
import com.drariro.android.air.camera.views.MyImageViewDrawableOverlay;
import com.drariro.android.air.camera.views.TagLabelView;
import com.drariro.android.air.camera.views.overlay.ShadowBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji set (an emoji's id on the server is its index here) and the placing of stickers and
 * labels on the photo overlay.
 */
public class EmojiRepository {
    private static final int[] EMOJI_RES = {R.drawable.emoji_0, R.drawable.emoji_1, R.drawable.emoji_2,
            R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7};

    public static List<EmojiItem> emojiItems = new ArrayList<>();

    public interface OnStickerSelectedListener {
        void onStickerSelected(EmojiItem item);
    }

    /** Fills emojiItems once; later calls keep the items and their selection. */
    public static void initEmojis() {
        if (emojiItems.isEmpty()) {
            for (int resId : EMOJI_RES) {
                emojiItems.add(new EmojiItem(resId));
            }
        }
    }

    /** Puts the emoji as a sticker, a quarter of the overlay wide, in the overlay's centre. */
    public static void addSticker(MyImageViewDrawableOverlay overlay, Activity activity, EmojiItem item,
                                  OnStickerSelectedListener listener) {
        ShadowBitmapDrawable drawable = new ShadowBitmapDrawable(activity.getResources(),
                BitmapFactory.decodeResource(activity.getResources(), item.getResId()));
        float half = overlay.getWidth() / 8f, cx = overlay.getWidth() / 2f, cy = overlay.getHeight() / 2f;
        overlay.addHighlightView(new MyHighlightView(drawable, new RectF(cx - half, cy - half, cx + half, cy + half)));
        listener.onStickerSelected(item);
    }

    /** Adds the label to the container over the overlay at (x, y); a tap on it reaches onLabelClick. */
    public static void addTagLabel(final MyImageViewDrawableOverlay overlay, ViewGroup container,
                                   final TagLabelView label, int x, int y) {
        container.addView(label, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label.moveTo(x, y);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlay.getOnDrawableEventListener() != null) {
                    overlay.getOnDrawableEventListener().onLabelClick(label);
                }
            }
        });
    }

    public static void removeTagLabel(MyImageViewDrawableOverlay overlay, ViewGroup container, TagLabelView label) {
        container.removeView(label);
        overlay.invalidate();
    }

    /** Draws the overlay's stickers and then the labels, each at its place, onto the canvas. */
    public static void drawOnCanvas(Canvas canvas, MyImageViewDrawableOverlay overlay, List<TagLabelView> labels) {
        for (MyHighlightView highlight : overlay.getHighlightViews()) {
            highlight.draw(canvas);
        }
        for (TagLabelView label : labels) {
            canvas.save();
            canvas.translate(label.getLeft(), label.getTop());
            label.draw(canvas);
            canvas.restore();
        }
    }
}
