/*
 * Shows a ranked list of users by step count: either a ranking that pages in more rows as the user
 * scrolls, or a friend list whose rank type is chosen with a spinner. loadPage sends the request
 * through ServerApi.getRankList. onResponse appends the returned rows to entries, re-sorts all of
 * them by step and refreshes the adapter, which shares that same list. The page field holds the
 * largest step seen, which the adapter uses to scale each row's progress bar. Tapping a row offers
 * to add the user as a friend, or in the friend list opens an action dialog whose delete reply
 * comes back through onResponse.
 */
package com.drariro.android.air.HomeTab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.newUi.CircleCropTransform;
import com.drariro.android.air.newUi.MatchHallActivity;
import com.drariro.android.air.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListFragment extends Fragment implements HttpRequester.ResponseListener {

    /**
     * Set from the type argument, then replaced by the spinner position whenever a spinner item is
     * selected.
     */
    public int rankType;

    public boolean isFriendList;

    Spinner typeSpinner;

    RecyclerView recyclerView;
    RankAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Holds the highest step value received since loadPage(0) last reset it to 0; onBindViewHolder
     * divides by it.
     */
    private int page = 1;

    /**
     * Shared by reference with RankAdapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();

    /**
     * Cleared when a scroll-triggered load starts and set again by any rank-list reply, so only
     * one next-page request is in flight at a time.
     */
    public boolean canLoadMore = true;

    Snackbar snackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        // Arguments override the defaults; without them rankType is 0 and the list is not a friend
        // list.
        if (getArguments() != null) {
            rankType = getArguments().getInt("type");
            isFriendList = getArguments().getBoolean("friend");
        }

        typeSpinner = (Spinner) view.findViewById(R.id.rankType);

        // Only friend lists show the spinner, but its listener is set either way; selecting an
        // item clears the list and reloads it with rankType equal to that position.
        if (!isFriendList) {
            typeSpinner.setVisibility(View.GONE);
        }

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rankType = position;
                loadPage(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        adapter = new RankAdapter(entries);

        recyclerView.setAdapter(adapter);

        // Only non-friend lists load here, and only while entries is empty, so a recreated view
        // reuses rows the fragment already holds; friend lists get their first load from the
        // spinner's selection callback.
        if (entries.size() == 0 && !isFriendList) {
            loadPage(0);
        }


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the last entry becomes visible
                if (!isFriendList && entries.size() == layoutManager.findLastCompletelyVisibleItemPosition() + 1) {
                    // For example, with 20 entries the load fires once position 19 is fully
                    // visible, and it asks for offset 20.
                    if (canLoadMore) {
                        canLoadMore = false;
                        loadPage(entries.size());
                    }
                }
            }
        });

    }


    @Override
    public void onResponse(int requesCode, JSONObject rs) {
        switch (requesCode) {
            case ServerApi.RANK_LIST_REQUEST: {
                // Any rank-list reply, even a null one, hides the loading snackbar, stops the
                // parent UserHomeFragment's pull-to-refresh and re-enables paging.
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }

                if (getParentFragment() instanceof UserHomeFragment) {
                    UserHomeFragment fragment = (UserHomeFragment) getParentFragment();
                    if (fragment.refreshLayout != null && fragment.refreshLayout.isRefreshing()) {
                        fragment.refreshLayout.setRefreshing(false);
                    }
                }

                canLoadMore = true;
                if (rs != null) {
                    JSONArray jsonArray = rs.optJSONArray("content");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject entry = jsonArray.optJSONObject(i);
                            // Each entry's step must be a decimal integer string, because it is
                            // parsed here and again when sorting and binding.
                            int currentPage = Integer.valueOf(entry.optString("step"));
                            if (currentPage > page) {
                                page = currentPage;
                            }
                            String uid = entry.optString("uid", "0");
                            String url = "http://site.example/ucenter/data/avatar/" + HttpUtil.getAvatarPath(uid);
                            // Names pass through maskPhoneNumber before they are stored for
                            // display.
                            String name = maskPhoneNumber(entry.optString("name"));
                            map.put("user", name);
                            map.put("url", url);
                            map.put("uid", entry.optString("uid"));
                            map.put("step", entry.optString("step"));
                            entries.add(map);
                        }
                    }
                    // Sorted by step, highest first: rows with 900 and 1200 steps end up with 1200
                    // first. All entries are re-sorted, not just the new page, so appended rows
                    // can move above older ones.
                    Collections.sort(entries, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                            int value1 = Integer.valueOf(lhs.get("step"));
                            int value2 = Integer.valueOf(rhs.get("step"));
                            return value2 - value1;
                        }
                    });
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        try {
                            adapter = new RankAdapter(entries);
                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            break;
            // Request code 392: status 0 removes the row at pendingDeletePosition, set by
            // DeleteConfirmListener, and shows delete_ok_refresh; otherwise it shows the reply's
            // message field, or empty text for a null reply.
            case 392: {
                String message = "";
                if (rs != null && rs.optInt("status", -1) == 0) {
                    if (pendingDeletePosition != -1) {
                        entries.remove(pendingDeletePosition);
                        adapter.notifyDataSetChanged();
                    }
                    message = this.getView() != null ? getString(R.string.delete_ok_refresh) : "";
                } else {
                    message = rs != null ? rs.optString("message", "") : "";
                }
                if (this.getView() != null) {
                    Snackbar.make(this.getView(), message, Snackbar.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
        switch (requesCode) {
            case 3: {
                if (rs != null) {
                    int status = rs.optInt("status", -1);
                }
            }
            break;
        }
    }


    @Override
    public void onError(int w, int h) {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * When the value starts with PA_, every PA_ in it is removed. Then an 11-character value that
     * starts with 1 has its characters 4 to 7 masked, so 12345678901 becomes 123****8901. Other
     * values, and null, are returned unchanged apart from the PA_ removal.
     */
    public static String maskPhoneNumber(String phone) {
        if (phone != null && phone.startsWith("PA_")) {
            phone = phone.replace("PA_", "");
        }
        if (phone != null && phone.startsWith("1") && phone.length() == 11) {
            String result = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            return result;
        }
        return phone;
    }

    /**
     * Offset 0 starts over: entries are cleared and page is reset before the request, so the reply
     * rebuilds the list. The loading snackbar is created once, on the first call made while
     * attached to an activity, and stays shown until a rank-list reply dismisses it.
     */
    public void loadPage(int offset) {
        if (offset == 0) {
            page = 0;
            entries.clear();
        }
        if (snackbar == null && getActivity() != null) {
            snackbar = Snackbar.make(this.getView(), R.string.xlistview_header_hint_loading, Snackbar.LENGTH_INDEFINITE);
        }
        if (snackbar != null) {
            snackbar.show();
        }
        ServerApi.getRankList(getActivity(), this, rankType, isFriendList, offset);
    }

    /**
     * Row index recorded by DeleteConfirmListener just before the delete request, and read when
     * the 392 reply arrives.
     */
    int pendingDeletePosition;

    /**
     * The dialog items are in the order FriendActionListener expects: index 0 visits and index 1
     * deletes; the close button only dismisses.
     */
    public void showFriendActions(String name, String uid, int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(name);
        dialog.setItems(new String[]{getString(R.string.visite),
                        getString(R.string.deletefriend)},
                new FriendActionListener(this, uid, name, position));
        dialog.setNegativeButton(R.string.close, null);
        dialog.show();
    }

    class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {

        private ArrayList<HashMap<String, String>> items;

        /**
         * Created once per adapter and reused for every row's avatar load.
         */
        private CircleCropTransform transform;


        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, final int position) {
            final HashMap<String, String> item = items.get(position);


            // The avatar URL comes from the uid through HttpUtil.getAvatarPath. The placeholder
            // shows until Glide finishes, and with animation off, recycled rows swap images
            // without a fade.
            Glide.with(getActivity())
                    .load("http://site.example/ucenter/data/avatar/" + HttpUtil.getAvatarPath(item.get("uid")))
                    .transform(transform)
                    .dontAnimate()
                    .placeholder(R.drawable.avatar_r)
                    .into(holder.avatarView);
            holder.nameView.setText(item.get("user"));
            // The rank is the 1-based list position, which matches step order because entries are
            // kept sorted.
            holder.rankView.setText((position + 1) + "");
            holder.stepView.setText(item.get("step"));
            // Progress is the row's step relative to the highest step seen: 3000 steps against a
            // top of 12000 gives 25 percent, and the top row gets 100.
            holder.progressView.setProgress((int) ((float) Integer.valueOf(item.get("step")) / page * 100f));
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-friend rows open the add-friend dialog with request code 3; friend rows
                    // open showFriendActions with this row's position.
                    if (!isFriendList) {
                        MatchHallActivity.showAddFriendDialog(item.get("user"), item.get("uid"), getActivity(), RankListFragment.this, 3);
                    } else {
                        showFriendActions(item.get("user"), item.get("uid"), position);
                    }
                }
            });
        }

        public RankAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
            transform = new CircleCropTransform(getActivity());
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_rank, parent, false);
            return new RankViewHolder(itemView);
        }

        class RankViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView rankView;

            public RankViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.text1);
                stepView = (TextView) itemView.findViewById(R.id.text2);
                rankView = (TextView) itemView.findViewById(R.id.ranks);
                avatarView = (ImageView) itemView.findViewById(R.id.icon);
                progressView = (ProgressBar) itemView.findViewById(R.id.progress);
                parentView = itemView.findViewById(R.id.parent);
            }

            ImageView avatarView;
            public TextView stepView;
            ProgressBar progressView;
            View parentView;
        }
    }
}
