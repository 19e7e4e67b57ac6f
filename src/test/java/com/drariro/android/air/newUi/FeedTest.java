package com.drariro.android.air.newUi;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends SocialTestBase {

    /** A picture in the cache folder, a png of the given size. */
    private static File png(String name, int width, int height) throws java.io.IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", picture);
        return picture;
    }

    /** Taps the screen's picture button and answers the picker it opens with the picture. */
    private static void pick(android.app.Activity screen, int button, Uri picture) {
        screen.findViewById(button).performClick();
        org.robolectric.Shadows.shadowOf(screen).receiveResult(
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static JSONObject postPicture() throws Exception {
        File picture = png("run.png", 40, 30);
        final AtomicReference<JSONObject> posted = new AtomicReference<>();
        UCenterActivty.uploadImageAndPostWithCallback(Uri.fromFile(picture).toString(), RuntimeEnvironment.getApplication(),
                1001, false, new HttpRequester.ResponseListener() {
                    public void onResponse(int what, JSONObject json) {
                        posted.set(json);
                    }

                    public void onError(int what, int code) {
                    }
                });
        await(() -> posted.get() != null);
        return posted.get();
    }

    @Test
    public void postedPictureIsLikedCommentedAndDeleted() throws Exception {
        assertEquals(0, postPicture().optInt("status"));

        // one's own page: the feed with its picture, and a delete button
        UCenterActivty page = Robolectric.buildActivity(UCenterActivty.class,
                new Intent().putExtra("fid", 1001).putExtra("name", "Demo")).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.images).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnDel).getVisibility());

        row.findViewById(R.id.like).performClick();
        final TextView likes = (TextView) row.findViewById(R.id.likeTv);
        await(() -> "1".equals(likes.getText().toString()));

        row.findViewById(R.id.comment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("well run");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ((LinearLayout) list.getChildAt(0).findViewById(R.id.commentLayout)).getChildCount() == 1);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.commentTv)).getText().toString());
        assertEquals("well run", server.records("feeds").getJSONObject(0).getJSONArray("comments").getJSONObject(0).getString("content"));

        list.getChildAt(0).findViewById(R.id.btnDel).performClick();
        confirmSnackbar(page);
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, server.records("feeds").length());
    }

    @Test
    public void refreshDropsTheShownRowsBeforeTheReply() throws Exception {
        postPicture();
        UCenterActivty page = Robolectric.buildActivity(UCenterActivty.class,
                new Intent().putExtra("fid", 1001).putExtra("name", "Demo")).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 1);
        server.stop(); // no reply comes: the row shown before must not stay bound to the emptied list
        ClubJobsTest.fragment(page, FeedFragment.class).refresh(page);
        await(() -> list.getChildCount() == 0);
    }

    @Test
    public void offlineTheCentreShowsWhatWasCached() throws Exception {
        postPicture();
        UCenterActivty online = Robolectric.buildActivity(UCenterActivty.class).setup().get();
        final RecyclerView feed = (RecyclerView) online.findViewById(R.id.recycler_view);
        await(() -> feed.getAdapter().getItemCount() == 1);
        final TextView distance = (TextView) online.findViewById(R.id.distance);
        await(() -> distance.getText().length() > 0);

        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        server.stop();
        UCenterActivty offline = Robolectric.buildActivity(UCenterActivty.class).setup().get();
        await(() -> ((RecyclerView) offline.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        assertEquals(distance.getText().toString(), ((TextView) offline.findViewById(R.id.distance)).getText().toString());
    }

    @Test
    public void failedCentrePictureUploadClosesTheWaitDialog() throws Exception {
        File picture = png("centre.png", 40, 30);
        UCenterActivty page = Robolectric.buildActivity(UCenterActivty.class).setup().get();
        server.stop();
        pick(page, R.id.fab, Uri.fromFile(picture));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryPictureWithoutCropIsPostedFromTheCentre() throws Exception {
        File picture = png("centre.png", 70, 30);
        Uri gallery = Uri.parse("content://com.example.gallery/picture/8");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(gallery, new java.io.FileInputStream(picture));
        UCenterActivty page = Robolectric.buildActivity(UCenterActivty.class).setup().get();
        pick(page, R.id.fab, gallery);
        await(() -> server.records("feeds").length() == 1);
        assertEquals(70, server.records("feeds").getJSONObject(0).getJSONArray("attach").getJSONObject(0).getInt("width"));
    }

    @Test
    public void refusedUploadIsReportedToTheListener() throws Exception {
        com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(0), 0);
        refusing.createContext("/", exchange -> {
            byte[] reply = "{\"status\":1,\"message\":\"file too large\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        System.setProperty(com.drariro.android.air.util.HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort());
        final java.util.concurrent.atomic.AtomicBoolean failed = new java.util.concurrent.atomic.AtomicBoolean();
        File picture = png("refused.png", 40, 30);
        UCenterActivty.uploadImageAndPostWithCallback(Uri.fromFile(picture).toString(), RuntimeEnvironment.getApplication(),
                1001, false, new HttpRequester.ResponseListener() {
                    public void onResponse(int what, JSONObject json) {
                    }

                    public void onError(int what, int code) {
                        failed.set(true);
                    }
                });
        await(failed::get);
        refusing.stop(0);
    }

    @Test
    public void recreatedUserAreaShowsOneBoard() {
        android.os.Bundle state = new android.os.Bundle();
        Robolectric.buildActivity(CustomerCenterActivity.class).setup().saveInstanceState(state);
        CustomerCenterActivity again = Robolectric.buildActivity(CustomerCenterActivity.class).setup(state).get();
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void userAreaPostWithPictureShowsOnTheBoard() throws Exception {
        CustomerCenterActivity area = Robolectric.buildActivity(CustomerCenterActivity.class).setup().get();
        area.findViewById(R.id.button).performClick();
        Intent edit = org.robolectric.Shadows.shadowOf(area).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("tid", 0));

        File picture = png("board.png", 60, 20);
        final com.drariro.android.air.ShareEditActivity share = Robolectric.buildActivity(
                com.drariro.android.air.ShareEditActivity.class, edit).setup().get();
        pick(share, R.id.picture, Uri.fromFile(picture));
        ((EditText) share.findViewById(R.id.content)).setText("Who runs on Sunday?");
        share.findViewById(R.id.send).performClick();
        await(share::isFinishing);

        CustomerCenterActivity again = Robolectric.buildActivity(CustomerCenterActivity.class).setup().get();
        final RecyclerView board = (RecyclerView) again.findViewById(R.id.recycler_view);
        await(() -> board.getChildCount() == 1);
        assertEquals("Who runs on Sunday?", ((TextView) board.getChildAt(0).findViewById(R.id.msgContent)).getText().toString());
        final android.widget.ImageView photo = (android.widget.ImageView) board.getChildAt(0).findViewById(R.id.images);
        await(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(60, server.records("feeds").getJSONObject(0).getJSONArray("attach").getJSONObject(0).getInt("width"));
    }

    @Test
    public void galleryPictureIsPostedWithItsText() throws Exception {
        File picture = png("gallery.png", 50, 20);
        Uri gallery = Uri.parse("content://com.example.gallery/picture/7");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(gallery, () -> {
                    try {
                        return new java.io.FileInputStream(picture);
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                });
        final com.drariro.android.air.ShareEditActivity share = Robolectric.buildActivity(
                com.drariro.android.air.ShareEditActivity.class, new Intent().putExtra("tid", 1)).setup().get();
        pick(share, R.id.picture, gallery);
        ((EditText) share.findViewById(R.id.content)).setText("Lake at dawn");
        share.findViewById(R.id.send).performClick();
        await(share::isFinishing);
        assertEquals(50, server.records("feeds").getJSONObject(0).getJSONArray("attach").getJSONObject(0).getInt("width"));
    }
}
