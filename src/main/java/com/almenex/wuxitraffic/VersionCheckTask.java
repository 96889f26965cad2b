/*
 * Checks for a newer version on a worker thread while a modal spinner shows on the UI thread. The
 * background step publishes true, calls hasNewVersion and then publishes false; onProgressUpdate
 * routes these to showCheckProgress. onPostExecute either shows the update dialog or opens the
 * main activity and finishes.
 */
package com.almenex.wuxitraffic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

class VersionCheckTask extends AsyncTask<Void, Boolean, Boolean>
{
	final WuxiTrafficLoadingActivity activity;
	/**
	 * Created by the true progress update and dismissed by the false one; it stays null if no
	 * dialog was shown.
	 */
	ProgressDialog progressDialog = null;
	
	VersionCheckTask(WuxiTrafficLoadingActivity activity)
	{
		this.activity = activity;
	}
	
	protected Boolean checkVersionInBackground(Void... params)
	{
		this.publishProgress(true);
		boolean hasNewVersion = this.activity.hasNewVersion();
		this.publishProgress(false);
		return hasNewVersion;
	}

	protected void onVersionChecked(Boolean hasNewVersion)
	{
		if (hasNewVersion)
		{
			this.activity.showUpdateDialog();
		}
		else
		{
			Intent intent = new Intent(this.activity,
					WuxiTrafficMainActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
		}
	}

	protected void showCheckProgress(Boolean... show)
	{
		if (show[0])
		{
			progressDialog = ProgressDialog.show(this.activity.activity,
					null, "正在检查是否为最新版本...", true, false);
		}
		else
		{
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
        return checkVersionInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		onVersionChecked(result);
	}
	
	@Override
	protected void onProgressUpdate(Boolean... values)
	{
		showCheckProgress(values);
	}
}
