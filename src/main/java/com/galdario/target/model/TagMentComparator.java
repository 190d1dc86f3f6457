/*
 * Orders TargetmentManage items by ascending orderid. Both arguments are cast, so any other type
 * throws ClassCastException.
 */
package com.galdario.target.model;

import com.galdario.target.pojo.TargetmentManage;

import java.util.Comparator;

public class TagMentComparator implements  Comparator {
	public TagMentComparator(){
		
	}
	
	public int compare(Object o1, Object o2) {
		TargetmentManage p1 = (TargetmentManage) o1;
		TargetmentManage p2 = (TargetmentManage) o2;
		
		// 按顺序号升序
		return Long.compare(p1.getOrderid(), p2.getOrderid());
	}

	
}
