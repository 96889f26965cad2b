/*
 * On dialog confirmation, sends one SMS of the form "WZ" + lineName + "#" + smsId, built from the
 * current route and stop, to a fixed number. It then shows a long toast saying the request was
 * sent, since no delivery callbacks are passed.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.Toast;

class SmsRequestDialogListener implements DialogInterface.OnClickListener {

	final WuxiTrafficBusStationActivity activity;
	
	SmsRequestDialogListener(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SmsManager smsManager = SmsManager.getDefault();
    	smsManager.sendTextMessage("106378909219", null, "WZ"+activity.currentRoute.lineName+"#"+activity.currentStop.smsId, null, null);
    	Toast.makeText(activity, "请求成功，请注意查收实时到站信息短信！", Toast.LENGTH_LONG).show();
	}

}
