/*
 * Saves the zero-based long-pressed row in selectedIndex for the context menu's range check, and
 * returns false so the press is not consumed and the menu opens.
 */
package com.almenex.wuxitraffic;

import android.view.View;
import android.widget.AdapterView;

class BusStationItemLongClickListener implements AdapterView.OnItemLongClickListener{
	final WuxiTrafficBusStationActivity activity;
	
	BusStationItemLongClickListener(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.selectedIndex = position;
        return false;    
	}

}
