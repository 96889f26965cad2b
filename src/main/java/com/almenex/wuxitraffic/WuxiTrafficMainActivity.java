/*
 * Runs the main menu: five buttons open the other screens, two of them only when external storage
 * is mounted. onCreate sets up preferences and then, if storage is mounted, prepares user-count
 * tracking and starts DbInitRunnable on a background thread behind a non-cancelable progress
 * dialog. prepareDatabase opens TrafficDatabase into the shared dbHelper and replaces the database
 * from a bundled zip when the configured update date is newer than the stored one. syncDbResource
 * then applies server-sent SQL newer than the stored time, and reportUserCount sends the device id
 * once. These three block on disk or network and need dbHelper set in that order. onDestroy closes
 * dbHelper.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.almenex.wuxitraffic.database.TrafficDatabase;
import com.almenex.wuxitraffic.data.AppUtils;
import com.almenex.wuxitraffic.data.HttpHelper;
import com.almenex.wuxitraffic.data.NetworkUtil;
import com.almenex.wuxitraffic.data.UpdateInfoParser;
import com.almenex.wuxitraffic.model.UpdateInfo2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WuxiTrafficMainActivity extends Activity implements View.OnClickListener{

	private Button lineButton;
	private Button stationButton;
	private Button infoButton;
	private Button aboutButton;
	private Button collectButton;
	
	ProgressDialog progressDialog = null;
	private TrafficDatabase dbHelper;
	/**
	 * Stays "undefined" unless the phone reports a non-empty device id, which then becomes id +
	 * "_v2".
	 */
	private String sortId = "undefined";
	/**
	 * Starts at 0, so the first back press always shows the exit hint.
	 */
	private long lastBackPressTime = 0;

    Handler handler = new MainHandler(this);

	private void startDataLoad() {
		Thread thread = new Thread(new DbInitRunnable(this));
		thread.start();
	}
	
	/**
	 * Deletes the old database and zip first, so no stale file survives a partial copy. It then
	 * copies the asset in 1 KB chunks and unzips it into the app directory. It returns false if
	 * any step throws.
	 */
	private boolean copyDbFromAssets() {
		boolean success = false;
		try {
			new File(AppUtils.getAppDir() + File.separator + "wuxitraffic.db").delete();
			new File(AppUtils.getAppDir() + File.separator + "wuxitraffic.zip").delete();
			InputStream is = getAssets().open("wuxitraffic.zip");
			OutputStream outputStream = new FileOutputStream(AppUtils.getAppDir() 
					+ File.separator + "wuxitraffic.zip");
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, and the loop also stops on 0.
			while ((length = is.read(buffer))>0){
				outputStream.write(buffer,0,length); 
			}
			outputStream.flush();
			outputStream.close();
			is.close();
			AppUtils.unzip(AppUtils.getAppDir().toString() + File.separator + "wuxitraffic.zip",
					AppUtils.getAppDir().toString() + File.separator);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Returns null when offline, when the request or parsing throws, or when the parser yields
	 * null.
	 */
	private UpdateInfo2 fetchDbResource() {
		UpdateInfo2 info = null;
		if (!NetworkUtil.isNetworkAvailable(this)) {
			return info;
		} else {
			try {
				String realUrl = "http://203.0.113.10:8080/Bus/dbresource1.xml";
				InputStream ins = HttpHelper.getInputStream(realUrl);
				UpdateInfoParser parser = new UpdateInfoParser();
				try {
					info = parser.parseUpdateInfo(ins);
				} finally {
					ins.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Returns false if an open or the asset copy fails. The database must be closed before its
	 * files are replaced, and then reopened.
	 */
	public boolean prepareDatabase() {
		dbHelper = new TrafficDatabase(this);
		try {
			dbHelper.open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// For example, if the configured date is later than the stored last-update time, the
		// database is rebuilt from assets. If it is equal or earlier, the current file is kept.
		if (AppUtils.parseDate(WuxiTrafficSettingActivity.getDbUpdateDate())
				.after(dbHelper.getLastUpdateTime())) {
			dbHelper.close();
			boolean success = copyDbFromAssets();
			if (success) {
				try {
					dbHelper.open();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Needs dbHelper opened by prepareDatabase. The statements run in list order, and the server
	 * time is stored afterwards so the same batch is not applied twice.
	 */
	public void syncDbResource() {
		Date lastUpdate = dbHelper.getLastUpdateTime();
		UpdateInfo2 info = fetchDbResource();
		if (info != null && info.lastUpdateTime.after(lastUpdate)
				&& info.sqls != null) {
			List sqls = info.sqls;
			String sql;
			for (int i = 0; i < sqls.size(); i++) {
				sql = (String) sqls.get(i);
				System.out.println(sql);
				dbHelper.execSql(sql);
			}
			dbHelper.setLastUpdateTime(info.lastUpdateTime);
		} else {
			return;
		}
	}

	/**
	 * userData works as a state: 0 means a report is pending, -2 means no network, -1 means the
	 * request threw, and 2000 means done. Only state 0 triggers a request.
	 */
	public void reportUserCount() {
		if (WuxiTrafficSettingActivity.getUserData() == 0) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				WuxiTrafficSettingActivity.setUserData(-2);
				return;
			} else {
				Map<String, String> params = new HashMap();
				params.put("sortid", sortId);
				String responseText = "";
				try {
					String realUrl = "http://203.0.113.10:8080/Bus/countuser.action";
					HttpURLConnection connection = HttpHelper.openConnection(realUrl, params,"UTF-8");
					responseText = HttpHelper.readResponse(connection, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					WuxiTrafficSettingActivity.setUserData(-1);
				} finally {
					// After an exception, responseText is still "", so the -1 set in the catch
					// block is kept. Only a "success" or "error1" reply marks the report done.
					if (responseText.trim().equals("success")
							|| responseText.trim().equals("error1")) {
						WuxiTrafficSettingActivity.setUserData(2000);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The line and station screens need mounted external storage. Collect, info and about open
		// unconditionally.
		switch(view.getId()) {
		case R.id.linebtn:
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Intent intent = new Intent(WuxiTrafficMainActivity.this,WuxiTrafficBusQLineActivity.class);
				startActivity(intent);//启动线路查询Activity  
			}else{
				Toast.makeText(WuxiTrafficMainActivity.this, "线路查询功能需要存储卡的支持，您的手机没有存储卡！", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.stationbtn:
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Intent intent1 = new Intent(WuxiTrafficMainActivity.this, WuxiTrafficBusQStationActivity.class);
				startActivity(intent1);//启动站点查询Activity  
			}else{
				Toast.makeText(WuxiTrafficMainActivity.this, "站点查询功能需要存储卡的支持，您的手机没有存储卡！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.collectbtn:
			Intent intent2 = new Intent(WuxiTrafficMainActivity.this, WuxiTrafficBusCollectActivity.class);
			startActivity(intent2);//启动收藏Activity  
			break;
		case R.id.infobtn:
			Intent intent3 = new Intent(WuxiTrafficMainActivity.this,WuxiTrafficInfoActivity.class);
			startActivity(intent3);//启动信息Activity  
			break;
		case R.id.aboutbtn:
			Intent intent4 = new Intent(WuxiTrafficMainActivity.this,WuxiTrafficSettingActivity.class);
			startActivity(intent4);//启动关于Activity  
			break;
		default :break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuxitrafficmain);
		
		lineButton = (Button) findViewById(R.id.linebtn);
		stationButton = (Button) findViewById(R.id.stationbtn);
		infoButton = (Button) findViewById(R.id.infobtn);
		aboutButton = (Button) findViewById(R.id.aboutbtn);
		collectButton = (Button) findViewById(R.id.collectbtn);
		
		infoButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		lineButton.setOnClickListener(this);
		stationButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		// Must run before the getUserData, setUserData and isFirstStart calls below.
		WuxiTrafficSettingActivity.initPreferences(this);
		
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(WuxiTrafficMainActivity.this,
					"本软件需要存储卡的支持，您的手机没有存储卡，可能影响您的使用！", Toast.LENGTH_LONG).show();
		} else {
			// Any state other than 2000, including -1 or -2 from an earlier failure, is reset to 0
			// so the report is tried again.
			if (WuxiTrafficSettingActivity.getUserData() != 2000) {
				TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = phone.getDeviceId();
				if (deviceId != null && !deviceId.equals("")) {
					sortId = deviceId + "_v2";
				}
				WuxiTrafficSettingActivity.setUserData(0);
			}
			// Both branches show the dialog and start the same load. The first-start branch
			// differs only in its message and in clearing the flag before loading finishes.
			if (WuxiTrafficSettingActivity.isFirstStart()) {
				progressDialog.show();
				progressDialog.setMessage("第一次加载，正在部署数据......");
				WuxiTrafficSettingActivity.markFirstStartDone();
				startDataLoad();
			} else {
				progressDialog.show();
				progressDialog.setMessage("正在配置显示数据......");
				startDataLoad();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// dbHelper stays null when storage was missing or prepareDatabase never ran.
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// For example, a press at t=10000 ms shows the hint. A press at 11500 finishes the
			// activity, while a press at 12500 shows the hint again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(), "2秒内再按一次退出无锡公交", Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back key, so super never finishes the activity on its
			// own.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
