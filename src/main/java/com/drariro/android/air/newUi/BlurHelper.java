/*
 * Blurs a bitmap with the RenderScript blur intrinsic. The bitmap is wrapped in an input
 * allocation, blurred into a second allocation of the same type, and the result is copied back
 * over the input, which is then returned. A RenderScript context is created for each call and
 * destroyed in the finally block, even when an RSRuntimeException propagates.
 */
package com.drariro.android.air.newUi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurHelper {

    /**
     * The caller's bitmap is overwritten and handed back as the same object. The blur intrinsic
     * accepts radii above 0 and up to 25.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Context context, Bitmap input, int radius)
            throws RSRuntimeException {
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);

            final Allocation input_allocation_script = Allocation
                    .createFromBitmap(rs, input,
                            Allocation.MipmapControl.MIPMAP_NONE,
                            Allocation.USAGE_SCRIPT);
            final Allocation output_allocation_script = Allocation
                    .createTyped(rs, input_allocation_script.getType());
            // U8_4 is the element for four 8-bit channels per pixel, which matches ARGB_8888
            // bitmaps.
            final ScriptIntrinsicBlur script_allocation_blur = ScriptIntrinsicBlur
                    .create(rs, Element.U8_4(rs));

            script_allocation_blur.setInput(input_allocation_script);

            script_allocation_blur.setRadius(radius);

            script_allocation_blur.forEach(output_allocation_script);

            output_allocation_script.copyTo(input);
        }
        finally {
            if (rs != null) {
                rs.destroy();
            }
        }
        return input;
    }
}
