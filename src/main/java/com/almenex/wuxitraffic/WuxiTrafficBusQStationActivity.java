/*
 * Lets the user search bus stations by name and keeps a history of chosen stations. onCreate
 * builds the list with a text header row and, only when external storage is mounted, wires the
 * search listeners and opens TrafficDatabase. onResume then replaces searchResults,
 * pendingStations and historyStations with empty vectors and, if the database exists, reloads the
 * history from saved settings through getHistory and shows it. search fills the shared
 * searchResults vector either from the history or from a substring query. showStations turns any
 * station vector into name/icon maps for CustomAdapter, and onPause writes the history back
 * through WuxiTrafficSettingActivity.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almenex.wuxitraffic.adapter.CustomAdapter;
import com.almenex.wuxitraffic.database.TrafficDatabase;
import com.almenex.wuxitraffic.model.BusLine2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WuxiTrafficBusQStationActivity extends Activity{
	/**
	 * Shared result vector: copyToSearchResults and search refill this same object in place rather
	 * than replacing it, and displayStations(null) shows it.
	 */
	Vector searchResults;//查询结果列表/站点历史列表
	Vector pendingStations;//待查询列表
	
	//列表的适配器
	CustomAdapter stationAdapter;
	/**
	 * Backing list handed to CustomAdapter; each element is a map with keys "name" and "img".
	 * showStations clears and refills it, so the adapter must keep this same instance.
	 */
	ArrayList stationData;
	
	//界面上的元素
	private ListView stationListView;
	EditText searchBox;
	private Button queryButton;
	InputMethodManager inputMethodManager;
	private TextView headerView;
	
	//历史记录
	private Vector historyStations;//历史站点列表
	
	//本地数据库
	private TrafficDatabase database;
	
	/**
	 * 
	 * 显示历史站点列表
	 */
	private void showHistory(){
		// getHistory reads the settings store only when the in-memory history is empty, which
		// onResume ensures by creating a new vector first.
		historyStations = getHistory();
		// With no history the whole list, header row included, is hidden.
		if(historyStations != null && historyStations.size() != 0){
			stationListView.setVisibility(View.VISIBLE);
			copyToSearchResults(historyStations);
			displayStations(historyStations);
			headerView.setText("搜索站点的历史记录:");
		}
		else
			stationListView.setVisibility(View.GONE);
	}
	
	
	/**
	 * 在数据库中搜索包含keyword的站点，不是精确查找，只要keyword的全部或者部分出现即可取出此项，搜索结果放入searchResults。
	 * 首尾空格将被去除；关键字为空时返回历史站点列表。
	 * @param keyword 搜索关键字
	 * @param stationlist 站点列表
	 * @return 返回结果列表
	 */
	public Vector search(String keyword, Vector stationlist){
		//去除空格
		keyword = keyword.trim();
		// An empty or all-blank keyword shows the history instead; searchResults then holds copies
		// of the history's element references, not the history vector itself.
		if(keyword.length() == 0){
			headerView.setText("搜索站点的历史记录:");
			searchResults = copyToSearchResults(historyStations);
		}
		else{
			// Cleared and refilled in place, so any holder of searchResults sees the new matches.
			searchResults.clear();
			searchResults.addAll(database.searchStationNames(keyword));
			
			//取出的关键字变成红色粗体高亮
			SpannableString span = new SpannableString("所有包含搜索关键字“" + keyword + "”的站点:");
			// The highlighted range starts right after the opening quote mark of the prefix and
			// spans keyword.length() characters; the prefix is 10 characters long, so a
			// 3-character keyword is coloured from index 10 up to, but not including, 13.
			span.setSpan(new ForegroundColorSpan(Color.RED), "所有包含搜索关键字“".length(), "所有包含搜索关键字“".length()+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new StyleSpan(Typeface.BOLD), "所有包含搜索关键字“".length(), "所有包含搜索关键字“".length()+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			headerView.setText(span);
		}
		
		return searchResults;
	}
	
	public void saveHistory(){
		WuxiTrafficSettingActivity.saveStationHistory(historyStations);
	}
	
	/**
	 * Renumbers in list order and keeps each group's relative order: entries below 100 become 1,
	 * 2, 3 and so on, and entries of 100 or more become 101, 102 and so on. Example: seqNo 5, 100,
	 * 2, 150 becomes 1, 101, 2, 102. The objects are changed in place and the same vector is
	 * returned.
	 */
	public Vector renumberStations(Vector stationlist){
		int count1 = 0;//列表1的计数器
		int count2 = 0;//列表2的计数器		
		for(Iterator i = stationlist.iterator(); i.hasNext(); ){
			BusLine2 station = (BusLine2)i.next();
			if(station.seqNo < 100){
				count1++;
				station.seqNo = count1;
			}
			else if(station.seqNo >= 100){
				count2++;
				station.seqNo = 100+count2;
			}
		}
		return stationlist;
	}
	
	/**
	 * 向历史站点列表Vector的开始加入一个站点，如果这个站点出现过，则移除旧的
	 * @param station
	 */
	public void addToHistory(BusLine2 station){
		// Only stationName is copied into the new entry, so two stations with the same name count as
		// duplicates.
		BusLine2 bl = new BusLine2(station.stationName);//创建一份新组件
		
		//先查找是否有相同的站点记录，如果有，移除相同的项
   	    //因为只用了station的stationName项，所以重复项只表示名称一样，但编号不一样
		for(int i=0; i < historyStations.size(); i++)
		{
			// A same-named entry of 100 or more is removed so that it can be reinserted at the
			// head of the part numbered 100 and up.
			if(((BusLine2)historyStations.elementAt(i)).seqNo >= 100 && ((BusLine2)historyStations.elementAt(i)).stationName.equals(bl.stationName)){
				historyStations.remove(i);
				break;
			}
			else if(((BusLine2)historyStations.elementAt(i)).seqNo < 100 && ((BusLine2)historyStations.elementAt(i)).seqNo >= 1 && ((BusLine2)historyStations.elementAt(i)).stationName.equals(bl.stationName)){
				return;//如果待查询列表有了这项，就直接退出函数
			}
		}
		// 100 puts the new entry in the upper group; renumberStations later gives it its final
		// number of 101 or more.
		bl.seqNo = 100;//设好ID
		//加入到历史记录列表头
		int count = 0;
		// Inserts before the first entry numbered 100 or more, so after every entry below 100.
		// After an insertion the vector has grown past the iterator cursor, so hasNext() stays
		// true and the append below is skipped; the append runs only when no such entry exists or
		// the list is empty. Example: A(1), B(101), C(102) plus C gives A, C, B, numbered 1, 101,
		// 102.
		Iterator i = historyStations.iterator();
		for(; i.hasNext(); count++){
			if(((BusLine2)i.next()).seqNo >= 100){
				historyStations.add(count,  bl);
				break;
			}
		}
		if(!i.hasNext())//如果没有加入，再添加
			historyStations.add(bl);
		historyStations=renumberStations(historyStations);
	}
	/**
	 * 显示站点列表
	 * @param slist 站点列表Vector
	 * @param needScrollTop 是否将滚动条滚到顶部
	 */
	public void showStations(Vector slist, boolean needScrollTop){
		stationListView.setVisibility(View.VISIBLE);//显示列表
		//查询结果通过适配器在ListView显示
		stationData.clear();
		// Only stationName and a fixed icon go into each row map.
		for(Iterator i=slist.iterator();i.hasNext();){
			Map bl = new HashMap();
			bl.put("name", ((BusLine2)i.next()).stationName);
			bl.put("img", R.drawable.busstation);
			stationData.add(bl);
		}
		stationAdapter.notifyDataSetChanged();//更新数据
		if(needScrollTop) 
			stationListView.setSelection(0);//滚动到首行
	}
	/**
	 * 获得历史站点列表对象
	 * @return
	 */
	public Vector getHistory(){
		// Loads only into an empty list. Only the stationName and seqNo of each saved entry are
		// used: the name is looked up in the database for the full record, names it does not
		// return are dropped, and the saved seqNo is set on the record before renumbering.
		if(historyStations == null || historyStations.size() <= 0){
			//利用设置界面的函数和常量。
			//从设置界面取出的是有些信息不完整的站点列表，需要与数据库结合才能构造有完整信息的List
			for(Iterator i=WuxiTrafficSettingActivity.loadStationHistory().iterator();i.hasNext();){
				BusLine2 saved = (BusLine2)i.next();
				BusLine2 bl = database.getStation(saved.stationName);
				if(bl != null){
					bl.seqNo =  saved.seqNo;//从设置中取出的值赋给临时的 Station类中					
					historyStations.add(bl);//将新站点加入历史记录列表
				}
			}
			historyStations = renumberStations(historyStations);
					
			return historyStations;
		}
		else{
			return historyStations;
		}
	}
	/**
	 * 将stationlist赋给结果列表
	 * @param stationlist
	 * @return
	 */
	public Vector copyToSearchResults(Vector stationlist){
		// Copies the element references into searchResults; the vector passed in stays a separate
		// list, so later adds or removes on one do not change the other.
		searchResults.clear();
		searchResults.addAll(stationlist);
		return searchResults;
	}
	/**
	 * 显示站点列表，slist为null时显示搜索结果列表
	 * @param slist
	 */
	public void displayStations(Vector slist){
		// Both paths scroll to the first row.
		if(slist == null)
			showStations(searchResults, true);
		else 
			showStations(slist, true);
	}
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        //set the content view and create stuff
        setContentView(R.layout.wuxitrafficbusqstation);
        
        //获得软键盘管理器
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        //初始化个性化设置
        WuxiTrafficSettingActivity.initPreferences(this);
        
        
        //获取界面控件
        stationListView = (ListView)findViewById(R.id.listView_stations);
        searchBox = (EditText)findViewById(R.id.stationbox);
        queryButton = (Button)findViewById(R.id.button_query);
        
        // The header row is built in code and added to the ListView with isSelectable false. It
        // occupies position 0, so list positions are one higher than stationData indexes.
        headerView = new TextView(this);
        headerView.setBackgroundResource(R.drawable.listtop);
        headerView.setTextColor(0xff00949e);
        headerView.setTextSize(14);
        headerView.setPadding(10, 0, 0, 0);
        headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        stationListView.addHeaderView(headerView, null, false);
        
        stationData = new ArrayList();
        //map：站点名称，图标
        stationAdapter = new CustomAdapter(this,stationData);
        stationListView.setAdapter(stationAdapter);
        stationListView.setOnItemClickListener(new BusQStationItemClickListener(this));

        // Without mounted external storage, no listeners are set and the database is never opened,
        // so database stays null. onDestroy, onPause and onResume check for that.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	//若没有存储卡，提示需要存储卡
        	Toast.makeText(this, "本软件需要存储卡的支持，您的手机没有存储卡，可能影响您的使用！", Toast.LENGTH_LONG).show();
        }
        else{
	        //设置按钮的事件响应
	        queryButton.setOnClickListener(new BusQStationSearchClickListener(this));//搜索按钮监听器
	        searchBox.setOnFocusChangeListener(new BusQStationFocusChangeListener(this));//焦点改变监听器
	        searchBox.addTextChangedListener(new BusQStationTextWatcher(this));
	        //初始化数据库
	        database = new TrafficDatabase(this);
	        // A failed open only shows a toast; database stays non-null, so later calls still go
	        // through it.
	        try{
	        	database.open();
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        	Toast.makeText(this, "初始化数据库失败", Toast.LENGTH_LONG).show();
	        }
        }
        
	}
	@Override
	protected void onDestroy() {
		if(database != null)
			database.close();//关闭数据库
		
		super.onDestroy();
	}
	@Override
    protected void onPause() {
    	if(database != null)
    		this.saveHistory();//保存历史记录
    	super.onPause();
    }
	@Override
	protected void onResume(){
		// New vectors on every resume make getHistory read the history saved by onPause back from
		// settings.
		searchResults = new Vector();
		pendingStations = new Vector();//待查询列表
		historyStations = new Vector();
		if(database != null)
			showHistory();
		super.onResume();
	}  
}
