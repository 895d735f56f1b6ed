/*
 * Turns each CashInfo in the list into a row of amount and date, recycling row views through a
 * ViewHolder kept in the view's tag. The list is handed to ArrayAdapter and kept as list, so
 * changes made through getList() followed by notifyDataSetChanged keep the count and the rows in
 * step.
 */
package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.bean.CashInfo;

import java.util.List;

/**
 * Withdrawal rows: amount and date.
 */
public class CashDetailAdapter extends ArrayAdapter<CashInfo> {

	private Context context;
	private List<CashInfo> list;

	public CashDetailAdapter(Context context, List<CashInfo> list) {
		super(context, 0, list);
		this.context = context;
		this.list = list;
	}

	public List<CashInfo> getList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cash_detail, parent, false);
			vh.tv_cash_amount = (TextView) convertView
					.findViewById(R.id.tv_cash_amount);
			vh.tv_cash_date = (TextView) convertView
					.findViewById(R.id.tv_cash_date);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CashInfo info = list.get(position);
		// The double is concatenated as Java prints it, so 50.0 shows as "50.0元".
		vh.tv_cash_amount.setText(info.getAmount() + "元");
		vh.tv_cash_date.setText(info.getDate());
		return convertView;
	}

	class ViewHolder {
		TextView tv_cash_amount, tv_cash_date;
	}
}
