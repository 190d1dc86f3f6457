/*
 * Reads standard-table definitions from the XSStdTable table and turns each database row into a
 * StandTable, including the dictionary items named by its row and col columns. The constructor
 * first builds the twelve-column TableStructure that every query uses, then obtains the
 * DataBaseFactory and DicManage, so both exist before any lookup. Each lookup passes that
 * structure, an optional condition with one placeholder, and its value to DataBaseFactory.output.
 * Every returned row then goes through convertToStandTable.
 */
package com.altedor.software.waf.database.standtable;

import com.altedor.software.waf.authentication.Authorization;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DicManage;
import com.altedor.software.waf.database.FieldStructure;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.TableStructure;
import com.altedor.software.waf.database.dic.DicItemInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *         标准表格类栏目信息管理类，主要用于得到标准表格的数据结构信息。 .
 *
 */
public class StandTableManage {
	/**
	 * Condition fragments whose single placeholder is filled from the one-element values array
	 * built by the caller.
	 */
	private static final String SELECT_STAND_TABLEID=" standID = ?";
	private static final String SELECT_STAND_PARENTID=" parentID = ?";
	private TableStructure tableStructure=null;
	private DataBaseFactory dataBase=null;
	private DicManage dicManage=null;

	public StandTableManage(Authorization authorization){
		initTableStructure();
		initDataBase(authorization);
	}
	
	/**
	 * Returns a table built from the first matching row only, or null when the standID matches
	 * nothing.
	 */
	public StandTable getStandTable(String standTableID){
		
		StandTable table=null;
		String[] values={standTableID};
		TableData tableData=dataBase.output(tableStructure,SELECT_STAND_TABLEID,values);
		Iterator dataIterator=tableData.iterator();
		if(dataIterator.hasNext()){
			DBRow row=(DBRow)dataIterator.next();
			table=convertToStandTable(row);
		}
		return table;
	}
	/**
	 * Returns one StandTable per row whose parentID matches, in the order the rows come back; no
	 * match yields an empty array, not null.
	 */
	public StandTable[] getAllStandTables(String parentID){
		StandTable[] tables=null;
		String[] values={parentID};
		TableData tableData=dataBase.output(tableStructure,SELECT_STAND_PARENTID,values);
		ArrayList rows=tableData.getRows();
		int size=rows.size();
		tables=new StandTable[size];
		for(int i=0;i<size;i++){
			DBRow row=(DBRow)rows.get(i);
			StandTable table=convertToStandTable(row);
			tables[i]=table;
		}
		
		return tables;
	}
	public StandTable[] getAllStandTables(){
		StandTable[] tables=null;

		// Both condition and values are null here, so no filter is given for this query.
		TableData tableData=dataBase.output(tableStructure,null,null);
		ArrayList rows=tableData.getRows();
		int size=rows.size();
		tables=new StandTable[size];
		for(int i=0;i<size;i++){
			DBRow row=(DBRow)rows.get(i);
			StandTable table=convertToStandTable(row);
			tables[i]=table;
		}
		
		return tables;
	}
	public boolean updateStandTable(StandTable table){
		return false;
	}
	public boolean deleteStandTable(StandTable table){
		return false;
	}

	/**
	 * Columns read through toString (standID, name, isSys, parentID, hasChild, standDate, col)
	 * must not be null, or a NullPointerException escapes. dataTblName, flag and hasAttachment map
	 * null to an empty string, while row and attachmentTable may stay null. The casts require
	 * those columns to come back as String values.
	 */
	private StandTable convertToStandTable(DBRow row){
		StandTable table=new StandTable();
		String tmp=null;
		table.setStandID(row.getField("XSStdTable","standID").getValue().toString());
		table.setName(row.getField("XSStdTable","name").getValue().toString());
		
		// Only the text "1" counts as true; "0", "true" or any other value gives false.
		table.setSys((row.getField("XSStdTable","isSys").getValue().toString()).equals("1"));
		table.setParentID(row.getField("XSStdTable","parentID").getValue().toString());
		
		table.setHasChild(row.getField("XSStdTable","hasChild").getValue().toString().equals("1"));
		tmp=(String)row.getField("XSStdTable","dataTblName").getValue();
		tmp=(tmp!=null)?tmp:"";
		table.setDataTblName(tmp);
		tmp=(String)row.getField("XSStdTable","flag").getValue();
		
		tmp=(tmp!=null)?tmp:"";
		table.setFlag(tmp);
		table.setStandDate(row.getField("XSStdTable","standDate").getValue().toString());
			
		table.setRow((String)row.getField("XSStdTable","row").getValue());
		
		table.setCol(row.getField("XSStdTable","col").getValue().toString());
		
		tmp=(String)row.getField("XSStdTable","hasAttachment").getValue();
		tmp=(tmp!=null)?tmp:"";
		table.setHasAttachment(tmp.equals("1"));
		table.setAttachmentTable((String)row.getField("XSStdTable","attachmentTable").getValue());
		
		// A null row key skips the lookup and leaves rowDicItems null; the same key is passed as
		// both arguments to getDicItems.
		String rowDic=table.getRow();
		if(rowDic!=null){
			Collection dicItems=dicManage.getDicItems(rowDic,rowDic);
			DicItemInfo[] items=new DicItemInfo[dicItems.size()];
			// toArray fills the pre-sized array, so its length equals the collection size; an
			// empty collection gives a zero-length array rather than null.
			items=(DicItemInfo[])dicItems.toArray(items);
			table.setRowDicItems(items);
		}
		
		String colDic=table.getCol();
		if(colDic!=null){
			Collection dicItems=dicManage.getDicItems(colDic,colDic);
			DicItemInfo[] items=new DicItemInfo[dicItems.size()];
			items=(DicItemInfo[])dicItems.toArray(items);
			table.setColDicItems(items);
		}
		return table;
	}
	/**
	 * Field names here must match the column names convertToStandTable reads; standID is the only
	 * field created with the true flag.
	 */
	private void initTableStructure(){
		tableStructure=new TableStructure("XSStdTable");
		tableStructure.addField(new FieldStructure("XSStdTable","standID","",true));
		tableStructure.addField(new FieldStructure("XSStdTable","name","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","isSys","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","parentID","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","hasChild","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","dataTblName","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","flag","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","standDate","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","row","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","col","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","hasAttachment","",false));
		tableStructure.addField(new FieldStructure("XSStdTable","attachmentTable","",false));
	}
	/**
	 * When UnauthorizedException is caught, it is rethrown wrapped in a RuntimeException, so
	 * no manager is built without a database.
	 */
	private void initDataBase(Authorization authorization){
		try {
			dataBase=DataBaseFactory.getInstance(authorization);
			dicManage=new DicManage();
		} catch (UnauthorizedException e) {
			throw new RuntimeException("Authorization rejected by DataBaseFactory", e);
		}		
	}

	/**
	 * Builds a manager with a null authorization and prints, to standard error, the count and each
	 * table whose parent is QA.
	 */
	public static void main(String[] args) {
		StandTableManage standTableManage=new StandTableManage(null);
		StandTable[] tables=standTableManage.getAllStandTables("QA");
		System.err.println(tables.length);
		for(int i=0;i<tables.length;i++){
			StandTable table= tables[i];
			System.err.println(table.toString());
		}
	}

}
