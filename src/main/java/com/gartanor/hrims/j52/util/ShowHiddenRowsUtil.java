package com.gartanor.hrims.j52.util;

import java.util.Map;

/**
 *<p>Description: 硬编码输出js为show、hidden的表格行列</p>
 */
public class ShowHiddenRowsUtil {
	
	/**
	 * 单个单位的显示或隐藏
	 * @param rptID
	 * @param unitID
	 * @param tablID
	 * @param styleRowID
	 * @param lxcolor
	 * @return
	 */
	public String getSingleUnitHiddenRows(String rptID,String unitID,String tablID,String styleRowID,String lxcolor) {

		return null;
		
	}
	

	/**
	 * Returns null whatever the arguments.
	 */
	public String getAllUnitsHiddenRows(String rptID,String rootUnitID,String tablID,boolean flag1,String nullstyleRow) {
	
		return null;
		
	}
	
	/**
	 * Always returns false.
	 */
	public boolean isHasflag1(String rptID,String unitID ){
		
	return false;
		
	}
	
	/**
	 * Always returns null.
	 */
	public Map getAllHiddenClass(String dicID){
		
		return null;
	}
	
	
	
	public static void main(String[] args) {
	}

}
