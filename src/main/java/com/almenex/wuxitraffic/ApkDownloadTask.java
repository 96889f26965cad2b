/*
 * Downloads the update package named by the loading activity's update info into its update
 * directory on a worker thread, and reports the running byte count to that activity's progress
 * dialog. doInBackground runs downloadApk and onProgressUpdate moves the dialog. onPostExecute
 * then either hands the saved file to the package installer or returns to the main screen.
 */
package com.almenex.wuxitraffic;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloadTask extends AsyncTask<Void, Integer, Boolean> {

	final WuxiTrafficLoadingActivity activity;
	
	ApkDownloadTask(WuxiTrafficLoadingActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Succeeds when the bytes read reach the server's Content-Length. For example, a length of
	 * 2048 with the stream ending at 1500 returns false, while an unknown length of -1 accepts any
	 * count. Any exception is printed and yields false.
	 */
	private boolean downloadApk() {
		try {
			int fileSize = 0;
			int downloadedSize = 0;
			URL url = new URL(activity.updateInfo.downloadUrl);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			fileSize = httpConn.getContentLength();
			InputStream inStream = httpConn.getInputStream();
			File apkDir = new File(activity.updateDir);
			// Creates missing parent folders so that the FileOutputStream below can open the file.
			if (!apkDir.exists())
				apkDir.mkdirs();
			File apkFile = new File(activity.updateDir,
					activity.updateInfo.fileName);
			FileOutputStream outStream = new FileOutputStream(apkFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
				downloadedSize += length;
				// Publishes the running total, not the chunk size, so the dialog's maximum must be
				// in bytes.
				this.publishProgress(downloadedSize);
			}
			outStream.close();
			inStream.close();
			activity.progressDialog.dismiss();
			if (downloadedSize < fileSize)
				return false;
			else
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return downloadApk();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (!result)
		{
			Toast.makeText(activity.activity, "安装包下载失败,请下次打开后重试!", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(activity,
					WuxiTrafficMainActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		else
		{
			File apkFile = new File(activity.updateDir, activity.updateInfo.fileName);
			if (!apkFile.exists()) {
				Intent intent = new Intent(activity,
						WuxiTrafficMainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			else
			{
				// The download met its length check and the file exists, so it is handed to the
				// system viewer with the APK MIME type; the loading activity is not finished in
				// this branch.
				Intent startInstall = new Intent();
				startInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startInstall.setAction(android.content.Intent.ACTION_VIEW);
				startInstall.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				activity.activity.startActivity(startInstall);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		activity.progressDialog.setProgress(values[0]);
	}
}
