/*
 * Export contract: Export starts a run, the sheet methods write a heading, with or without the
 * rows in vSet, to the stream, and EndExport finishes.
 */
package com.lantaria.unmk;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public interface UnmkTemplateInterface
{
	/**
	 * 开始导出，指定是否导出数据及表代码
	 */
	public void Export(boolean _bdata, String _fromCode) throws Exception;

	/**
	 * 导出表头
	 */
	public void ExportSheetTitleAndHead(OutputStream out, Collection cols,
			String _tabCode) throws Exception;

	/**
	 * 导出表头及数据
	 */
	public void ExportSheetTitleAndHeadAndData(OutputStream out,
			Collection cols, List vSet, String _tabCode) throws Exception;

	/**
	 * 结束导出
	 */
	public void EndExport() throws Exception;
}
