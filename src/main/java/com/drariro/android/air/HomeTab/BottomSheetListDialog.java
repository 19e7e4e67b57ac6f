/*
 * Shows a bottom sheet with an optional title and a vertical list of strings, each row optionally
 * with an icon. The constructor inflates the layout with the title hidden, and setTitle or
 * setTitleRes reveals it. setIconResIds supplies icons matched to rows by position, and setItems
 * installs the adapter that renders the rows. Tapping a row dismisses the sheet first and then
 * reports the item and its index to the listener.
 */
package com.drariro.android.air.HomeTab;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariro.android.air.R;

public class BottomSheetListDialog extends BottomSheetDialog {

    /**
     * Hidden by the constructor and shown only once a title is set, so a sheet without a title
     * takes no header space.
     */
    TextView titleView;
    private RecyclerView recyclerView;


    public BottomSheetListDialog(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.bottom_sheet_title_recycleview, null);
        titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        setContentView(contentView);
    }

    public void setTitleRes(int resId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Read when each row is bound, not copied into the adapter, so rows bound after a later call
     * pick up the new icons; a null array, or one shorter than the item list, leaves the remaining
     * rows without icons.
     */
    private int[] iconResIds;

    public void setIconResIds(int[] iconResIds) {
        this.iconResIds = iconResIds;
    }

    interface ItemClickListener {
        void onItemClick(BottomSheetListDialog dialog, String item, int position);
    }

    /**
     * Each call replaces both the layout manager and the adapter, so calling it again swaps the
     * whole list instead of appending to it.
     */
    public void setItems(String[] items, ItemClickListener itemClickListener) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemAdapter adapter = new ItemAdapter(items, itemClickListener);
        recyclerView.setAdapter(adapter);
    }


    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        String[] items;
        ItemClickListener listener;

        public ItemAdapter(String[] items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            holder.textView.setText(items[position]);

            // Icon index follows item index: with three items and two icons, rows 0 and 1 show
            // icons and row 2 hides its icon.
            if (iconResIds != null && iconResIds.length > position) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(iconResIds[position]);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is asked to close before the callback runs; with a null listener
                    // the tap only closes it.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(BottomSheetListDialog.this, items[position], position);
                    }
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_single_icon_text, null);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.length;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView iconView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // Rows are inflated with no parent, which drops the root layout's own size params,
                // so full width and content height are set here.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textView = (TextView) itemView.findViewById(R.id.text1);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
            }
        }
    }
}
