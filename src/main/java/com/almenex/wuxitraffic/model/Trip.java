package com.almenex.wuxitraffic.model;

public class Trip {
	public int routeId = -1;		// ID号
	public String origin = null;	// 起点
	public String destination = null;	// 终点
	public String departure = null;		// 始发车站
	public String arrival = null;		// 终到车站
	public String fare = null;			// 票价
	public String note = null;			// 备注
	
	public Trip() {}
	public Trip(String origin, String destination, String departure, String arrival, String fare) {
		this.origin = origin;
		this.destination = destination;
		this.departure = departure;
		this.arrival = arrival;
		this.fare = fare;
	}
}
