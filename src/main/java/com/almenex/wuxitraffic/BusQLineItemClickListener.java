/*
 * Opens the stop view for a line tapped in the line search list, after adding it to the saved
 * lines; unlike the by-station listener, it sends an empty station name.
 */
package com.almenex.wuxitraffic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.almenex.wuxitraffic.model.BusLine;

class BusQLineItemClickListener implements AdapterView.OnItemClickListener{
	final WuxiTrafficBusQLineActivity activity;
	
	BusQLineItemClickListener(WuxiTrafficBusQLineActivity busQLineActivity){
		this.activity = busQLineActivity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter id, not the row position, indexes displayLines, and rows with a negative id
		// are skipped.
		if(id >= 0){
			BusLine line = (BusLine)activity.displayLines.elementAt((int)id);
			activity.addSavedLine(line);					
			Intent intent = new Intent(activity, WuxiTrafficBusStationActivity.class);
			intent.putExtra("lineid", line.lineId);
			intent.putExtra("stationname", "");
			intent.putExtra("segmentname", "");
			intent.putExtra("first", "");
			activity.startActivity(intent);
		}
	}

}
