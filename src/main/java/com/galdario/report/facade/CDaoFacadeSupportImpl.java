/*
 * Keeps one DAO facade reference, set and read through a setter and getter with no checks, so it
 * is null until the setter runs.
 */
package com.galdario.report.facade;

import com.galdario.report.face.facade.ICDaoFacade;
import com.galdario.report.face.facade.ICDaoFacadeSupport;

/**
 * DAO门面类支持实现类
 */
public class CDaoFacadeSupportImpl implements ICDaoFacadeSupport{
	private ICDaoFacade cDaoFacade;

	public ICDaoFacade getcDaoFacade() {
		return cDaoFacade;
	}

	public void setcDaoFacade(ICDaoFacade cDaoFacade) {
		this.cDaoFacade = cDaoFacade;
	}

}
