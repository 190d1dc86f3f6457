/*
 * Declares building a list of per-cell SQL entries for a table and user code, then running that
 * list into either a Map or a JSON string.
 */
package com.galdario.report.face.business;

import com.galdario.report.domain.CTableInfo;
import com.galdario.report.exception.SumSqlException;

import java.util.List;
import java.util.Map;

/**
 * 
 * 计算表格sql值
 *
 */
public interface ICSumSqlBus {

	List createCTableSqlInfoList(CTableInfo tableInfo, String userCode) throws SumSqlException;

	Map exeCellSql(List cellSqlList);

	/**
	 * 
	 * @param cellSqlList 重设响应的json数据，直接返回前台。
	 * @return
	 */
	String exeCellSqlToJson(List cellSqlList);
	
}
