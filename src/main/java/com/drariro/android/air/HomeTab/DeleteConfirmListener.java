/*
 * Runs when the user confirms a friend deletion: it stores the row position on the fragment before
 * sending the request, so the delete reply knows which entry to remove.
 */
package com.drariro.android.air.HomeTab;

import android.view.View;

import com.drariro.android.air.net.ServerApi;

class DeleteConfirmListener implements View.OnClickListener {
    final FriendActionListener outer;

    DeleteConfirmListener(FriendActionListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.fragment.pendingDeletePosition = outer.position;
        ServerApi.deleteFriend(outer.uid, outer.fragment.getActivity(), outer.fragment);
    }
}
