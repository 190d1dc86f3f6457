package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 行政编制数、参照公务员法管理事业单位编制数、其他事业编制数，根据单位类别校验是否全部为空
 */
public class BkIDWJGXZCGQT extends Formula{
	public static final String NAME = "行政编制数、参照公务员法管理事业单位编制数、其他事业编制数";
	public static final String NOTE = "@BkIDWJGXZCGQT(值,值,值,值)";

	private Object codeA;
	private Object codeB;
	private Object codeC;
	private Object unitCode;
	private Object Dicvalue;

	/**
	 * 构造方法
	 */

	public BkIDWJGXZCGQT(Object codeA, Object codeB, Object codeC,Object unitCode, Object dicvalue) {
		this.codeA = codeA;
		this.codeB = codeB;
		this.codeC = codeC;
		this.unitCode = unitCode;
		Dicvalue = dicvalue.toString();
		    }

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {
		
		String[] dicv = Dicvalue.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			// A listed unitCode with all three values null passes immediately. Otherwise, if the
			// last entry is reached without a match while all three are null, it fails. The result
			// therefore does not depend on the order of the list.
			if(dicv[j].equals(unitCode)){
				if(codeA == null && codeB == null && codeC == null){
					return true;
				}
			}else if(j == dicv.length - 1){
				if(codeA == null && codeB == null && codeC == null){
					return false;
				}
			}
		}
		// Also reached when at least one of the three values is present.
		return true;
		
	}
}
