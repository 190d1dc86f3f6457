package com.gartanor.hrims.j52.export;

/**
 * Implementations write a single file named outFileName under outDir and report every failure as a
 * DataExportException.
 */
public interface IDataExport
{
  /**
   * 导出指定单位、报表和年度的数据到输出文件
   *
   * @param unitID String
   * @param rptID String
   * @param year int
   * @param outDir String
   * @param outFileName String
   * @throws DataExportException
   */
  public void export(String unitID, String rptID,  int year, String outDir, String outFileName) throws DataExportException;
}
