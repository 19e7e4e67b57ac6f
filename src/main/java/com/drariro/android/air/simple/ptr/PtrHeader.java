package com.drariro.android.air.simple.ptr;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.drariro.android.air.R;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The app's pull-to-refresh header: the library's classic header (arrow, progress, last update
 * time by key) whose title shows the screen's own tips. setTipsTexts takes four texts: pull down,
 * release, refreshing and done.
 */
public class PtrHeader extends PtrClassicDefaultHeader {

    private final TextView titleView;
    private String[] tipsTexts;
    private boolean resultShown;

    public PtrHeader(Context context) {
        super(context);
        titleView = (TextView) findViewById(R.id.ptr_classic_header_rotate_view_header_title);
    }

    public void setTipsTexts(String[] tipsTexts) {
        this.tipsTexts = tipsTexts;
    }

    public void setCurrentTips(String tips) {
        titleView.setText(tips);
    }

    /** Shows the outcome of this refresh; it stays until the header closes. */
    public void showResult(boolean success, String message) {
        resultShown = true;
        titleView.setTextColor(success ? Color.parseColor("#666666") : Color.RED);
        titleView.setText(message);
    }

    private void showTips(int index) {
        if (tipsTexts != null && index < tipsTexts.length) titleView.setText(tipsTexts[index]);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        super.onUIRefreshPrepare(frame);
        resultShown = false;
        titleView.setTextColor(Color.parseColor("#666666"));
        showTips(0);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        super.onUIPositionChange(frame, isUnderTouch, status, indicator);
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            showTips(indicator.getCurrentPosY() < frame.getOffsetToRefresh() ? 0 : 1);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        super.onUIRefreshBegin(frame);
        showTips(2);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        CharSequence result = titleView.getText();
        super.onUIRefreshComplete(frame);
        if (resultShown) {
            titleView.setText(result);
        } else {
            showTips(3);
        }
    }
}
