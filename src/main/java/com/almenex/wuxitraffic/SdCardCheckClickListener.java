/*
 * Confirm handler for the loading screen's update dialog. Without mounted external storage it
 * shows a no-SD-card toast, opens the main activity and finishes; otherwise it calls the loading
 * activity's downloadUpdate.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

class SdCardCheckClickListener implements DialogInterface.OnClickListener
{
	final WuxiTrafficLoadingActivity activity;

	SdCardCheckClickListener(WuxiTrafficLoadingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is dismissed first so it is gone before the toast, the navigation or the
		// download progress appears.
		dialog.dismiss();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this.activity, "您的手机没有SD卡,无法进行软件更新！",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this.activity,
					WuxiTrafficMainActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
		}
		else
		{
			this.activity.downloadUpdate();
		}
	}
}
