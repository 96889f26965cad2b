/*
 * Builds the long-press menu on the stop list. When selectedIndex, set by the long-click listener,
 * is a valid index into stopList, it adds an SMS request entry (id 2) and a save-stop entry (id 3,
 * order 1).
 */
package com.almenex.wuxitraffic;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

class BusStationContextMenuListener implements View.OnCreateContextMenuListener{

	final WuxiTrafficBusStationActivity activity;
	
	BusStationContextMenuListener(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		if(activity.selectedIndex >= 0 && activity.selectedIndex < activity.stopList.size()){
            menu.add(Menu.NONE, 2, Menu.NONE, "发送短信");
            menu.add(Menu.NONE, 3, 1, "收藏站点");
		}
	}

}
