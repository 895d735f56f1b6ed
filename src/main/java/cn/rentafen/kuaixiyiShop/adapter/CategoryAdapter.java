package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.bean.Category;
import cn.rentafen.kuaixiyiShop.R;

import java.util.List;

/**
 * Spinner rows of categories. An item's id is its category id, so a spinner's selected item id
 * is the category id sent to the server. Callers may swap categoryList and then notify.
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	public List<Category> categoryList;
	/**
	 * True for sub-categories, whose rows also show the suggested price.
	 */
	private boolean showPrice;

	public CategoryAdapter(Context context, List<Category> categoryList,
			boolean showPrice) {
		this.context = context;
		this.categoryList = categoryList;
		this.showPrice = showPrice;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Long.parseLong(categoryList.get(position).getCategoryId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_category, parent, false);
			vh.tv_category_name = (TextView) convertView
					.findViewById(R.id.tv_category_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Category category = categoryList.get(position);
		if (showPrice) {
			vh.tv_category_name.setText(category.getCategoryName() + "  "
					+ category.getPrice() + "￥");
		} else {
			vh.tv_category_name.setText(category.getCategoryName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_category_name;
	}
}
