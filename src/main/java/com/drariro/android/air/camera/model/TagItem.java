package com.drariro.android.air.camera.model;

/**
 * A label placed on a photo: type 0 is typed text, type 1 a place.
 */
public class TagItem {
    private final int type;
    private final String text;

    public TagItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
