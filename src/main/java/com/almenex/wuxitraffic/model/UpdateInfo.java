package com.almenex.wuxitraffic.model;

/**
 * Every field starts null or false, so a value the update data did not supply stays unset.
 */
public class UpdateInfo {
	public String versionCode = null;	// 版本号
	public String fileName = null;		// 安装包文件名
	public String downloadUrl = null;	// 下载地址
	public String message = null;		// 更新说明
	public String size = null;			// 安装包大小
	public boolean forceUpdate = false;	// 是否强制更新
}
