/*
 * Sorts objects in descending order of their toString text; the comparison is lexical, so "9"
 * comes before "10".
 */
package com.lantaria.rp.action;

import java.util.Comparator;

public class ListComparator implements Comparator {

	/**
	 * 倒序
	 */
	@Override
	public int compare(Object o1, Object o2) {
		String num1 = o1.toString();
		String num2 = o2.toString();
		return num2.compareTo(num1);
	}

}
