/*
 * Fills the home grid with four fixed labels, recycling cells through a ViewHolder in the view's
 * tag. Only cells 0 and 2 show a number, taken from the counts stored by setNum. setNum also asks
 * the grid to redraw. Both counts are 0 until the first call.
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
 * The home grid's four cells, in the order HomeFragment's item clicks read them. Cells 0 and 2
 * also show the counts given to setNum.
 */
public class HomeGridViewAdapter extends BaseAdapter {

	private static final String[] NAMES = { "接单取衣", "我的奖励", "送衣提醒", "价格表" };
	private Context context;
	private int order_1_num;
	private int remind_num;

	public HomeGridViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * order_1_num: orders waiting to be accepted; remind_num: orders waiting to be sent back.
	 */
	public void setNum(int order_1_num, int remind_num) {
		this.order_1_num = order_1_num;
		this.remind_num = remind_num;
		// Without this notify, the new counts would show only when the cells are next redrawn for
		// some other reason.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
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
					R.layout.item_home_grid, parent, false);
			vh.tv_grid_name = (TextView) convertView
					.findViewById(R.id.tv_grid_name);
			vh.tv_grid_num = (TextView) convertView
					.findViewById(R.id.tv_grid_num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_grid_name.setText(NAMES[position]);
		// Visibility is set on every call because cells are recycled. A view last used for cell 0
		// and reused for cell 1 would otherwise keep showing the count.
		if (position == 0) {
			vh.tv_grid_num.setVisibility(View.VISIBLE);
			vh.tv_grid_num.setText(String.valueOf(order_1_num));
		} else if (position == 2) {
			vh.tv_grid_num.setVisibility(View.VISIBLE);
			vh.tv_grid_num.setText(String.valueOf(remind_num));
		} else {
			vh.tv_grid_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_grid_name, tv_grid_num;
	}
}
