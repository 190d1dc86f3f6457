/*
 * Sorts TargetmentManage objects ascending by getOrderid using compareTo; any other argument type
 * fails the cast.
 */
package com.lantaria.formtemplate;

import com.galdario.target.pojo.TargetmentManage;

import java.util.Comparator;

/**
 * 根据 orderid 排序
 */
public class ListCodeComparator implements Comparator{ 
	@Override 
	public int compare(Object o1, Object o2) { 
	    TargetmentManage tm1 = (TargetmentManage)o1; 
	    TargetmentManage tm2 = (TargetmentManage)o2; 
	    return tm1.getOrderid().compareTo(tm2.getOrderid());//升序
	} 
}
