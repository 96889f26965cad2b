/*
 * Stores the long-pressed row position minus one in selectedPosition and returns false, so the
 * press is not consumed and the context menu still opens.
 */
package com.almenex.wuxitraffic;

import android.view.View;
import android.widget.AdapterView;

class BusCollectItemLongClickListener implements AdapterView.OnItemLongClickListener{
	final WuxiTrafficBusCollectActivity activity;
	BusCollectItemLongClickListener(WuxiTrafficBusCollectActivity busCollectActivity){
		this.activity = busCollectActivity;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 3 becomes index 2, and row 0 becomes -1, which the menu's range check rejects.
		activity.selectedPosition = position - 1;
		return false;
	}

}
