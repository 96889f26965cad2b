/*
 * Handles the main activity's startup result messages on its looper thread, and in each case
 * dismisses the progress dialog if one exists. DbInitRunnable posts 0 on success and 1 on database
 * failure; code 1 also shows a toast asking the user to restart.
 */
package com.almenex.wuxitraffic;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MainHandler extends Handler
{
	final WuxiTrafficMainActivity activity;

	MainHandler(WuxiTrafficMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
				if (this.activity.progressDialog != null)
				{
					this.activity.progressDialog.dismiss();
				}
				break;
			case 1:
				if (this.activity.progressDialog != null)
				{
					this.activity.progressDialog.dismiss();
				}
				Toast.makeText(this.activity, "初始化数据库失败，请重启软件！", Toast.LENGTH_LONG).show();
				break;
			// Any other code shows a data-unavailable alert whose confirm button finishes the
			// activity through FinishDialogListener.
			default:
				if (this.activity.progressDialog != null)
				{
					this.activity.progressDialog.dismiss();
				}

				new AlertDialog.Builder(this.activity)
						.setMessage(
								"无法从服务器获取数据或没有数据，可能是以下问题："
										+ "\n" + "1.您的手机没有打开网络连接；"
										+ "\n" + "2.您的网络连接有问题；"
										+ "\n" + "3.服务器存在一些问题；"
										+ "\n" + "请检查网络连接后再重新尝试。")
						.setTitle("无法获取数据")
						.setPositiveButton("确定", new FinishDialogListener(this))
						.create().show();
				break;
		}
	}
}
