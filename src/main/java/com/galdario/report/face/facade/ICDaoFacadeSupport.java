/*
 * Marks a class that receives an ICDaoFacade through a setter.
 */
package com.galdario.report.face.facade;

/**
 * 
 *  数据采集类facade setter
 *
 */
public interface ICDaoFacadeSupport {

	void setcDaoFacade(ICDaoFacade cDaoFacade);
}
