/*
 * Runs the SQL built by BatchDataAction as a JDBC batch, executing the same statement once for
 * each batch entry. A null or empty batch returns true without touching the database. Any
 * exception is printed and reported as false.
 */
package com.lantaria.batchData;

import com.galdario.dbutil.UUID;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class BatchDataDao extends BaseDao{
	
	/**
	 * With no argument, it uses the data source named RSdataSource from ConfigManager.
	 */
	public BatchDataDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	
	public BatchDataDao(DataSource ds) {
		super(ds);
	}
	
	public boolean saveBatchData(final String sql,final String[] batchStr){
		if (batchStr==null||batchStr.length<1) {
			return true;
		}
		
		try {
			this.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement pStat, int i)throws SQLException {
					// Placeholder 1 gets a new UUID as ID and placeholder 2 gets the trimmed entry
					// as SID, matching the trailing ",?,?" in the insert.
					pStat.setString(1, UUID.randomUUID().toString());
					pStat.setString(2, batchStr[i].trim());
				}
				
				@Override
				public int getBatchSize() {
					// The batch size equals the number of entries, so setValues runs for each i
					// from 0 to length-1.
					return batchStr.length;
				}
			});
					
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
		
		
	}
	
	public boolean updateBatchData(final String  sql,final String[] batchStr){
		if (batchStr==null||batchStr.length<1) {
			return true;
		}
		
		try {
				this.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
					
					@Override
					public void setValues(PreparedStatement pStat, int i)throws SQLException {
						// The only placeholder is the ID in the where clause, filled with the
						// trimmed entry.
						pStat.setString(1, batchStr[i].trim());
					}
					
					@Override
					public int getBatchSize() {
						return batchStr.length;
					}
				});
			
					
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
		
	}
}
