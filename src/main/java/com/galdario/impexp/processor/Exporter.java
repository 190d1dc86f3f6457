/*
 * Exports one named table per a Table description, declaring TableNotFoundException.
 */
package com.galdario.impexp.processor;

import com.galdario.impexp.bo.xml.Table;

public interface Exporter {

	public void exportTable(String tableName,Table table)
		throws TableNotFoundException;
}
