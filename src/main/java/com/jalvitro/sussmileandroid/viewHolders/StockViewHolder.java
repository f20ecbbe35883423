/*
 * Holds the location, item-number, item-name and quantity text views of one stock row. They are
 * looked up once when the holder is created, so binding code can fill them without further
 * searches.
 */
package com.jalvitro.sussmileandroid.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.R;

public class StockViewHolder extends RecyclerView.ViewHolder {

    public TextView tvLocation;
    public TextView tvItemNo;
    public TextView tvItemName;
    public TextView tvQty;

    public StockViewHolder(@NonNull View itemView) {
        super(itemView);

        // Any field is null if the inflated row layout has no view with that id.
        tvLocation = itemView.findViewById(R.id.tvLocation);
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
