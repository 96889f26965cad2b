/*
 * Result of UpdateInfoParser: when the data was last updated, plus the SQL statement strings read
 * from the document.
 */
package com.almenex.wuxitraffic.model;

import java.util.ArrayList;
import java.util.Date;

public class UpdateInfo2 {

	public Date lastUpdateTime = null;
	public ArrayList sqls = null;
	
}
