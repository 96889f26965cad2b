package com.almenex.wuxitraffic;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Switches the help activity between its loading and content layouts as pages load. It also keeps
 * link navigation inside the same WebView.
 */
public class HelpWebViewClient extends WebViewClient {

	final WuxiTrafficHelpActivity activity;
	
	public HelpWebViewClient(WuxiTrafficHelpActivity helpActivity){
		this.activity = helpActivity;
	}
	/**
	 *。让全部链接都在当前WebView里打开
	 *。参数
	 * * view 展示网页的WebView
	 * * url 链接地址
	 * 。返回 true
	 **/
	    public boolean shouldOverrideUrlLoading(WebView view, String url)  {  
	        // Loading the URL here and returning true stops the system from handing it to another
	        // app.
	        view.loadUrl(url);
	        return true;
	    }  
	    /**
		 * 。页面开始加载时显示加载布局，隐藏内容布局。
		 *  。参数
		 * * view 展示网页的WebView
		 * * url 链接地址
		 * * favicon 网页图标
		 **/
	    public void onPageStarted(WebView view, String url, Bitmap favicon){  
	    	activity.loadingLayout.setVisibility(View.VISIBLE);
	    	activity.contentLayout.setVisibility(View.GONE);
	        super.onPageStarted(view, url, favicon);  
	    }  
		/**
		 * 。页面加载完成时隐藏加载布局，显示内容布局。
		 * 。参数
		 * * view 展示网页的WebView
		 * * url 链接地址
		 **/
	    public void onPageFinished(WebView view, String url)  
	    {  
	    	activity.loadingLayout.setVisibility(View.GONE);
	    	activity.contentLayout.setVisibility(View.VISIBLE);
	        super.onPageFinished(view, url);  
	    }
	    /**
		 * 。加载出错时给出提示。
		 * 。参数
		 * * view 展示网页的WebView
		 * * errorCode 错误码
		 * * description 错误描述
		 * * failingUrl 出错的链接地址
		 **/
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    {  
	        Toast.makeText(activity, "加载出现错误，请稍候再试！", Toast.LENGTH_LONG).show();

	    }  
}
