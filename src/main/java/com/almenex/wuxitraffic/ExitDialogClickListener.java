/*
 * Dialog button handler that closes the stop screen by finishing the activity reached through the
 * given BusStationHandler; the handler uses it for its fetch-failure dialog.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class ExitDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final BusStationHandler handler;
	ExitDialogClickListener(BusStationHandler busStationHandler){
		this.handler = busStationHandler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.finish();
	}
}
