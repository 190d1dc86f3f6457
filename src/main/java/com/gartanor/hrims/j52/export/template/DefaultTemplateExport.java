/*
 * Provides an ITemplateExport whose export method does nothing and throws nothing, plus an empty
 * main.
 */
package com.gartanor.hrims.j52.export.template;

public class DefaultTemplateExport implements ITemplateExport{

	public void export(String templatePath, String dataPath, String outputPath,
			String outputName) throws TemplateExportException {
		
	}

	public static void main(String[] args) {

	}

}
