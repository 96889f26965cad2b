/*
 * Orders BusLine objects by ascending order value, with ties equal; loadHistory uses it so that
 * saved line history comes back sorted.
 */
package com.almenex.wuxitraffic;

import com.almenex.wuxitraffic.model.BusLine;

import java.util.Comparator;

class HistoryTimeComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		BusLine b1 = (BusLine) o1;
		BusLine b2 = (BusLine) o2;

		if (b1.order > b2.order)
			return 1;
		else if (b1.order < b2.order)
			return -1;
		else
			return 0;
	}
}
