/*
 * Holds the location and quantity text views of one list row, looked up once when the holder is
 * created.
 */
package com.jalvitro.sussmileandroid.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.R;

public class OrderLocationViewHolder extends RecyclerView.ViewHolder {

    public TextView tvLocation;
    public TextView tvQty;

    public OrderLocationViewHolder(@NonNull View itemView) {
        super(itemView);

        // A field is null if the row layout lacks that id.
        tvLocation = itemView.findViewById(R.id.tvLocation);
        tvQty = itemView.findViewById(R.id.tvQty);
    }

    /**
     * Callback for a tap on a row, given the tapped view and its position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
