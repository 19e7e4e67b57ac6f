package com.drariro.android.air.newUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import backend.BackendServer;

import com.drariro.android.air.CreateMatchActivity;
import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.R;
import com.drariro.android.air.user.LoginActivityTest;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The competition jobs (pending, like ClubJobsTest): a club's competition is created, joined from
 * the hall, listed among mine and ranked; a hall search without a match shows an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {
    private final BackendServer server = LoginActivityTest.startBackend();

    @Before
    public void logIn() throws Exception {
        ClubJobsTest.login("demo@example.com", "demo123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void clubCompetitionIsJoinedFromTheHallAndRanked() throws Exception {
        final CreateMatchActivity create = Robolectric.buildActivity(CreateMatchActivity.class,
                new Intent().putExtra("clubid", "1")).setup().get();
        ((EditText) create.findViewById(R.id.mtitle)).setText("May Steps");
        ((EditText) create.findViewById(R.id.start)).setText(ClubJobsTest.today());
        ((EditText) create.findViewById(R.id.end)).setText("2099-12-31");
        create.findViewById(R.id.save).performClick();
        ClubJobsTest.await(() -> create.isFinishing());
        ClubJobsTest.post("uploadStepDataByUid", "uid", "1001", "time", ClubJobsTest.today() + " 12:00:00", "step", "6500");

        MatchHallActivity hall = Robolectric.buildActivity(MatchHallActivity.class).setup().get();
        final ArrayList<HashMap<String, String>> matches = ReflectionHelpers.getField(hall, "matchList");
        ClubJobsTest.await(() -> matches.size() == 1);
        RecyclerView list = (RecyclerView) hall.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status).performClick();
        ClubJobsTest.await(() -> "1".equals(matches.get(0).get("ismember")));
        MiMatchActivity mine = Robolectric.buildActivity(MiMatchActivity.class).setup().get();
        final RecyclerView myList = (RecyclerView) mine.findViewById(R.id.recycler_view);
        ClubJobsTest.await(() -> myList.getAdapter().getItemCount() == 1);

        MatchActivity match = Robolectric.buildActivity(MatchActivity.class,
                new Intent().putExtra("matchid", Integer.parseInt(matches.get(0).get("id")))).setup().get();
        final RecyclerView ranks = (RecyclerView) match.findViewById(R.id.my_recycler_view);
        ClubJobsTest.await(() -> ranks.getAdapter().getItemCount() == 1);
        assertEquals("May Steps", ((android.widget.TextView) match.findViewById(R.id.mtitle)).getText().toString());
        ranks.measure(0, 0);
        ranks.layout(0, 0, 480, 800);
        assertEquals("6500", ((android.widget.TextView) ranks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void hallSearchWithoutMatchShowsEmptyList() throws Exception {
        ClubJobsTest.post("createMatch", "clubid", "1", "title", "June Steps", "start_time", "0", "end_time", "4102444800");
        MatchHallActivity hall = Robolectric.buildActivity(MatchHallActivity.class).setup().get();
        final ArrayList<HashMap<String, String>> matches = ReflectionHelpers.getField(hall, "matchList");
        ClubJobsTest.await(() -> matches.size() == 1);
        hall.searchMatch("Nobody");
        ClubJobsTest.await(() -> matches.isEmpty());
    }

    @Test
    public void hallShowsTheMatchesBeforeOneWithoutDates() throws Exception {
        ClubJobsTest.post("createMatch", "clubid", "1", "title", "Undated", "start_time", "", "end_time", "");
        refreshEndsWhenTheListFails(Robolectric.buildActivity(MatchHallActivity.class).setup().get());
    }

    /** The refresh started on opening ends (and no longer blocks paging) when the list request fails. */
    static void refreshEndsWhenTheListFails(android.app.Activity screen) throws Exception {
        final PtrFrameLayout refresh = (PtrFrameLayout) screen.findViewById(R.id.refresh);
        assertTrue(refresh.isRefreshing());
        ClubJobsTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !refresh.isRefreshing();
        });
    }

    @Test
    public void myCompetitionsEndTheirRefreshWhenTheServerFails() throws Exception {
        server.stop();
        refreshEndsWhenTheListFails(Robolectric.buildActivity(MiMatchActivity.class).setup().get());
    }

    @Test
    public void theHallEndsItsRefreshWhenTheServerFails() throws Exception {
        server.stop();
        refreshEndsWhenTheListFails(Robolectric.buildActivity(MatchHallActivity.class).setup().get());
    }

    @Test
    public void aJoinWithoutNetworkEndsItsWait() throws Exception {
        ClubJobsTest.post("createMatch", "clubid", "1", "title", "June Steps", "start_time", "0", "end_time", "4102444800");
        MatchHallActivity hall = Robolectric.buildActivity(MatchHallActivity.class).setup().get();
        final ArrayList<HashMap<String, String>> matches = ReflectionHelpers.getField(hall, "matchList");
        ClubJobsTest.await(() -> matches.size() == 1);
        server.stop();
        hall.joinMatch(Integer.parseInt(matches.get(0).get("id")), 0);
        final android.app.ProgressDialog wait = ReflectionHelpers.getField(hall, "progressDialog");
        ClubJobsTest.await(() -> !wait.isShowing());
    }
}
