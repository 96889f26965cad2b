/*
 * Reads an app version XML document from a stream into an UpdateInfo by pull parsing. The text of
 * each known tag fills one field, and unknown tags are passed over. Any parse or read error makes
 * the result null. The other ResponseParser method returns null here.
 */
package com.almenex.wuxitraffic.data;

import android.util.Xml;

import com.almenex.wuxitraffic.model.UpdateInfo;
import com.almenex.wuxitraffic.model.UpdateInfo2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppVersionParser implements ResponseParser {

	/**
	 * Name of the tag most recently started; it is kept on the instance, so one parser object
	 * should not parse two streams at once.
	 */
	private String currentTag;
	
	@Override
	public UpdateInfo2 parseUpdateInfo(InputStream in) {
		return null;
	}

	@Override
	public UpdateInfo parseAppVersion(InputStream in) {
		UpdateInfo info = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
					// The result is created at document start, so tags seen later always have an
					// object to fill.
					info = new UpdateInfo();
				}
					break;
				case XmlPullParser.START_TAG: {
					currentTag = parser.getName();
					if ("appVersionCode".equals(currentTag)) {
						// nextText reads the element's text and moves to its end tag, so these
						// elements are expected to hold plain text only.
						info.versionCode  = parser.nextText();
					} else if ("appName".equals(currentTag)) {
						info.fileName = parser.nextText();
					} else if ("appUrl".equals(currentTag)) {
						info.downloadUrl = parser.nextText();
					} else if ("appDesc".equals(currentTag)) {
						info.message = parser.nextText();
					} else if ("appSize".equals(currentTag)) {
						info.size = parser.nextText();
					} else if ("appForceUpdate".equals(currentTag)) {
						// Only the exact text "1" turns force update on; "0", "true" or an empty
						// element leave it off.
						String f = parser.nextText();
						if (f.equals("1")) {
							info.forceUpdate = true;
						} else {
							info.forceUpdate = false;
						}
					}
				}
					break;
				default:
					break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			info = null;
		} catch (IOException e) {
			e.printStackTrace();
			info = null;
		}

		return info;
	}

}
