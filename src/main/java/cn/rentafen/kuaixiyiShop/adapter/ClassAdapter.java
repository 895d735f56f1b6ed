/*
 * Turns each AccInfo into a row of name, count and total price, recycling row views through a
 * ViewHolder kept in the view's tag. The list handed to ArrayAdapter is the one kept here, so
 * edits through getList() show after notifyDataSetChanged.
 */
package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.bean.AccInfo;

import java.util.List;

/**
 * Account rows by category: item name, count sold and their total price.
 */
public class ClassAdapter extends ArrayAdapter<AccInfo> {

	private Context context;
	private List<AccInfo> list;

	public ClassAdapter(Context context, List<AccInfo> list) {
		super(context, 0, list);
		this.context = context;
		this.list = list;
	}

	public List<AccInfo> getList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.category_account_item, parent, false);
			vh.tv_item_name = (TextView) convertView
					.findViewById(R.id.tv_item_name);
			vh.tv_item_num = (TextView) convertView
					.findViewById(R.id.tv_item_num);
			vh.tv_item_price = (TextView) convertView
					.findViewById(R.id.tv_item_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AccInfo info = list.get(position);
		vh.tv_item_name.setText(info.getName());
		// The count gets 件 and the price gets 元, so num 3 and price 45.0 show as "3件" and "45.0元".
		vh.tv_item_num.setText(info.getNum() + "件");
		vh.tv_item_price.setText(info.getPrice() + "元");
		return convertView;
	}

	class ViewHolder {
		TextView tv_item_name, tv_item_num, tv_item_price;
	}
}
