/*
 * Applies the choice from the stop picker dialog, then shows the progress dialog and starts an
 * arrival query on a new thread.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class StopSelectDialogListener implements DialogInterface.OnClickListener{

	final WuxiTrafficBusStationActivity activity;
	
	StopSelectDialogListener(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
		// Choice 0 uses matchedStopIndex and scrolls the list to three rows above it, clamped at
		// the top: index 5 scrolls to row 2, and index 1 to row 0. Any other choice keeps the
		// current stopIndex.
		case 0:
		{
			activity.stopIndex = activity.matchedStopIndex;
			int topindex = activity.stopIndex  - 3;
			if(topindex < 0)
				activity.stopListView.setSelection(0);
			else
				activity.stopListView.setSelection(topindex);			
		}
		break;
		}	
		
		activity.progressDialog.show();
		activity.progressDialog.setMessage("正在查询到站信息......");
    	
    	// 开线程执行数据查询操作
		BusStationQueryRunnable runnable = new BusStationQueryRunnable(activity);
    	Thread th = new Thread(runnable);
    	th.start();
	}

}
