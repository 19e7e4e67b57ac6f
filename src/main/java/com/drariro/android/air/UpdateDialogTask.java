/*
 * Builds, and shows when asked, the firmware update dialog that AirNewTab posts to the UI thread.
 * A non-null message means an update exists. In that case the title carries the version, the body
 * is the server message, and a download button passes the URL back through UpdateConfirmListener.
 * A null message gives the no-update dialog.
 */
package com.drariro.android.air;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

class UpdateDialogTask implements Runnable {
    final AirNewTab activity;
    final String message;
    final String version;
    final String downloadUrl;
    final boolean show;

    UpdateDialogTask(AirNewTab activity, String message, String version, String downloadUrl, boolean show) {
        this.activity = activity;
        this.message = message;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.show = show;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style
                .Theme_AppCompat_Light));
        if (null != message) {
            builder.setTitle(String.format(activity.getString(R.string.update_set), version));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.down, new UpdateConfirmListener(this));
        } else {
            builder.setTitle(R.string.check_upgrade);
            builder.setMessage(R.string.move_new_version);
        }
        builder.setNegativeButton(R.string.cancel, null);
        // With show false the dialog is built but never displayed; automatic checks pass false
        // when no update is found.
        if (show)
            builder.create().show();
    }
}
