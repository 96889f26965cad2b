/*
 * Turns the outcome codes posted by the arrival query into screen updates, running on the thread
 * whose looper it was created with. Each branch first dismisses the progress dialog if one exists.
 * Code 0 redraws the stops and shows up to two upcoming buses under the chosen stop's name. Code 1
 * shows a failure dialog whose button closes the activity, code 2 shows a no-results dialog whose
 * button does nothing, and code 3 redraws the stops and shows the first stop's arrivalInfo.
 */
package com.almenex.wuxitraffic;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

class BusStationHandler extends Handler {
	final WuxiTrafficBusStationActivity activity;
    
    BusStationHandler(WuxiTrafficBusStationActivity busStationActivity){
		this.activity = busStationActivity;
	}

	public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0: 
            {
            	if(activity.progressDialog != null)
    	    		activity.progressDialog.dismiss();
            
                activity.refreshStops(activity.stopList);
            	StringBuffer sb = new StringBuffer();
			    // Only the first two arrivals are kept: with three entries the loop runs for i = 0
			    // and 1, appending a newline after each.
			    for(int i=0; i<(activity.arrivalList.size() > 2 ? 2 : activity.arrivalList.size()); i++)
			    	sb.append(activity.arrivalList.get(i).toString()).append("\n");
			    String s = sb.toString();
			    // Strips the final newline so the text ends on the last bus shown.
			    if(s.substring(s.length()-1).equals("\n"))
			    	s = s.substring(0, s.length()-1);
            	
            	// stopIndex is one-based (the item click stores position + 1), so one is
            	// subtracted to index stopList.
            	String stationName = activity.stopList.elementAt(activity.stopIndex-1).stationName;
            	String content = "最近的公交车\n\n" + s;
		    	
		    	SpannableString msp = new SpannableString("距离" + stationName + content);
		        // Both spans cover only the station name: with the two-character prefix and a
		        // three-character name they run from offset 2 to 5, making the name red and bold.
		        msp.setSpan(new ForegroundColorSpan(Color.RED), "距离".length(), ("距离" + stationName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        msp.setSpan(new StyleSpan(Typeface.BOLD), "距离".length(), ("距离" + stationName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        
		        activity.arrivalInfoView.setText(msp);
            }
            break;
        	
            case 1:
            {
				if(activity.progressDialog != null)
    	    		activity.progressDialog.dismiss();
            
            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            	builder.setMessage("无法从服务器获取数据，可能是以下问题：\n1.您的手机没有打开网络连接；\n2.您的网络连接有问题；\n3.服务器存在一些问题；\n请检查网络连接后再重新尝试。")
            	.setTitle("无法获取数据").setPositiveButton("确定",new ExitDialogClickListener(this));
            	AlertDialog dialog = builder.create();
            	dialog.show();
            }
            break;
            
            case 2:
            {
				if(activity.progressDialog != null)
    	    		activity.progressDialog.dismiss();
            
            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            	builder.setMessage("没有查询到任何到站信息！")
            	.setTitle("没有信息").setPositiveButton("确定", new NoopDialogClickListener(this));
            	AlertDialog dialog = builder.create();
            	dialog.show();
            }
            break;
            
            case 3:
            {
				if(activity.progressDialog != null)
    	    		activity.progressDialog.dismiss();
            
            	activity.refreshStops(activity.stopList);
            	
            	activity.arrivalInfoView.setText(activity.stopList.elementAt(0).arrivalInfo);
            }
            break;
        }
	}

}
