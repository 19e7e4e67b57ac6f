package app.support.ui.dialog.custom;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The app's dialogs: support AlertDialogs, built through the nested AlertDialogBuilder.
 */
public class CustomDialog {

    public static class AlertDialogBuilder extends AlertDialog.Builder {

        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
