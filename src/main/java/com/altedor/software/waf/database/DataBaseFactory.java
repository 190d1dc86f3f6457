/*
 * Base for the database access layer and holder of its one shared instance. getInstance loads the
 * implementation class named by the JGlobals.database.factory.class property, or the default in
 * className, by reflection. The first successful call wraps that new instance in a
 * DataBaseFactoryProxy. Later calls skip the lock and hand back the cached instance itself, after
 * setting the caller's authorization on it. Subclasses supply the save, update, delete, query and
 * connection operations declared below, most with an overload that takes an existing Connection.
 */
package com.altedor.software.waf.database;

import com.altedor.base.BaseCondition;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.Authorization;
import com.altedor.software.waf.authentication.DBAuthorization;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.util.Collection;

public abstract class DataBaseFactory implements DataBaseManage {
	/**
	 * Set once loading succeeds and read without the lock on every later call; it holds the
	 * unwrapped implementation, not the proxy.
	 */
	private static DataBaseFactory factory ;
	public static final String SWITCH_DIMISSION_DB="dimissionMSSQLTXDS";
	public static final String SWITCH_NORMAL_DB="xjMSSQLTXDS";
	private static Object synchronizedLock=new Object();
	/**
	 * Static and overwritten by a qualifying property value, so the name last loaded stays here.
	 */
	private static String className="com.altedor.software.waf.database.DefaultDataManage";
	/**
	 * Returns null for a null authorization or any load failure. The first successful call returns
	 * a proxy; later calls return the cached factory with their own authorization set on it.
	 */
	public static DataBaseFactory getInstance(Authorization authorization) throws UnauthorizedException{
		if(authorization==null){
			return null;
		}
		if(null != factory){
			// A caller whose authorization is not a DBAuthorization gets a ClassCastException
			// here, outside any try block.
			factory.setAuthorization((DBAuthorization)authorization);
			return factory ;
		}
		// Only loading is serialized; factory is not checked again inside the lock.
		synchronized (synchronizedLock){
			try{
				String factoryClass = JGlobals.getInstance().getProperty("JGlobals.database.factory.class");
				// Values of three characters or fewer are ignored: with a property of "abc" the
				// current className is still loaded.
				if (null != factoryClass && factoryClass.length() > 3) {
					className = factoryClass ;
				}
				Class c;
				try {
					c = Class.forName(className);
					// Needs a public no-argument constructor; a failed load, instantiation or
					// cast, including the authorization cast in the proxy constructor, lands in
					// the catch below and yields null.
					factory = (DataBaseFactory)c.newInstance();
					return new DataBaseFactoryProxy(authorization,factory);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null ;
			}catch (Exception xep){
				xep.printStackTrace();
				return null;
			}
		}

	}
	public abstract Query parseByIdentify(DBRow row,String tableID);
	public abstract  String getRangeSql(String sql,BaseCondition cond);
	public abstract  String getRangeSql(String sql,int start,int limit);
	public abstract boolean save(TableData tableData);
	public abstract boolean save(TableData tableData,Connection conn);
	public abstract boolean update(TableData tableData);
	public  abstract int getCountSingleSub(TableData tableData);
	public abstract boolean update(TableData tableData,Connection conn);
	public abstract TableData output(TableStructure table,String selectTerm,Object[] values);
	public abstract boolean delete(TableData tableData);
	public abstract boolean mutidelete(TableData tableData);

	public abstract boolean delete(TableData tableData,Connection conn);
	public abstract boolean mutidelete(TableData tableData,Connection conn);
	public abstract Collection output(String selectQuery, Object[] values);
	public abstract boolean executeQuery(Query query);

	public abstract boolean executeQuery(Query query,Connection conn);
	public abstract boolean executeQuery(Query[] querys);
	public abstract boolean executeQuery(Query[] querys,Connection conn);
	public abstract boolean isAlreadyCreated(String tableID);
	public abstract void switchTo(String switchName) ;
	public abstract Connection getConnection();
	public abstract DataBaseFactory switchToDimissionFactory(String switchName);
}
