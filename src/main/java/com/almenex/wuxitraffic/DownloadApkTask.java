/*
 * Downloads the update package named by updateInfo into updateDir and hands it to the system
 * package installer. doInBackground streams the HTTP response into the file and publishes the
 * running byte count, which onProgressUpdate writes into the activity's progress dialog. The
 * dialog is dismissed when the download ends or fails. onPostExecute then either shows a failure
 * toast or, if the file exists, starts an ACTION_VIEW intent with the APK MIME type.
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

//下载并安装apk
class DownloadApkTask extends AsyncTask<Void, Integer, Boolean>{
	final WuxiTrafficSettingActivity activity;
	DownloadApkTask(WuxiTrafficSettingActivity activity){
		this.activity = activity;
	}
	private boolean downloadFile(){
		//从远程地址下载至本地缓存目录
		int fileSize=0, downSize=0;
		int currentSize=0;
	    try{
	        URL url = new URL(activity.updateInfo.downloadUrl);
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	        conn.setRequestMethod("GET");
	        conn.connect();
	        
	        // 获取下载文件大小和文件输入流
	        fileSize = conn.getContentLength();
	        InputStream is = conn.getInputStream();
	        
	        // 建立缓存文件夹
	        File tempFile = null;
	        File f = new File(activity.updateDir);
	        // Creates updateDir and any missing parent folders so the output file can be opened.
	        if(!f.exists()) {
	            f.mkdirs();
	        }
	        
	        tempFile = new File(activity.updateDir, activity.updateInfo.fileName);
	        // Opening the FileOutputStream replaces any older file of the same name.
	        FileOutputStream fos = new FileOutputStream(tempFile);
	        
	        // 读取文件写至本地缓存
	        byte[] buf = new byte[1024];
	        int numread;
	        // Reads up to 1024 bytes at a time until read returns -1 at end of stream. The
	        // published count is cumulative, so reads of 1024 and 500 bytes report 1524.
	        while ((numread = is.read(buf)) > 0) {
	            fos.write(buf, 0, numread);
	            
	            // 更新进度条
	            downSize += numread;
	            currentSize = downSize;
	            publishProgress(currentSize);
	        }
	    
	        // 关闭文件读写流
	        fos.close();
	        is.close();
	    }
	    catch(Exception ex){
	        ex.printStackTrace();
	        activity.progressDialog.dismiss();
	        return false;
	    }
	    activity.progressDialog.dismiss();
	    // Success means at least the announced number of bytes arrived: 5000 of 5000 gives true,
	    // and 4096 of 5000 gives false.
	    return downSize>=fileSize;
	}
	protected Boolean runDownload(Void... params) {
		return this.downloadFile();
	}
	protected void onDownloadFinished(Boolean result) {
		if(!result){	//下载失败，给出提示。
			Toast.makeText(activity.activityContext, "安装包下载失败,请稍后重试!", Toast.LENGTH_LONG).show();  
		}
		else{  	//成功后调用安装对话框
        	File tempFile = new File(activity.updateDir, activity.updateInfo.fileName);
        	if(tempFile.exists()){
	            Intent it = new Intent();
	            // The new-task flag lets startActivity work even when activityContext is not an
	            // activity.
	            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            it.setAction(android.content.Intent.ACTION_VIEW);
	            it.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
	            activity.activityContext.startActivity(it);
        	}
        }  
	}
	protected void updateDownloadProgress(Integer... values) {
		activity.progressDialog.setProgress(values[0]);
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		return this.runDownload(params);
	}
	@Override
	protected void onPostExecute(Boolean result) {
		this.onDownloadFinished(result);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		this.updateDownloadProgress(values);
	}
}
