/*
 * Runs one export with a DefaultDataExport wrapped in an EncryptedDataExport, so the zip is
 * written first and then encrypted in place.
 */
package com.gartanor.hrims.j52.export;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 */
public class ExportTest
{
  public static void main(String[] args)
  {
    IDataExport dataExport = new DefaultDataExport();
    dataExport = new EncryptedDataExport(dataExport);
    try
    {
      dataExport.export("01","j5201",2005,"e:\\test","weiyuan.zip");
    }
    catch(DataExportException e)
    {
      e.printStackTrace();
    }
  }
}
