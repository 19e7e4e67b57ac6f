/*
 * Shows the all-users ranking in one RankListFragment and lets the title bar's right item switch
 * the ranking period. The fragment starts as a non-friend list of type 0, matching the initial
 * right text; each pick from the bottom sheet resets the fragment's list state, sets its type and
 * reloads from page 0.
 */
package com.drariro.android.air.HomeTab;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drariro.android.air.R;
import com.drariro.android.air.util.TitleBar;

public class RankActivityForAll extends FragmentActivity {
    RankListFragment rankFragment;
    TitleBar actionBar;

    public void showFilterDialog() {
        BottomSheetListDialog bsDialog = new BottomSheetListDialog(this);
        final String todayRank = getResources().getString(R.string.todayrank_all);
        String yesterdayRank = getResources().getString(R.string.dayrank_all);
        String weekRank = getResources().getString(R.string.weekrank_all);
        String monthRank = getResources().getString(R.string.monthrank_all);
        // Item positions map one-to-one onto rankType 0 to 3, so reordering this array changes
        // which ranking each label loads.
        bsDialog.setItems(new String[]{todayRank, yesterdayRank, weekRank, monthRank}, new BottomSheetListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BottomSheetListDialog dialog, String item, int position) {
                // The list is emptied and paging re-enabled before loadPage(0), so the new
                // period's first page does not append to the old entries.
                rankFragment.canLoadMore = true;
                rankFragment.isFriendList = false;
                rankFragment.entries.clear();
                switch (position) {
                    case 0:
                        rankFragment.rankType = 0;
                        break;
                    case 1:
                        rankFragment.rankType = 1;
                        break;
                    case 2:
                        rankFragment.rankType = 2;
                        break;
                    case 3:
                        rankFragment.rankType = 3;
                        break;
                }
                actionBar.setRightText(item);
                rankFragment.loadPage(0);
                dialog.dismiss();
            }
        });
        bsDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_activity_for_all);
        rankFragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("friend", false);
        bundle.putInt("type", 0);
        rankFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // of it not being kept in that saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.container, rankFragment).commitAllowingStateLoss();
        // The first listener goes back and the second opens the filter sheet.
        actionBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        actionBar.setTitle(R.string.rank_all);
        actionBar.setRightText(getString(R.string.todayrank_all));
        actionBar.setDividerVisible(false);
    }
}
