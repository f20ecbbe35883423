/*
 * Feeds a RecyclerView with pick-order rows, each showing a location and a two-line quantity, and
 * keeps one focused row drawn in the selected state. setOrders replaces the whole list,
 * setSelected moves the focus and getCurrentItem returns the focused order; setOrders and
 * setSelected both rebind every row. Row taps go to the listener given to the constructor, with
 * the position taken from the attached RecyclerView.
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
import com.jalvitro.sussmileandroid.model.entities.PickOrder;
import com.jalvitro.sussmileandroid.viewHolders.OrderLocationViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderLocationAdapter extends RecyclerView.Adapter<OrderLocationViewHolder> implements OrderLocationViewHolder.ItemClickListener{
	private Context context;
	private OrderLocationViewHolder.ItemClickListener listener;
	private RecyclerView recyclerView;
	/**
	 * Index of the highlighted row; it defaults to 0, so the first order starts out selected.
	 */
	private int focusedPosition = 0;

	List<PickOrder> orders = new ArrayList<>();

	public OrderLocationAdapter(Context _context, OrderLocationViewHolder.ItemClickListener _listener) {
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
	public OrderLocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(context).inflate(R.layout.rv_order_location,parent,false);
		// The adapter position is resolved when the row is tapped, so a recycled view reports the
		// row it currently shows; recyclerView must have been set by the attach callback.
		mView.setOnClickListener( v -> listener.onItemClick(v, recyclerView.getChildAdapterPosition(v)));
		return new OrderLocationViewHolder(mView);
	}

	@Override
	public void onBindViewHolder(@NonNull OrderLocationViewHolder holder, int position) {
		PickOrder order = orders.get(position);
		holder.itemView.setSelected(position==focusedPosition);

		holder.tvLocation.setText(order.location);
		// Item count and remaining quantity share one text view on separate lines; for example,
		// itemCount 3 and remainQty 12 give "3\n12".
		String qtyStr = order.itemCount + "\n" + order.remainQty;
		holder.tvQty.setText(qtyStr);
	}

	@Override
	public int getItemCount() {
		return orders.size();
	}

	@Override
	public void onItemClick(View view, int position) {
		//positionは０から始まるレイアウトの上から順番になってます
	}

	public void setOrders(List<PickOrder> _orders){
		orders = _orders;
		this.notifyDataSetChanged();
	}

	public PickOrder getCurrentItem(){
		// Throws IndexOutOfBoundsException when the list is empty or the focus lies beyond its
		// end.
		return orders.get(focusedPosition);
	}

	public void setSelected(int position){
		focusedPosition = position;
		this.notifyDataSetChanged();
		Log.d("rvLabel", "focused:"+focusedPosition);
	}
}
