/*
 * Turns each OrderShop of the list into an order row, recycling row views through a ViewHolder in
 * the view's tag. The same list object is handed to ArrayAdapter and kept in list. Additions or
 * clears made through getList() therefore reach both the row count and getView once
 * notifyDataSetChanged is called. The state number becomes text through getStateName.
 */
package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.bean.OrderShop;

import java.util.List;

/**
 * Order rows: order number, customer name and phone, date, state and price. The list passed in
 * is the one shown; callers add to it or clear it through getList() and then notify.
 */
public class AroundAdapter extends ArrayAdapter<OrderShop> {

	private Context context;
	private List<OrderShop> list;

	public AroundAdapter(Context context, int resource, int textViewResourceId,
			List<OrderShop> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		// This is the same reference ArrayAdapter was given. Pointing it at another list would
		// leave ArrayAdapter counting one list while getView reads another.
		this.list = objects;
	}

	public List<OrderShop> getList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, parent, false);
			vh.tv_order_no = (TextView) convertView
					.findViewById(R.id.tv_order_no);
			vh.tv_client_name = (TextView) convertView
					.findViewById(R.id.tv_client_name);
			vh.tv_client_phone = (TextView) convertView
					.findViewById(R.id.tv_client_phone);
			vh.tv_order_date = (TextView) convertView
					.findViewById(R.id.tv_order_date);
			vh.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			vh.tv_order_price = (TextView) convertView
					.findViewById(R.id.tv_order_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		OrderShop order = list.get(position);
		vh.tv_order_no.setText("订单号：" + order.getUserOrderNo());
		vh.tv_client_name.setText(order.getUserName());
		// The phone column shows userId.
		vh.tv_client_phone.setText(order.getUserId());
		vh.tv_order_date.setText(order.getOrderDate());
		vh.tv_order_state.setText(getStateName(order.getOrderState()));
		vh.tv_order_price.setText(order.getPrice() + "元");
		return convertView;
	}

	/**
	 * The name of an order state, as the order detail screen shows it; an unknown state gives "".
	 */
	private String getStateName(int state) {
		// State 8, and any number outside 1 to 9, falls to default and leaves the state cell
		// empty; for example, 8 shows "".
		switch (state) {
		case 1:
			return context.getString(R.string.placed_order);
		case 2:
			return context.getString(R.string.accepted_order);
		case 3:
			return context.getString(R.string.not_pay_order);
		case 4:
			return context.getString(R.string.paid_order);
		case 5:
			return context.getString(R.string.sent_order);
		case 6:
			return context.getString(R.string.signed_order);
		case 7:
			return context.getString(R.string.canceled_order);
		case 9:
			return context.getString(R.string.remark_order);
		default:
			return "";
		}
	}

	class ViewHolder {
		TextView tv_order_no, tv_client_name, tv_client_phone, tv_order_date,
				tv_order_state, tv_order_price;
	}
}
