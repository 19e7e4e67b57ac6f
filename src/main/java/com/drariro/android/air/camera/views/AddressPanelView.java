package com.drariro.android.air.camera.views;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariro.android.air.R;

/**
 * A panel over the photo offering a text or a place label; it keeps the point it was last
 * touched at.
 */
public class AddressPanelView extends LinearLayout {
    private final TextView txtButton, addrButton;
    private float mLastTouchX, mLastTouchY;

    public AddressPanelView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.address_panel);
        txtButton = addButton(R.string.tag_text);
        addrButton = addButton(R.string.tag_place);
    }

    private TextView addButton(int text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setPadding(30, 20, 30, 20);
        button.setTextColor(getResources().getColor(R.color.tag_label_text));
        addView(button);
        return button;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setTxtClicked(OnClickListener listener) {
        txtButton.setOnClickListener(listener);
    }

    public void setAddrClicked(OnClickListener listener) {
        addrButton.setOnClickListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mLastTouchX = event.getX();
        mLastTouchY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    public float getmLastTouchX() {
        return mLastTouchX;
    }

    public float getmLastTouchY() {
        return mLastTouchY;
    }
}
