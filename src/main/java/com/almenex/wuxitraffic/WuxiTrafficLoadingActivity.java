/*
 * Runs a full-screen splash screen that checks for a newer app build. onCreate computes updateDir
 * and posts LoadingCheckRunnable to run on the main thread 300 ms later. hasNewVersion downloads
 * and parses the update description into updateInfo, then compares its version code with the
 * installed one. showUpdateDialog and downloadUpdate both read that shared updateInfo, so
 * hasNewVersion must have set it first. The dialog's buttons hand off to SdCardCheckClickListener
 * or GoMainClickListener, and downloadUpdate shows a horizontal progress dialog and runs
 * ApkDownloadTask.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.almenex.wuxitraffic.data.AppUtils;
import com.almenex.wuxitraffic.data.AppVersionParser;
import com.almenex.wuxitraffic.data.HttpHelper;
import com.almenex.wuxitraffic.data.NetworkUtil;
import com.almenex.wuxitraffic.model.UpdateInfo;

import java.io.File;
import java.io.InputStream;

public class WuxiTrafficLoadingActivity extends Activity {

	/**
	 * Set to this in onCreate and used as the Context by the other methods; it is null before
	 * onCreate.
	 */
	Context activity;
	UpdateInfo updateInfo;
	ProgressDialog progressDialog = null;
    private Handler handler = new Handler();
    private Runnable delayedStart = new LoadingCheckRunnable(this);

    /**
     * Returns -1 when the package lookup fails, so any positive version code from the server then
     * counts as newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }
    
    /**
     * Blocks on the network. It returns false when offline, when anything throws, or when the
     * parser gives null.
     */
    final boolean hasNewVersion() {
    	int oldVersionCode = getVersionCode(activity);
		boolean isUpdate = false;
		if(NetworkUtil.isNetworkAvailable(activity)) {
			try {
				String realUrl = "http://203.0.113.10:8080/Bus/update.xml";
				InputStream is = HttpHelper.getInputStream(realUrl);
				AppVersionParser parser = new AppVersionParser();
				try {
					updateInfo = parser.parseAppVersion(is);
				} finally {
					// Closing in finally releases the stream even when parsing throws.
					is.close();
				}
				// For example, with installed code 5 and server versionCode "6", isUpdate becomes
				// true. With "5" it stays false.
				if(updateInfo != null 
						&& AppUtils.parseInt(updateInfo.versionCode) > oldVersionCode) {
					isUpdate = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isUpdate;
    }
    
    /**
	 * 弹出apk版本更新提示窗口
	 */
	final void showUpdateDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("更新提示");
		// Each '|' becomes a line break, so "Fixes|Speed" shows on two lines.
		alertDialogBuilder.setMessage(updateInfo.message.replace('|', '\n'));
		alertDialogBuilder.setPositiveButton("立即更新", new SdCardCheckClickListener(this));
		// With forceUpdate set, only the update button is added. Because the dialog is not
		// cancelable, the user cannot leave it any other way.
		if (!updateInfo.forceUpdate) {
			alertDialogBuilder.setNegativeButton("暂不更新", new GoMainClickListener(this));
		}
		Dialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
    
	String updateDir;
	
	final void downloadUpdate() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar's maximum comes from updateInfo.size, so hasNewVersion must have filled
		// updateInfo before this call.
		progressDialog.setMax(AppUtils.parseInt(updateInfo.size)); 
		progressDialog.setProgress(0);
		progressDialog.setMessage("无锡公交新版本下载中……");   
		Resources resources = getResources();  
		Drawable drawable = resources.getDrawable(R.layout.seekbar_style);  
		progressDialog.setProgressDrawable(drawable);
		progressDialog.show();
		new ApkDownloadTask(this).execute();		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.wuxitrafficloading);
        // Ends with a separator, giving <external storage>/wuxitraffic/update/, so a file name can
        // be appended directly.
        updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "wuxitraffic" + File.separator + "update" + File.separator;
		activity = this;
        // This Handler was made on the main thread, so the check starts on the main thread after
        // the splash layout is set.
        handler.postDelayed(delayedStart, 300);
    }
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the first, non-repeated back press calls finish. The event is still passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			finish(); 
		}
		return super.onKeyDown(keyCode, event); 
	}
}
