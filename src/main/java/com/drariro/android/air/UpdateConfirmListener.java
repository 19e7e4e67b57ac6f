/*
 * Download button handler for the update dialog. When tapped, it asks the owning AirNewTab to
 * download firmware from the URL its UpdateDialogTask holds.
 */
package com.drariro.android.air;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdateDialogTask dialogTask;

    UpdateConfirmListener(UpdateDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateDialogTask task = dialogTask;
        task.activity.downloadUpdate(task.downloadUrl);
    }
}
