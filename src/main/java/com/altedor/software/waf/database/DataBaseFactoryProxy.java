/*
 * Wraps one DataBaseFactory and forwards calls to it, so the instance returned by the first
 * DataBaseFactory.getInstance call behaves like the loaded implementation. Every operation that
 * takes a Connection, and getCountSingleSub, instead answers false or 0 without reaching the
 * wrapped factory, and setDataSource does nothing. Authorization is pushed to the wrapped factory
 * at construction and again through setAuthorization, so the wrapped factory, not the proxy,
 * carries it.
 */
package com.altedor.software.waf.database;

import com.altedor.base.BaseCondition;
import com.altedor.software.waf.authentication.Authorization;
import com.altedor.software.waf.authentication.DBAuthorization;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

public class DataBaseFactoryProxy extends DataBaseFactory {
	/**
	 * The implementation that receives all forwarded calls; it is assigned only in the
	 * constructor.
	 */
	private DataBaseFactory factory ;
	public DataBaseFactoryProxy(Authorization authorization, DataBaseFactory factory) throws UnauthorizedException {
		super();
		this.factory = factory ;
		// The cast throws ClassCastException for any other Authorization type; when reached from
		// getInstance that exception is caught and becomes a null result.
		factory.setAuthorization((DBAuthorization)authorization);
	}
	public boolean save(TableData tableData) {
		return factory.save(tableData);
	}
	public boolean delete(TableData tableData) {
		return factory.delete(tableData);
	}
	public TableData output(TableStructure table, String selectTerm,
			Object[] values) {
		return factory.output(table, selectTerm, values);
	}
	public boolean update(TableData tableData) {
		return factory.update(tableData);
	}
	public TableStructureProcessInterface createTableStructure() {
		return factory.createTableStructure();
	}
	public Collection output(String selectQuery, Object[] values) {
		return factory.output(selectQuery, values);
	}
	public boolean executeQuery(Query[] querys) {
		return factory.executeQuery(querys);
	}
	public boolean executeQuery(Query query) {
		return factory.executeQuery(query);
	}
	public boolean isAlreadyCreated(String tableID) {
		return factory.isAlreadyCreated(tableID);
	}

	/**
	 * Ignores the data source; the wrapped factory is not told about it.
	 */
	public void setDataSource(DataSource datasource) {
	}

	public ArrayList getTables() {
		return factory.getTables();
	}

	public TableStructure getTableStructure(String tableID) {
		return factory.getTableStructure(tableID);
	}
	public void switchTo(String switchName) {
		factory.switchTo(switchName);
	}
	public DataBaseFactory switchToDimissionFactory(String switchName){
		return factory.switchToDimissionFactory(switchName);
	}
	/**
	 * Changes the authorization on the wrapped factory, which is the same object getInstance
	 * caches and hands to later callers.
	 */
	public void setAuthorization(DBAuthorization author) {
		factory.setAuthorization(author);
	}
	@Override
	public Connection getConnection() {
		return factory.getConnection();
	}
	public String getRangeSql(String sql, BaseCondition cond) {
		return factory.getRangeSql(sql, cond);
	}
	public String getRangeSql(String sql, int start, int limit) {
		return factory.getRangeSql(sql, start, limit);
	}
	public Query parseByIdentify(DBRow row, String tableID) {
		return factory.parseByIdentify(row, tableID);
	}
	public boolean mutidelete(TableData tabledata) {
		return factory.mutidelete(tabledata);
	}
	/**
	 * This and the other Connection overloads below report failure without touching the wrapped
	 * factory or the connection.
	 */
	@Override
	public boolean delete(TableData tabledata, Connection conn) {
		return false;
	}
	@Override
	public boolean executeQuery(Query query, Connection conn) {
		return false;
	}
	@Override
	public boolean executeQuery(Query[] aquery, Connection conn) {
		return false;
	}
	@Override
	public boolean mutidelete(TableData tabledata, Connection conn) {
		return false;
	}
	@Override
	public boolean save(TableData tabledata, Connection conn) {
		return false;
	}
	@Override
	public boolean update(TableData tabledata, Connection conn) {
		return false;
	}
	/**
	 * Always 0, whatever the table data holds.
	 */
	@Override
	public int getCountSingleSub(TableData tabledata) {
		return 0;
	}

}
