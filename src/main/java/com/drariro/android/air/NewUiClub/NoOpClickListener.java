/*
 * Click listener that holds a ClubAdapter and does nothing when a view is clicked.
 */
package com.drariro.android.air.NewUiClub;

import android.view.View;

/**
 * DoNothing when click
 */
class NoOpClickListener implements View.OnClickListener {
    final ClubAdapter adapter;

    NoOpClickListener(ClubAdapter adpt) {
        adapter = adpt;
    }

    @Override
    public void onClick(View v) {
    }
}
