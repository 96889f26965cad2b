/*
 * Orders Trip objects by ascending order value, with ties equal; loadLineHistory sorts the saved
 * trips with it.
 */
package com.almenex.wuxitraffic;

import com.almenex.wuxitraffic.model.Trip;

import java.util.Comparator;

class LineHistoryComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		Trip b1 = (Trip) o1;
		Trip b2 = (Trip) o2;

		if (b1.order > b2.order)
			return 1;
		else if (b1.order < b2.order)
			return -1;
		else
			return 0;
	}
}
