/*
 * Parses an XML response stream into either database update info or app version info; a parser may
 * return null for either kind.
 */
package com.almenex.wuxitraffic.data;

import com.almenex.wuxitraffic.model.UpdateInfo;
import com.almenex.wuxitraffic.model.UpdateInfo2;

import java.io.InputStream;

public interface ResponseParser {

	public abstract UpdateInfo2 parseUpdateInfo(InputStream in);
	public abstract UpdateInfo parseAppVersion(InputStream in);
	
}
