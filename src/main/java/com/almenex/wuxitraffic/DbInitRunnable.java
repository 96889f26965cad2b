/*
 * Reports the user count and prepares the database; only when that succeeds does it sync
 * resources. It then posts 0 for success or 1 for failure to the main activity's handler.
 */
package com.almenex.wuxitraffic;

class DbInitRunnable implements Runnable
{
	final WuxiTrafficMainActivity activity;

	DbInitRunnable(WuxiTrafficMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.reportUserCount();
		if (this.activity.prepareDatabase())
		{
			this.activity.syncDbResource();
			this.activity.handler.sendEmptyMessage(0);
		}
		else
			this.activity.handler.sendEmptyMessage(1);
		return;
	}
}
