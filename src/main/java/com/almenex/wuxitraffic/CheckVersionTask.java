/*
 * Checks for a newer app version off the UI thread. doInBackground brackets checkForUpdate with
 * two progress updates, so a blocking dialog appears before the check and is dismissed after it.
 * onPostExecute then shows the update dialog on true, or otherwise a short toast saying the
 * version is current.
 */
package com.almenex.wuxitraffic;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

//查找最新版本
class CheckVersionTask extends AsyncTask<Void, Boolean, Boolean>{
	final WuxiTrafficSettingActivity activity;
	ProgressDialog progressDialog = null;
	CheckVersionTask(WuxiTrafficSettingActivity activity){
		this.activity = activity;
	}
	protected Boolean checkVersion(Void... params) {
		publishProgress(true);
		boolean versionNews = activity.checkForUpdate();
		publishProgress(false);
		return versionNews;
	}
	protected void showCheckResult(Boolean result) {
		if(result){
			activity.showUpdateDialog();
		}
		else{	
			Toast.makeText(activity, "您的版本已经是最新的了！", Toast.LENGTH_SHORT).show();
		}
	}
	protected void updateCheckProgress(Boolean... values) {
		// true opens the non-cancelable spinner and false dismisses it; progressDialog stays null
		// until the first update.
		if(values[0]){
			progressDialog = ProgressDialog.show(activity.activityContext, null, "正在检查是否为最新版本...", true, false);
		}
		else{
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		return this.checkVersion(params);
	}
	@Override
	protected void onPostExecute(Boolean result) {
		this.showCheckResult(result);
	}
	@Override
	protected void onProgressUpdate(Boolean... values) {
		this.updateCheckProgress(values);
	}
}
