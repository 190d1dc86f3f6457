/*
 * A BaseDao over either the given DataSource or, by default, the one ConfigManager returns for
 * "RSdataSource".
 */
package com.galdario.target.model;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import javax.sql.DataSource;

public class CostomViewDAO extends BaseDao {
	public CostomViewDAO(DataSource _ds) {
		super(_ds);
	}

	public CostomViewDAO() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
}
