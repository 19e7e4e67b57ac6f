/*
 * Defines the contract for a text overlay: setting, clearing and hinting text, plus padding, line
 * count, gravity, bold style, size limits and ellipsis state. Changes to the overlay's edges are
 * pushed to a BoundsListener.
 */
package com.drariro.android.air.camera.views.overlay;

import android.graphics.Paint;

public interface TextOverlay {

    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * value.
     */
    public static final int DEFAULT_SIZE = 400;

    public boolean isEmpty();

    public boolean isTextVisible();

    public void setPadding(float left, float top, float right, float bottom);

    public void setText(CharSequence text);

    public void clearText();

    public CharSequence getText();

    public void invalidateText();

    public int getLineCount();

    public void setLineCount(int lineCount);

    public void setHint(String hint);

    public int getMaxWidth();

    public int getMaxHeight();

    public float measureTextHeight(Paint.FontMetrics metrics);

    public void setBold(boolean bold);

    public float getTextSize();

    public void setBoundsListener(BoundsListener listener);

    public void setContentDescription(String contentDescription);

    public boolean isEllipsized();

    public void setGravity(int gravity);

    public void setSubtitle(CharSequence text);

    interface BoundsListener {
        /**
         * Receives the overlay that changed, so one listener can serve several overlays, together
         * with that overlay's four new edges.
         */
        void onBoundsChanged(TextOverlay textOverlay, float left, float top, float right, float bottom);
    }
}
