/*
 * Turns error record strings into ErrorsColorBean objects. ErrorsColorAddList chooses which input
 * lists to use and passes them to ErrorsColorInitList. That method finds every word_digits_digits
 * token in each string and splits it into table id, row and column.
 */
package com.gartanor.hrims.j52.statistic.errorscolor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorsColorInit
{

	//合并所有记录，以备用正则表达式方式分解数据
	public List ErrorsColorAddList(List errorsColList,List errorsRowList,List errorsTablesList)
	{
		//过渡用的ArrayList
		List relayList =new ArrayList();
		//行、列错误都为空时取多表错误，否则合并行、列错误
		if (errorsColList.isEmpty() && errorsRowList.isEmpty())
		{
			// Multi-table errors are used only when both the column and row lists are empty;
			// otherwise they are ignored.
			relayList.addAll(errorsTablesList);
		}
		else
		{
			relayList.addAll(errorsColList);
			relayList.addAll(errorsRowList);
		}
		return ErrorsColorInitList(relayList);
		
	}
	//用正则表达式分解记录中的表格ID及错误行列
	public  List ErrorsColorInitList(List relayList)
	{
		if (relayList.isEmpty())
		{
			// An empty input returns the same list instance rather than a new one.
			return relayList;
		}
		
		
		List list =new ArrayList();
		//正则表达式用法
		String regexp = "\\w+_\\d+_\\d+";
	
		Pattern pattern  = Pattern.compile(regexp);
		Matcher matcher  = null;
		//遍历所有记录中的信息
		Iterator itTables= relayList.iterator();
		while ( itTables.hasNext())
		{
			//取出列表中的错误记录
			String script = (String) itTables.next();	
			//开始进行正则表达式的比较
			matcher = pattern.matcher(script);
			//寻找正则表达式"\\w+_\\d+_\\d+"在script中存在，如果存在就继续比较。
			while (matcher.find())
			{
				ErrorsColorBean colorbean = new ErrorsColorBean();
				// Example: the token T01_3_5 gives table T01, row 3 and column 5; one string may
				// hold several tokens, and each one adds its own bean.
				String[] paramName = matcher.group().split("_");//按_将表格ID号和错误的位置信息分解开。使其变成数组。
				colorbean.setTableID(paramName[0]);
				colorbean.setErrorrow(paramName[1]);
				colorbean.setErrorcol(paramName[2]);
				list.add(colorbean);
			}
		}
		
		return list;
	}




	
		
}
