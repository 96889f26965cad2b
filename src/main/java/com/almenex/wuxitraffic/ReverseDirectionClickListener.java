/*
 * Switches the stop screen between the line's two directions, held in the first two entries of
 * segmentList. It loads the other direction's stops from the database, sets the stop index to the
 * last stop, redraws the list and prompts for a tap. directionIndex flips between 0 and 1 only
 * when stops were found.
 */
package com.almenex.wuxitraffic;

import android.view.View;
import android.widget.Toast;

class ReverseDirectionClickListener implements View.OnClickListener{

	final WuxiTrafficBusStationActivity activity;
	
	ReverseDirectionClickListener(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public void onClick(View v) {
		//directionIndex变化代表当前到站信息所在的方向
		if(activity.directionIndex == 0){
		    activity.segmentName = activity.segmentList.elementAt(1).segmentName;
		    activity.directionId = activity.segmentList.elementAt(1).directionId;
		    activity.titleView.setText(activity.segmentName);
		    
		    // Empties the old stop list before stopList is pointed at the newly loaded one.
		    activity.stopList.clear();
		    activity.stopList = activity.database.getSegmentStations(activity.lineId, activity.directionId);

		    // On an empty result only a long toast appears: the title, segmentName and directionId
		    // have already switched, and directionIndex keeps its old value. Otherwise stopIndex
		    // becomes the list size, the last stop in one-based numbering, so 20 stops give 20.
		    if(activity.stopList.size() == 0){
		     	Toast.makeText(activity, "未找到相应的线路!", Toast.LENGTH_LONG).show();
		    }
		    else{
		     	//更新站点信息
		    	activity.stopIndex = activity.stopList.size();	//站名列表从1开始排序
		     	activity.refreshStops(activity.stopList);
		     	
		     	activity.arrivalInfoView.setText("点击站点查询车辆到站信息");
		     	activity.directionIndex = 1;
		    }
		}
		else if(activity.directionIndex == 1){
		     activity.segmentName = activity.segmentList.elementAt(0).segmentName;
		     activity.directionId = activity.segmentList.elementAt(0).directionId;
		     activity.titleView.setText(activity.segmentName);
		     
		     activity.stopList.clear();
		     activity.stopList = activity.database.getSegmentStations(activity.lineId, activity.directionId);
		     
		     if(activity.stopList.size() == 0){
		     	Toast.makeText(activity, "未找到相应的线路!", Toast.LENGTH_LONG).show();
		     }
		     else{
		     	//更新站点信息
		    	 activity.stopIndex = activity.stopList.size();	//站名列表从1开始排序
		     	activity.refreshStops(activity.stopList);
		     	
		     	activity.arrivalInfoView.setText("点击站点查询车辆到站信息");
		     	activity.directionIndex = 0;
		     }
		}
	}

}
