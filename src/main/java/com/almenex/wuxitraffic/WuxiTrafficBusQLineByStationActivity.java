/*
 * Lists every bus line that passes the station named by the intent's "stationname" extra. onCreate
 * reads that name and opens TrafficDatabase when storage is mounted. onResume asks the database
 * for the station's lines, copies them into displayLines and shows them, with the station name
 * highlighted in the header and the line count in stationInfoView. The saved line history is
 * loaded alongside into savedLines, can take a line through addSavedLine, and is written back with
 * saveHistory on pause when the database is set up.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almenex.wuxitraffic.database.TrafficDatabase;
import com.almenex.wuxitraffic.adapter.CustomAdapter;
import com.almenex.wuxitraffic.model.BusLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/*
 * 查询某站点的所有线路
 */
public class WuxiTrafficBusQLineByStationActivity extends Activity {
	private TextView stationNameView;
	private TextView stationInfoView;
	private TrafficDatabase dbHelper;
	//显示经过该站点的线路
    ArrayList listData;
    CustomAdapter adapter;
    /**
     * Set once in onCreate; refreshStationLines and updateListView use it for text and span
     * lengths, so it must not be null.
     */
    String stationName;
	/**
	 * Stored history; renumberLines keeps orders below 100 as 1, 2, … and the rest as 101, 102, ….
	 */
	private Vector savedLines;
	Vector displayLines;//搜索对象
	/**
	 * Lines through stationName, refilled from the database on each resume.
	 */
	private Vector stationLines;
	//list
	private ListView lineListView;
	private TextView headerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wuxitrafficbusqlinebystation);
		//get the intent extras
		stationName = (String)this.getIntent().getExtras().get("stationname");
		WuxiTrafficSettingActivity.initPreferences(this);//初始化各参数设置
		lineListView = (ListView)findViewById(R.id.listView_slines);
		stationNameView = (TextView)WuxiTrafficBusQLineByStationActivity.this.findViewById(R.id.stationname); 
		stationInfoView = (TextView)WuxiTrafficBusQLineByStationActivity.this.findViewById(R.id.stationinfo); 
		
		headerText = new TextView(WuxiTrafficBusQLineByStationActivity.this);
		headerText.setBackgroundResource(R.drawable.listtop);
		headerText.setTextColor(Color.rgb(0, 148, 158));
		headerText.setTextSize(14);
		headerText.setPadding(10, 0, 0, 0);
		headerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lineListView.addHeaderView(headerText, null, false);
		
		listData = new ArrayList();//构造AdapterView
        adapter = new CustomAdapter(this, listData);
        lineListView.setAdapter(adapter);
        lineListView.setOnItemClickListener(new BusQLineByStationItemClickListener(this));
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(WuxiTrafficBusQLineByStationActivity.this, "本软件需要存储卡的支持，您的手机没有存储卡，可能影响您的使用！", Toast.LENGTH_LONG).show(); 
		} else {
			// dbHelper is created only when storage is mounted; onResume and onPause skip it
			// otherwise.
			dbHelper = new TrafficDatabase(WuxiTrafficBusQLineByStationActivity.this);
			try {
				dbHelper.open();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(WuxiTrafficBusQLineByStationActivity.this, "初始化数据库失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Fresh vectors on each resume, so loadSavedLines rereads the settings.
		displayLines = new Vector();
		stationLines = new Vector();
		savedLines = new Vector();
		if (dbHelper != null) {
			loadStationLinesFromDb();
			refreshStationLines();
		}
		super.onResume();
	}
	
	private void loadStationLinesFromDb(){
		// Looks lines up by the station name.
		stationLines.addAll(dbHelper.searchLines(stationName));
		displayLines.addAll(stationLines);
	}
	
	private void refreshStationLines() {
		// This screen lists stationLines. savedLines is loaded so that saveSavedLines on pause
		// writes back the stored history, plus any line added by addSavedLine.
		savedLines = loadSavedLines();
		SpannableString ss = new SpannableString("所有可以到达 "+stationName+"的线路:");
        // The prefix is 7 characters including its space, so a three-character station name takes
        // the red and bold styles on characters 7 to 10.
        ss.setSpan(new ForegroundColorSpan(Color.RED), "所有可以到达 ".length(), "所有可以到达 ".length()+stationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//站点名设为红色
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), "所有可以到达 ".length(), "所有可以到达 ".length()+stationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置粗体
        headerText.setText(ss);
		try {
			// setDisplayLines copies stationLines into displayLines and returns it, so the list is
			// drawn from displayLines.
			this.showLines(this.setDisplayLines(this.stationLines));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(WuxiTrafficBusQLineByStationActivity.this, "程序异常", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onPause() {
		// Saves only when the database was set up, so an unloaded, empty savedLines is never
		// written.
		if (dbHelper != null)
			saveSavedLines();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(dbHelper != null){
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	//线路列号重排
	public Vector renumberLines(Vector collectLines){
		// Orders below 100 become 1, 2, … and the others 101, 102, …, by list position. Example:
		// [100, 5, 150, 7] becomes [101, 1, 102, 2].
		int ordernum = 0;
		int bpfordernum = 0;
		Iterator busv = collectLines.iterator();
		while (busv.hasNext()) {
			BusLine busline = (BusLine)busv.next();
			if(busline.order<100){
				ordernum ++ ;
				busline.order = ordernum;
			}else if(busline.order>=100){
				bpfordernum++;
				busline.order = 100 + bpfordernum;
			}
		}
		return collectLines;
	}
	
	public void saveSavedLines() {
		WuxiTrafficSettingActivity.saveHistory(savedLines);
	}
	
	public void addSavedLine(BusLine collectingLine) {
		//构造全新line实例用于保存
		BusLine newCollectingLine = new BusLine(collectingLine.lineId,collectingLine.lineName,collectingLine.lineInfo);
		boolean isExisted = false;
		// Matches on lineId. A 1–99 match stops the add, a 100+ match is removed and replaced, and
		// either match ends the scan.
		out : for(int s = 0;s<savedLines.size();s++){//遍历每个已收藏线路
			if((((BusLine)savedLines.elementAt(s)).order<100) && 
					(((BusLine)savedLines.elementAt(s)).order>=1) &&
					(((BusLine)savedLines.elementAt(s)).lineId.equals(newCollectingLine.lineId))){
				isExisted = true;//新记录已存在
				break out;//已存在不处理
			}else if((((BusLine)savedLines.elementAt(s)).order>=100) && 
					(((BusLine)savedLines.elementAt(s)).lineId.equals(newCollectingLine.lineId))){
				//已收藏旧记录刷新
				savedLines.remove(s);
				break out;
			}
		}
		if(!isExisted){//若不存在则加入新线路
			newCollectingLine.order = 100;
			Iterator busv = savedLines.iterator();
			int ordernum = 0;
			while (busv.hasNext()) {
				if(((BusLine)busv.next()).order>=100){
					// ordernum equals the index of the first 100+ line, so the new line goes just
					// before it.
					savedLines.add(ordernum,newCollectingLine);//放在第一个列号100以上的线路之前
					break;
				}
				ordernum++;
			}
			// After an insert, the vector is longer than the cursor, so hasNext stays true and the
			// line is not appended twice.
			if(!busv.hasNext()){//还有可能整个循环找完都没被放置
				savedLines.add(newCollectingLine);
			}
			// Example: [2, 101] with the new line at index 1 becomes [1, 101, 102], the new line
			// being 101.
			renumberLines(savedLines);
		}
	}
	
    public void updateListView(Vector collectLines,boolean topflag) {
    	lineListView.setVisibility(View.VISIBLE);//表格可见
    	listData.clear();
    	Iterator busv = collectLines.iterator();
        while (busv.hasNext()) {
        	Map<String, Object> map = new HashMap<String, Object>();
        	BusLine line = (BusLine)busv.next();
            map.put("name", line.lineName);
            map.put("img", R.drawable.busline);//只设定类型(对应不同的组控件)就行了
            listData.add(map);
        }
    	//显示到达站点
    	stationNameView.setText(stationName);
    	//显示经过的线路数
        String displaystationsinfo = ""+collectLines.size();
        // Example: 7 lines give "有 7条线路经过这里" with character 2 to 3 styled; the span length follows
        // the digit count.
        SpannableString ss = new SpannableString("有 "+displaystationsinfo+"条线路经过这里");
        ss.setSpan(new ForegroundColorSpan(Color.RED), "有 ".length(), "有 ".length()+displaystationsinfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//线路数设为红色
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), "有 ".length(), "有 ".length()+displaystationsinfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置粗体
        stationInfoView.setText(ss);
        adapter.notifyDataSetChanged();//这句必须放在后面
        if(topflag==true){
        	lineListView.setSelection(0);//显示列表顶部
        }
	}
    
	//从设置文件中获取已收藏的路线
	public Vector loadSavedLines() {
		// Cached return when non-empty; onResume empties savedLines first so the settings are
		// reread.
		if(savedLines!=null && savedLines.size()>0) return savedLines;
		Vector collectLines = WuxiTrafficSettingActivity.loadHistory();
		Iterator busv = collectLines.iterator();
		while (busv.hasNext()) {
			BusLine busline = (BusLine)busv.next();
			// Uses the database's current record with the saved order; ids for which getLine
			// returns null are dropped.
			BusLine newCollectingLine = dbHelper.getLine(busline.lineId);
			if(newCollectingLine != null){
				newCollectingLine.order = busline.order;
				savedLines.add(newCollectingLine);
			}
		}
		this.renumberLines(savedLines);
		return savedLines;
	}
	
	public Vector setDisplayLines(Vector objVector){
		displayLines.clear();
		displayLines.addAll(objVector);
		return displayLines;
	}

	public void showLines(Vector objVector){
		// A null argument shows whatever displayLines currently holds.
		if(objVector == null){
			this.updateListView(displayLines, true);//显示线路页面
		} else {
			this.updateListView(objVector, true);
		}
	}
	
}
