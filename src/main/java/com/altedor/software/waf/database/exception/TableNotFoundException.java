/*
 * Checked exception whose message is a fixed prefix followed by the given table name.
 */
package com.altedor.software.waf.database.exception;

public class TableNotFoundException extends Exception {
       /**
     * Constructor for TableNotFoundException.
     */
    public TableNotFoundException(String tablename) {
        super("\u05b8\ufffd\ufffd\ufffd\u0131?\ufffd\ufffd\ufffd\ufffd!" + tablename);
    }

}
