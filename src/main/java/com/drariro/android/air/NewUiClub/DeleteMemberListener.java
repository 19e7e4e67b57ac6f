/*
 * Handles OK on the kick confirmation. It asks the server to remove the chosen member, reaching
 * the fragment, club id, member uid and row position through the MemberActionListener that opened
 * the dialog. ClubMemberFragment.onResponse then handles reply 873 and drops the row.
 */
package com.drariro.android.air.NewUiClub;

import android.content.DialogInterface;

import com.drariro.android.air.net.ServerApi;

/**
 * 确认删除成员
 */
class DeleteMemberListener implements DialogInterface.OnClickListener {
    final MemberActionListener actionListener;

    DeleteMemberListener(MemberActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, because showConfirmDialog attaches this listener only to the
        // positive button.
        ServerApi.batchDeleteClubMembers(actionListener.clickListener.fragment.getActivity(),
                actionListener.clickListener.fragment,
                actionListener.clickListener.fragment.detailActivity == null
                        ? actionListener.clickListener.fragment.lowerDetailActivity.clubId
                        : actionListener.clickListener.fragment.detailActivity.clubId,
                (String) actionListener.memberInfo.get("memUid"),
                873,
                actionListener.position);
    }
}
