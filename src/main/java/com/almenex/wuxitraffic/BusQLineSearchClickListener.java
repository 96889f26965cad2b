/*
 * Runs the line search from the search button and then hides the soft keyboard.
 */
package com.almenex.wuxitraffic;

import android.view.View;

class BusQLineSearchClickListener implements View.OnClickListener{

	final WuxiTrafficBusQLineActivity activity;
	
	BusQLineSearchClickListener(WuxiTrafficBusQLineActivity busQLineActivity){
		this.activity = busQLineActivity;
	}
	@Override
	public void onClick(View v) {
		// A blank or whitespace-only query resets the header text and shows every line; otherwise
		// the trimmed text filters allLines.
		if(activity.searchBox.getText().toString().trim().equals("")){
			activity.headerText.setText("所有线路");
			activity.showLines(activity.setDisplayLines(activity.allLines));
    	}
		else{
			activity.showLines(activity.searchLines(activity.searchBox.getText().toString().trim(), activity.allLines));
	    }
		// The keyboard is hidden in both branches.
		activity.inputMethodManager.hideSoftInputFromWindow(activity.searchBox.getWindowToken(), 0);
	}

}
