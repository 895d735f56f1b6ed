package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.bean.ClosePrice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the shop's price table for picking clothes into an order: name, price, and a count set
 * with minus and plus. The picks are kept in the static maps, keyed by jwId, which
 * OrderDetailActivity reads and clears: map holds the count, mapPrice the unit price and mapName
 * the name. A count never goes below 0, and a count of 0 removes the entry.
 */
public class CloseListAdapter extends BaseAdapter {

	public static Map<String, Integer> map = new LinkedHashMap<String, Integer>();
	public static Map<String, Double> mapPrice = new LinkedHashMap<String, Double>();
	public static Map<String, String> mapName = new LinkedHashMap<String, String>();

	private Context context;
	private List<ClosePrice> list;

	public CloseListAdapter(Context context, List<ClosePrice> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_close_list, parent, false);
			vh.tv_close_name = (TextView) convertView
					.findViewById(R.id.tv_close_name);
			vh.tv_close_price = (TextView) convertView
					.findViewById(R.id.tv_close_price);
			vh.tv_close_count = (TextView) convertView
					.findViewById(R.id.tv_close_count);
			vh.btn_minus = (Button) convertView.findViewById(R.id.btn_minus);
			vh.btn_plus = (Button) convertView.findViewById(R.id.btn_plus);
			// The listeners read the entry the row shows now from the holder, so they are set
			// only when a row is first inflated.
			vh.btn_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCount(vh, countOf(vh.price) - 1);
				}
			});
			vh.btn_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCount(vh, countOf(vh.price) + 1);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.price = list.get(position);
		vh.tv_close_name.setText(vh.price.getSName());
		vh.tv_close_price.setText(vh.price.getPrice() + "￥");
		vh.tv_close_count.setText(String.valueOf(countOf(vh.price)));
		return convertView;
	}

	private int countOf(ClosePrice price) {
		Integer count = map.get(price.getJwId());
		return count == null ? 0 : count;
	}

	private void setCount(ViewHolder vh, int count) {
		String jwId = vh.price.getJwId();
		if (count <= 0) {
			count = 0;
			map.remove(jwId);
			mapPrice.remove(jwId);
			mapName.remove(jwId);
		} else {
			map.put(jwId, count);
			mapPrice.put(jwId, Double.parseDouble(vh.price.getPrice()));
			mapName.put(jwId, vh.price.getSName());
		}
		vh.tv_close_count.setText(String.valueOf(count));
	}

	class ViewHolder {
		ClosePrice price;
		TextView tv_close_name, tv_close_price, tv_close_count;
		Button btn_minus, btn_plus;
	}
}
