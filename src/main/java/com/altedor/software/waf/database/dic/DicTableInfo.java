/*
 * Describes one dictionary table as a serializable bean of five String fields and one int, each
 * reached through an unchecked getter and setter. The Strings start as null and dicItemLen starts
 * at 0 until it is set.
 */
package com.altedor.software.waf.database.dic;

/**
 *
 * <p>Title: 字典表详细信息</p>
 */
public class DicTableInfo implements java.io.Serializable {

	private String dictionaryID     ;///字典ID
	private String dicItemIllus       ;///字典说明
	private String dicItemType          ;///字典类型
	private String hasChild        ;///字典项是否有父子关系
	private String extField      ;///扩展字段
	/**
	 * Stored as a primitive int, so a length that was never set reads as 0, not null.
	 */
	private int dicItemLen          ;///字典项ID的长度

	public DicTableInfo() {

	}

	public String getDicItemIllus() {
		return dicItemIllus;
	}

	public int getDicItemLen() {
		return dicItemLen;
	}

	public String getDicItemType() {
		return dicItemType;
	}

	public String getDictionaryID() {
		return dictionaryID;
	}

	public String getExtField() {
		return extField;
	}

	public String getHasChild() {
		return hasChild;
	}

	public void setDicItemIllus(String dicItemIllus) {
		this.dicItemIllus = dicItemIllus;
	}

	public void setDicItemLen(int dicItemLen) {
		this.dicItemLen = dicItemLen;
	}

	public void setDicItemType(String dicItemType) {
		this.dicItemType = dicItemType;
	}

	public void setDictionaryID(String dictionaryID) {
		this.dictionaryID = dictionaryID;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	public void setHasChild(String hasChild) {
		this.hasChild = hasChild;
	}
}
