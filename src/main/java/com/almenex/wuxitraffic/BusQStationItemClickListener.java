/*
 * Handles a tap in the station search results. The row id indexes searchResults, the station is
 * added to history, and its name is sent to the screen that lists the lines through that station;
 * rows with a negative id are skipped.
 */
package com.almenex.wuxitraffic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.almenex.wuxitraffic.model.BusLine2;

class BusQStationItemClickListener implements AdapterView.OnItemClickListener{
	final WuxiTrafficBusQStationActivity activity;
	
	BusQStationItemClickListener(WuxiTrafficBusQStationActivity busQStationActivity){
		this.activity = busQStationActivity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(id>=0)
		{	
		    BusLine2 station = (BusLine2)activity.searchResults.elementAt((int)id);
		    activity.addToHistory(station);
		    
			Intent intent = new Intent(activity, WuxiTrafficBusQLineByStationActivity.class);
			intent.putExtra("stationname", station.stationName);
			activity.startActivity(intent);
		}
	}

}
