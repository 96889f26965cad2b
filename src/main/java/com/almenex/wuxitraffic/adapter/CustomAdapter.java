/*
 * Adapts a list of maps, each with a "name" text and an "img" resource id, to two-column list
 * rows. A row is inflated only when the ListView offers none to recycle. Its views are cached in a
 * CustomViewHolder kept in the row tag, so scrolling refills existing views instead of searching
 * the layout again.
 */
package com.almenex.wuxitraffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenex.wuxitraffic.R;

import java.util.List;
import java.util.Map;

public class CustomAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List items;
	
	public CustomAdapter(Context context, List customItems) {
		inflater = LayoutInflater.from(context);
		items = customItems;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions past the end map to id -1, and valid ones use the position as the id.
		return position < items.size() ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder holder;

		if (convertView == null) {

			// 新建视图
			holder = new CustomViewHolder(this);

			convertView = inflater.inflate(R.layout.wuxitrafficcustom_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {

			// 使用已创建的视图
			holder = (CustomViewHolder) convertView.getTag();
		}

		// Each map must hold a String under "name" and an Integer under "img", or the casts fail.
		holder.nameView.setText((String) ((Map) (items.get(position))).get("name"));
		holder.imageView.setImageResource((Integer) ((Map) (items.get(position))).get("img"));

		return convertView;
	}

}
