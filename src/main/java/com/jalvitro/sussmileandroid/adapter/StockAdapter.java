/*
 * Feeds a RecyclerView with stock rows showing location, item name, item number and quantity, and
 * keeps one focused row drawn in the selected state. setItems swaps in a new list and setSelected
 * moves the focus, and both rebind every row; getCurrentItem returns the entry at the focus index.
 * Row taps go to the listener passed to the constructor, with the position resolved from the
 * RecyclerView this adapter is attached to.
 */
package com.jalvitro.sussmileandroid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewHolders.StockViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends RecyclerView.Adapter<StockViewHolder> implements StockViewHolder.ItemClickListener{
	private Context context;
	private ItemViewHolder.ItemClickListener listener;
	private RecyclerView recyclerView;
	/**
	 * Focused row index, 0 by default, so the first row is selected until setSelected changes it.
	 */
	private int focusedPosition = 0;

	List<ItemLocation> items = new ArrayList<>();

	public StockAdapter(Context _context, ItemViewHolder.ItemClickListener _listener) {
		context = _context;
		listener =  _listener;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView _recyclerView) {
		super.onAttachedToRecyclerView(_recyclerView);
		recyclerView = _recyclerView;
	}
	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView _recyclerView) {
		super.onDetachedFromRecyclerView(_recyclerView);
		recyclerView = null;
	}

	@NonNull
	@Override
	public StockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(context).inflate(R.layout.rv_stock,parent,false);
		// The position is resolved at tap time because views are recycled across rows; this reads
		// the recyclerView field that onAttachedToRecyclerView sets.
		mView.setOnClickListener( v -> listener.onItemClick(v, recyclerView.getChildAdapterPosition(v)));
		return new StockViewHolder(mView);
	}

	@Override
	public void onBindViewHolder(@NonNull StockViewHolder holder, int position) {
		ItemLocation item = items.get(position);
		holder.itemView.setSelected(position==focusedPosition);

		holder.tvLocation.setText(item.location);
		holder.tvItemName.setText(item.itemName);
		holder.tvItemNo.setText(item.itemNo);
		holder.tvQty.setText(String.valueOf(item.qty));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onItemClick(View view, int position) {
		//positionは０から始まるレイアウトの上から順番になってます
	}

	public void setItems(List<ItemLocation> _items){
		// The caller's list is stored as it is, not copied, so later changes to that list reach
		// the screen only after another notify call.
		items = _items;
		this.notifyDataSetChanged();
	}

	public ItemLocation getCurrentItem(){
		// Throws IndexOutOfBoundsException on an empty list, because focusedPosition is not reset
		// when the items change.
		return items.get(focusedPosition);
	}

	public void setSelected(int position){
		focusedPosition = position;
		this.notifyDataSetChanged();
		Log.d("rvLabel", "focused:"+focusedPosition);
	}
}
