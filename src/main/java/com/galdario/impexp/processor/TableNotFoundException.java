/*
 * Checked exception declared by Exporter.exportTable, with an optional message.
 */
package com.galdario.impexp.processor;

public class TableNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public TableNotFoundException() {
    }

    public TableNotFoundException(String msg) {
        super(msg);
    }
}
