package com.drariro.android.air.NewUiClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import backend.BackendServer;

import com.drariro.android.air.CreateClubActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The club jobs over the backend stand-in (pending: the club screens wait for ServerApi, which waits for
 * bt.Spo2Service, and for DeviceBindScanActivity, FeedFragment, UCenterActivty, ShareEditActivity):
 * create a club, find it in the hall and open it; join one and see its members and today's
 * ranking; a manager moves and removes a member; a search without a match empties the hall.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {
    private final BackendServer server = LoginActivityTest.startBackend();

    @After
    public void stopServer() {
        server.stop();
    }

    public static void login(String user, String password) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("user", user);
        params.put("pwd", DialogUtils.md5(password));
        JSONObject content = new JSONObject(HttpUtil.postForm("http://api.healthapp.example/index.php/home/user/getlogin", params)).getJSONObject("content");
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setUserId(content.getInt("uid"));
        store.setSessionId(content.getString("session_id"));
    }

    /** Runs the main looper until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void createdClubIsFoundInTheHallAndOpens() throws Exception {
        login("demo@example.com", "demo123");
        final CreateClubActivity create = Robolectric.buildActivity(CreateClubActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.name)).setText("River Runners");
        ((EditText) create.findViewById(R.id.city)).setText("Shanghai");
        create.findViewById(R.id.save).performClick();
        await(() -> create.isFinishing());

        final ClubListActivity hall = Robolectric.buildActivity(ClubListActivity.class,
                new Intent().putExtra("isMiClub", false)).setup().get();
        await(() -> hall.items.size() == 2);
        assertEquals("River Runners", hall.items.get(1).get("clubname"));
        RecyclerView list = (RecyclerView) hall.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(hall).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(hall.items.get(1).get("clubid"), opened.getStringExtra("id"));
    }

    @Test
    public void searchWithoutMatchEmptiesTheHall() throws Exception {
        login("demo@example.com", "demo123");
        final ClubListActivity hall = Robolectric.buildActivity(ClubListActivity.class,
                new Intent().putExtra("isMiClub", false)).setup().get();
        await(() -> hall.items.size() == 1);
        hall.showSearchDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Nobody");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> hall.items.isEmpty());
    }

    @Test
    public void theLowerDetailMenuIsBuiltAgain() throws Exception {
        login("demo@example.com", "demo123");
        ClubDetailActivityLower detail = Robolectric.buildActivity(ClubDetailActivityLower.class,
                new Intent().putExtra("id", "1")).setup().get();
        detail.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(detail));
        detail.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(detail));
    }

    @Test
    public void aForeignScanIsIgnoredByTheHall() throws Exception {
        login("demo@example.com", "demo123");
        ClubListActivity hall = Robolectric.buildActivity(ClubListActivity.class,
                new Intent().putExtra("isMiClub", false)).setup().get();
        hall.registerReceiver(hall.scanReceiver, new android.content.IntentFilter(ClubListActivity.SCAN_ACTION));
        hall.sendBroadcast(new Intent(ClubListActivity.SCAN_ACTION).putExtra("content", "50% off"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    public static void post(String action, String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session", SettingsStore.getInstance(RuntimeEnvironment.getApplication()).getSessionId());
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpUtil.postForm("http://api.healthapp.example/index.php/home/data/" + action, params);
    }

    public static <T> T fragment(android.support.v4.app.FragmentActivity host, Class<T> type) {
        for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void joinedMemberSeesMembersAndTodayRanking() throws Exception {
        login("demo@example.com", "demo123");
        post("createClub", "name", "Lunch Walk", "ispublic", "1");
        post("uploadStepDataByUid", "uid", "1001", "time", today() + " 12:00:00", "step", "4000");
        post("uploadStepDataByUid", "uid", "1002", "time", today() + " 12:00:00", "step", "9000");
        login("walker@example.com", "walk123");
        final ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent().putExtra("id", "2")).setup().get();
        final android.view.View fab = detail.findViewById(R.id.fab);
        await(() -> fab.getVisibility() == android.view.View.VISIBLE);
        fab.performClick();
        await(() -> detail.getString(R.string.join_ok).equals(ShadowToast.getTextOfLatestToast()));

        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final ClubMemberFragment members = fragment(detail, ClubMemberFragment.class);
        final ClubRankFragment ranks = fragment(detail, ClubRankFragment.class);
        await(() -> members.items.size() == 2 && ranks.items.size() == 2);
        assertEquals("Walker", members.items.get(1).get(ClubJsonParser.memName));
        assertEquals("9000", ranks.items.get(0).get("step"));
        assertEquals("Demo", ranks.items.get(1).get("username"));
    }

    /** The grid of the members page of club 1 (two members, in groups), laid out. */
    private static RecyclerView memberGrid(ClubDetailActivity detail) throws Exception {
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final ClubMemberFragment members = fragment(detail, ClubMemberFragment.class);
        await(() -> members.items.size() == 2 && members.groupNames != null);
        RecyclerView grid = (RecyclerView) members.getView().findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    @Test
    public void memberWithoutManageRightsGetsNoMoveDialog() throws Exception {
        login("walker@example.com", "walk123");
        final ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        RecyclerView grid = memberGrid(detail);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void managerMovesThenRemovesAMember() throws Exception {
        login("demo@example.com", "demo123");
        final ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        await(() -> detail.isAdmin);
        RecyclerView grid = memberGrid(detail);
        final ClubMemberFragment members = fragment(detail, ClubMemberFragment.class);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        android.widget.ListView groups = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        groups.performItemClick(null, 1, 1);
        await(() -> "[Team B]".equals(members.items.get(1).get(ClubJsonParser.memGroupId)));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> members.items.size() == 1);
    }

    /** Lays the list out at the given height; a changed range of shown rows calls its scroll listener. */
    private static void layOut(RecyclerView list, int height) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    @Test
    public void failedMemberPageLeavesPagingOn() throws Exception {
        login("demo@example.com", "demo123");
        final ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final ClubMemberFragment members = fragment(detail, ClubMemberFragment.class);
        await(() -> members.items.size() == 2);

        // a full page whose next page fails: the footer goes and a later scroll asks again
        server.stop();
        while (members.items.size() < 48) {
            members.items.add(new HashMap<>(members.items.get(0)));
        }
        RecyclerView grid = (RecyclerView) members.getView().findViewById(R.id.recyclerView);
        members.adapter.notifyDataSetChanged();
        layOut(grid, 100000);
        assertTrue(members.loadingShown);
        await(() -> !members.loadingShown);
        layOut(grid, 800);
        layOut(grid, 100000);
        assertTrue(members.loadingShown);
        await(() -> !members.loadingShown);
    }

    @Test
    public void twentyMatchesAreNotLoadedAgainAtTheBottom() throws Exception {
        login("demo@example.com", "demo123");
        for (int i = 0; i < 20; i++) {
            post("createMatch", "clubid", "1", "title", "Walk " + i, "start_time", "1700000000", "end_time", "2000000000");
        }
        final ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        final ClubMatchFragment matches = fragment(detail, ClubMatchFragment.class);
        await(() -> matches.items.size() == 20);
        layOut((RecyclerView) matches.getView().findViewById(R.id.recyclerView), 100000);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(20, matches.items.size());
    }

    @Test
    public void hallPageFailureOrAnswerWhilePausedLeavesNoLoadHanging() throws Exception {
        login("demo@example.com", "demo123");
        // an answer that comes while the screen is not yet resumed
        ClubListActivity paused = Robolectric.buildActivity(ClubListActivity.class,
                new Intent().putExtra("isMiClub", false)).create().start().get();
        paused.refreshLayout.setLoadingMinTime(0);
        ThreadPoolExecutor requests = ReflectionHelpers.getField(HttpRequester.getInstance(paused), "executor");
        await(() -> requests.getCompletedTaskCount() == requests.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paused.refreshLayout.isRefreshing());

        // a next page that fails
        final ClubListActivity hall = Robolectric.buildActivity(ClubListActivity.class,
                new Intent().putExtra("isMiClub", false)).setup().get();
        await(() -> hall.items.size() == 1);
        server.stop();
        while (hall.items.size() < 20) {
            hall.items.add(new HashMap<>(hall.items.get(0)));
        }
        RecyclerView list = (RecyclerView) hall.findViewById(R.id.recycler_view);
        list.getAdapter().notifyDataSetChanged();
        layOut(list, 100000);
        assertTrue(hall.loadingShown);
        await(() -> !hall.loadingShown);
    }
}
