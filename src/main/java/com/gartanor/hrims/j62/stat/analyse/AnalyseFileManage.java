/*
 * Each getFileItems call loads the analysis configuration. It points the parser, created once per
 * instance, at j62statAlalyse.xml in the resource directory and returns the parsed file mappings.
 */
package com.gartanor.hrims.j62.stat.analyse;

import com.altedor.software.tool.JGlobals;
import com.gartanor.hrims.j62.stat.analyse.xml.AnalyseFileXMLParse;

import java.io.File;
import java.util.List;

public class AnalyseFileManage {
	private AnalyseFileXMLParse parse= null;
	public AnalyseFileManage(){
		parse= new AnalyseFileXMLParse();
	}
	public List getFileItems(){
		String fileName= JGlobals.RESOURCE_DIRECTORY+"j62statAlalyse.xml";
		parse.setFile(new File(fileName));
		return parse.getFileMappings();
	}
	
}
