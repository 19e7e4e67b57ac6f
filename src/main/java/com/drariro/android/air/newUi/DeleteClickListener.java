/*
 * Shows a long snackbar asking to confirm deleting the feed row at a fixed adapter position.
 * Confirming records that position on the fragment and sends ServerApi.editFeed for the row's feed
 * id, with the fragment as response listener.
 */
package com.drariro.android.air.newUi;

import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drariro.android.air.R;
import com.drariro.android.air.net.ServerApi;

class DeleteClickListener implements View.OnClickListener {
    final FeedFragment.FeedAdapter adapter;

    final int position;

    DeleteClickListener(FeedFragment.FeedAdapter feedAdapter, int position) {
        adapter = feedAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Snackbar.make(adapter.getFragment().getView(), R.string.delete_feed, Snackbar.LENGTH_LONG)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is stored before the request goes out because
                        // FeedFragment.onResponse, case 750, removes the row at pendingDeleteIndex
                        // when the reply has status 0.
                        adapter.getFragment().pendingDeleteIndex
                                = position;
                        FragmentActivity activity = adapter.getFragment().getActivity();
                        ServerApi.editFeed(activity, adapter.getFragment(), adapter.feeds
                                .get(position)
                                .getFeedId());
                    }

                })
                .show();
    }
}
