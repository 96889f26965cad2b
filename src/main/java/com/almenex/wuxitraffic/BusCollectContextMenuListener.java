/*
 * Builds the long-press menu for the saved-stations list. It adds a single delete entry (item id
 * 4) only when selectedPosition, set by the long-click listener, is a valid index into
 * collectedStations.
 */
package com.almenex.wuxitraffic;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

class BusCollectContextMenuListener implements View.OnCreateContextMenuListener{

	final WuxiTrafficBusCollectActivity activity;
	
	BusCollectContextMenuListener(WuxiTrafficBusCollectActivity busCollectActivity){
		this.activity = busCollectActivity;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if(activity.selectedPosition >= 0 && activity.selectedPosition < activity.collectedStations.size())
			menu.add(Menu.NONE, 4, Menu.NONE, "删除");
	}

}
