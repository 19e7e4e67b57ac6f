package com.drariro.android.air.camera.model;

/**
 * One emoji of the sign-in picker and the sticker sheet: its drawable and whether the picker
 * shows it as selected.
 */
public class EmojiItem {
    public boolean selected;
    private final int resId;

    public EmojiItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
