/*
 * Holds the item-number, item-name and quantity text views of one list row. They are looked up
 * once from the row view when the holder is created, so binding code can set their text directly.
 */
package com.jalvitro.sussmileandroid.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public TextView tvItemNo;
    public TextView tvItemName;
    public TextView tvQty;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);

        // Each field is null if the row layout passed in has no view with that id.
        tvItemNo = itemView.findViewById(R.id.tvItemNo);
        tvItemName = itemView.findViewById(R.id.tvItemName);
        tvQty = itemView.findViewById(R.id.tvQty);
    }

    /**
     * Callback for a tap on a row, given the tapped view and its position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
