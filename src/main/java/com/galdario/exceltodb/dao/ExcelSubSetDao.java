/*
 * Maintains the user-chosen subset of fields per table in BK_EXCEL_SUBSET, alongside default rows.
 * deleteSubSet removes and saveSubSet inserts only rows with ISDEFAULT 'N', so calling them in
 * that order replaces a table's chosen fields while leaving default rows in place. getConcatCfg
 * returns each field as "TABLECODE.METACODE", the same form saveSubSet splits on input.
 */
package com.galdario.exceltodb.dao;

import com.galdario.dbutil.UUID;
import com.altedor.base.BaseBO;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class ExcelSubSetDao extends BaseDao{

	public ExcelSubSetDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public ExcelSubSetDao(DataSource ds) {
		super(ds);
	}

	/**
	 * The parameter is matched against TABLECODE.
	 */
	public void deleteSubSet(String subid){
		String deleteSql = "DELETE FROM BK_EXCEL_SUBSET WHERE ISDEFAULT = 'N' AND TABLECODE = ?";
		this.getJdbcTemplate().update(deleteSql, new Object[]{subid});
	}

	/**
	 * Each entry in arrs must have the form "TABLE.META"; only the part after the first dot is
	 * stored as METACODE. An entry with no dot throws ArrayIndexOutOfBoundsException. Insert
	 * failures are printed and rethrown.
	 */
	public void saveSubSet(final String subid,final String[] arrs){
		String insertSql = "INSERT INTO BK_EXCEL_SUBSET(ID,TABLECODE,METACODE,ISDEFAULT) VALUES(?,?,?,'N')";
		try{
			this.getJdbcTemplate().batchUpdate(insertSql, new BatchPreparedStatementSetter(){
				// Called once for each i from 0 to arrs.length - 1, as set by getBatchSize.
				public void setValues(PreparedStatement pStat, int i) throws SQLException {
					String arr = arrs[i];
					// The dot is escaped because split takes a regex; "RS_A01.X" stores "X", and
					// "A.B.C" stores "B".
					String[] params = arr.split("\\.");
					// Each row gets a fresh random ID, and TABLECODE comes from subid, not from
					// the entry's prefix.
					pStat.setString(1, UUID.randomUUID().toString());
					pStat.setString(2, subid);
					pStat.setString(3, params[1]);
				}

				public int getBatchSize() {
					return arrs.length;
				}

			});
		}catch(DataAccessException e){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Left joins keep subset rows whose codes match no metadata, with null names; "[]" is returned
	 * when BaseBO yields no collection.
	 */
	public String getSubSetJsonStr(String isdefault){
		String jsonStr = "[]";
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT M.NAME METANAME,TM.NAME SUBTABLE,T.ID,T.TABLECODE,T.METACODE,T.ISDEFAULT ");
		sb.append(" FROM BK_EXCEL_SUBSET T");
		sb.append(" LEFT JOIN TARGETMENT_MANAGE M ON M.CODE = T.METACODE AND M.FCODE = T.TABLECODE ");
		sb.append(" LEFT JOIN TARGET_MANAGE TM ON TM.CODE = T.TABLECODE ");
		sb.append(" WHERE T.ISDEFAULT = ? ");
		sb.append(" ORDER BY T.TABLECODE,T.METACODE");
		BaseBO bo = new BaseBO();
		Collection co = bo.output(sb.toString(),new String[]{isdefault});
		if(co != null){
			jsonStr = bo.outJsonString(co);
		}

		return jsonStr;
	}

	/**
	 * Covers the chosen fields of every table, grouped by TABLECODE.
	 */
	public List getSubSetCfg(){
		String select = "SELECT TABLECODE,METACODE FROM BK_EXCEL_SUBSET T WHERE T.ISDEFAULT = 'N' ORDER BY TABLECODE";
		return this.getJdbcTemplate().queryForList(select);
	}

	public List getConcatCfg(String subid, String isdefault){
		String select = "SELECT TABLECODE,BKCONCAT(BKCONCAT(TABLECODE,'.'),METACODE) META FROM BK_EXCEL_SUBSET T  WHERE TABLECODE = ? AND ISDEFAULT = ? ORDER BY TABLECODE";
		return this.getJdbcTemplate().queryForList(select, new Object[]{subid,isdefault});
	}

}
