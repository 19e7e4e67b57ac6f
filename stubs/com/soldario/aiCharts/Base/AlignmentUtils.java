package com.soldario.aiCharts.Base;

import android.graphics.RectF;

import com.soldario.aiCharts.Enums.Alignment;

/** Stand-in (aiCharts core, not in the first commit): packs and applies alignments. */
public final class AlignmentUtils {
    private AlignmentUtils() {
    }

    public static int pack(Alignment horizontal, Alignment vertical) {
        return horizontal.ordinal() << 4 | vertical.ordinal();
    }

    public static Alignment getHorizontal(int packed) {
        return Alignment.values()[packed >> 4];
    }

    public static Alignment getVertical(int packed) {
        return Alignment.values()[packed & 15];
    }

    /** Places a width x height box inside bounds; bounds and out may be the same rectangle. */
    public static void align(RectF bounds, int width, int height, Alignment horizontal, Alignment vertical, RectF out) {
        final float left = place(bounds.left, bounds.right, width, horizontal);
        final float top = place(bounds.top, bounds.bottom, height, vertical);
        out.set(left, top, left + width, top + height);
    }

    private static float place(float start, float end, int size, Alignment alignment) {
        if (alignment == Alignment.Near)
            return start;
        return alignment == Alignment.Far ? end - size : (start + end - size) / 2;
    }
}
