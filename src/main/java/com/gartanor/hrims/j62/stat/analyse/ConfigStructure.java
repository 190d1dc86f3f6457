/*
 * Holds the column and row lists of one structure. ConfigMappingParse crosses every row with every
 * column to produce cells.
 */
package com.gartanor.hrims.j62.stat.analyse;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应配置文件的<structures ...></structures>标签
 *
 */
public class ConfigStructure {
	/**
	 * Both lists start empty rather than null, so a structure nobody filled yields no cells
	 * instead of failing.
	 */
	private List structureCols= null;
	private List structureRows= null;
	public ConfigStructure(){
		structureCols= new ArrayList();
		structureRows= new ArrayList();
	}
	
	public List getStructureCols() {
		return structureCols;
	}

	public void setStructureCols(List structureCols) {
		this.structureCols = structureCols;
	}

	public List getStructureRows() {
		return structureRows;
	}

	public void setStructureRows(List structureRows) {
		this.structureRows = structureRows;
	}
}
