package com.altedor.software.waf.database.structure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The columns (FieldStructureBean) of one table of one database, as read from the database's
 * catalog; a table that does not exist there has no columns.
 */
public class TableStructureBean implements Serializable {
    private String dbName;
    private String tableName;
    /**
     * Never null: it starts empty, and setFields turns null into an empty list.
     */
    private ArrayList fields = new ArrayList();

    public TableStructureBean(String dbName, String tableName) {
        this.dbName = dbName;
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The live list, not a copy: adding to it changes getSize and tableNoExists.
     */
    public ArrayList getFields() {
        return fields;
    }

    public void setFields(ArrayList fields) {
        this.fields = fields == null ? new ArrayList() : fields;
    }

    public int getSize() {
        return fields.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getSize()-1.
     */
    public FieldStructureBean getField(int index) {
        return (FieldStructureBean) fields.get(index);
    }

    /**
     * Any empty list reads as a missing table, including one not filled yet.
     */
    public boolean tableNoExists() {
        return fields.isEmpty();
    }
}
