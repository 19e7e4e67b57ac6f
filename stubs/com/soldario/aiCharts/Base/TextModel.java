package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

/** Stand-in (aiCharts core, not in the first commit): one line of text measured and placed in a box. */
final class TextModel {
    String text;
    TextPaint style;
    final PointF size = new PointF();
    private final RectF box = new RectF();

    TextModel(TextPaint style) {
        this.style = style;
    }

    void measure() {
        size.set(text == null ? 0 : style.measureText(text), style.getFontSpacing());
    }

    void layout(Rect bounds, int alignment) {
        measure();
        AlignmentUtils.align(new RectF(bounds), (int) size.x, (int) size.y, AlignmentUtils.getHorizontal(alignment),
                AlignmentUtils.getVertical(alignment), box);
    }

    void draw(Canvas canvas) {
        if (text != null)
            canvas.drawText(text, box.left, box.bottom - style.descent(), style);
    }
}
