/*
 * Binds a list of station maps to ListView rows, each showing a name and two icons. getView reuses
 * a recycled row through the StationViewHolder stored in its tag. It then reads the keys
 * "busstop_name", "img" and "arrival_info" from the map at that position. The arrival text alone
 * picks the row's text colour and station icon.
 */
package com.almenex.wuxitraffic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenex.wuxitraffic.R;

import java.util.List;
import java.util.Map;

public class BusStationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Raw list whose elements are cast to Map in getView; it is kept by reference, not copied.
	 */
	private List items;
	
	public BusStationAdapter (Context context, List items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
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
		// A position past the end gives -1 instead of an exception; otherwise the position itself
		// serves as the id.
		return position < items.size() ? position : -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationViewHolder holder;
		
		// A null convertView means there is no recycled row, so a row is inflated and its views
		// are looked up once and cached in the holder.
		if(convertView == null) {
			holder = new StationViewHolder(this);
			
			convertView = inflater.inflate(R.layout.wuxitrafficbusstation_list, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.station_name);
			holder.busImage = (ImageView)convertView.findViewById(R.id.bus_img);
			holder.stationImage = (ImageView)convertView.findViewById(R.id.station_img);
			
			convertView.setTag(holder);
		} else {
			holder = (StationViewHolder) convertView.getTag();
		}
		
		String compareString = (String) ((Map)(items.get(position))).get("arrival_info");
		holder.nameView.setText((String) ((Map)(items.get(position))).get("busstop_name"));
		// The "img" value must be an Integer resource id; unboxing fails if the key is missing.
		holder.busImage.setImageResource((Integer) ((Map)(items.get(position))).get("img"));
		
		// Null and empty arrival text fall through to the default style, and only the exact text
		// "当前站点" gets the red in-station look.
		if (compareString != null && !compareString.equals("")) {	// arrival_info有内容
			if (compareString.equals("当前站点")) {	// 等于当前站点
				holder.nameView.setTextColor(Color.RED); // 红色
				holder.stationImage.setImageResource(R.drawable.instation);
			} else {	// 其他有到站信息的站点
				holder.nameView.setTextColor(0xff9c5890);	// 紫色
				holder.stationImage.setImageResource(R.drawable.arrivalstation);
			}
		} else {	// arrival_info为空
				holder.nameView.setTextColor(0xff00949e);
				holder.stationImage.setImageResource(R.drawable.busstation);
		}
		
		return convertView;
	}
}
