/*
 * Loads data described by a Table from an import XML path. The overloads add a source path, a
 * login name, or a column map with primary columns. importBBTable takes the same four arguments as
 * one overload. importScript takes a script path.
 */
package com.galdario.impexp.processor;

import com.galdario.impexp.bo.xml.Table;

import java.util.Map;

public interface Importer {

	public void importTable(String importXmlPath,Table table)
	throws MetaTypeNotMatchException;
	
	public void importTable(String importXmlPath,Table table,String sourcePath)
	throws MetaTypeNotMatchException;
	
	public void importBBTable(String importXmlPath,Table table,String sourcePath
			,String loginName)throws MetaTypeNotMatchException;
	
	public void importTable(String importXmlPath,Table table,String sourcePath
			,String loginName)throws MetaTypeNotMatchException;

	public void importTable(String importXmlPath,Table table,String sourcePath
			,Map columnMap,String primaryCols)throws MetaTypeNotMatchException;
	
	
	public void importScript(String scriptPath);
}
