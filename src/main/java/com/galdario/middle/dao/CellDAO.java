/*
 * Data-access object bound to the RSdataSource pool, adding no queries of its own.
 */
package com.galdario.middle.dao;

import com.spring.BaseDao;
import com.spring.ConfigManager;

public class CellDAO extends BaseDao {
	public CellDAO(){
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	
}
