/*
 * Plain data for one saved trip: a line, a station on that line and the direction.
 */
package com.almenex.wuxitraffic.model;

public class Trip {
	public int order = -1;			// 收藏列表中的序号
	public String lineId = null;	// 公交线路ID
	public String stationName = null;	// 站点名
	public String stationNum = null;	// 站点在线路中的序号
	public String segmentName = null;	// 线路方向名称
	public String directionId = null;	// 线路方向ID
	public String key = null;			// 收藏项标识：站点序号_线路方向名称
	
	public Trip() {}
	/**
	 * Fills the route fields only; order stays -1 and key stays null unless assigned later.
	 */
	public Trip(String lineId, String stationName, String stationNum, String segmentName, String directionId) {
		this.lineId = lineId;
		this.stationName = stationName;
		this.stationNum = stationNum;
		this.segmentName = segmentName;
		this.directionId = directionId;
	}
}
