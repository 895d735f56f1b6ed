package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.bean.NetUrl;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * The shop's picture slots: totalPic cells, each showing its picture, or an add prompt when the
 * slot is empty. A tap on a cell calls setPhoto with its index on the context, which must
 * implement MyListener.
 */
public class PhotoGridAdapter extends BaseAdapter {

	/**
	 * Implemented by the activity that hosts the grid; index is the tapped cell's position.
	 */
	public interface MyListener {
		void setPhoto(int index);
	}

	private Context context;
	private List<NetUrl> list;
	private ImageLoader imageLoader;
	private int totalPic;

	public PhotoGridAdapter(Context context, List<NetUrl> list,
			ImageLoader imageLoader, int totalPic) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		this.totalPic = totalPic;
	}

	@Override
	public int getCount() {
		return totalPic;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_photo_grid, parent, false);
			vh.iv_photo = (NetworkImageView) convertView
					.findViewById(R.id.iv_photo);
			vh.tv_photo_add = (TextView) convertView
					.findViewById(R.id.tv_photo_add);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String url = list.get(position).getUrl();
		if (url == null || url.equals("")) {
			vh.iv_photo.setVisibility(View.GONE);
			vh.tv_photo_add.setVisibility(View.VISIBLE);
		} else {
			vh.iv_photo.setVisibility(View.VISIBLE);
			vh.tv_photo_add.setVisibility(View.GONE);
			vh.iv_photo.setImageUrl(url, imageLoader);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyListener) context).setPhoto(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		NetworkImageView iv_photo;
		TextView tv_photo_add;
	}
}
