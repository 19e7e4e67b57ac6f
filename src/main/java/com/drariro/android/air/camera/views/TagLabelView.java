package com.drariro.android.air.camera.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.camera.model.TagItem;

/**
 * A text or place label over the photo, positioned by its margins in the drawing container.
 */
public class TagLabelView extends TextView {

    public TagLabelView(Context context) {
        super(context);
        setPadding(12, 6, 12, 6);
        setTextColor(getResources().getColor(R.color.tag_label_text));
    }

    /** The pending label that marks where the next tag goes. */
    public void initEmpty() {
        setText(R.string.tag_here);
        setBackgroundResource(R.color.tag_pending);
    }

    public void setTagItem(TagItem item) {
        setText(item.getText());
        setBackgroundResource(item.getType() == 1 ? R.color.tag_place : R.color.tag_text);
    }

    public void moveTo(int x, int y) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }
}
