/*
 * Shows a list of traffic notices fetched from a server. onCreate shows a non-cancelable progress
 * dialog and starts InfoLoadRunnable on a new thread, so loading stays off the UI thread.
 * fetchInfo posts the page parameters and stores the reply in the shared responseText field.
 * showList turns that field into one map per notice and binds titles and dates to the ListView.
 * Tapping a row opens WuxiTrafficInfoDetailActivity with that notice's address, which means
 * responseText must be filled before showList runs.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almenex.wuxitraffic.data.HttpHelper;
import com.almenex.wuxitraffic.data.NetworkUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WuxiTrafficInfoActivity extends Activity implements AdapterView.OnItemClickListener {

	int pageIndex = 0;
	ProgressDialog progressDialog = null;
    Handler handler = new TrafficInfoHandler(this);
	private ListView listView;
	private List displayList;

	/**
	 * Shared between fetchInfo, which writes it, and parseInfoList, which splits it. It holds the
	 * untrimmed reply body.
	 */
	String responseText;
	
	/**
	 * Does blocking network I/O, so Android requires it to run off the main thread. It returns
	 * "serverbad" when there is no network or the request throws for any reason. Otherwise it
	 * returns the trimmed body.
	 */
	final String fetchInfo(int index) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			Map<String,String> params = new HashMap();
			// The index goes over as a decimal string, so index 3 is sent as "3".
			params.put("index", index + "");
			params.put("length", "all");
			try {
				String realUrl = "http://203.0.113.10:8080/Bus/sendinfo.action";
				HttpURLConnection connection = HttpHelper.openConnection(realUrl, params, "UTF-8");
				responseText = HttpHelper.readResponse(connection, "UTF-8");
				Log.i("test", "getInfoFromServer------>>>" + responseText.trim() + "<<<------");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("test", "do getInfoFromServer bad!");
				return "serverbad";
			}
		} else {
			return "serverbad";
		}
		
		// Only the returned copy is trimmed, and parseInfoList still reads the field as received.
		return responseText.trim();
	}
	
	/**
	 * Touches listView, so it must run on the UI thread after responseText is set. Key "infotitle"
	 * fills R.id.infotitle and "infodate" fills R.id.infodate in each row.
	 */
	final void showList(){
		displayList = parseInfoList();
		SimpleAdapter adapter = new SimpleAdapter(this, 
				displayList, R.layout.wuxitrafficinfo_list, 
				new String[] {"infotitle", "infodate"}, 
				new int[] {R.id.infotitle, R.id.infodate});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
    List infoList;
	private List parseInfoList () {
		// Records are separated by "κ" and fields by ":;", in the order id, title, content, date,
		// address. For example, "7:;Closure:;Text:;Mon:;page" yields infoid "7", infotitle
		// "Closure" and infoaddr "page". A record with fewer than five fields throws
		// ArrayIndexOutOfBoundsException.
		String[] items = responseText.split("κ");
		for(String item : items) {
    		Map<String,Object> map = new HashMap();
    		String[] properties = item.split(":;");
    		map.put("infoid", properties[0]);
    		map.put("infotitle", properties[1]);
    		map.put("infocontent", properties[2]);
    		map.put("infodate", properties[3]);
    		map.put("infoaddr", properties[4]);
    		// Each map is appended to the infoList field, which is also the list the adapter shows
    		// and onItemClick reads.
    		infoList.add(map);
    	}
		return infoList;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuxitrafficinfo);
		listView = (ListView) findViewById(R.id.listView);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);	
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setMessage("查询中，请稍候......");
		new Thread(new InfoLoadRunnable(this)).start();
	}

	@Override	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(WuxiTrafficInfoActivity.this, WuxiTrafficInfoDetailActivity.class);
		Bundle b = new Bundle();
        // A row's position indexes infoList, the same list the adapter shows, so the address
        // belongs to the tapped row. It is sent under "infoaddr", the key the detail screen reads.
        b.putString("infoaddr", (String)((Map)infoList.get(position)).get("infoaddr"));
        intent.putExtras(b);
        startActivity(intent);
    }
}
