/*
 * Shows one notice full-screen in a WebView. onCreate reads the "infoaddr" extra set by the list
 * screen, hides both scroll bars, routes page events to InfoDetailWebViewClient and loads that
 * address.
 */
package com.almenex.wuxitraffic;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class WuxiTrafficInfoDetailActivity extends Activity {

	private WebView webView;
	LinearLayout mainInfoLayout;
	LinearLayout loadingLayout;
	
	public InfoDetailWebViewClient webViewClient = new InfoDetailWebViewClient(this);

	private String infoAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.wuxitrafficpublic);
		
		loadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		mainInfoLayout = (LinearLayout) findViewById(R.id.main_info);
		
		webView = (WebView) findViewById(R.id.articlewebview);
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with the "infoaddr" extra.
		Bundle b = getIntent().getExtras();
		infoAddr = (String)b.get("infoaddr");
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(infoAddr);
	}
}
