package com.drariro.android.air.newUi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drariro.android.air.HomeTab.RankListFragment;
import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.R;
import com.drariro.android.air.SearchFriendActivity;
import com.drariro.android.air.net.ServerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends SocialTestBase {

    @Test
    public void requestAcceptedFriendListedRankedAndDeleted() throws Exception {
        // Demo finds Bob by name and asks him to be friends
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        final ListView found = (ListView) search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.keyword)).setText("nobody");
        search.findViewById(R.id.search).performClick();
        await(() -> found.getAdapter() != null);
        assertEquals(0, found.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.keyword)).setText("bo");
        search.findViewById(R.id.search).performClick();
        await(() -> found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.add_nickname)).getText().toString());
        row.findViewById(R.id.btn_add).performClick();
        await(() -> server.records("requests").length() == 1);

        // Bob agrees
        logIn(1002);
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        final RecyclerView inviteList = (RecyclerView) requests.findViewById(R.id.recycler_view);
        await(() -> inviteList.getChildCount() == 1);
        inviteList.getChildAt(0).findViewById(R.id.more).performClick();
        pickFromLatestDialog(2);
        await(() -> server.records("friends").length() == 2);
        await(() -> requests.getString(R.string.hadhandel).equals(
                ((TextView) inviteList.getChildAt(0).findViewById(R.id.more)).getText().toString()));

        // Bob's friends tab and friend ranking show Demo
        UCenterActivty centre = Robolectric.buildActivity(UCenterActivty.class).setup().get();
        ((ViewPager) centre.findViewById(R.id.viewpager)).setCurrentItem(3);
        final RecyclerView friends = (RecyclerView) ClubJobsTest.fragment(centre, FriendsFragment.class).getView();
        await(() -> friends.getChildCount() == 1);
        assertEquals("Demo", ((TextView) friends.getChildAt(0).findViewById(R.id.name)).getText().toString());

        final RankListFragment rank = openFriendRanking();
        await(() -> rank.entries.size() == 2);
        assertEquals("Bob", rank.entries.get(0).get("user"));
        assertEquals("Demo", rank.entries.get(1).get("user"));

        // and Bob deletes Demo
        friends.getChildAt(0).performClick();
        pickFromLatestDialog(1);
        confirmSnackbar(centre);
        await(() -> friends.getAdapter().getItemCount() == 0);
        assertEquals(0, server.records("friends").length());
    }

    /** The friend ranking, as a fragment of its own host screen. */
    private static RankListFragment openFriendRanking() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankListFragment rank = new RankListFragment();
        Bundle args = new Bundle();
        args.putBoolean("friend", true);
        rank.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        return rank;
    }

    @Test
    public void aDeleteReplyAfterTheFriendRankingClosedIsHarmless() throws Exception {
        final RankListFragment rank = openFriendRanking();
        await(() -> rank.entries.size() == 1);
        rank.getFragmentManager().beginTransaction().remove(rank).commitNow();
        rank.onResponse(ServerApi.DELETE_FRIEND_REQUEST, new org.json.JSONObject().put("status", 0));
        assertEquals(0, rank.entries.size());
    }

    @Test
    public void anEleventhNoteCharacterIsDroppedAndAFailedRequestEndsTheWait() throws Exception {
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        final ListView found = (ListView) search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.keyword)).setText("bo");
        search.findViewById(R.id.search).performClick();
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        EditText note = (EditText) row.findViewById(R.id.note);
        note.setText("0123456789");
        note.setSelection(10);
        note.getText().append("a");
        assertEquals("0123456789", note.getText().toString());
        assertEquals(10, note.getSelectionStart());

        server.stop();
        row.findViewById(R.id.btn_add).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
