// Stands in for the integration host's FieldComparator (com.i2.cis.util.FieldComparator): orders
// configuration field names by the order they were added; names not added come after, by name.
package com.i2.cis.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FieldComparator implements Comparator
{
	private final List fields = new ArrayList();

	public void addOrderedField(String name)
	{
		fields.add(name);
	}

	public int compare(Object a, Object b)
	{
		int ia = fields.indexOf(a), ib = fields.indexOf(b);
		if (ia < 0 && ib < 0)
			return String.valueOf(a).compareTo(String.valueOf(b));
		if (ia < 0 || ib < 0)
			return ia < 0 ? 1 : -1;
		return ia - ib;
	}
}
