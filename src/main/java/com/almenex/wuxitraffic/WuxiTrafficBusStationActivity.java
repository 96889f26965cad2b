/*
 * Shows the stops of one bus line in one direction and overlays live arrival data from a SOAP web
 * service. onCreate reads lineid, stationname, segmentname and first from the intent extras, opens
 * TrafficDatabase and calls loadRoute. loadRoute picks the direction and loads its stops; when a
 * station was requested, it either asks the user to choose between two same-named stops or starts
 * BusStationQueryRunnable on a new thread. fetchArrivals reloads stopList and sets arrival marks
 * on it, which refreshStops turns into rows for BusStationAdapter. Favorites added from the
 * context menu are loaded in onResume and saved in onPause.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almenex.wuxitraffic.adapter.BusStationAdapter;
import com.almenex.wuxitraffic.data.NetworkUtil;
import com.almenex.wuxitraffic.data.SoapClient;
import com.almenex.wuxitraffic.database.TrafficDatabase;
import com.almenex.wuxitraffic.model.ArrivalInfo;
import com.almenex.wuxitraffic.model.BusLine;
import com.almenex.wuxitraffic.model.BusLine2;
import com.almenex.wuxitraffic.model.BusSegment;
import com.almenex.wuxitraffic.model.Trip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class WuxiTrafficBusStationActivity extends Activity{
	/**
	 * Stops of the current direction, read from the database; fetchArrivals replaces this vector
	 * with a fresh load on each query.
	 */
	Vector<BusLine2> stopList;
	Vector arrivalList;
	Vector<BusSegment> segmentList;
	private Vector lineList;
	private Vector favoriteList;
	ProgressDialog progressDialog = null;
	//最上面的3个文字标签
	TextView titleView, arrivalInfoView;
	private TextView busInfoView;
	private Button directionButton;
	//ListView
	ListView stopListView;
	ArrayList arrivalData;
	BusStationAdapter arrivalAdapter;
	
	//为长按监听器准备的自动变量
	BusLine2 currentStop;//当前被长按的站点项
	BusLine currentRoute;//当前被长按的站点项的线路信息
	private Trip favoriteItem;//临时构建的收藏项
	
	TrafficDatabase database;
	
	int directionIndex = 0;
	/**
	 * 1-based position of the current stop in stopList; code indexes the list with stopIndex-1.
	 */
	int stopIndex = 0; //当前站点的序号，第一项为1
	/**
	 * 1-based index of a same-named stop lying at or before the return stop; 0 means none was
	 * recorded.
	 */
	int matchedStopIndex = 0;//匹配到的同名站点序号
	int selectedIndex = -1;//表示当前被选择的列表项，-1 说明没选
	Handler handler = new BusStationHandler(this);

	String lineId;
	String segmentName;//线路方向名称
	String directionId;//双向线路的朝向
	private String firstFlag;//传入的first参数
	private String stationName;

	/**
	 * Returns null both when the network is unavailable and when the call throws, so callers
	 * cannot tell the two apart.
	 */
	private SoapObject queryStationInfo(String routeId, String direction, String stopNum){
		String serviceMethod = "getBusALStationInfoCommon";
		//调用Web服务，得到公交车到站信息，采用HashMap存放参数
		//调用成功，返回SoapObject对象，否则返回null
		Map params=null;
		SoapObject retVal=null;
		if(NetworkUtil.isNetworkAvailable(this)){
			//参数
			params=new HashMap();
	    	params.put("routeid", routeId);
	    	params.put("segmentid", direction);
	    	params.put("stationseq", stopNum);
	    	params.put("fdisMsg", "");
			try{
				retVal=SoapClient.callWebService(serviceMethod, params);
			}
			catch(Exception e){
				e.printStackTrace();
				Log.i("test", "do getInfoFromServer bad!");
			}			
		}
		return retVal;
	}
	
	//上下文菜单选项处理函数。输入menuItem
	private boolean handleMenuItem(MenuItem menuItem){
    	//取出被长按的站点及其线路信息，供收藏和短信使用
		currentStop = stopList.elementAt(selectedIndex);
		// The stop at selectedIndex must be a valid stopList entry, and its lineId must exist in
		// the database, because currentRoute is used below without a null check.
		currentRoute = database.getLine(currentStop.lineId);
		//临时收藏项
		favoriteItem = new Trip(currentRoute.lineId, currentStop.stationName, currentStop.stationNum+"", segmentName, directionId);
  
		// Only item IDs 2 and 3 are handled here; any other ID goes to the default handling.
		switch(menuItem.getItemId()){
		case 2://发短信
			// Case 2 only shows a confirmation. SmsRequestDialogListener does the sending.
			new AlertDialog.Builder(this).
			setMessage("发送收取0.1元通讯费，接收免费。").
			setTitle("发送短信").
			setPositiveButton(
				"确定", 
				new SmsRequestDialogListener(this)
				).setNegativeButton(
						"取消", 
						new CancelDialogClickListener(this)
						).create().show();
			return true;
		case 3://加入收藏列表
			//收藏选择的线路的当前站点
			addFavorite(favoriteItem);
			saveFavorites();
			//重新读入收藏列表，因为addFavorite中有改动
			favoriteList = new Vector();
			favoriteList = getFavorites();
			Toast.makeText(this, "收藏成功！", Toast.LENGTH_LONG).show();
			return true;
		default:
			return super.onContextItemSelected(menuItem);
		}
	}
	//选择菜单时发生
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return handleMenuItem(item);
	}
	//查询到站信息，返回"true"、"other"、"none"或"false"
	final String fetchArrivals(){
		// stopIndex is sent as the stop sequence number, so it must be 1-based and within this
		// direction's stops.
		SoapObject result = queryStationInfo(lineId, directionId, stopIndex+"");
		if(result == null){
			//result == null表示加载发生错误
			return "false";
		}
		else {//result 不为null
			//先清空旧的到站信息，重新读入站点列表
			stopList.clear();
			arrivalList.clear();
			// stopList is reloaded from the database so marks from earlier queries (arrivalMark,
			// arrivalInfo, stopsAway) are cleared.
			stopList = database.getSegmentStations(lineId, directionId);
				//最近一班车或今日已结束的提示信息
				if(result.getProperty(1).toString().startsWith("最近一班车") | result.getProperty(1).toString().startsWith("今日已经结束")){
					stopList.elementAt(stopIndex-1).arrivalMark=1;//当前站点，显示"当前站点"
					stopList.elementAt(0).arrivalMark = 3;//表示仅显示信息
					stopList.elementAt(0).arrivalInfo = result.getProperty(1).toString();//存放消息
					return "other";
				}
				else {
					try {//提取result中嵌套的SoapObject
						// The expected reply shape is result property 0, then its property 1
						// (buses), then that one's property 0 (busInfo), whose children are one
						// SoapObject per bus with five values at indexes 0 to 4. Any cast, index
						// or number-parse failure inside this try returns "none".
						SoapObject buses = (SoapObject) ((SoapObject) result.getProperty(0)).getProperty(1);
						SoapObject busInfo = (SoapObject) buses.getProperty(0);
						int cmpcnt = busInfo.getPropertyCount();//统计这次查询有多少结果
						for(int count = 0; count < cmpcnt; count ++){
							SoapObject bus = (SoapObject) busInfo.getProperty(count);//取busInfo结果集中的每辆车信息
							ArrivalInfo ai = new ArrivalInfo();
							ai.destination = bus.getProperty(0).toString();
							ai.station = bus.getProperty(1).toString();
							ai.stopsAway = bus.getProperty(2).toString();
							ai.vehicleNo = bus.getProperty(3).toString();
							// Any flag other than "0" sets the last-bus note in unit.
							if(!bus.getProperty(4).toString().equals("0"))
								ai.unit = "，此车次为末班车";
							arrivalList.add(ai);
						}
						//最多取两辆车
						for(int ai=0;ai<(arrivalList.size()>2?2:arrivalList.size());ai++){
							int offset = Integer.parseInt(((ArrivalInfo)arrivalList.get(ai)).stopsAway);
							stopList.elementAt(stopIndex-1).arrivalMark = 1;//当前站点，显示"当前站点"
							// The bus's stop index is stopIndex-1-offset, offset stops before the
							// current one; e.g. stopIndex 10 with stopsAway 3 marks index 6, the
							// 7th stop. Math.abs turns a negative result positive: stopIndex 2
							// with offset 4 gives index 3. An offset of 0 targets the current stop
							// itself, and the later write of mark 2 wins over the mark 1 set in
							// the same pass.
							stopList.elementAt(Math.abs(stopIndex-1-offset)).arrivalMark=2;
							stopList.elementAt(Math.abs(stopIndex-1-offset)).arrivalInfo = ((ArrivalInfo)arrivalList.get(ai)).station;
							stopList.elementAt(Math.abs(stopIndex-1-offset)).stopsAway = offset;
						}
						return "true";
					}
					catch (Exception e) {
						e.printStackTrace();
						//解析失败返回none
						return "none";
					}				
				}
		}
	}

	//读线路数据库
	private void loadRoute(){
		//读入全部线路
		lineList.addAll(database.getAllLines());
		//取出该线路的各方向
		segmentList = database.getSegments(lineId);
		// Returning here, or at the empty stop list check below, skips installing the direction
		// button listener at the end of this method.
		if(segmentList.size()==0){
			directionButton.setVisibility(View.GONE);
			Toast.makeText(this, "未找到相应的线路!", Toast.LENGTH_LONG).show();
			return;
		}
		int firstDirection=0;
		// Without a requested direction name, the first direction from the database is used.
		if(segmentName == null || segmentName.equals(""))
			segmentName = segmentList.elementAt(firstDirection).segmentName;
		//只有查询结果有2种direction或以上时才显示segment转换按钮
		if(segmentList.size() > 1){
			directionButton.setVisibility(View.VISIBLE);//显示
			
			//选择其他方向的
			if(!segmentName.equals(segmentList.elementAt(firstDirection).segmentName)){
				//把选定的segmentList项移到第1项
				BusSegment holdSeg = segmentList.elementAt(firstDirection);
				// Swaps entries 0 and 1, so for a non-default name the direction at index 1
				// becomes entry 0, which is where directionId is read from below.
				segmentList.set(firstDirection, segmentList.elementAt(1));
				segmentList.set(1, holdSeg);
			}//选择默认的，啥都不做
		}
		else directionButton.setVisibility(View.GONE);//隐藏
		//得到第1项的direction
		directionId = segmentList.elementAt(firstDirection).directionId;
		//得到选择某一方向的站点列表
		stopList = database.getSegmentStations(lineId, directionId);
		//选择失败，表示无线路
		if(stopList.size()==0){
			Toast.makeText(this, "未找到相应的线路!", Toast.LENGTH_LONG).show();
			return;
		}
		// The current stop defaults to the last stop and stays so when the requested station is
		// not found; that stop is then the one queried.
		stopIndex=stopList.size();
		this.refreshStops(stopList);//刷新站点列表数据
		//显示路线方向
		titleView.setText(segmentName);
		
		// getLine's result is used directly, so the line must exist in the database; only its
		// lineInfo may be null.
		String businfo = database.getLine(lineId).lineInfo;
		if(businfo != null)
			busInfoView.setText(businfo);
		else busInfoView.setText("");
		busInfoView.requestFocus();//重新定位到busInfo文本区
		
		//自动跳到选择的站点
		if(stationName != null && !stationName.equals("")){
			int len = stopList.size();
			// stationNum of the first stop typed as the return stop. It stays 0 when the direction
			// has none, so only matches with stationNum of at most 0 then pass the comparisons
			// below.
			int tailLineId=0;
			for(int i=0;i<len;i++){
				//查找返回站的线路ID
				if(stopList.get(i).stationType.equals("12|返回站")){
					tailLineId = stopList.get(i).stationNum;
					break;
				}				
			}
			// Compares trimmed names on every stop. Each match moves the selection and sets
			// stopIndex, so stopIndex ends on the last match unless the scan breaks. With no first
			// flag, matches at or before the return stop are recorded in matchedStopIndex, the
			// last one winning. With a first flag of at most tailLineId, the scan stops at the
			// first match; otherwise it keeps going.
			for(int i=0;i<len;i++){
				if(stopList.get(i).stationName.trim().equals(stationName.trim())){
					//移动4个项，让当前站点选中在中间
					stopListView.setSelection(i-4 < 0?0:i-4);
					this.stopIndex = i+1;//第一项stopIndex为1
					//站点查询结果可能有多个
					if(firstFlag==null || firstFlag.equals("")){
						//站点在返回站之前，记为匹配的站点
						if(stopList.get(i).stationNum <= tailLineId)
							matchedStopIndex = this.stopIndex;
					}
					else if(Integer.parseInt(firstFlag) <= tailLineId)
						break;//直接退出，当前站点即为匹配的站点
					
				}
			}
			System.out.println("stopid1:"+matchedStopIndex+"stopid:"+stopIndex);
			// Two different candidates remain: the recorded stop before the return stop and the
			// last match overall. Each item shows the name with its neighbours, e.g.
			// matchedStopIndex 3 and stopIndex 12 give "...>stop 2>name>stop 4>..." and "...>stop
			// 11>name>stop 13>...". The leading part is left out for the first stop and the
			// trailing part for the last stop.
			if(matchedStopIndex != 0 && stopIndex!=matchedStopIndex){
				//显示对话框，让用户在两个候选站点中确认
				String[] items = {
						((matchedStopIndex-2)<0?"":"...>"+stopList.get(matchedStopIndex-2).stationName.trim()+">")
						+stopList.get(stopIndex-1).stationName+(matchedStopIndex>stopList.size()-1?"":(">"+stopList.get(matchedStopIndex).stationName.trim()+">...")),						
						((stopIndex-2)<0?"":"...>"+stopList.get(stopIndex-2).stationName.trim()+">")
						+stopList.get(stopIndex-1).stationName+(stopIndex>stopList.size()-1?"":(">"+stopList.get(stopIndex).stationName.trim()+">...")),
				};
				// Not cancelable, so the dialog only closes when one of the two items is picked.
				new AlertDialog.Builder(this).setTitle("确认站点").setItems(items, new StopSelectDialogListener(this))
				.setCancelable(false).create().show();
			}
			else{
				// With a single candidate, the arrival query runs on a new thread while the
				// progress dialog is showing.
				progressDialog.show();
				progressDialog.setMessage("正在查询到站信息......");
				new Thread(new BusStationQueryRunnable(this)).start();
			}
		}
		else stopListView.setSelection(0);
		
		//方向切换按钮事件
		directionButton.setOnClickListener(new ReverseDirectionClickListener(this));
	}
	/**
	 * Orders below 100 become 1, 2 and so on, and orders of 100 or more become 101, 102 and so on,
	 * in list order; e.g. 3, 100, 105 becomes 1, 101, 102. Trips are changed in place.
	 */
	public Vector renumberFavorites(Vector favorites){
		int count1 = 0;
		int count2 = 0;
		for(Iterator i = favorites.iterator(); i.hasNext(); ){
			Trip trip = (Trip)i.next();
			if(trip.order < 100){
				count1++;
				trip.order = count1;
			}
			else if(trip.order >= 100){
				count2++;
				trip.order = 100+count2;
			}
		}
		return favorites;
	}
	
	public void saveFavorites(){
		WuxiTrafficSettingActivity.saveLineHistory(favoriteList);//保存收藏列表
	}
	
	public void addFavorite(Trip trip){
		// Trip constructor arguments are passed by position from the fields of trip. The duplicate
		// check below relies on stationNum and segmentName.
		Trip t = new Trip(trip.lineId, trip.stationName, trip.stationNum, trip.segmentName, trip.directionId);//创建一份新组件
				
		//先查找是否有相同的线路号码，如果有，移除相同的项
		for(int i=0; i < favoriteList.size(); i++)
		{
			// Favorites are identified by key "stationNum_segmentName". A history match (100 or more)
			// is removed so it can go to the front.
			if(((Trip)favoriteList.elementAt(i)).order >= 100 && ((Trip)favoriteList.elementAt(i)).key.equals(t.stationNum+"_"+t.segmentName)){
				favoriteList.remove(i);
				break;
			}
			else if(((Trip)favoriteList.elementAt(i)).order < 100 && ((Trip)favoriteList.elementAt(i)).order >= 1 && ((Trip)favoriteList.elementAt(i)).key.equals(t.stationNum+"_"+t.segmentName)){
				return;//如果待查询列表有了这项，就直接退出函数
			}
		}
		//加到前面去
		t.order = 100;
		int count = 0;
		Iterator i = favoriteList.iterator();
		for(; i.hasNext(); count++){
			if(((Trip)i.next()).order >= 100){
				favoriteList.add(count,  t);
				break;
			}
		}
		if(!i.hasNext())//如果没有加入，再添加
			favoriteList.add(t);
		favoriteList=renumberFavorites(favoriteList);
	}
	public Vector getFavorites(){
		// Loads only into an empty list; onResume and the favorite menu case create an empty
		// vector just before calling this. Each stored Trip is copied field by field, keeping its
		// saved key and order, and the list is then renumbered.
		if(favoriteList == null || favoriteList.size() <= 0){
			for(Iterator i=WuxiTrafficSettingActivity.loadLineHistory().iterator();i.hasNext();){
				Trip it =(Trip) i.next();
				Trip t = new Trip();
				t.key = it.key;
				t.lineId = it.lineId;
				t.stationName = it.stationName;
				t.stationNum = it.stationNum;
				t.segmentName = it.segmentName;
				t.directionId = it.directionId;
				t.order = it.order;
				favoriteList.add(t);

			}
			favoriteList=renumberFavorites(favoriteList);
			
			return favoriteList;
		}
		else{
			return favoriteList;
		}
	}
	
	//用自己构造的arrivalAdapter刷新列表
	public void refreshStops(Vector slist){
		// arrivalData is the list the adapter was built with, so it is cleared and refilled in
		// place rather than replaced.
		arrivalData.clear();
		for(Iterator i=slist.iterator();i.hasNext();){
			Map bl = new HashMap();
			BusLine2 station = (BusLine2) i.next();
			bl.put("busstop_name", station.stationName);
			// arrivalMark 1 marks the current stop, 2 an approaching bus (arrivalInfo holds the
			// arrival text, stopsAway the stops away), and 3 a notice held in arrivalInfo.
			switch(station.arrivalMark){
			case 1:
				bl.put("arrival_info", "当前站点");
				bl.put("img", R.drawable.current_stop);
				break;
			case 2:
				bl.put("arrival_info", "到站时间："+station.arrivalInfo+"，距离"+station.stopsAway+"站");
				bl.put("img", R.drawable.bus_arrival);
				break;
			case 3:
				bl.put("arrival_info", station.arrivalInfo);
				bl.put("img", R.drawable.bus_arrival);
				break;
			default://无任何信息
				bl.put("arrival_info", "");
				// Stops without a mark get empty text and an img value of 0.
				bl.put("img", 0);
				
			}
			arrivalData.add(bl);
		}
		arrivalAdapter.notifyDataSetChanged();
	}
	//initialize current Activity
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wuxitrafficbusstation);
        // Created before loadRoute runs, because loadRoute may show it when it starts the query.
        progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		
        WuxiTrafficSettingActivity.initPreferences(this);     
        
        stopListView = (ListView)findViewById(R.id.listView_busstops);
        directionButton = (Button)findViewById(R.id.direction);
        
        titleView = (TextView)findViewById(R.id.title);
        busInfoView = (TextView)findViewById(R.id.businfo);
        arrivalInfoView = (TextView)findViewById(R.id.arrivalinfo);
        
        stopList = new Vector();
        arrivalList = new Vector();
        segmentList = new Vector();
        lineList = new Vector();
        
        // The starting intent must carry extras; stationname, segmentname and first may be
        // missing, and loadRoute treats null or empty as not given.
        lineId = (String) getIntent().getExtras().get("lineid");
        stationName = (String) getIntent().getExtras().get("stationname");
        segmentName = (String) getIntent().getExtras().get("segmentname");
        firstFlag = (String) getIntent().getExtras().get("first");
        
        arrivalData = new ArrayList();
		arrivalAdapter = new BusStationAdapter(this,arrivalData);
        stopListView.setAdapter(arrivalAdapter);
        
        	//初始化数据库
	        database = new TrafficDatabase(this);
	        // A failed open only shows a toast; loadRoute still runs against the database object.
	        try{
	        	database.open();
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        	Toast.makeText(this, "初始化数据库失败", Toast.LENGTH_LONG).show();
	        }      
	        // loadRoute runs before the item, long-press and context menu listeners are attached.
	        loadRoute();
        	stopListView.setOnItemClickListener(new BusStationItemClickListener(this));
        	//显示消息提示
	        Toast.makeText(this, "长按站点列表项发送实时到站信息短信,收藏带线路的站点！", Toast.LENGTH_SHORT).show();
	        // Context menu choices arrive in onContextItemSelected, which passes them to
	        // handleMenuItem.
	        stopListView.setOnItemLongClickListener(new BusStationItemLongClickListener(this));//长按站点列表事件监听器激活
	        stopListView.setOnCreateContextMenuListener(new BusStationContextMenuListener(this));//上下文菜单监听器激活
    }
	@Override
	protected void onDestroy() {
		if(database != null)
			database.close();
		super.onDestroy();
	}
	@Override
    protected void onPause() {
    	// Saved on every pause; onResume reads the stored list back.
    	this.saveFavorites();
    	super.onPause();
    }
	@Override
	protected void onResume(){
		//收藏功能，载入
		favoriteList = new Vector();
		favoriteList = getFavorites();
		
		super.onResume();
	}  
}
