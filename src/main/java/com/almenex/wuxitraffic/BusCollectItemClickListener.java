/*
 * Opens the station screen for a tapped entry in the collected-stations list, after first passing
 * that entry back to the activity's addCollectedStation.
 */
package com.almenex.wuxitraffic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.almenex.wuxitraffic.model.Trip;

class BusCollectItemClickListener implements AdapterView.OnItemClickListener
{
	final WuxiTrafficBusCollectActivity activity;

	BusCollectItemClickListener(WuxiTrafficBusCollectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Rows with negative ids are ignored. Otherwise the id, not the position, indexes
		// collectedStations, so adapter ids must match vector indices.
		if (id >= 0)
		{
			Trip trip = (Trip) this.activity.collectedStations.elementAt((int) id);
			this.activity.addCollectedStation(trip);
			Intent intent = new Intent(this.activity, WuxiTrafficBusStationActivity.class);
			intent.putExtra("lineid", trip.lineId);
			intent.putExtra("stationname", trip.stationName);
			intent.putExtra("segmentname", trip.segmentName);
			// The station number travels under the "first" key.
			intent.putExtra("first", trip.stationNum);
			this.activity.startActivity(intent);
		}
	}
}
