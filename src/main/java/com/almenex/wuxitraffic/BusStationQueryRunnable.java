/*
 * Runs fetchArrivals off the UI thread when a network is available and reports the outcome as a
 * handler message code. "true" gives 0, "none" gives 2 and "other" gives 3; any other string, or
 * no network, gives 1.
 */
package com.almenex.wuxitraffic;

import com.almenex.wuxitraffic.data.NetworkUtil;

class BusStationQueryRunnable implements Runnable {

	final WuxiTrafficBusStationActivity activity;
	
	BusStationQueryRunnable(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public void run() {
		if(NetworkUtil.isNetworkAvailable(activity)) {
	    	String s = activity.fetchArrivals();
	    	if(s.equals("true"))
	    		activity.handler.sendEmptyMessage(0);
	    	else if(s.equals("none"))
	    		activity.handler.sendEmptyMessage(2);
	    	else if(s.equals("other"))
	    		activity.handler.sendEmptyMessage(3);
	    	else
	    		activity.handler.sendEmptyMessage(1);  
    	}
    	else {
    		activity.handler.sendEmptyMessage(1);
    	} 
	}

}
