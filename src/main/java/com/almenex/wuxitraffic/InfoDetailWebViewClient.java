/*
 * Keeps the detail screen's links inside its own WebView and swaps a loading layout with the
 * content layout while pages load. onPageStarted shows the loading layout and onPageFinished shows
 * the content; load errors only raise a toast.
 */
package com.almenex.wuxitraffic;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class InfoDetailWebViewClient extends WebViewClient
{
	final WuxiTrafficInfoDetailActivity activity;

	public InfoDetailWebViewClient(WuxiTrafficInfoDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		activity.loadingLayout.setVisibility(View.GONE);
		activity.mainInfoLayout.setVisibility(View.VISIBLE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.mainInfoLayout.setVisibility(View.GONE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl)
	{
		// Only a toast is shown here; the layouts keep whatever state the last start or finish
		// callback set.
		String errorInfo = "加载出现错误，请稍候再试！";
		Toast.makeText(activity, errorInfo, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// 點連結繼續在這個WebView中開啟
		view.loadUrl(url);
		// Returning true tells the WebView that the host has handled the URL itself.
		return true;
	}
}
