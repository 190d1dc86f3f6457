/*
 * Requires the flag value to be present when the category appears in a comma-separated dictionary
 * list; a null category, or one outside the list, passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 当成员类别在字典值中时，另一字段不能为空
 */
public class BkIBZCYLB extends Formula {
	public static final String NAME = "班子成员类别";
	public static final String NOTE = "@BkIBZCYLB(值,值)";

	private Object category;
	private Object flag;
	private Object Dicvalue;
	

	/**
	 * 构造方法
	 */

	public BkIBZCYLB(Object category,Object flag, Object dicvalue) {
		this.category = category;
		this.flag = flag;
		// dicvalue must be non-null, since toString is called on it.
		Dicvalue = dicvalue.toString();
		    }

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {
		
		String[] dicv = Dicvalue.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			// String.equals is false for a non-String category, so such a category never matches
			// and the check passes.
			if(dicv[j].equals(category)&&category != null){
				if(flag == null){
					return false;
				}else{
					return true;
				}
			}
			}
		return true;
		
	}
}
