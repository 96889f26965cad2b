/*
 * Filters stations live: each text change runs search over pendingStations with the raw, untrimmed
 * text and displays the result, whereas the button handler trims the text first.
 */
package com.almenex.wuxitraffic;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class BusQStationTextWatcher implements TextWatcher{

	final WuxiTrafficBusQStationActivity activity;
	
	BusQStationTextWatcher(WuxiTrafficBusQStationActivity busQStationActivity){
		this.activity = busQStationActivity;
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Failures are printed and reported with a long toast instead of being thrown from the
		// callback.
		try {
            activity.displayStations(activity.search(s.toString(), activity.pendingStations));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "程序异常", Toast.LENGTH_LONG).show();
        }
	}

}
