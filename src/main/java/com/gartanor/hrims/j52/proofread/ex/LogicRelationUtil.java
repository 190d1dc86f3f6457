/*
 * Holds the file names of the three logical-relation XML mappings and returns them through static
 * getters, so callers read each name from one place; the empty main does nothing.
 */
package com.gartanor.hrims.j52.proofread.ex;

/**
 * 逻辑关系映射xml文件
 */
public class LogicRelationUtil {

	private static final String TABLE_LOGICRELATION_FILENAME="tableLogicRelation.xml";
	private static final String TABLES_LOGICRELATION_FILENAME="tableSLogicRelation.xml";
	private static final String ZNSH_TABLE_LOGICRELATION_FILENAME="znshtableLogicRelation.xml";

	public  static String getTableLogicRelationFileName()
	{
		return TABLE_LOGICRELATION_FILENAME;
	}
	public  static String getTablesLogicRelationFileName()
	{
		return TABLES_LOGICRELATION_FILENAME;
	}
	public  static String getZnshtableLogicRelationFileName()//返回智能审核文件
	{
		return ZNSH_TABLE_LOGICRELATION_FILENAME;
	}

	public static void main(String[] args) {

	}

}
