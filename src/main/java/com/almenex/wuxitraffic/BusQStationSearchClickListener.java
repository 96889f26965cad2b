/*
 * Searches pendingStations for the trimmed text from the search box and shows the matches. A blank
 * box only shows a long toast asking for a station name.
 */
package com.almenex.wuxitraffic;

import android.view.View;
import android.widget.Toast;

class BusQStationSearchClickListener implements View.OnClickListener{
	final WuxiTrafficBusQStationActivity activity;
	
	BusQStationSearchClickListener(WuxiTrafficBusQStationActivity busQStationActivity){
		this.activity = busQStationActivity;
	}
	@Override
	public void onClick(View v) {
		if(activity.searchBox.getText().toString().trim().equals("")){
			Toast toast = Toast.makeText(activity, "没有输入要查询的站点名称！", Toast.LENGTH_LONG);
			toast.show();
		}
		else{
			activity.displayStations(activity.search(activity.searchBox.getText().toString().trim(), activity.pendingStations));
		}
		// The soft keyboard is hidden whether or not a search ran.
		activity.inputMethodManager.hideSoftInputFromWindow(activity.searchBox.getWindowToken(), 0);
	}
}
