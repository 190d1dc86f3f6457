/*
 * Finds the fields of one table structure that are missing from another by deleting name matches
 * from the first table's field list. The list that remains is what getNeedAddFields returns.
 */
package com.altedor.software.waf.database.structure;

import java.util.ArrayList;

public class DBStructureParse {
    private ArrayList needAddFields = new ArrayList();

    public DBStructureParse() {}

    /**
     * Compares only when table2 has fewer fields than table1; otherwise needAddFields keeps its
     * earlier value, an empty list on a new instance.
     */
    public void doParse(TableStructureBean table1, TableStructureBean table2) {
        if (table2.getSize() < table1.getSize()) {
            parseAddFields(table1,table2);
        }
    }

    /**
     * Matching ignores case and removes only the first hit, so fields A, B, C checked against a, b
     * leave C.
     */
    private void  parseAddFields(TableStructureBean table1, TableStructureBean table2) {
        int length = table2.getSize();
        ArrayList fields1 = table1.getFields();
        for (int i = 0 ; i < length ; i++) {
            FieldStructureBean field2 = table2.getField(i);
            int index = findIndex(fields1 , field2);
            if (index >= 0) {
                fields1.remove(index);
            }
        }
        this.needAddFields = fields1;
    }

    private int findIndex(ArrayList fields, FieldStructureBean field) {
        int index = -1;
        int length = fields.size();
        for (int i = 0 ; i < length ; i++) {
            FieldStructureBean fs = (FieldStructureBean)fields.get(i);
            if (fs.getFieldID().equalsIgnoreCase(field.getFieldID())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public ArrayList getNeedAddFields() {
        return this.needAddFields;
    }
}
