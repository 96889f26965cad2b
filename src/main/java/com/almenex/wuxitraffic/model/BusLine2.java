package com.almenex.wuxitraffic.model;

public class BusLine2 {
	public int lineId;				// 公交线路ID
	public int seqNo = -1;			// 站点列表中的序号
	public String lineName;			// 公交线路名
	public String startStop;		// 首发站
	public String endStop;			// 终点站
	public String firstTime;		// 首班车时间
	public String lastTime;			// 末班车时间
	public String price;			// 票价
	public String direction;		// 线路方向
	public String company;			// 线路公司
	public int stopCount;			// 途经站点数
	
	public int status;				// 线路地图的状态
	public String color;							// 线路地图的颜色

	public BusLine2() {}
	public BusLine2(int id, String name, String startStop, String endStop, String firstTime,
			String lastTime, String price, String direction, String company, int stopCount) {
		lineId = id;
		lineName = name;
		this.startStop = startStop;
		this.endStop = endStop;
		this.firstTime = firstTime;
		this.lastTime = lastTime;
		this.price = price;
		this.direction = direction;
		this.company = company;
		this.stopCount = stopCount;
	}
	public BusLine2(String name) {
		this.startStop = name;
	}
}
