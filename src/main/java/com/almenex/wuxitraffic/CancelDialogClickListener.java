/*
 * Dialog button handler that cancels the dialog, which also dismisses it and fires its cancel
 * listener if one is set.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener{

	final WuxiTrafficBusStationActivity activity;
	
	CancelDialogClickListener(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
