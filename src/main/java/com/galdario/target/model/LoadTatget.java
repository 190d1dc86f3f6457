/*
 * Registers the columns of database tables as target items. loadAll walks the tables returned by
 * TargetDAO.GetUserTable. For a qualifying table, it first saves a target row for the table and
 * then calls loadTableName to add one item per column. loadTableName maps each column's type,
 * length, precision, nullability, position and default onto a TargetmentManage and picks a form
 * type from the type and length. It saves the item only when no item with the same column and
 * table name exists yet. Each method creates its own TargetDAO.
 */
package com.galdario.target.model;

import com.galdario.target.pojo.TableColumn;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;

import java.util.List;

public class LoadTatget {
	public LoadTatget() throws TargetException{
	
	}

	/**
	 * 加载当前用户的表结构
	 */
	public void loadAll() throws TargetException {

		TargetDAO dao = new TargetDAO();
		
		List tablelist = dao.GetUserTable();
		
		if(tablelist.size()>0){
			for(int i =0 ; i<tablelist.size();i++){
				String tablename = (String)tablelist.get(i);
				//当前表在指标表中是否存在
				boolean isExit = dao.TagIsExit(tablename);
				// Only the table named xsstatistictable, compared case-insensitively, is loaded,
				// and only when it is not already a target. Every other table is skipped.
				if(!isExit&&tablename.equalsIgnoreCase("xsstatistictable")){
					//首先把表加入到指标表
					dao.SaveTag(tablename,tablename,"",new Long("1"),new Long("1"),new Long("1"),"SYS","1");
					//然后把表中的字段加入
					loadTableName(tablename,"SYS");
				}
			}
			
		}
		
	}

	/**
	 * 加载指定表的字段信息
	 * @throws TargetException 
	 */
	public void loadTableName(String tablename, String fcode) throws TargetException {
		
		TargetDAO dao = new TargetDAO();
		//需要增加的指标[字段]
		List columnlist = dao.GetTableColumn (tablename);
		if(columnlist.size()>0){
			for (int j = 0; j < columnlist.size(); j++) {
				TableColumn column = (TableColumn) columnlist.get(j);
				String table_name = column.getTable_name (); //表名
				String column_name = column.getColumn_name(); //字段名
				// toUpperCase makes the type comparisons below case-insensitive; a null data type
				// throws NullPointerException here.
				String data_type = column.getData_type().toUpperCase();// 字段类型
				Long data_length = column.getData_length(); //长度
				Long data_precision = column.getData_precision (); //精度
				Long data_scale = column.getData_scale (); //标度
				String nullable = column.getNullable(); //是否为空 !
				Long column_id = column.getColumn_id(); //顺序号
				String data_default = column.getData_default();//默认值
				TargetmentManage mana = new TargetmentManage();
				TargetmentManageId manaid = new TargetmentManageId();
				manaid.setCode(column_name);
				manaid.setFcode(table_name);
				mana.setId(manaid);
					mana.setType(data_type);
					mana.setFormtype("TEXT");  // 可选值 ：#{TEXT,SELECT,RADIO,CHECKBOX,FILE,DATE,TIME,DATETIME}
					mana.setTdesc("");
					mana.setTaglength(data_length);
					mana.setGridwidth(data_length);
					mana.setIsorder("false");//可选值 ： #{true:step,false:no-step}
					// The form type starts as TEXT, and each later matching check overwrites it.
					// For example, a VARCHAR2 of length 500 ends as TEXTAREA, length 5 as SELECT,
					// and length 100 as TEXT. Precision and scale are copied only for NUMBER
					// columns.
					if(data_type.equals("NUMBER")){
						mana.setTagprecision(data_precision);
						mana.setTagscale(data_scale);
					}
					if (data_type.equals("NUMBER")) {//长整型 
						mana.setFormtype ("NUMBER");
					}
					if (data_type.equals("DATE")) {
						mana.setFormtype ("DATE");
					}
					// For a VARCHAR2 column, intValue requires a non-null length, otherwise
					// NullPointerException is thrown.
					if (data_type.equals("VARCHAR2")&&data_length.intValue()<400&&data_length.intValue()>5) {
						mana.setFormtype ("TEXT");
					}else if (data_type.equals("VARCHAR2")&&data_length.intValue()>=400) {
						mana.setFormtype ("TEXTAREA");
					}else if (data_type.equals("VARCHAR2")&&data_length.intValue()<=5) {
						mana.setFormtype ("SELECT");
					}
					if (data_type.equals("DATETIME")) {
						mana.setFormtype ("DATETIME");
					}
					if (data_type.equals("PARAM_TREE")) {//树形码表
						mana.setFormtype ("SELECT");
						mana.setAboutcode ("");
					}
					if (data_type.equals("CLOB")) { // 大文本
						mana.setFormtype ("TEXTAREA");
					}
					mana.setName(column_name);
					mana.setOrderid(column_id);
					mana.setIsvali("true");
					mana.setVtype("");
					mana.setFormat("");
					// Only the exact value N marks the column as not nullable. Anything else,
					// including lowercase n, gives isempty true, and a null value throws.
					if(nullable.equals("N")){
						mana.setIsempty("false");
					}else{
						mana.setIsempty("true");
					}
					mana.setDefaultvalue(data_default);
					mana.setIsdisabled("false");
					mana.setIsreadonly("false");
					// Minimum length is fixed at 1, and maximum length equals the column's data
					// length.
					mana.setMinlength(new Long("1"));
					mana.setMaxlength(data_length);
					mana.setIskey("NOTKEY");
					mana.setValidatefun("");
				
				//判断同名的字段 在当前表中是否存在
				boolean columuisExit = dao.TagMentIsExit(column_name,table_name);
				if(!columuisExit){
					dao.SaveTagMent(mana);
				}
			}

		}

	}
}
