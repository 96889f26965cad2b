/*
 * Dialog button handler that does nothing, so the button only dismisses the dialog;
 * BusStationHandler uses it for the no-results message.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class NoopDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final BusStationHandler handler;
	NoopDialogClickListener(BusStationHandler busStationHandler){
		this.handler = busStationHandler;
	
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
