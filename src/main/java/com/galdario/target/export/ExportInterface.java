/*
 * Exporter lifecycle: Export starts the export, ExportHead writes the column header to a stream,
 * ContinueExport appends batches of rows, and EndExport finishes.
 */
package com.galdario.target.export;

import java.io.OutputStream;
import java.util.Collection;

public interface ExportInterface {
	//开始导出
	 public void Export(boolean bdata, String queryCode) throws Exception;
	 
	 //导出数据列
	 public void ExportHead(OutputStream out, Collection cols) throws Exception;
	 
	 //持续导出
	 public void ContinueExport(Collection rows) throws Exception;
	 
	 //完成导出
	 public void EndExport() throws Exception;
		
}
