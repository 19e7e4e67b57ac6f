/*
 * Shows a club's matches in a vertical list and opens a match screen when a row is tapped.
 * loadPage serves page 0 from the matchList cached on the host club detail activity when that
 * cache is non-empty. Otherwise it shows a progress dialog and requests matches for the activity's
 * clubId. onPageLoaded parses a response on a background thread and adds the matches to the
 * activity cache there. It then appends them to the adapter's items on the UI thread and shows a
 * one-time toast if the list is still empty. The host must be ClubDetailActivity or
 * ClubDetailActivityLower.
 */
package com.drariro.android.air.NewUiClub;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.drariro.android.air.R;
import com.drariro.android.air.newUi.MatchActivity;
import com.drariro.android.air.newUi.MatchActivityLower;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 俱乐部比赛列表fragment
 */
public class ClubMatchFragment extends PagedClubFragment {
    /**
     * Keeps the empty-list toast to one showing per fragment instance, even when several empty
     * responses arrive.
     */
    private boolean noMatchShown = false;

    @Override
    public int getPageSize() {
        return -1;
    }

    /**
     * Lollipop and later start MatchActivity with a shared-element transition from the tapped row
     * under the name logo; older versions start MatchActivityLower. Both receive the numeric match
     * id as matchid and the whole row map as info.
     */
    @Override
    public void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClubAdapter(getActivity(), items, R.layout.item_match);
        adapter.setOnItemClickListener(new ClubAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, HashMap<String, String> itemData) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(getActivity(), MatchActivity.class);
                    // Integer.valueOf throws NumberFormatException if the row's id is missing or
                    // not numeric.
                    intent.putExtra("matchid", Integer.valueOf(itemData.get("id")));
                    intent.putExtra("info", itemData);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(getActivity(), Pair.create((View) view, "logo"));
                        startActivity(intent,options.toBundle());
                    } else {
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(getActivity(), MatchActivityLower.class);
                    intent.putExtra("matchid", Integer.valueOf(itemData.get("id")));
                    intent.putExtra("info", itemData);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(getActivity(), Pair.create((View) view, "logo"));
                        startActivity(intent,options.toBundle());
                    } else {
                        startActivity(intent);
                    }

                }

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPageLoaded(final JSONObject resp) {
        // Parsing runs off the UI thread, while items and the adapter are only touched inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, String>> matches = ClubJsonParser.parseMatches(resp);
                // getActivity is read on the background thread; if the fragment has detached by
                // then, the parsed matches are dropped and neither the cache nor the list changes.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The activity cache is filled before the UI update, so a later page-0 load can
                // rebuild the list from it without a request.
                if(activity instanceof ClubDetailActivityLower){
                    ((ClubDetailActivityLower)activity).matchList.addAll(matches);
                } else if(activity instanceof ClubDetailActivity){
                    ((ClubDetailActivity) activity).matchList.addAll(matches);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends rather than replaces, so a second response adds its matches
                        // after those already shown.
                        items.addAll(matches);
                        adapter.notifyDataSetChanged();
                        // The toast appears only when no match at all has reached the list, and at
                        // most once.
                        if((items==null || items.size()==0) && !noMatchShown){
                            Toast.makeText(activity, activity.getString(R.string.nomatch), Toast.LENGTH_LONG).show();
                            noMatchShown = true;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadPage(int page, HttpRequester.ResponseListener callback) {
        ArrayList<HashMap<String, String>> matches = null;
        // Any host that is not ClubDetailActivity is cast to ClubDetailActivityLower.
        if (getActivity() instanceof ClubDetailActivity){
            matches = ((ClubDetailActivity) getActivity()).matchList;
        } else {
            matches = ((ClubDetailActivityLower) getActivity()).matchList;
        }
        // Only page 0 uses the cache. It replaces items with the cached matches and returns
        // without a request or a progress dialog.
        if(page==0 && matches!=null && matches.size()>0){
            items.clear();
            items.addAll(matches);
            adapter.notifyDataSetChanged();
        } else {
            showProgressDialog();
            Map<String, String> reqParams = new HashMap<String, String>();
            reqParams.put("session", SettingsStore.getInstance(getActivity()).getSessionId());
            String cid = getActivity() instanceof ClubDetailActivity ? ((ClubDetailActivity) getActivity()).clubId
                    : ((ClubDetailActivityLower) getActivity()).clubId;
            reqParams.put("clubid", cid);
            // The request is tagged with id 4, and the callback supplied by the caller receives
            // the reply.
            HttpRequester.getInstance(getActivity()).request("http://club.service.example/index.php/home/data/getClubMatch",
                    reqParams, callback, 4);
        }
    }
}
