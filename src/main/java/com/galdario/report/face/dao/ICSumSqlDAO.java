/*
 * Data-layer counterpart of ICSumSqlBus's two SQL execution methods, with matching signatures.
 */
package com.galdario.report.face.dao;

import java.util.List;
import java.util.Map;

/**
 * 
 * 获取该表格面向的数据库信息
 *
 */
public interface ICSumSqlDAO {

	public Map exeCellSql(List cellSqlList);

	public String exeCellSqlToJson(List cellSqlList);

}
