package com.gartanor.hrims.j52.export.template;

/**
 * Contract for producing an output file from a template plus a data file.
 */
public interface ITemplateExport {
	/**
	 * 导出模板
	 * @param templatePath 模板文件所在路径
	 * @param dataPath 模板数据所在路径
	 * @param outputPath 输出路径
	 * @param outputName  输出文件的名字
	 * @throws TemplateExportException
	 */
	public void export(String templatePath,String dataPath,String outputPath,String outputName)throws TemplateExportException;
}
