package com.drariro.android.air.HomeTab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;

import com.drariro.android.air.camera.utils.StoragePaths;
import com.drariro.android.air.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharing to WeChat (chat or timeline) through its SDK, and of a picture to other apps.
 */
public class ShareUtils {

    /**
     * Sends the picture (or, without one, the text) to the first of the packages that can take it;
     * a null package lets the user choose the app. Returns false when none of them is installed.
     */
    public static boolean share(Context context, String title, String text, int flags, String imagePath, String[] packages) {
        Intent intent = new Intent(Intent.ACTION_SEND).addFlags(flags | Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
        if (imagePath != null) {
            intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(imagePath)));
        }
        for (String pkg : packages) {
            if (pkg == null) {
                context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
            intent.setPackage(pkg);
            if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        }
        return false;
    }

    /** Saves the bitmap as a JPEG and shares it as {@link #share} does. */
    public static boolean shareBitmapToPackages(Context context, Bitmap bitmap, String[] packages) {
        File file = new File(StoragePaths.getPictureDir(), "share.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return share(context, "", "", 0, file.getPath(), packages);
    }

    public static boolean shareImageFileToWechat(Context context, boolean toChat, String imagePath) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        return send(context, new WXMediaMessage(image), BitmapFactory.decodeFile(imagePath, options), toChat);
    }

    /** Shares a link with a title, a description and a drawable as its thumbnail. */
    public static boolean shareWebpageToWechat(Context context, String title, String description, String url,
                                               int thumbRes, boolean toChat) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        return send(context, message, BitmapFactory.decodeResource(context.getResources(), thumbRes), toChat);
    }

    private static boolean send(Context context, WXMediaMessage message, Bitmap thumb, boolean toChat) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WXEntryActivity.APP_ID);
        api.registerApp(WXEntryActivity.APP_ID);
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120 * thumb.getHeight() / thumb.getWidth(), true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = toChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
