/*
 * When the line search box gains focus while it holds text, selects all of that text, so the next
 * keystroke replaces the old query instead of appending to it.
 */
package com.almenex.wuxitraffic;

import android.text.Selection;
import android.view.View;

class BusQLineFocusChangeListener implements View.OnFocusChangeListener{

	final WuxiTrafficBusQLineActivity activity;
	
	BusQLineFocusChangeListener(WuxiTrafficBusQLineActivity busQLineActivity){
		this.activity = busQLineActivity;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus && activity.searchBox.length() > 0)
			Selection.setSelection(activity.searchBox.getText(), 0, activity.searchBox.length());
	}

}
