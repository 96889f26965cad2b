/*
 * Shows the user's saved stations, each tied to a bus line and direction, as a list of labels
 * built from Trip objects. onResume reads the saved Trips through
 * WuxiTrafficSettingActivity.loadLineHistory into collectedStations, renumbers them and builds one
 * label per Trip, taking the line's end stops from TrafficDatabase. onPause writes
 * collectedStations back with saveLineHistory. Context-menu item 4 removes the entry at
 * selectedPosition, saves, and reloads from settings. addCollectedStation places a new Trip at the
 * head of the group whose order is 100 or more.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almenex.wuxitraffic.database.TrafficDatabase;
import com.almenex.wuxitraffic.adapter.CustomAdapter;
import com.almenex.wuxitraffic.model.BusLine2;
import com.almenex.wuxitraffic.model.Trip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WuxiTrafficBusCollectActivity extends Activity {
	private ListView listView;
	private TextView headerView;
	private TrafficDatabase dbHelper;
	/**
	 * Index into collectedStations that context item 4 removes; this class only reads it, and it
	 * starts at -1.
	 */
	int selectedPosition=-1;
	//显示带线路的收藏站点
    ArrayList listData;
    CustomAdapter adapter;
    /**
     * Shared by load, add, save and delete. After renumberStations, entries with order under 100
     * hold 1, 2, … and the rest hold 101, 102, …, in list order.
     */
    Vector collectedStations;//存放所有收藏的站点和路线,带个列号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wuxitrafficbuscollect);
		WuxiTrafficSettingActivity.initPreferences(this);
		listView = (ListView)findViewById(R.id.listView_collect);
		
		headerView = new TextView(WuxiTrafficBusCollectActivity.this);
		headerView.setBackgroundResource(R.drawable.listtop);
		headerView.setTextColor(Color.rgb(0, 148, 158));
		headerView.setTextSize(14);
		headerView.setPadding(10, 0, 0, 0);
		headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Added before setAdapter, which older ListView versions require; the false flag makes the
		// header unclickable.
		listView.addHeaderView(headerView, null, false);
		
		listData = new ArrayList();//构造AdapterView
        adapter = new CustomAdapter(this, listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BusCollectItemClickListener(this));
        
		// Without mounted storage, no database is opened and no long-click or context-menu
		// listeners are set, so dbHelper stays null.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(WuxiTrafficBusCollectActivity.this, "本软件需要存储卡的支持，您的手机没有存储卡，可能影响您的使用！", Toast.LENGTH_LONG).show(); 
		} else {
			Toast.makeText(WuxiTrafficBusCollectActivity.this, "长按列表项可删除已收藏带线路的站点！", Toast.LENGTH_SHORT).show(); 
			listView.setOnItemLongClickListener(new BusCollectItemLongClickListener(this));
			listView.setOnCreateContextMenuListener(new BusCollectContextMenuListener(this));
			dbHelper = new TrafficDatabase(WuxiTrafficBusCollectActivity.this);
			try {
				dbHelper.open();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(WuxiTrafficBusCollectActivity.this, "初始化数据库失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return handleContextMenuItem(item);
	}
	
	private boolean handleContextMenuItem(MenuItem item){
		boolean returnFlag = true;
		switch(item.getItemId()){
			case 4://长按删除收藏的站点
				// Removes by index, so selectedPosition must be a valid index into
				// collectedStations at this point.
				collectedStations.remove(selectedPosition);//移除选择项目
				saveCollectedStations();//重存设置文件
				// The refresh below reloads from the settings that were just written, so labels
				// and order numbers match the saved copy.
				collectedStations = new Vector();//重置collectedStations
				refreshCollectList();//刷新列表
				Toast.makeText(WuxiTrafficBusCollectActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
				break;
			default:
				returnFlag = super.onContextItemSelected(item);
		}
		return returnFlag;
	}
	
	@Override
	protected void onResume() {
		// Recreated on every resume so refreshCollectList rereads the settings instead of reusing
		// the previous list.
		collectedStations = new Vector();//collectedStations初始化
		refreshCollectList();//刷新列表
		super.onResume();
	}
	
	private void refreshCollectList(){
		collectedStations.clear();//删除旧记录
		// Because the vector was just emptied, loadCollectedStations skips its cached return and
		// fills this same non-null vector from settings.
		collectedStations = loadCollectedStations();
		//设置头view的内容
		headerView.setText("我所有收藏的带线路的站点:");
		//建立页面
		try {
			// A non-numeric stationNum makes parseInt in updateListView throw. That lands here,
			// and the list may then stay partly rebuilt.
			updateListView(collectedStations,true);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(WuxiTrafficBusCollectActivity.this, "程序异常", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		// Writes the list with the order numbers set by renumberStations, including entries added
		// by addCollectedStation.
		saveCollectedStations();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(dbHelper != null){
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	//站点列号重排，带线路站点列号在101以上。
	public Vector renumberStations(Vector collectStations){
		// Orders below 100 become 1, 2, … and the others 101, 102, …, by list position, so order
		// within each group is kept. Example: orders [100, 5, 150, 7] become [101, 1, 102, 2].
		int ordernum = 0;
		int bpfordernum = 0;
		Iterator busv = collectStations.iterator();
		while (busv.hasNext()) {
			Trip trip = (Trip)busv.next();
			if(trip.order<100){
				ordernum ++ ;
				trip.order = ordernum;
			}else if(trip.order>=100){
				bpfordernum++;
				trip.order = 100 + bpfordernum;
			} 
		}
		return collectStations;
	}
	
	public void saveCollectedStations() {
		WuxiTrafficSettingActivity.saveLineHistory(collectedStations);
	}
	
	/**
	 * Entries are matched on key, which must equal stationNum + "_" + segmentName. A match with order
	 * 1-99 leaves the list untouched. A match at 100 or more is removed and the new copy is
	 * re-added, so it moves to the front of the 100+ group.
	 */
	public void addCollectedStation(Trip collectingStation) {
		//构造全新trip实例用于保存
		Trip newCollectingStation = new Trip(collectingStation.lineId,collectingStation.stationName,
				collectingStation.stationNum,collectingStation.segmentName,collectingStation.directionId);
		// The scan stops at the first matching key of either kind, so at most one older copy is
		// removed.
		boolean isExisted = false;
		out : for(int s = 0;s<collectedStations.size();s++){//遍历每个已收藏站点
			if((((Trip)collectedStations.elementAt(s)).order<100) && 
					(((Trip)collectedStations.elementAt(s)).order>=1) &&
					(((Trip)collectedStations.elementAt(s)).key.equals((newCollectingStation.stationNum+"_"+newCollectingStation.segmentName)))){
				//当前遍历收藏站非带路线收藏
				isExisted = true;
				break out;//已存在不处理
			}else if((((Trip)collectedStations.elementAt(s)).order>=100) && 
					(((Trip)collectedStations.elementAt(s)).key.equals((newCollectingStation.stationNum+"_"+newCollectingStation.segmentName)))){
				//保存最新选择的收藏，相当于更新原收藏，删除过期的
				collectedStations.remove(s);
				break out;
			}
		}
		if(!isExisted){//若当前收藏未重复收藏
			// Puts the new entry in the 100+ group; renumberStations later gives it its final
			// number.
			newCollectingStation.order = 100;//收藏项目是带线路的
			Iterator busv = collectedStations.iterator();
			int ordernum = 0;
			while (busv.hasNext()) {
				if(((Trip)busv.next()).order>=100){
					// ordernum counts the entries skipped so far, which equals the index of the
					// first 100+ entry, so the new entry lands just before it.
					collectedStations.add(ordernum,newCollectingStation);//放在第一个带线路的收藏之前
					break;
				}
				ordernum++;
			}
			// After an insert and break, the vector has grown past the iterator's cursor, so
			// hasNext is true and no second copy is appended. Only a scan that found no 100+ entry
			// ends with hasNext false.
			if(!busv.hasNext()){//还有可能整个循环找完都没被放置
				collectedStations.add(newCollectingStation);
			}
			// Example: orders [1, 2, 101, 102] with the new entry inserted at index 2 become [1,
			// 2, 101, 102, 103], the new entry being 101.
			renumberStations(collectedStations);
		}
	}
	
	/**
	 * Each label is stationName + segmentName + "(first-last)". The ends come from the first
	 * segment row flagged "12|返回站". With no such row, both ends stay empty and the label ends in
	 * "()".
	 */
	public void updateListView(Vector collectStations/*站点集合*/,boolean topflag) {
    	listData.clear();
    	Iterator busv = collectStations.iterator();
        while (busv.hasNext()) {
        	Map<String, Object> map = new HashMap<String, Object>();
        	Trip trip = (Trip)busv.next();
        	String startstationname="";
        	String stopstationname="";
        	// One database query per Trip; this needs dbHelper, which onCreate sets only when
        	// storage is mounted.
        	Vector snames = dbHelper.getSegmentStations(trip.lineId,trip.directionId);
        	for(Iterator names=snames.iterator();names.hasNext();){
        		// Only a flagged row can match, and for it one of the two comparisons always
        		// holds, so the loop stops at the first flagged row. Example: stationNum "3" with
        		// a flagged row at 10 gives first stop through that row.
        		BusLine2 snamedet = (BusLine2)names.next();
        		// stationNum at or past the flagged station takes the flagged stop through the
        		// last stop. Otherwise it takes the first stop through the flagged stop.
        		if(Integer.parseInt(trip.stationNum)>=snamedet.stationNum && snamedet.stationType.equals("12|返回站")){
        			startstationname = snamedet.stationName;
    				stopstationname = ((BusLine2)snames.lastElement()).stationName;
    				break;
    			}else if(Integer.parseInt(trip.stationNum)<=snamedet.stationNum && snamedet.stationType.equals("12|返回站")){
    				startstationname = ((BusLine2)snames.firstElement()).stationName;
    				stopstationname = snamedet.stationName;
    				break;
    			}
			}
        	map.put("name", trip.stationName+trip.segmentName+"("+startstationname+"-"+stopstationname+")");
            map.put("img", R.drawable.busstation);//只设定类型(对应不同的组控件)就行了
            listData.add(map);
        }
        adapter.notifyDataSetChanged();//这句必须放在后面
        if(topflag==true){
        	// Position 0 is the header view, so this scrolls to the very top.
        	listView.setSelection(0);//显示列表顶部
        }
	}
	
	//从设置文件中获取已收藏带线路的站点
	public Vector loadCollectedStations() {
		// Returns the cached list when it has entries; callers in this class empty it first to
		// force a reload.
		if(collectedStations!=null && collectedStations.size()>0) return collectedStations;
		Vector collectStations = WuxiTrafficSettingActivity.loadLineHistory();
		Iterator busv = collectStations.iterator();
		while (busv.hasNext()) {
			Trip trip = (Trip)busv.next();
			//复制一份站点信息，不直接引用设置中的对象
			Trip newcollectStation = new Trip();
			// Each field, order included, is copied so that renumberStations below changes these
			// copies and not the objects loadLineHistory returned.
			newcollectStation.key = trip.key;
			newcollectStation.lineId = trip.lineId;
			newcollectStation.stationName = trip.stationName;
			newcollectStation.stationNum = trip.stationNum;
			newcollectStation.segmentName = trip.segmentName;
			newcollectStation.directionId = trip.directionId;
			newcollectStation.order = trip.order;
			collectedStations.add(newcollectStation);
		}
		this.renumberStations(collectedStations);
		return collectedStations;
	}
	
}
