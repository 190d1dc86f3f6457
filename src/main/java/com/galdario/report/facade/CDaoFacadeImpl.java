/*
 * Holds four DAO references (node, summary SQL, table and indicator group) so callers can reach
 * them through one object. Each is set and read through a plain setter and getter with no checks,
 * so a DAO whose setter never ran is returned as null.
 */
package com.galdario.report.facade;

import com.galdario.report.face.dao.ICNodeDAO;
import com.galdario.report.face.dao.ICSumSqlDAO;
import com.galdario.report.face.dao.ICTableDAO;
import com.galdario.report.face.dao.ICTableIndictGroupDAO;
import com.galdario.report.face.facade.ICDaoFacade;

/**
 * DAO门面类实现类
 */
public class CDaoFacadeImpl implements ICDaoFacade{
	private ICNodeDAO nodeDao;
	private ICSumSqlDAO sumSqlDao;
	private ICTableDAO tableDao;
	private ICTableIndictGroupDAO indictGroupDao;
	public ICNodeDAO getNodeDao() {
		return nodeDao;
	}

	public void setNodeDao(ICNodeDAO nodeDao) {
		this.nodeDao = nodeDao;
	}

	public ICSumSqlDAO getSumSqlDao() {
		return sumSqlDao;
	}

	public void setSumSqlDao(ICSumSqlDAO sumSqlDao) {
		this.sumSqlDao = sumSqlDao;
	}

	public ICTableDAO getTableDao() {
		return tableDao;
	}

	public void setTableDao(ICTableDAO tableDao) {
		this.tableDao = tableDao;
	}

	public ICTableIndictGroupDAO getIndictGroupDao() {
		return indictGroupDao;
	}

	public void setIndictGroupDao(ICTableIndictGroupDAO indictGroupDao) {
		this.indictGroupDao = indictGroupDao;
	}
}
