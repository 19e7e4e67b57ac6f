/*
 * Opens a member's action dialog when a grid cell is tapped. Managers get four items (friend,
 * visit, move, kick), while others get three, the third being the nogroup string that
 * MemberActionListener ignores for non-managers. The tapped map and position go to
 * MemberActionListener, which acts on the chosen index.
 */
package com.drariro.android.air.NewUiClub;

import android.view.View;

import com.drariro.android.air.R;

import java.util.HashMap;

/**
 * 点击成员事件处理
 */
class MemberClickListener implements ClubAdapter.ItemClickListener {
    final ClubMemberFragment fragment;
    final boolean canManage;
    /**
     * The club's group count at setup time, used to decide whether moving a member is possible.
     */
    final int clubGroupId;

    MemberClickListener(ClubMemberFragment fragment1, boolean manage, int groupId) {
        fragment = fragment1;
        canManage = manage;
        clubGroupId = groupId;
    }

    @Override
    public void onItemClick(View convertView, int pos, HashMap<String, String> itemData) {
        final String[] items = canManage ? new String[]{
                fragment.getString(R.string.a_friend),
                fragment.getString(R.string.visite),
                fragment.getString(R.string.moveto),
                fragment.getString(R.string.out_fromclub)
        } : new String[]{fragment.getString(R.string.a_friend),
                fragment.getString(R.string.visite),
                fragment.getString(R.string.nogroup)};
        ClubDetailActivity.showSelectDialog(fragment.getActivity(),
                items,
                itemData.get("memName"),
                new MemberActionListener(this, itemData, pos));
    }
}
