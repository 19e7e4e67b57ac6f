package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.drariro.android.air.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.support.ui.dialog.custom.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class PickFromListTest {

    private final StringBuilder picked = new StringBuilder();

    @Test
    public void pickingFromABottomSheetListReportsTheItemAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomSheetListDialog dialog = new BottomSheetListDialog(activity);
        dialog.setItems(new String[]{"today", "yesterday", "week"}, new BottomSheetListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BottomSheetListDialog d, String item, int position) {
                picked.append(position).append(item);
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("2week", picked.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickingFromACustomDialogReportsTheIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
        builder.setItems(new String[]{"visit", "delete"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int index) {
                picked.append(index);
            }
        });
        AlertDialog dialog = builder.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("1", picked.toString());
    }
}
