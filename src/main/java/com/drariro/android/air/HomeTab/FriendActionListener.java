/*
 * Handles the two-item friend action dialog built by RankListFragment.showFriendActions. Index 0
 * opens UCenterActivty for the chosen friend. Index 1 asks for confirmation through a snackbar
 * whose action hands off to DeleteConfirmListener, or refuses when the row is the signed-in user.
 */
package com.drariro.android.air.HomeTab;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.UCenterActivty;

class FriendActionListener implements DialogInterface.OnClickListener {
    final String uid;
    final String name;
    final int position;
    final RankListFragment fragment;

    FriendActionListener(RankListFragment fragment, String u, String n, int p) {
        this.fragment = fragment;
        uid = u;
        name = n;
        position = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent();
            // The uid must parse as an integer, because the screen receives it as an int extra
            // named fid.
            intent.putExtra("fid", Integer.valueOf(uid));
            intent.putExtra("name", name);
            intent.setClass(fragment.getActivity(), UCenterActivty.class);
            fragment.startActivity(intent);
        } else if (which == 1) {
            // The user's own id is turned into a string so it can be compared with the row's uid;
            // a match shows the deleteself message instead of offering deletion.
            String plusuid = "" + SettingsStore.getInstance(fragment.getActivity()).loadUserId();
            if (!uid.equals(plusuid)) {
                Snackbar.make(fragment.getView(),
                        fragment.getString(R.string.del_yes_or_no) + "?",
                        Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new DeleteConfirmListener(this))
                        .show();
            } else {
                Snackbar.make(fragment.getView(), fragment.getString(R.string.deleteself), Snackbar.LENGTH_SHORT).show();
            }
        }
        // Dismissed after either choice.
        dialog.dismiss();
    }
}
