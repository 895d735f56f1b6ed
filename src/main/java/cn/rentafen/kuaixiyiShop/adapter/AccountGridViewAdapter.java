/*
 * Fills a four-cell grid in which each cell pairs a fixed label with the string at the same index
 * of the array given to the constructor. Cells are recycled through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a cell is first inflated.
 */
package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;

/**
 * The account summary: four cells, each a label over the matching value of the array passed in
 * (order count, total, cash, Alipay).
 */
public class AccountGridViewAdapter extends BaseAdapter {

	private static final String[] NAMES = { "订单数", "总额", "现金", "支付宝" };
	private Context context;
	private String[] values;

	public AccountGridViewAdapter(Context context, String[] values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		// The count comes from the labels, not from values. So values needs at least four entries:
		// a shorter array makes getView throw ArrayIndexOutOfBoundsException, and entries past the
		// fourth are never shown.
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_account_grid, parent, false);
			vh.tv_grid_name = (TextView) convertView
					.findViewById(R.id.tv_grid_name);
			vh.tv_grid_value = (TextView) convertView
					.findViewById(R.id.tv_grid_value);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_grid_name.setText(NAMES[position]);
		vh.tv_grid_value.setText(values[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tv_grid_name, tv_grid_value;
	}
}
