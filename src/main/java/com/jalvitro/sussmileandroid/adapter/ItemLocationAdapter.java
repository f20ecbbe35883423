/*
 * Feeds a RecyclerView with item rows showing name, item number and quantity, and keeps one
 * focused row drawn in the selected state. Callers supply the whole list with setItems, move the
 * focus with setSelected and read the focused entry with getCurrentItem; setItems and setSelected
 * both rebind every row. Row taps go to the listener given to the constructor, with the position
 * looked up from the RecyclerView this adapter is attached to.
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

import java.util.ArrayList;
import java.util.List;

public class ItemLocationAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemViewHolder.ItemClickListener{
	private Context context;
	private ItemViewHolder.ItemClickListener listener;
	private RecyclerView recyclerView;
	/**
	 * Index of the focused row; it starts at 0, so the first row shows as selected before
	 * setSelected is ever called.
	 */
	private int focusedPosition = 0;

	List<ItemLocation> items = new ArrayList<>();

	public ItemLocationAdapter(Context _context, ItemViewHolder.ItemClickListener _listener) {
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
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(context).inflate(R.layout.rv_item,parent,false);
		// The position is looked up when the row is tapped, not when the view is created, because
		// a recycled view can show a different row each time it is bound; the lookup uses the
		// recyclerView field set in onAttachedToRecyclerView.
		mView.setOnClickListener( v -> listener.onItemClick(v, recyclerView.getChildAdapterPosition(v)));
		return new ItemViewHolder(mView);
	}

	@Override
	public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
		ItemLocation item = items.get(position);
		holder.itemView.setSelected(position==focusedPosition);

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
		items = _items;
		this.notifyDataSetChanged();
	}

	public ItemLocation getCurrentItem(){
		// With an empty list, or a focus index past the end, List.get throws
		// IndexOutOfBoundsException, because setItems leaves focusedPosition unchanged.
		return items.get(focusedPosition);
	}

	public void setSelected(int position){
		focusedPosition = position;
		this.notifyDataSetChanged();
		Log.d("rvLabel", "focused:"+focusedPosition);
	}
}
