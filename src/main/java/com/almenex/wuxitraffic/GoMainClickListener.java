/*
 * Dismisses the dialog, opens the main activity and finishes the loading activity, so back
 * navigation does not return to the loading screen.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;
import android.content.Intent;

class GoMainClickListener implements DialogInterface.OnClickListener
{
	final WuxiTrafficLoadingActivity activity;

	GoMainClickListener(WuxiTrafficLoadingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Intent intent = new Intent(activity, WuxiTrafficMainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
