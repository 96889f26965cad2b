/*
 * Decides the loading screen's next step. With a network it starts a VersionCheckTask. Without one
 * it opens the main activity and finishes the loading activity, skipping the version check.
 */
package com.almenex.wuxitraffic;

import android.content.Intent;

import com.almenex.wuxitraffic.data.NetworkUtil;

class LoadingCheckRunnable implements Runnable
{
	final WuxiTrafficLoadingActivity activity;

	LoadingCheckRunnable(WuxiTrafficLoadingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (NetworkUtil.isNetworkAvailable(this.activity))
		{
			VersionCheckTask versionCheckTask = new VersionCheckTask(this.activity);
            versionCheckTask.execute();
		}
		else
		{
			Intent intent = new Intent(this.activity,
					WuxiTrafficMainActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
		}
	}
}
