/*
 * Holds the two views of one CustomAdapter row, so getView can refill them without looking them up
 * again.
 */
package com.almenex.wuxitraffic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class CustomViewHolder {

	final CustomAdapter adapter;

	// 第一列文本
	public TextView nameView;
	// 第二列图标
	public ImageView imageView;

	public CustomViewHolder(CustomAdapter adapter) {
		this.adapter = adapter;
	}
	
}
