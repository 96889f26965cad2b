/*
 * Caches the name text and the bus and station icons of one BusStationAdapter row for reuse across
 * recycled rows.
 */
package com.almenex.wuxitraffic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class StationViewHolder {

	final BusStationAdapter adapter;
	
	public StationViewHolder(BusStationAdapter adapter) {
		this.adapter = adapter;
	}

	public TextView nameView;
	public ImageView busImage;
	public ImageView stationImage;
	
}
