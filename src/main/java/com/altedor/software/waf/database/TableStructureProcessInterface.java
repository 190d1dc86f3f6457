/*
 * Operations that create, check for and alter a table's physical structure, described by a
 * TableStructure.
 */
package com.altedor.software.waf.database;

public interface TableStructureProcessInterface {
	public boolean createTable(TableStructure table);
	public boolean existTable(String tableID);
	public boolean alterTable(TableStructure table);
}
