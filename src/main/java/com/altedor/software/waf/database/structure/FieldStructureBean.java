/*
 * Describes one table column by name, type, length and the typestat value read from the catalog.
 * DBStructure fills it, DBStructureParse compares names, and DBStructureCreate turns it into
 * column SQL. The primary-key and length rules are derived from typeStat on each call.
 */
package com.altedor.software.waf.database.structure;

import java.io.Serializable;

public class FieldStructureBean implements Serializable {
    private String fieldID; 
    private String typeName;
    private int type = 0;
    private String tableID;
    private String tableName;
    private int length = 0;
    private int typeStat=0;
    private boolean primarykey;
    private boolean noSetLength;

    public FieldStructureBean() {
    }

    /**
     * tableName comes first and tableID second; DBStructure passes the requested table name and
     * the catalog object id in that order.
     */
    public FieldStructureBean(String tableName, String tableID, String fieldID,
                              String typeName, int type, int length,int typestat) {
        this.tableName = tableName;
        this.tableID = tableID;
        this.fieldID = fieldID;
        this.typeName = typeName;
        this.type = type;
        this.length = length;
        this.typeStat=typestat;
    }
    
    public String getFieldID() {
        return fieldID;
    }

    public int getLength() {
        return length;
    }

    public String getTableID() {
        return tableID;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }
    public void setTypeName(String type){
        this.typeName=type;
    }

    public void setType(int type){
        this.type=type;
    }

    public void setTableID(String tableID) {
        this.tableID = tableID;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setFieldID(String fieldID) {
        this.fieldID = fieldID;
    }



    /**
     * Equal when class, fieldID, typeName, tableName, type and length all match, with two null
     * strings counting as equal; tableID and typeStat are not compared.
     */
    public boolean equals(Object obj) {
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }

        FieldStructureBean that = (FieldStructureBean) obj;
            return
                ((this.fieldID == null && that.fieldID == null) ||
                 (this.fieldID != null &&
                  this.fieldID.equals(that.fieldID))) &&
                ((this.typeName == null && that.typeName == null) ||
                 (this.typeName != null &&
                  this.typeName.equals(that.typeName))) &&
                ((this.tableName == null && that.tableName == null) ||
                 (this.tableName != null &&
                  this.tableName.equals(that.tableName))) &&
                this.type == that.type &&
                this.length == that.length;




    }
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getTypeStat() {
		return typeStat;
	}

	public void setTypeStat(int typeStat) {
		this.typeStat = typeStat;
	}
	/**
	 * Only typeStat 3 marks a key column; DBStructureCreate then writes NOT NULL and lists the
	 * column in the primary key clause.
	 */
	public boolean isPrimarykey(){
		if(this.typeStat==3)
			return true;
		return false;
	}
	/**
	 * Only typeStat 0 omits the length in parentheses in generated SQL, so the default of 0 from
	 * the no-argument constructor also omits it.
	 */
	public boolean isNoSetLength(){
		if(this.typeStat==0)
			return true;
		return false;
	}
}
