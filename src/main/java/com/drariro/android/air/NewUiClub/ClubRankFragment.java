/*
 * Shows a club's ranking in a vertical list, and tapping a row opens the shared user menu for that
 * row's uid and username. Only page 0 is ever loaded. Later pages just hide the loading state, and
 * page 0 comes from the host activity's rankList when non-empty or else from a request for the
 * club's ranking. onPageLoaded parses the reply with the club id off the UI thread, then appends
 * the rows on the UI thread to both the activity cache and items.
 */
package com.drariro.android.air.NewUiClub;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.FeedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 俱乐部排名Fragment
 */
public class ClubRankFragment extends PagedClubFragment implements HttpRequester.ResponseListener {
    @Override
    public void onPageLoaded(final JSONObject resp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The club id is taken from detailActivity when it is set, otherwise from
                // lowerDetailActivity, so one of the two must be present.
                final ArrayList<HashMap<String, String>> ranks =
                        ClubJsonParser.parseRanking(resp,
                                detailActivity != null ? detailActivity.clubId : lowerDetailActivity.clubId);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the match and member lists, the cache is updated on the UI thread
                        // together with items.
                        if(detailActivity!=null){
                            detailActivity.rankList.addAll(ranks);
                        } else if(lowerDetailActivity!=null){
                            lowerDetailActivity.rankList.addAll(ranks);
                        }
                        items.addAll(ranks);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public int getPageSize() {
        return -1;
    }

    @Override
    public void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClubAdapter(getActivity(), items, R.layout.item_club_rank);
        adapter.setOnItemClickListener(new ClubAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, HashMap<String, String> itemData) {
                // This fragment is passed as the menu's listener, but its onResponse and onError
                // are empty, so any reply routed here changes nothing in the list.
                FeedFragment.showUserMenu(getActivity(), itemData.get("uid"),
                        itemData.get("username"), ClubRankFragment.this);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(int reqId, int resultCode) {

    }

    @Override
    public void onResponse(int reqId, JSONObject resp) {

    }

    @Override
    public void loadPage(int page, HttpRequester.ResponseListener callback) {
        // Pages after the first only hide the loading indicator, so the list never holds more than
        // one ranking response.
        if (page > 0) {
            hideLoading();
        } else {
            ArrayList<HashMap<String, String>> rankings = null;
            if (detailActivity != null) {
                rankings = detailActivity.rankList;
            } else if (lowerDetailActivity != null) {
                rankings = lowerDetailActivity.rankList;
            }
            // A non-empty cache replaces items directly and makes no request.
            if(page==0 && rankings!=null && rankings.size()>0){
                items.clear();
                items.addAll(rankings);
                adapter.notifyDataSetChanged();
            } else {
                showProgressDialog();
                Map<String, String> reqParams = new HashMap<String, String>();
                reqParams.put("session", SettingsStore.getInstance(getActivity()).getSessionId());
                reqParams.put("clubid", detailActivity != null ? detailActivity.clubId : lowerDetailActivity.clubId);
                // The request is tagged with id 6, and the caller's callback receives the reply.
                HttpRequester.getInstance(getActivity()).request("http://club.service.example/index.php/home/data/getClubRankDay",
                        reqParams, callback, 6);
            }
        }
    }
}
