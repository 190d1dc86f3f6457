package com.gartanor.hrims.j52.proofread;

import com.altedor.software.tool.JGlobals;

import java.util.List;

/**  
 * 本类为表格、表格中行、列审核提供通用功能
 *
 */

public class ProofreadUtils {
	
	private static final String TABLE_PROOFREAD_FILENAME="tableProofread.xml";
	
	/**
	 * 获取表格行、列审核的配置文件名称
	 * @return 文件名字
	 */
	public static String getTableProofreadFileName(){
		// Prints the resource directory to stderr on every call.
		System.err.println(JGlobals.RESOURCE_DIRECTORY);
		return JGlobals.RESOURCE_DIRECTORY+TABLE_PROOFREAD_FILENAME;
	}
	
	public static String getTablesProofreadFileName(){
		return JGlobals.RESOURCE_DIRECTORY+"proofread.xml";
	}
	
	
	/**
	 * 获取未收齐的单位表
	 * @param rptID 报表ID
	 * @param year 年份
	 * @return 未收齐的单位(二维List)
	 */
	public static synchronized List getUnitsNotCollect(String rptID,int year,boolean isClass){
		ProofreadDB db=new ProofreadDB();
		return db.getUnitsFromTablesProofread(rptID,year,"0",isClass);
	}
	
	
	public static synchronized List getTableErrorsUnits(String rptID,int year){
		ProofreadDB db=new ProofreadDB();
		// "0" for both row and column state selects units that have any table with errors.
		return db.getUnitsFromTableProofread(rptID,year,"0","0");
	}
	
	
	/**
	 * 判断表格是否可以审核
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param year 年份
	 * @return true 可以审核
	 * @return false 不可审核
	 */
	public static synchronized boolean canTablesProofread(String unitID,String rptID, int year){
		ProofreadDB db=new ProofreadDB();
		return db.canTablesProofread(unitID,rptID,year);
	}
	
	public static void main(String[] args) {
		
	}
}
