/*
 * Wraps another ZnshTabProExSport and forwards both the cell lookup and the formula check to it,
 * so the check runs with the wrapped object's manager, parser and getCellValue.
 */
package com.gartanor.hrims.j52.znshfile.create;

import java.util.List;

/**
 * 包装类，将取数和校验委托给另一个ZnshTabProExSport实现
 */
public class ZnshDBMyTablesProofread extends ZnshTabProExSport {
	/**
	 * Receives every call; it is set only by the constructor.
	 */
	private ZnshTabProExSport tpf = null;

	public ZnshDBMyTablesProofread(ZnshTabProExSport tpf){
		this.tpf = tpf;
	}
	@Override
	public String getCellValue(String unitID, String rptID, String tableID, String rowID,
			String colID, int year){
		return tpf.getCellValue(unitID, rptID, tableID, rowID, colID, year);
	}
	
	@Override
	public List znshcheck(String unitID, String rptID, String[] rptTables, int year,String showRows,String unitFlag2)
			throws ZnshTablesProofreadExEx {
		return tpf.znshcheck(unitID, rptID, rptTables, year, showRows, unitFlag2);
	}
	

}
