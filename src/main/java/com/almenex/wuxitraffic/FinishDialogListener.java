/*
 * Dialog button listener that finishes the MainHandler's activity; MainHandler attaches it to its
 * data-failure alert.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener
{
	final MainHandler owner;

	FinishDialogListener(MainHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.owner.activity.finish();
	}
}
