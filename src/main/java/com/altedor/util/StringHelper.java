package com.altedor.util;

import java.util.Iterator;

/**
 * Joins texts with a separator, e.g. join(",", {"a", "b"}) gives "a,b".
 */
public class StringHelper {

	public static String join(String separator, Object[] strings) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(strings[i]);
		}
		return sb.toString();
	}

	public static String join(String separator, Iterator objects) {
		StringBuilder sb = new StringBuilder();
		while (objects.hasNext()) {
			sb.append(objects.next());
			if (objects.hasNext())
				sb.append(separator);
		}
		return sb.toString();
	}
}
