/*
 * Contract for an importer: setters supply the export file stream, date, report ID and collecting
 * unit; validate() checks the file, and importData() writes its data.
 */
package com.gartanor.hrims.j52.import_1;

import java.io.InputStream;

/**
 * 数据导入接口：读入导出文件（IDataExport/报表数据导出流程写出的文件），
 * 先校验（validate()返回0为通过），再把各表数据写入库中
 */
public interface IDataImport
{
  public void setImportFile(InputStream importFile);

  public void setDate(int date);

  public void setRptID(String rptID);

  public void setCollectUnitID(String collectUnitID);

  /**
   * @return 0 通过；其他值见DefaultDataImport的常量
   */
  public int validate();

  public void importData() throws DataImportException;
}
