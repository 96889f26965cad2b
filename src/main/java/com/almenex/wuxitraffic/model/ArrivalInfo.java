/*
 * Holds one bus's arrival data and formats it as a single line of display text.
 */
package com.almenex.wuxitraffic.model;

public class ArrivalInfo {
	public String vehicleNo = null;		// 车牌号
	public String destination = null;	// 目的地
	public String stopsAway = null;		// 距离站点数
	public String station = null;		// 等待乘坐的站点
	public String unit = "";			// 附加在末尾的单位或说明
	
	/**
	 * Fields left null print as "null"; unit defaults to empty, so it adds nothing unless set.
	 */
	@Override
	public String toString() {
		return "◆车辆" + vehicleNo + " 于 " + station + " 到达: " + destination
				+ "，距离当前站点" + stopsAway + "站" + unit;
	}
}
