/*
 * Plain holder for one bus line: its id, name and info text, plus its position in the history
 * list.
 */
package com.almenex.wuxitraffic.model;

public class BusLine {
	public String lineId;		// 公交线路ID
	public String lineName;		// 公交线路名
	public String lineInfo;		// 线路信息
	public int order;			// 历史记录中的序号

	public BusLine() {}
	public BusLine(String lineId, String lineName, String lineInfo) {
		this.lineId = lineId;
		this.lineName = lineName;
		this.lineInfo = lineInfo;
	}
}
