/*
 * Declares building a CMenuInfo attribute tree. initMenuBus takes the table and user code that the
 * parameterless createMenuInfo cannot receive; the two-argument form takes them directly.
 */
package com.galdario.report.face.business;

import com.galdario.report.domain.CMenuInfo;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.exception.NullException;

/**
 * 
 * 数据采集菜单树
 *
 */
public interface ICMenuBus {

	void initMenuBus(CTableInfo tableInfo,String userCode);

	/**
	 * 生产表格属性树
	 */
	public CMenuInfo createMenuInfo() throws NullException ;

	public CMenuInfo createMenuInfo(CTableInfo tableInfo, String userCode) throws NullException ;


}
