/*
 * Selects all text in the station search box when it gains focus and is not empty, so typing
 * replaces the previous station name.
 */
package com.almenex.wuxitraffic;

import android.text.Selection;
import android.view.View;

class BusQStationFocusChangeListener implements View.OnFocusChangeListener{
	final WuxiTrafficBusQStationActivity activity;
	
	BusQStationFocusChangeListener(WuxiTrafficBusQStationActivity busQStationActivity){
		this.activity = busQStationActivity;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus && activity.searchBox.length() > 0)
			Selection.setSelection(activity.searchBox.getText(), 0, activity.searchBox.length());

	}

}
