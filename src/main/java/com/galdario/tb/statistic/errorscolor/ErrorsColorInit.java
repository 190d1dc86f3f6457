/*
 * Turns error text into cell positions for one table. ErrorsColorAddList merges two optional lists
 * of strings and passes them to ErrorsColorInitList. That method scans each string for tokens
 * shaped like word_digits_digits and keeps, as ErrorsColorBean objects, only those whose first
 * part equals the table id given to the constructor.
 */
package com.galdario.tb.statistic.errorscolor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorsColorInit {
	
	private String tableid = "";
	
	public ErrorsColorInit(String tableid) {
		this.tableid = tableid;
	}
	
	public ErrorsColorInit() {
		this.tableid = this.tableid;
	}
	
	
	public List ErrorsColorAddList(List errorsTableList, List errorsTablesList) {
		// Either input may be null or empty, and order is kept: first list, then second.
		List relayList = new ArrayList();
		if(errorsTableList != null && !errorsTableList.isEmpty()) {
			relayList.addAll(errorsTableList);
		}
		if(errorsTablesList != null && !errorsTablesList.isEmpty()) {
			relayList.addAll(errorsTablesList);
		}
		return ErrorsColorInitList(relayList);
	}
	
	
	public List ErrorsColorInitList(List relayList) {
		// An empty list is handed back unchanged instead of a new one; relayList itself must not
		// be null.
		if(relayList.isEmpty()) {
			return relayList;
		}
		List list = new ArrayList();
		String regexp = "\\w+_\\d+_\\d+"; // 正则表达式
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = null;
		Iterator itTables = relayList.iterator();
		while (itTables.hasNext()) {
			String script = (String) itTables.next();
			matcher = pattern.matcher(script);
			// One string can hold several tokens, and each is tested on its own. Example: "T1_3_4
			// and T2_5_6" with tableid T1 yields one bean with row 3 and column 4.
			while (matcher.find()) {
				// 如果找到
				ErrorsColorBean colorbean = new ErrorsColorBean();
				String param = matcher.group();
				String[] paramName = param.split("_");
				// Tokens from other tables are skipped, and the bean created above for them is
				// discarded.
				if(!paramName[0].equals(tableid)) {
					continue;
				}
				colorbean.setTableID(paramName[0]);
				colorbean.setErrorrow(paramName[1]);
				colorbean.setErrorcol(paramName[2]);
				list.add(colorbean);
			}
			
		}
		return list;
	}
	
}
