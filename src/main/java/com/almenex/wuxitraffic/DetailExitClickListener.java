/*
 * Dialog button listener that finishes the activity held by its TrafficInfoHandler, whichever
 * button was pressed.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class DetailExitClickListener implements DialogInterface.OnClickListener
{
	final TrafficInfoHandler owner;

	DetailExitClickListener(TrafficInfoHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.owner.activity.finish();
	}
}
