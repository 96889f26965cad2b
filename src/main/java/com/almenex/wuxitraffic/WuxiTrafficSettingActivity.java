/*
 * Settings screen plus static helpers over the default shared preferences. initPreferences caches
 * the application context, the preferences and one editor in static fields that every static
 * accessor and save method uses, so it must run first. Three history lists are stored as
 * ';'-separated records of ','-separated fields and are read back sorted by their order fields.
 * Tapping preferences opens help, places a call, clears search history or starts a version check,
 * while checkForUpdate, showUpdateDialog and downloadUpdate carry an update from detection to
 * download.
 */
package com.almenex.wuxitraffic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.almenex.wuxitraffic.data.AppUtils;
import com.almenex.wuxitraffic.data.AppVersionParser;
import com.almenex.wuxitraffic.data.HttpHelper;
import com.almenex.wuxitraffic.data.NetworkUtil;
import com.almenex.wuxitraffic.model.BusLine;
import com.almenex.wuxitraffic.model.BusLine2;
import com.almenex.wuxitraffic.model.Trip;
import com.almenex.wuxitraffic.model.UpdateInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Vector;

public class WuxiTrafficSettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	private static Context appContext;
	private static SharedPreferences sharedPrefs;
	private static SharedPreferences.Editor prefsEditor;
	/**
	 * Set in onCreate to this activity; the dialogs and the update check use it.
	 */
	Context activityContext;
	/**
	 * Parsed update description, filled by checkForUpdate. showUpdateDialog and downloadUpdate
	 * read it and need it non-null.
	 */
	UpdateInfo updateInfo;

	/**
	 * Target folder for the update: <external storage>/wuxitraffic/update/ with a trailing
	 * separator, built in onCreate.
	 */
	String updateDir;
	ProgressDialog progressDialog = null;

	/**
	 * Returns true only when both the preferences and an editor were obtained. It can be called
	 * repeatedly, and each call replaces the cached objects.
	 */
	public static boolean initPreferences(Context appContext)
	{
		WuxiTrafficSettingActivity.appContext = appContext.getApplicationContext();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(WuxiTrafficSettingActivity.appContext);
		if (sharedPrefs != null)
		{
			prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null)
				return true;
		}
		return false;
	}

	/**
	 * Defaults to true, so a fresh install reports a first start until markFirstStartDone stores
	 * false.
	 */
	public static boolean isFirstStart()
	{
		return sharedPrefs.getBoolean("FirstStart", true);
	}

	public static void markFirstStartDone()
	{
		prefsEditor.putBoolean("FirstStart", false);
		prefsEditor.commit();
	}
	
	public static String getDbUpdateDate()
	{
		return sharedPrefs.getString("DBUpdateDate", "2014-02-11 08:00:00");
	}

	public static int getUserData()
	{
		return sharedPrefs.getInt("UserData", 0);
	}

	public static void setUserData(int userData)
	{
		prefsEditor.putInt("UserData", userData);
		prefsEditor.commit();
	}
	
	private int getVersionCode(Context context)
	{
		// Stays -1 when the package manager cannot find this package.
		int versionCode = -1;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;

		}
		catch (PackageManager.NameNotFoundException ex)
		{
		}
		return versionCode;
	}

	public static Vector loadHistory()
	{
		Vector vector = new Vector();
		String source = sharedPrefs.getString("History", "");
		String[] items = source.split(";");
		for (int i = 0; i < items.length; i++)
		{
			String[] tmps = items[i].split(",");
			if (tmps.length == 2)
			{
				BusLine busline = new BusLine();
				busline.lineId = tmps[0];
				busline.order = AppUtils.parseInt(tmps[1]);
				vector.add(busline);
			}
		}
		Collections.sort(vector, new HistoryTimeComparator());
		return vector;
	}
	
	/**
	 * Same format under History2, holding station names with their seqNo.
	 */
	public static Vector loadStationHistory()
	{
		Vector vector = new Vector();
		String source = sharedPrefs.getString("History2", "");
		String[] items = source.split(";");
		for (int i = 0; i < items.length; i++)
		{
			String[] tmps = items[i].split(",");
			if (tmps.length == 2)
			{
				BusLine2 station = new BusLine2();
				station.stationName = tmps[0];
				station.seqNo = AppUtils.parseInt(tmps[1]);
				vector.add(station);
			}
		}
		Collections.sort(vector, new StationHistoryComparator());
		return vector;
	}
	
	/**
	 * History3 records need exactly six fields: line id, station name, station number, segment
	 * name, direction id and order. The key is rebuilt as stationNum_segmentName.
	 */
	public static Vector loadLineHistory()
	{
		Vector vector = new Vector();
		String source = sharedPrefs.getString("History3", "");
		String[] items = source.split(";");
		for (int i = 0; i < items.length; i++)
		{
			String[] tmps = items[i].split(",");
			if (tmps.length == 6)
			{
				Trip trip = new Trip();
				trip.key = tmps[2]+"_"+tmps[3];
				trip.lineId = tmps[0];
				trip.stationName = tmps[1];
				trip.stationNum = tmps[2];
				trip.segmentName = tmps[3];
				trip.directionId = tmps[4];
				trip.order = AppUtils.parseInt(tmps[5]);
				vector.add(trip);
			}
		}
		Collections.sort(vector, new LineHistoryComparator());
		return vector;
	}

	/**
	 * Writes the vector in vector order, in the format loadHistory reads. Field values must not
	 * contain ',' or ';', or the record will not split back correctly.
	 */
	public static void saveHistory(Vector vector)
	{
		StringBuffer sb = new StringBuffer();
		for (BusLine busline : (Vector<BusLine>) vector)
		{
			sb.append(busline.lineId + "," + AppUtils.intToString(busline.order) + ";");
		}
		prefsEditor.putString("History", sb.toString());
		prefsEditor.commit();
	}
	
	public static void saveStationHistory(Vector vector)
	{
		StringBuffer sb = new StringBuffer();
		for (BusLine2 station : (Vector<BusLine2>) vector)
		{
			sb.append(station.stationName + "," + AppUtils.intToString(station.seqNo) + ";");
		}
		prefsEditor.putString("History2", sb.toString());
		prefsEditor.commit();
	}

	/**
	 * The field order here must match the indices loadLineHistory reads; the key is not stored
	 * because it is derived on load.
	 */
	public static void saveLineHistory(Vector vector)
	{
		StringBuffer sb = new StringBuffer();
		for (Trip trip : (Vector<Trip>) vector)
		{
			sb.append(trip.lineId + "," + trip.stationName + "," + trip.stationNum + "," + trip.segmentName + "," + trip.directionId+ "," + AppUtils.intToString(trip.order) + ";");
		}
		prefsEditor.putString("History3", sb.toString());
		prefsEditor.commit();
	}

	/**
	 * Returns true only when a network is available, the update description parses to non-null,
	 * and its versionCode exceeds the installed one; for example, installed 5 and server 6 returns
	 * true. Any exception is printed and treated as no update.
	 */
	final boolean checkForUpdate()
	{
		int versionCode = getVersionCode(this.activityContext);
		if (NetworkUtil.isNetworkAvailable(this.activityContext))
		{
			try
			{
				InputStream inStream = HttpHelper.getInputStream("http://203.0.113.79:8080/Bus/update.xml");
				try {
					this.updateInfo = new AppVersionParser().parseAppVersion(inStream);
				} finally {
					// Closed in finally so the stream is released even when parsing throws.
					inStream.close();
				}
				if (this.updateInfo != null)
				{
					if (AppUtils.parseInt(this.updateInfo.versionCode) > versionCode)
						return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	final void showUpdateDialog()
	{
		AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(this.activityContext);
		updateDialogBuilder.setTitle("更新提示");
		// A '|' in the server message marks a line break.
		updateDialogBuilder.setMessage(updateInfo.message.replace('|', '\n'));
		updateDialogBuilder.setPositiveButton("立即更新",
				new UpdateConfirmListener(this));
		// A forced update gets no decline button.
		if (!updateInfo.forceUpdate)
			updateDialogBuilder.setNegativeButton("暂不更新",
					new UpdateCancelListener(this));
		AlertDialog updateDialog = updateDialogBuilder.create();
		// The dialog is not cancelable, so the back key cannot skip the choice; with a forced
		// update the confirm button is the only way out.
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	final void downloadUpdate()
	{
		progressDialog = new ProgressDialog(this.activityContext);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar's maximum comes from the advertised size in updateInfo.
		progressDialog.setMax(AppUtils.parseInt(this.updateInfo.size));
		progressDialog.setProgress(0);
		progressDialog.setMessage("无锡公交新版本下载中……");
		Resources resources = this.getResources();
		progressDialog.setProgressDrawable(resources.getDrawable(R.layout.seekbar_style));
		progressDialog.show();
		
		DownloadApkTask downloadTask = new DownloadApkTask(this);
        downloadTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuxitrafficsetting);

		addPreferencesFromResource(R.xml.settings);
		// Loaded before anything on this screen reads or writes the static preference fields.
		initPreferences(this);
		
		String externalStorageDir = Environment
				.getExternalStorageDirectory().getAbsolutePath();
		this.updateDir = externalStorageDir + File.separator
				+ "wuxitraffic" + File.separator + "update"
				+ File.separator;
		this.activityContext = WuxiTrafficSettingActivity.this;

		findPreference("Help3").setOnPreferenceClickListener(this);
		findPreference("Clean").setOnPreferenceClickListener(this);
		findPreference("Tel").setOnPreferenceClickListener(this);
		findPreference("Soft").setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		boolean flag = true;
		// Keys are compared case-insensitively. Returning true marks the click as handled, and
		// unknown keys return false.
		if (preference.getKey().equalsIgnoreCase("Help3"))
		{
			this.startActivity(new Intent(this, WuxiTrafficHelpActivity.class));
		}
		else if (preference.getKey().equalsIgnoreCase("Tel"))
		{
			this.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:051000000000")));
		}
		else if (preference.getKey().equalsIgnoreCase("Clean"))
		{
			// Clears the line and station search history; the History3 trip history is left as it
			// is.
			prefsEditor.putString("History2", "");
			prefsEditor.putString("History", "");
			prefsEditor.commit();
			Toast.makeText(this, "成功清空搜索线路和站点的历史记录！", Toast.LENGTH_SHORT).show();
		}
		else if (preference.getKey().equalsIgnoreCase("Soft"))
		{
			CheckVersionTask checkVersionTask = new CheckVersionTask(this);
	        checkVersionTask.execute();
		}
		else
		{
			flag = false;
		}
		
		return flag;
	}
}
