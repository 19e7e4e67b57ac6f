package com.drariro.android.air.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.drariro.android.air.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers the screens share: the wait dialog, dp sizes, rounded backgrounds, digests,
 * text encoding, QR codes and date offsets.
 */
public class DialogUtils {

    /** Shows a spinner dialog with the message; the listener hears a cancel. */
    public static ProgressDialog showProgressDialog(Context context, boolean cancelable, String message,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /** A context with the light dialog theme, for dialogs built by hand. */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    /** Checks a typed device id and check code (digits, a six-digit code); says why not. */
    public static boolean checkBindInput(View root, String did, String password) {
        if (TextUtils.isEmpty(did) || !TextUtils.isDigitsOnly(did) || password == null
                || password.length() != 6 || !TextUtils.isDigitsOnly(password)) {
            Snackbar.make(root, R.string.input_error, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A solid shape of the colour with corners of the given dp radius. */
    public static GradientDrawable createRoundedDrawable(Context context, int color, float radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dpToPx(context, radiusDp));
        return d;
    }

    /** A checkbox background: filled with the colour when checked, outlined when not. */
    public static Drawable createCheckBoxBackground(Context context, int color, float radiusDp) {
        GradientDrawable off = new GradientDrawable();
        off.setColor(Color.TRANSPARENT);
        off.setStroke(dpToPx(context, 1), color);
        off.setCornerRadius(dpToPx(context, radiusDp));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_checked}, createRoundedDrawable(context, color, radiusDp));
        states.addState(new int[0], off);
        return states;
    }

    /** The lower-case hex MD5 of the text (passwords and request checkers). */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password as a web page takes it in its address: URL-safe Base64. */
    public static String encodePassword(String password) {
        if (password == null) {
            return "";
        }
        return Base64.encodeToString(password.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeText(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String decodeText(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** A black-on-white QR code of the text, a little over half the screen wide. */
    public static Bitmap createQrCode(String text, Context context) throws WriterException {
        int size = context.getResources().getDisplayMetrics().widthPixels * 3 / 5;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** Now, in the given pattern. */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** The yyyy-MM-dd day, moved by the given number of days. */
    public static java.sql.Date offsetDate(String day, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(java.sql.Date.valueOf(day));
        c.add(Calendar.DAY_OF_MONTH, days);
        return new java.sql.Date(c.getTimeInMillis());
    }

    /** A date in the pattern, moved by the given number of days, in the same pattern. */
    public static String formatDate(String date, int days, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date));
            c.add(Calendar.DAY_OF_MONTH, days);
            return format.format(c.getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
