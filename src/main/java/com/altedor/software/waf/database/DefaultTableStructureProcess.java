/*
 * Gives fixed answers: creating a table writes a line to standard error and reports false, every
 * table counts as existing, and altering reports false.
 */
package com.altedor.software.waf.database;

public class DefaultTableStructureProcess implements TableStructureProcessInterface{

	public boolean createTable(TableStructure table) {
		System.err.println("this is create table");
		return false;
	}

	public boolean existTable(String tableID) {
		return true;
	}

	public boolean alterTable(TableStructure table) {
		return false;
	}

}
