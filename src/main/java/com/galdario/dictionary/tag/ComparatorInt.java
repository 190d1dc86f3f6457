/*
 * Orders String objects by their int value, so "9" precedes "10"; non-numeric text makes parseInt
 * throw NumberFormatException.
 */
package com.galdario.dictionary.tag;

import java.util.Comparator;

public class ComparatorInt implements Comparator {
	public int compare(Object one, Object other) {
		if (Integer.parseInt((String) one) < Integer.parseInt((String) other))
			return -1;
		else if (Integer.parseInt((String) one) == Integer
				.parseInt((String) other))
			return 0;
		else
			return 1;
	}

	public boolean equals(Object object) {
		return false;
	}
}
