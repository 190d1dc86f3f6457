/*
 * Bundles the four DAO interfaces behind getter and setter pairs, so a caller holding one facade
 * reaches any of them. Each setter is where the matching DAO gets supplied.
 */
package com.galdario.report.face.facade;

import com.galdario.report.face.dao.ICNodeDAO;
import com.galdario.report.face.dao.ICSumSqlDAO;
import com.galdario.report.face.dao.ICTableDAO;
import com.galdario.report.face.dao.ICTableIndictGroupDAO;

/**
 * 
 * 数据采集类dao facade定义
 *
 */
public interface ICDaoFacade {

	/**
	 * 注入统一数据采集表dao facade操作
	 */
	public ICTableIndictGroupDAO getIndictGroupDao() ;

	public void setIndictGroupDao(ICTableIndictGroupDAO indictGroupDao);

	public ICSumSqlDAO getSumSqlDao() ;

	public void setSumSqlDao(ICSumSqlDAO sumSqlDao) ;

	public ICTableDAO getTableDao() ;

	public void setTableDao(ICTableDAO tableDao) ;

	public ICNodeDAO getNodeDao();

	public void setNodeDao(ICNodeDAO nodeDao);
}
