/*
 * Orders BusLine2 objects by ascending seqNo, with ties equal; loadStationHistory sorts saved
 * station history with it.
 */
package com.almenex.wuxitraffic;

import com.almenex.wuxitraffic.model.BusLine2;

import java.util.Comparator;

class StationHistoryComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		BusLine2 b1 = (BusLine2) o1;
		BusLine2 b2 = (BusLine2) o2;

		if (b1.seqNo > b2.seqNo)
			return 1;
		else if (b1.seqNo < b2.seqNo)
			return -1;
		else
			return 0;
	}
}
