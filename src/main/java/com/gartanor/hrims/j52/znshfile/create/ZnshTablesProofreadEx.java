package com.gartanor.hrims.j52.znshfile.create;

import java.util.List;

/**
 *接口该类及相关类属于智能审核的一部分，主要是由外部经一定格式描述的数据源，构建内部表间校验机制。
 * 基于Form的统计报表扩展操作接口，表间关系等操作。
 */
public interface ZnshTablesProofreadEx {	
	/**
	 * 表间校验
	 * @param unitID
	 * @param rptID
	 * @param rptTables
	 * @param year
	 * @param showRows
	 * @param unitFlag2
	 * @return 未通过校验的提示信息列表
	 */
	public List znshcheck(String unitID, String rptID, String[] rptTables, int year,String showRows,String unitFlag2) throws ZnshTablesProofreadExEx;

}
