/*
 * Starts an arrival lookup for a tapped stop. It stores the one-based stop number, shows the
 * progress dialog, and runs BusStationQueryRunnable on a new thread, whose result comes back
 * through the handler.
 */
package com.almenex.wuxitraffic;

import android.view.View;
import android.widget.AdapterView;

class BusStationItemClickListener implements AdapterView.OnItemClickListener{

	final WuxiTrafficBusStationActivity activity;
	
	BusStationItemClickListener(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 becomes stop 1, and the handler subtracts one again to index stopList.
		activity.stopIndex = position + 1;
     		
		activity.progressDialog.show(); 
		activity.progressDialog.setMessage("正在查询到站信息......");
    	
    	// 开线程执行数据查询操作
		BusStationQueryRunnable runnable = new BusStationQueryRunnable(activity);
    	Thread th = new Thread(runnable);
    	th.start();
	}

}
