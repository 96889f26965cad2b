/*
 * Opens the stop view of a line tapped in the lines-through-a-station list. The row id indexes
 * displayLines, the line is added to the saved lines, and the station name is passed along to the
 * stop view.
 */
package com.almenex.wuxitraffic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.almenex.wuxitraffic.model.BusLine;

class BusQLineByStationItemClickListener implements AdapterView.OnItemClickListener{
	final WuxiTrafficBusQLineByStationActivity activity;
	
	BusQLineByStationItemClickListener(WuxiTrafficBusQLineByStationActivity busQLineByStationActivity){
		this.activity = busQLineByStationActivity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with a negative id are ignored; any other id, cast to int, is used as an index into
		// displayLines rather than the position.
		if(id>=0)
		{	
		    BusLine line = (BusLine)activity.displayLines.elementAt((int)id);
		    activity.addSavedLine(line);
		   
			Intent intent = new Intent(activity, WuxiTrafficBusStationActivity.class);
			intent.putExtra("lineid", line.lineId);
			intent.putExtra("stationname", activity.stationName);
			intent.putExtra("segmentname", "");
			intent.putExtra("first", "");
			activity.startActivity(intent);
		}

	}

}
