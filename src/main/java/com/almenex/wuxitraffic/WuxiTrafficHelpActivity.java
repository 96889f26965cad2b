/*
 * Shows a bundled help page full screen: onCreate hides the status bar, inflates the layout and
 * loads an HTML file from the app's assets into a WebView whose page callbacks go to
 * HelpWebViewClient.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class WuxiTrafficHelpActivity extends Activity {
	
	
	private String helpUrl;//网页地址
	LinearLayout loadingLayout,contentLayout;
	/**
	 * Built when the activity object is constructed, before onCreate runs, and given this
	 * activity.
	 */
	public HelpWebViewClient webClient = new HelpWebViewClient(this);
	private WebView webView;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏设置，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wuxitrafficpublic);
        
        loadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
        contentLayout = (LinearLayout) findViewById(R.id.main_info);
        
        //网页
        webView = (WebView) findViewById(R.id.articlewebview);
        helpUrl = "file:///android_asset/help.html";//本地帮助页面
        // Only the scroll bars are hidden; the page can still scroll.
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(webClient);
        webView.loadUrl(helpUrl);
        
       
    }

}
