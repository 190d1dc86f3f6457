/*
 * Core data operations a database manager offers on top of DataBaseImpl: saving, updating and
 * deleting TableData, building range SQL, producing output from a table or a query, running
 * queries, and giving access to a table structure processor.
 */
package com.altedor.software.waf.database;

import com.altedor.base.BaseCondition;
import com.altedor.software.waf.database.ejb.DataBaseImpl;
import com.altedor.software.waf.database.query.Query;

import java.util.Collection;

public interface DataBaseManage extends DataBaseImpl{
	public boolean save(TableData tableData);
	
	public boolean update(TableData tableData);
	
	public String getRangeSql(String sql,BaseCondition cond);
	
	public TableData output(TableStructure table,String selectTerm, Object[] values);

	public Collection output(String selectQuery, Object[] values);
	
	public boolean delete(TableData tableData);

	public TableStructureProcessInterface createTableStructure();
	
	public boolean executeQuery(Query[] querys);
	
	public boolean executeQuery(Query query);
}
