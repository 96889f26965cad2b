/*
 * Searches bus lines by name and keeps a history of lines. onResume loads every line from
 * TrafficDatabase into allLines and displayLines. It then reads the saved history through
 * WuxiTrafficSettingActivity.loadHistory, replacing each entry with the database's current record,
 * and lists the history under a header, or hides the list when the history is empty. searchLines
 * filters a given vector by keyword into displayLines and highlights the keyword in the header; an
 * empty keyword restores the history. onPause writes savedLines back with saveHistory when the
 * database was set up.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.almenex.wuxitraffic.database.TrafficDatabase;
import com.almenex.wuxitraffic.adapter.CustomAdapter;
import com.almenex.wuxitraffic.model.BusLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 公交查询
 */
public class WuxiTrafficBusQLineActivity extends Activity {
	EditText searchBox;
	private Button queryButton;
	private ListView lineListView;
	TextView headerText;
	private TrafficDatabase dbHelper;
	//显示线路的列表数据
    ArrayList listData;
    CustomAdapter adapter;
	/**
	 * History shown when no keyword is given; renumberLines keeps orders below 100 as 1, 2, … and
	 * the rest as 101, 102, ….
	 */
	private Vector savedLines;
	/**
	 * Lines currently listed; setDisplayLines and searchLines replace its contents in place and
	 * return this same Vector.
	 */
	Vector displayLines;
	Vector allLines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//输入法窗口总是隐藏
		this.setContentView(R.layout.wuxitrafficbusqline);
		inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		WuxiTrafficSettingActivity.initPreferences(this);//初始化各参数设置
		lineListView = (ListView)findViewById(R.id.listView_lines);
		searchBox = (EditText)WuxiTrafficBusQLineActivity.this.findViewById(R.id.linebox);
		queryButton = (Button)WuxiTrafficBusQLineActivity.this.findViewById(R.id.button_query); 
		
		headerText = new TextView(WuxiTrafficBusQLineActivity.this);
		headerText.setBackgroundResource(R.drawable.listtop);
		headerText.setTextColor(Color.rgb(0, 148, 158));
		headerText.setTextSize(14);
		headerText.setPadding(10, 0, 0, 0);
		headerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Added before setAdapter and made unclickable by the false flag.
		lineListView.addHeaderView(headerText, null, false);
		
		listData = new ArrayList();//构造AdapterView
        adapter = new CustomAdapter(this, listData);
        lineListView.setAdapter(adapter);
        lineListView.setOnItemClickListener(new BusQLineItemClickListener(this));
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "本软件需要存储卡的支持，您的手机没有存储卡，可能影响您的使用！", Toast.LENGTH_LONG).show(); 
		} else {
			//初始化监听器
			queryButton.setOnClickListener(new BusQLineSearchClickListener(this));
			searchBox.setOnFocusChangeListener(new BusQLineFocusChangeListener(this));
			searchBox.addTextChangedListener(new BusQLineTextWatcher(this));
			// dbHelper exists only when storage is mounted; onResume and onPause skip it otherwise.
			dbHelper = new TrafficDatabase(WuxiTrafficBusQLineActivity.this);
			try {
				dbHelper.open();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "初始化数据库失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(dbHelper != null){
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saves only when the database was set up, so an empty savedLines from a resume without a
		// database is never written.
		if (dbHelper != null)
			saveSavedLines();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Fresh vectors on each resume, so loadSavedLines rereads the settings instead of
		// returning the previous list.
		allLines = new Vector();
		displayLines = new Vector();
		savedLines = new Vector();
		// allLines must be filled before refreshHistory, because displayLines is seeded from
		// it.
		if (dbHelper != null) {
			loadAllLines();
			refreshHistory();
		}
		super.onResume();
	}
	
	private void loadAllLines(){
		allLines.addAll(dbHelper.getAllLines());
		displayLines.addAll(allLines);
	}
	
	private void refreshHistory() {
		savedLines = loadSavedLines();
		// An empty history hides the whole list, header included, until updateListView shows it
		// again.
		if(savedLines!=null && savedLines.size()!=0){
			lineListView.setVisibility(View.VISIBLE);//表格可见
			//保存保存的历史记录
    		setDisplayLines(savedLines);
    		//显示路线
    		showLines(savedLines);
			//设置头view的内容
			headerText.setText("搜索线路的历史记录:");
		} else {
			lineListView.setVisibility(View.GONE);//表格不可见
		}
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
		// Matches on lineId. A 1–99 match stops the add; a 100+ match is removed so the new copy
		// replaces it. Either match ends the scan.
		out : for(int s = 0;s<savedLines.size();s++){//遍历每个已收藏线路
			if((((BusLine)savedLines.elementAt(s)).order<100)  && 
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
			// Example: orders [1, 101, 102] with the new line inserted at index 1 become [1, 101,
			// 102, 103], the new line being 101.
			renumberLines(savedLines);
		}
	}
	
    public void updateListView(Vector collectLines,boolean topflag) {
    	// Shows the list again, since refreshHistory may have hidden it.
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
			// Keeps the database's record for each saved lineId together with the saved order; ids
			// for which getLine returns null are left out.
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
	
	//搜索线路
	public Vector searchLines(String keyword,Vector objVector){
		keyword = keyword.trim();//去除四周空白字符
		if(keyword.length()!=0){
			displayLines.clear();
			Iterator busv = objVector.iterator();
			while (busv.hasNext()) {//开始检索
				BusLine line = (BusLine)busv.next();//下个线路
				// The keyword itself is not case-folded, so "k" matches "K5" through the lowercase
				// form of the name.
				if((line.lineName.indexOf(keyword)!=-1) || 
						(line.lineName.toUpperCase().indexOf(keyword)!=-1) ||
						(line.lineName.toLowerCase().indexOf(keyword)!=-1)){
					displayLines.addElement(line);
				}
			}
			// The prefix before the keyword is 10 characters, so a keyword "12" takes the red and
			// bold styles on characters 10 to 12.
			SpannableString ss = new SpannableString("所有包含搜索关键字“"+keyword+"”的线路:");
            ss.setSpan(new ForegroundColorSpan(Color.RED), "所有包含搜索关键字“".length(), "所有包含搜索关键字“".length()+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//关键字设为红色
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), "所有包含搜索关键字“".length(), "所有包含搜索关键字“".length()+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置粗体
            headerText.setText(ss);
			return displayLines;
		}
		//返回一般线路页面
		headerText.setText("搜索线路的历史记录:");
		// An empty or blank keyword restores the history header and copies savedLines into
		// displayLines.
		return setDisplayLines(savedLines);
	}
	
	//输入法管理器
	InputMethodManager inputMethodManager;
	
}
