/*
 * Builds a BaseDao over the "RSdataSource" data source from ConfigManager, or over a given
 * DataSource.
 */
package com.galdario.tb.dao;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import javax.sql.DataSource;

public class UnDao extends BaseDao{
	public UnDao(){
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	public UnDao(DataSource ds){
		super(ds);
	}
}
