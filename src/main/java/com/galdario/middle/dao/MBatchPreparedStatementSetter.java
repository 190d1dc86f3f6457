/*
 * Binds rows from upal for a Spring JDBC batch statement: each inner list holds one execution's
 * parameters, bound in order from index 1, and getBatchSize reports the number of rows.
 */
package com.galdario.middle.dao;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class MBatchPreparedStatementSetter implements BatchPreparedStatementSetter {
	private ArrayList<ArrayList> upal;
	public MBatchPreparedStatementSetter(ArrayList<ArrayList> upal){
		this.upal=upal;
	}
	@Override
	public void setValues(PreparedStatement pStat, int i) throws SQLException {
		ArrayList al=upal.get(i);
		int sj=1;
		for(Object o:al){
			// Picks a typed setter by runtime class; null goes through setString and any other
			// type through setObject.
			if(o instanceof String){
				pStat.setString(sj,(String)o);
			}else if (o instanceof java.sql.Date) {
				pStat.setDate(sj, (java.sql.Date) o);
			}else if (o instanceof Long) {
				pStat.setLong(sj, (Long) o);
			} else if (o instanceof Double) {
				pStat.setDouble(sj, (Double) o);
			}else if (o instanceof BigDecimal) {
				pStat.setBigDecimal(sj, (BigDecimal) o);
			}else if (o == null) {
				pStat.setString(sj, null);
			}else{
				pStat.setObject(sj, o);
			}
			sj++;
		}
		
	}

	@Override
	public int getBatchSize() {
		return upal.size();
	}



}
