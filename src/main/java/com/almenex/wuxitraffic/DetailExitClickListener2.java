package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class DetailExitClickListener2 implements DialogInterface.OnClickListener
{
	final TrafficInfoHandler owner;

	DetailExitClickListener2(TrafficInfoHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.owner.activity.finish();
	}
}
