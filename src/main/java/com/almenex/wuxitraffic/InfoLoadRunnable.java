/*
 * Fetches the info activity's current page off the UI thread. With a network it stores
 * fetchInfo(pageIndex) in responseText and posts 0; without one it posts 1 and leaves responseText
 * unchanged.
 */
package com.almenex.wuxitraffic;

import com.almenex.wuxitraffic.data.NetworkUtil;

class InfoLoadRunnable implements Runnable
{
	final WuxiTrafficInfoActivity activity;

	InfoLoadRunnable(WuxiTrafficInfoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (NetworkUtil.isNetworkAvailable(this.activity))
		{
			this.activity.responseText = this.activity.fetchInfo(this.activity.pageIndex);
			this.activity.handler.sendEmptyMessage(0);
		}
		else
		{
			this.activity.handler.sendEmptyMessage(1);
		}
	}
}
