/*
 * Orders arbitrary objects for sorting. Nulls come first, true comes before false, and Dates are
 * ordered by time. Strings are compared without regard to case, and Comparables are compared only
 * when k2's class is assignable to k1's class. Any other pair counts as equal.
 */
package nl.quarara.esp.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class ESPComparator implements Comparator, Serializable {

    @SuppressWarnings("unchecked")
	public int compare(Object k1, Object k2) {

		if (equals(k1, k2))
			return (0);
		if (k1 == null && k2 != null)
			return (-1);
		if (k2 == null && k1 != null)
			return (1);

		if (k1 instanceof Boolean && k2 instanceof Boolean) {
			boolean b1 = ((Boolean) k1).booleanValue();
			boolean b2 = ((Boolean) k2).booleanValue();
			if (b1 == b2)
				return (0);
			// Booleans sort true first, so compare(TRUE, FALSE) is -1.
			if (b1 && !b2)
				return (-1);
			else
				return (1);
		}

		if (k1 instanceof Date && k2 instanceof Date) {
			if (k1.equals(k2))
				return (0);
			if (((Date) k1).after((Date) k2))
				return (1);
			else
				return (-1);
		}

		if (k1 instanceof String && k2 instanceof String)
			return (compareToIgnoreCase((String) k1, (String) k2));

		// Mixed types such as a String and an Integer fall through to 0 and count as equal.
		if ((k1 instanceof Comparable) && (k2 != null) && k1.getClass().isAssignableFrom(k2.getClass()))
			return (((Comparable) k1).compareTo(k2));

		return (0);
	}

	/**
	 * Only c2 is moved to c1's case before comparing. Example: "abc" vs "ABD" matches up to index
	 * 2, then 'c' vs 'd' gives -1. A shorter prefix sorts first: "ab" vs "abc" gives 2-3 = -1.
	 */
	private int compareToIgnoreCase(String s1, String s2) {

		int c1;
		int c2;
		int l2 = s2.length();
		int l1 = s1.length();

		for (int i = 0; i < l1; i++) {

			if (l2 <= i)
				return (1);
			c1 = s1.charAt(i);
			c2 = s2.charAt(i);

			if (c1 == c2)
				continue;

			if (Character.isUpperCase(c1)) {
				if (Character.isLowerCase(c2))
					c2 = Character.toUpperCase(c2);
			} else if (Character.isUpperCase(c2))
				c2 = Character.toLowerCase(c2);

			if (c1 != c2)
				return (c1 - c2);
		}

		return (l1 - l2);
	}

	/**
	 * Strings match case-insensitively, so compare("Ab","aB") returns 0 before any ordering is
	 * tried.
	 */
	public boolean equals(Object o1, Object o2) {

		if (o1 == null)
			return (o2 == null);
		if (o1 instanceof String && o2 instanceof String)
			return (((String) o1).equalsIgnoreCase((String) o2));
		else
			return (o1.equals(o2));
	}
}
