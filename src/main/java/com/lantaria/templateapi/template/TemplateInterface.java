/*
 * Declares the operations of a sheet-based export: starting it with a data flag and table code,
 * writing titles and heads for up to three sheets to a stream, appending collections of beans to
 * sheets one and two, and ending the export.
 */
package com.lantaria.templateapi.template;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

public abstract interface TemplateInterface {

	
	public void Export(boolean bdata,String tabCode) throws Exception;
	
	
	public void ContinueSheet1Export(Collection beans)throws Exception;
	public void ContinueSheet2Export(Collection beans)throws Exception;
	
	public void ExportSheet1TitleAndHead(OutputStream out,Collection beans,String tabCode) throws Exception ;
	public void ExportSheet1NoDataTitleAndHead(OutputStream out,Collection beans,String tabCode) throws Exception ;
	public void ExportSheet2TitleAndHead(OutputStream out,Collection beans,String tabCode) throws Exception;
	public void ExportSheet3TitleAndHeadAndData(OutputStream out,ArrayList beans,String tabCode) throws Exception;
	
	
	public void EndExport() throws Exception ;
	
	
}
