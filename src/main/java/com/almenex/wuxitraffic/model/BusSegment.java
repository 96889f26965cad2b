/*
 * Plain holder for one direction of a line, keyed by segment id, with its line id and display
 * name.
 */
package com.almenex.wuxitraffic.model;

public class BusSegment {
	public String directionId;	// 线路方向ID(segment_id)
	public String lineId;		// 公交线路ID
	public String segmentName;	// 线路方向名称

	public BusSegment(String directionId, String lineId, String segmentName) {
		this.directionId = directionId;
		this.lineId = lineId;
		this.segmentName = segmentName;
	}
}
