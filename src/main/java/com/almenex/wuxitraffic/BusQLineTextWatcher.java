/*
 * Refilters the line list on every keystroke by passing the current text, untrimmed, through
 * searchLines into showLines; the before and after hooks do nothing.
 */
package com.almenex.wuxitraffic;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class BusQLineTextWatcher implements TextWatcher{

	final WuxiTrafficBusQLineActivity activity;
	
	BusQLineTextWatcher(WuxiTrafficBusQLineActivity busQLineActivity){
		this.activity = busQLineActivity;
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
		// Any exception from the search or display is printed and shown as a long toast instead of
		// escaping the text callback.
		try {
            activity.showLines(activity.searchLines(s.toString(), activity.allLines));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "程序异常", Toast.LENGTH_LONG).show();
        }
	}

}
