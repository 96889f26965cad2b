/*
 * Pull-parses an update XML document into an UpdateInfo2 that holds a last update time and a list
 * of SQL statements. The list is built across events: created at the start of <sqls>, filled from
 * each <sql>, and attached to the result only at the end of <sqls>. A parse or read error makes
 * the result null.
 */
package com.almenex.wuxitraffic.data;

import android.util.Xml;

import com.almenex.wuxitraffic.model.UpdateInfo;
import com.almenex.wuxitraffic.model.UpdateInfo2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateInfoParser implements ResponseParser {

	private String currentTag;
	
	@Override
	public UpdateInfo2 parseUpdateInfo(InputStream in) {
		UpdateInfo2 ui = null;
		ArrayList sqls = null;
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
				{
					ui = new UpdateInfo2();
				} break;
				case XmlPullParser.START_TAG:
				{
					currentTag = parser.getName();
					if ("lastupdatetime".equals(currentTag)) {
						// An unparseable time leaves lastUpdateTime null but does not stop the
						// parse.
						ui.lastUpdateTime = AppUtils.parseDate(parser.nextText());
					} else if ("sqls".equals(currentTag)) {
						sqls = new ArrayList<String>();
					} else if ("sql".equals(currentTag)) {
						// A <sql> element is expected inside <sqls>, since the list exists only
						// after that start tag.
						sqls.add(parser.nextText());
					}
				} break;
				case XmlPullParser.END_TAG:
				{
					// If the document has no <sqls> element, ui.sqls stays null rather than
					// becoming an empty list.
					if ("sqls".equals(parser.getName())) {
						ui.sqls = sqls;
					}
				} break;
				default:
					break;
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			ui = null;
		} catch (IOException e) {
			e.printStackTrace();
			ui = null;
		}
		
		return ui;
	}

	@Override
	public UpdateInfo parseAppVersion(InputStream in) {
		return null;
	}

}
