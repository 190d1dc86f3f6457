package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 副职领导职数：根据单位类别校验是否可以为空
 */
public class BkIFZLDS extends Formula{
	public static final String NAME = "副职领导职数";
	public static final String NOTE = "@BkIFZLDS(值,值)";

	private Object leaderCount;
	private Object unitCode;
	private Object Dicvalue;
	

	/**
	 * 构造方法
	 */

	public BkIFZLDS(Object leaderCount, Object unitCode, Object dicvalue) {
		this.leaderCount = leaderCount;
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
			// When leaderCount is null it passes if any entry equals
			// unitCode, otherwise it fails. A non-null value always passes.
			if(dicv[j].equals(unitCode)){
				if(leaderCount == null){
					return true;
				}
			}else{
				if(leaderCount == null && j == dicv.length - 1){
					return false;
				}
			}
			}
		return true;
		
	}
}
