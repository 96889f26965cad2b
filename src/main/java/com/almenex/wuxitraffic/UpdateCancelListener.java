/*
 * Negative button of the settings screen's update dialog. It dismisses the dialog and shows a
 * toast that the update was cancelled, changing no other state.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;
import android.widget.Toast;

class UpdateCancelListener implements DialogInterface.OnClickListener
{
	final WuxiTrafficSettingActivity activity;

	UpdateCancelListener(WuxiTrafficSettingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Toast.makeText(this.activity, "您取消了软件更新！", Toast.LENGTH_LONG).show();
	}
}
