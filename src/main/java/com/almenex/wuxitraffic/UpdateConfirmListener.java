/*
 * Positive button of the settings screen's update dialog. After dismissing the dialog it calls
 * downloadUpdate only when external storage is mounted; otherwise it shows a no-SD-card toast and
 * stays on the settings screen.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

class UpdateConfirmListener implements DialogInterface.OnClickListener
{
	final WuxiTrafficSettingActivity activity;

	UpdateConfirmListener(WuxiTrafficSettingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this.activity, "您的手机没有SD卡,无法进行软件更新！",
					Toast.LENGTH_LONG).show();
		}
		else
		{
			this.activity.downloadUpdate();
		}
	}
}
