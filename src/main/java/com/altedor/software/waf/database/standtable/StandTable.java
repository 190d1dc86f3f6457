/*
 * Holds one standard-table record as plain properties, plus two optional arrays of dictionary
 * items for its rows and columns, and renders all of it as one bracketed, tab-separated string.
 * StandTableManage fills every property from a database row. It then uses the row and col values
 * as dictionary keys to load rowDicItems and colDicItems. Nothing here validates or links the
 * fields; each setter just stores its argument.
 */
package com.altedor.software.waf.database.standtable;

import com.altedor.software.waf.database.dic.DicItemInfo;

/**
 *    标准表格类，对应标准表格栏目的数据和结构 .
 *
 */
public class StandTable {
	private String standID;
	private String name;
	/**
	 * Defaults to false until setSys is called; toString prints it either way.
	 */
	private boolean isSys=false;
	private String parentID;
	private boolean hasChild;
	private String dataTblName;
	private String flag;
	private String standDate;
	/**
	 * row and col hold dictionary keys; StandTableManage looks up items with them to fill
	 * rowDicItems and colDicItems.
	 */
	private String row;
	private String col;
	private boolean hasAttachment;
	private String attachmentTable;
	
	/**
	 * Both arrays stay null unless set, and toString then leaves them out.
	 */
	private DicItemInfo[] colDicItems=null;
	private DicItemInfo[] rowDicItems=null;

	public String getAttachmentTable() {
		return attachmentTable;
	}

	public String getCol() {
		return col;
	}

	public String getDataTblName() {
		return dataTblName;
	}

	public String getFlag() {
		return flag;
	}

	public boolean isHasAttachment() {
		return hasAttachment;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public boolean isSys() {
		return isSys;
	}

	public String getName() {
		return name;
	}

	public String getParentID() {
		return parentID;
	}

	public String getRow() {
		return row;
	}

	public String getStandDate() {
		return standDate;
	}

	public String getStandID() {
		return standID;
	}

	public void setAttachmentTable(String attachmentTable) {
		this.attachmentTable = attachmentTable;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public void setDataTblName(String dataTblName) {
		this.dataTblName = dataTblName;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public void setSys(boolean isSys) {
		this.isSys = isSys;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public void setStandDate(String standDate) {
		this.standDate = standDate;
	}

	public void setStandID(String standID) {
		this.standID = standID;
	}
	/**
	 * String properties that are null are skipped, while the three booleans are always printed.
	 * Every entry after the first starts with a tab, so a null standID leaves a tab right after
	 * the opening bracket.
	 */
	public String toString(){
		String str="";
		StringBuffer sb = new StringBuffer("[");
		if(this.standID!=null){
			sb.append("standID="+standID);
		}
		if(this.name!=null){
			sb.append("\tname="+name);
		}
		sb.append("\tisSys="+isSys);
		if(this.parentID!=null){
			sb.append("\tparentID="+parentID);
		}
		sb.append("\thasChild="+hasChild);
		if(this.dataTblName!=null){
			sb.append("\tdataTblName="+dataTblName);
		}		
		if(this.flag!=null){
			sb.append("\tflag="+flag);
		}
		if(this.standDate!=null){
			sb.append("\tstandDate="+standDate);
		}
		if(this.row!=null){
			sb.append("\trow="+row);
		}
		if(this.col!=null){
			sb.append("\tcol="+col);
		}
		
		sb.append("\thasAttachment="+hasAttachment);
		if(this.attachmentTable!=null){
			sb.append("\tattachmentTable="+attachmentTable);
		}
		if(this.colDicItems!=null){
			sb.append("\tcolDicItems="+dicStrs(colDicItems));
		}
		if(this.rowDicItems!=null){
			sb.append("\trowDicItems="+dicStrs(rowDicItems));
		}
		sb.append("]");
		str=sb.toString();
		return str;
		
	}
	/**
	 * Joins each item's dictionary id, item id and description with tabs but puts nothing between
	 * items, e.g. items (D1,1,x) and (D1,2,y) give D1\t1\txD1\t2\ty. An empty array gives an empty
	 * string.
	 */
	private String dicStrs(DicItemInfo[] items){
		String strs="";
		for(int i=0;i<items.length;i++){
			DicItemInfo item=items[i];
			strs+= item.getDicID()+"\t"+item.getDicItemID()+"\t"+item.getDicItemIllus();
		}
		return strs;
	}

	public DicItemInfo[] getColDicItems() {
		return colDicItems;
	}

	public DicItemInfo[] getRowDicItems() {
		return rowDicItems;
	}

	public void setRowDicItems(DicItemInfo[] rowDicItems) {
		this.rowDicItems = rowDicItems;
	}

	public void setColDicItems(DicItemInfo[] colDicItems) {
		this.colDicItems = colDicItems;
	}
	
	
	
}
