/*
 * Plain data for one station on a bus line direction: its position, location, identifiers and live
 * arrival fields.
 */
package com.almenex.wuxitraffic.model;

public class BusLine2 {
	public int stationNum;			// 站点在线路中的序号
	/**
	 * Starts at -1, while the int fields without initializers start at 0.
	 */
	public int seqNo = -1;			// 站点列表中的序号
	public String stationId;		// 站点ID
	public String stationName;		// 站点名
	public String longitude;		// 经度
	public String latitude;			// 纬度
	public String stationType;		// 站点类型
	public String segmentId;		// 线路方向ID
	public String lineId;			// 公交线路ID
	public String smsId;			// 短信查询用的站点编号
	public int arrivalMark;			// 到站标记
	
	public int stopsAway;			// 距离站点数
	public String arrivalInfo;						// 到站信息

	public BusLine2() {}
	/**
	 * Sets only the station's fixed data; seqNo, stopsAway and arrivalInfo keep their defaults.
	 */
	public BusLine2(int stationNum, String stationId, String stationName, String longitude, String latitude,
			String stationType, String segmentId, String lineId, String smsId, int arrivalMark) {
		this.stationNum = stationNum;
		this.stationId = stationId;
		this.stationName = stationName;
		this.longitude = longitude;
		this.latitude = latitude;
		this.stationType = stationType;
		this.segmentId = segmentId;
		this.lineId = lineId;
		this.smsId = smsId;
		this.arrivalMark = arrivalMark;
	}
	/**
	 * Leaves every field except the name at its default, including seqNo at -1.
	 */
	public BusLine2(String name) {
		this.stationName = name;
	}
}
