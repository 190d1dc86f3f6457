/*
 * Static helpers that add column values to a DBRow before it is written during import and return
 * the same row, so calls can be chained. Each builder appends DataField entries: generated or
 * given IDs, link columns such as SID, NID, MID, KID and GID, last-modified date and user, and
 * fixed flags such as SYS001 and SYS002. filterParaName reports whether a column name is one that
 * these builders fill.
 */
package com.galdario.exceltodb.dao;

import com.galdario.dbutil.UUID;
import com.galdario.util.Calhelper;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.formtemplate.map.BaseMap;

import java.util.Date;

public class TableBean {

	/**
	 * Marks the given ID as primary key and stamps the last-modified date as yyyyMMdd and the
	 * modifying user.
	 */
	public static DBRow RS_A01(DBRow row,String ID,String A0184,String BK001,String STATE,boolean repeat,String UNAME) {
		DataField df = null;
		String logintime = Calhelper.getYmdhms(new Date());
		df = new DataField();
		df.setFieldID("ID");
		df.setValue(ID);
		df.setPrimaryKey(true);
		row.add(df);
		DataField state_df = row.getField(BaseMap.state);
		// STATE is added only when row.contains is false for the field getField returns under
		// BaseMap.state.
		if(!row.contains(state_df)){
		df = new DataField();
		df.setFieldID(BaseMap.state);
		df.setValue(STATE);
		row.add(df);
		}
		//操作最后时间
		String mtime = Calhelper.getYmd(new Date(), "yyyyMMdd");
		df = new DataField();
		df.setFieldID(BaseMap.mtime);
		df.setValue(mtime);
		row.add(df);
		//操作最后用户
		df = new DataField();
		df.setFieldID(BaseMap.mperson);
		df.setValue(UNAME);
		row.add(df);
		return row;
	}

	/**
	 * Adds a new random ID, not marked as primary key, and the SID link.
	 */
	public static DBRow mTable(DBRow row,String SID) {
		DataField df = null;
		String ID = UUID.randomUUID().toString();
		df = new DataField();
		df.setFieldID("ID");
		df.setValue(ID);
		row.add(df);

		df = new DataField();
		df.setFieldID("SID");
		df.setValue(SID);
		row.add(df);
		return row;
	}
	
	/**
	 * Uses the given id as the primary key rather than generating one.
	 */
	public static DBRow mBKGTable(DBRow row,String bkgid) {
		DataField df = null;
		
		df = new DataField();
		df.setFieldID("ID");
		df.setValue(bkgid);
		df.setPrimaryKey(true);
		row.add(df);

		return row;
	}

	public static DBRow NID(DBRow row, String NID) {
		DataField df = null;
		df = new DataField();
		df.setFieldID("NID");
		df.setValue(NID);
		row.add(df);
		return row;
	}
	
	/**
	 * 导入职务
	 * @param row
	 * @param NID
	 * @return
	 */
	public static DBRow UnitPostNID(DBRow row, String NID) {
		DataField df = null;
		df = new DataField();
		df.setFieldID(BaseMap.unit);
		df.setValue(NID);
		row.add(df);
		return row;
	}
	
	/**
	 * Writes the given value to the unit column, then fixes the post state to "1" and the two Y
	 * flags.
	 */
	public static DBRow UnitPostPas(DBRow row, String NID) {
		DataField df = null;
		df = new DataField();
		df.setFieldID(BaseMap.unit);
		df.setValue(NID);
		row.add(df);
		
		//启用状态
		df = new DataField();
		df.setFieldID(BaseMap.postState);
		df.setValue("1");
		row.add(df);
		//是否为现在职务
		df = new DataField();
		df.setFieldID(BaseMap.postIsoutput);
		df.setValue("Y");
		row.add(df);
		//是否生成桌面
		df = new DataField();
		df.setFieldID("ISCHECKED");
		df.setValue("Y");
		row.add(df);
		return row;
	}



	public static DBRow MID(DBRow row, String MID) {
		DataField df = null;
		df = new DataField();
		df.setFieldID("MID");
		df.setValue(MID);
		row.add(df);
		return row;
	}

	public static DBRow KID(DBRow row, String KID) {
		DataField df = null;
		df = new DataField();
		df.setFieldID("KID");
		df.setValue(KID);
		row.add(df);
		return row;
	}

	public static DBRow GID(DBRow row, String GID) {
		DataField df = null;
		df = new DataField();
		df.setFieldID("GID");
		df.setValue(GID);
		row.add(df);
		return row;
	}

	public static DBRow RS_UNMK(DBRow row) {
		DataField df = null;
		String ID = UUID.randomUUID().toString();
		String SID = "SID";
		String NID = "NID";
		String MID = "MID";

		return null;
	}

	public static DBRow RS_UNMKG(DBRow row) {
		DataField df = null;
		String ID = UUID.randomUUID().toString();
		String SID = "SID";
		String NID = "NID";
		String MID = "MID";

		return null;
	}

	/**
	 * build 子集
	 * 
	 * @param row
	 * @param sidName
	 * @param SID
	 * @return
	 */
	public static DBRow subTable(DBRow row,String sidName, String SID) {
		DataField df = null;
		String SYS001 = "1";
		String SYS002 = "1";
		String ID = UUID.randomUUID().toString();
		df = new DataField();
		df.setFieldID("ID");
		df.setValue(ID);
		row.add(df);

		df = new DataField();
		df.setFieldID(sidName);
		df.setValue(SID);
		row.add(df);

		df = new DataField();
		df.setFieldID("SYS001");
		df.setValue(SYS001);
		row.add(df);
		df = new DataField();
		df.setFieldID("SYS002");
		df.setValue(SYS002);
		row.add(df);
		return row;
		
	}
	
	/**
	 * build 子集
	 * 
	 * @param row
	 * @param sidName
	 * @param SID
	 * @return
	 */
	public static DBRow subCoverTable(DBRow row,String sidName, String SID) {
		DataField df = null;
		String SYS001 = "1";
		String SYS002 = "1";
		df = new DataField();
		df.setFieldID(sidName);
		df.setValue(SID);
		df.setPrimaryKey(true);
		row.add(df);

		df = new DataField();
		df.setFieldID("SYS001");
		df.setValue(SYS001);
		row.add(df);
		df = new DataField();
		df.setFieldID("SYS002");
		df.setValue(SYS002);
		row.add(df);
		return row;
	}
	
	/**
	 * True selects the set ID, SID, state and CREATETIME; false selects ID, SYS001 and SYS002, the
	 * columns subTable fills. A null paraName throws NullPointerException.
	 */
	public static boolean filterParaName(String paraName,boolean bool){
		if(bool){
			if(paraName.equals("ID")){
				return true;
			}else if(paraName.equals("SID")){
				return true;
			}else if(paraName.equals(BaseMap.state)){
				return true;
			}else if(paraName.equals("CREATETIME")){
				return true;
			}
		}else{
			if(paraName.equals("ID")){
				return true;
			}else if(paraName.equals("SYS001")){
				return true;
			}else if(paraName.equals("SYS002")){
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) {

	}

}
