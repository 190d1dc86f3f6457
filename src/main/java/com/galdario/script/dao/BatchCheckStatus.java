/*
 * Writes check status records into SYS_CHECK_STATUS as one JDBC batch through Spring's
 * BatchSqlUpdate. The constructor binds the data source and insert statement and declares fourteen
 * parameters in column order. insertCheckStatus then gives each bean a fresh random ID and queues
 * one row per bean. The batch size equals the list size, so the batch is sent once the last row is
 * queued. main shows a sample run with fifty beans.
 */
package com.galdario.script.dao;

import com.galdario.dbutil.UUID;
import com.galdario.script.bean.CheckStatusBean;
import com.spring.ConfigManager;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.BatchSqlUpdate;

public class BatchCheckStatus extends BatchSqlUpdate {

	private static final String sqlInsert = " INSERT INTO SYS_CHECK_STATUS  ( ID, TABLECODE, TABLENAME, DATAID, ADDVCD, CHECKTYPE, CHECKTIME,"
											+" CHECKSPECIAL, CHECKSTATUS, CHECKFAULT, CHECKRESULT, FORMULAID, DATAFID, DATAADDVCD )"
											+"  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	private static final String sqlUpdate = " UPDATE SYS_CHECK_STATUS SET "
		+" TABLECODE=? ,TABLENAME=? ,DATAID=? ,ADDVCD=? ,CHECKTYPE=? ,CHECKTIME=? ,"
		+"CHECKSPECIAL=? ,CHECKSTATUS=? ,CHECKFAULT=? ,CHECKRESULT=? ,FORMULAID=? ,"
		+"DATAFID=?  WHERE ID = ? ";
	

	public BatchCheckStatus(DataSource dataSource) {
		super.setDataSource(dataSource);
		this.setSql(sqlInsert);
		// Clearing first leaves exactly the fourteen parameters below, which pair one-to-one with
		// the fourteen placeholders.
		getDeclaredParameters().clear();
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		// The seventh placeholder is CHECKTIME, so it is declared as a timestamp while all the
		// others are strings.
		super.declareParameter(new SqlParameter(Types.TIMESTAMP));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
		super.declareParameter(new SqlParameter(Types.VARCHAR));
	}

	public void insertCheckStatus(List statusList){
		// With a 50-element list the size is 50, so the fiftieth update call sends all rows
		// together. An empty list gives 0 and queues nothing. A null list sets the size to 1 and
		// returns.
		this.setBatchSize(statusList==null?1:statusList.size());
		if (statusList == null) {
			return;
		}
		for(int i = 0; i < statusList.size(); i++) {
			CheckStatusBean csb = (CheckStatusBean) statusList.get(i);
			// This overwrites any ID the caller set, and callers can read the new ID from the bean
			// afterwards.
			csb.setId(String.valueOf(UUID.randomUUID()));
			Date date=csb.getCheckTime();
			// A bean whose check time is null throws NullPointerException here, before its row is
			// queued.
			Timestamp sqlTime=new Timestamp(date.getTime());
			// The array order must match the INSERT column list, so a reordered column also means
			// reordering this array.
			super.update(
					new Object[] { csb.getId(),
							csb.getTableCode(),
							csb.getTableName(),
							csb.getDataId(),
							csb.getAddvcd(),
							csb.getCheckType(),
							csb.getCheckTime(),
							csb.getCheckSpecial(),
							csb.getCheckStatus(),
							csb.getCheckFault(),
							csb.getCheckResult(),
							csb.getFormulaId(),
							csb.getDataFid(),
							csb.getDataAddvcd()
							}
			);
		}
	}
	
	public static void main(String[] args) {
		 // Looks up the data source by its configured name, which ConfigManager must be able to
		 // resolve.
		 DataSource slpcDatasoure = ConfigManager.getInstance().getDataSource("SLPCdataSource");
		 BatchCheckStatus bcs = new BatchCheckStatus(slpcDatasoure);
		
		List<CheckStatusBean> fl = new ArrayList<CheckStatusBean>();
		 for(int i=0;i<50;i++){
			 CheckStatusBean c = new CheckStatusBean();
			 // This ID is replaced by insertCheckStatus before the row is written.
			 c.setId(UUID.randomUUID().toString());
			 c.setTableCode("tableCdoe"+i);
			 c.setCheckType("1");
			 c.setCheckTime(new Date());
			 c.setCheckSpecial("0");
			 fl.add(c);
		 }
		 // Sends all fifty rows in one batch, because the batch size becomes 50.
		 bcs.insertCheckStatus(fl);
		 
		System.out.println("ok 1");
		
	}
	
}
