/*
 * Orders the values of a map by the number after the last underscore in each value's part before
 * "==", and returns those parts. For values "t_10==x" and "t_2==y" the prefixes have suffixes 10
 * and 2, the sorted numbers are 2 and 10, and the result is ["t_2", "t_10"].
 */
package com.gartanor.hrims.j52.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 按tablID的数字顺序排列要修改的提示消息
 */
public class testing1 {

	/**
	 * 取map中每个值“==”之前的部分，按其最后一个“_”之后的数字排序后返回
	 */
	public static List getSortedKeySet(Map map) {
		List list = new ArrayList();
		int[] intstr = new int[map.size()];
		Map newmap = new HashMap();
		Iterator it = map.keySet().iterator();
		int ii = 0;
		while (it.hasNext()) {
			String keyset = (String) it.next();
			String value = map.get(keyset).toString();
			// Every value must contain "==", with an underscore before it and digits after the
			// last underscore, or substring or parseInt throws.
			String newstr = value.substring(0, value.indexOf("=="));
			StringBuffer sb = new StringBuffer(newstr);
			sb.reverse();
			// 反转后截取再反转回来，得到最后一个“_”之后的数字
			String suffix = new StringBuffer(sb.substring(0, sb.indexOf("_"))).reverse().toString();
			newmap.put(newstr, suffix);
			intstr[ii] = Integer.parseInt(suffix);
			ii++;
		}
		Arrays.sort(intstr);
		for (int i = 0; i < intstr.length; i++) {
			list.add(new StringBuffer(String.valueOf(intstr[i])).toString());
		}
		Iterator valit = list.iterator();
		List sortlist = new ArrayList();
		while (valit.hasNext()) {
			String newval = (String) valit.next();
			System.err.println(newval);
			for (Iterator mapit = newmap.keySet().iterator(); mapit.hasNext();) {
				String mapkey = (String) mapit.next();

				if (newmap.get(mapkey).equals(newval)) {
					// All prefixes sharing a number are added when that number is first reached,
					// in HashMap order. This check keeps them from being added again for each
					// repeat of that number.
					if (sortlist.indexOf(mapkey) < 0) {
						sortlist.add(mapkey);
					}
				}
			}
		}
		return sortlist;
	}

	public static void main(String[] args) {

	}

}
