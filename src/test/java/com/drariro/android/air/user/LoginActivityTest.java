package com.drariro.android.air.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drariro.android.air.HomeTab.HomeChallengeActivity;
import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.NewUiInitUserData;
import com.drariro.android.air.newUi.WechatBindActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: logging in (or registering a new third-party account) up to the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final BackendServer backend = startBackend();

    /** The backend stand-in with its data file, the app pointed at it. */
    public static BackendServer startBackend() {
        try {
            BackendServer backend = BackendServer.start(0, new File("stubs/backend/data.json"));
            System.setProperty(HttpUtil.SERVER_PROPERTY, backend.getUrl());
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopTheBackendStandIn() {
        backend.stop();
    }

    /** Runs the main looper until an activity is started or a toast shows, or a few seconds pass. */
    static Intent nextStarted() throws InterruptedException {
        ShadowToast.reset();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void login(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void theLauncherLogsInAndOpensTheHomeTabs() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        login(login, "demo@example.com", "wrong");
        assertNull(nextStarted());
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());

        login(login, "demo@example.com", "demo123");
        Intent home = nextStarted();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("session1001", SettingsStore.getInstance(login).getSessionId());

        HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_home_web)));
    }

    @Test
    public void theSavedAccountLogsInByItselfUntilALogout() throws Exception {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "demo@example.com", "demo123");
        nextStarted();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());

        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("value", "re")).setup();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(nextStarted());
    }

    @Test
    public void aNewThirdPartyAccountGoesThroughTheWizardToHome() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setQqOpenid("qq-openid-new");
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("value", "re")).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        Intent fill = nextStarted();
        assertEquals(FillUserNameActivity.class.getName(), fill.getComponent().getClassName());

        Activity name = Robolectric.buildActivity(FillUserNameActivity.class, fill).setup().get();
        ((EditText) name.findViewById(R.id.email)).setText("newwalker");
        ((EditText) name.findViewById(R.id.password)).setText("secret1");
        name.findViewById(R.id.email_sign_in_button).performClick();
        Intent wizard = nextStarted();
        assertEquals(NewUiInitUserData.class.getName(), wizard.getComponent().getClassName());

        Activity pages = Robolectric.buildActivity(NewUiInitUserData.class, wizard).setup().get();
        for (int i = 0; i < 3; i++) {
            pages.findViewById(R.id.next).performClick();
        }
        pages.getWindow().getDecorView().findViewById(R.id.softBorder).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theBindingsFetchedAtLoginLetTheBoundQqAccountLogIn() throws Exception {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "demo@example.com", "demo123");
        nextStarted();
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 300 && TextUtils.isEmpty(store.getQqOpenid()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("value", "re")).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedBindingsFetchLeavesAGoodLoginAsItIs() throws Exception {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "demo@example.com", "demo123");
        // the login's answer waits on the main looper; the bindings request that it sends finds no server
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        backend.stop();
        assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowToast.getLatestToast());
        // logged out, so that the saved account does not log in by itself in the next test
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("value", "re")).setup();
    }

    @Test
    public void aGrantedWechatAuthorisationBindsWechatAndARefusedOneDoesNot() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
        ActivityController<WechatBindActivity> bind = Robolectric.buildActivity(WechatBindActivity.class).setup();
        TextView message = (TextView) bind.get().findViewById(R.id.msg);
        int[] replies = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_OK};
        int[] shown = {R.string.nobind, R.string.wechat_bound};
        for (int i = 0; i < replies.length; i++) {
            bind.get().findViewById(R.id.bind).performClick();
            // WeChat hands its reply to the app's WXEntryActivity through its SDK
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = replies[i];
            resp.code = "auth-code";
            resp.state = "bind";
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
            args.bundle = new Bundle();
            resp.toBundle(args.bundle);
            args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
            bind.pause();
            Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            for (int j = 0; j < 300 && !entry.isFinishing(); j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            bind.resume();
            assertEquals(bind.get().getString(shown[i]), message.getText().toString());
        }
    }

    @Test
    public void theAvatarPickedInTheWizardIsTheUsersAvatar() throws Exception {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "demo@example.com", "demo123");
        nextStarted();
        Activity wizard = Robolectric.buildActivity(NewUiInitUserData.class).setup().get();
        wizard.getWindow().getDecorView().findViewById(R.id.avatar).performClick();
        android.app.AlertDialog sources = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        sources.getListView().performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(wizard);
        // the wizard only hands the picked picture on to the crop app
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(wizard.getCacheDir(), "picked.png"))));
        // the crop app writes the cropped picture where the wizard asked
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        URL avatar = new URL(backend.getUrl() + "/ucenter/data/avatar/" + HttpUtil.getAvatarPath("1001"));
        for (int i = 0; i < 300; i++) {
            try {
                avatar.openStream().close();
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(10);
            }
        }

        ImageView shown = (ImageView) Robolectric.buildActivity(HomeChallengeActivity.class).setup().get().findViewById(R.id.avatar);
        for (int i = 0; i < 300 && !(shown.getDrawable() instanceof TransitionDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(((TransitionDrawable) shown.getDrawable()).getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("value", "re")).setup();
    }

    @Test
    public void aDecimalHeightFromTheRulerIsTheHeightStored() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
        NewUiInitUserData wizard = Robolectric.buildActivity(NewUiInitUserData.class).setup().get();
        // the height ruler hands back what was typed in its field
        wizard.onActivityResult(5, 5, new Intent().putExtra("uheight", "172.5"));
        wizard.submitProfile();
        assertEquals("173", new DeviceStore(wizard).getProfile().get("height"));
    }
}
