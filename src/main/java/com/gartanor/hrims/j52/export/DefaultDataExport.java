/*
 * Exports one unit's data for a report and year as a zip. It looks up the report's tables, loads
 * each table's data as bytes, zips them under the table names into outDir plus outFileName, and
 * then writes a descriptor holding the year, report, unit and unit name into that file. Database
 * and zip work go through ExportDBUtil and ExportUtil, and failures end in a DataExportException.
 */
package com.gartanor.hrims.j52.export;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.gartanor.hrims.j52.export.util.ExportDBUtil;
import com.gartanor.hrims.j52.export.util.ExportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 */
public class DefaultDataExport
    implements IDataExport
{
  
  /**
   * 
   * @param unitID String
   * @param rptID String
   * @param year int
   * @param outDir String
   * @param outFileName String
   * @throws DataExportException
   */
  public void export(String unitID, String rptID, int year, String outDir, String outFileName)
      throws DataExportException
  {
    ExportDBUtil dbUtil = new ExportDBUtil();
    
    Collection tables = dbUtil.getRptTables(rptID);
    // A report with no tables is rejected before any directory or file is created.
    if(tables.size() == 0)
      throw new DataExportException("\u6ca1\u6709\u627e\u5230\u76f8\u5e94\u7684\u9644\u8868!");
    String[] names = new String[tables.size()];
    ArrayList dataList = new ArrayList(tables.size());
    Iterator tableIt = tables.iterator();
    String[] tableInfo;
    byte[] bytes;
    String dataTableName;
    int i = 0;
    while(tableIt.hasNext())
    {
      tableInfo = (String[])tableIt.next();
      // 第4列为数据表名
      dataTableName = tableInfo[3];
      bytes = dbUtil.getTableData(unitID, year, dataTableName);
      // names and dataList are filled in step, so names[i] is paired with the i-th element of
      // dataList when both are passed to zipFiles.
      names[i] = dataTableName;
      dataList.add(bytes);
      i++;
    }
    
    ExportUtil exportUtil = new ExportUtil();
    // The separator is appended so that outDir + outFileName forms a valid path;
    // EncryptedDataExport repeats the same step to locate this file.
    if(!outDir.endsWith(File.separator))
      outDir += File.separator;
    if(!new File(outDir).exists())
      new File(outDir).mkdirs();
    try
    {
      exportUtil.zipFiles(names, dataList, outDir + outFileName);
    }
    catch(Exception e)
    {
      throw new DataExportException("\u538b\u7f29\u6587\u4ef6\u53d1\u751f\u9519\u8bef!",e);
    }
    try
    {
      // Runs only after the zip has been written, because writeDepict is given the finished output
      // file.
      ExportDepict depict = new ExportDepict();
      depict.setDate(year);
      depict.setRptID(rptID);
      depict.setUnitID(unitID);
      depict.setUnitName(DictionaryInstanse.getName("RS_UN_UM", unitID));
      exportUtil.writeDepict(new File(outDir + outFileName), depict);
    }
    catch(Exception ex)
    {
      throw new DataExportException("\u5199\u5bfc\u51fa\u63cf\u8ff0\u5931\u8d25!",ex);
    }
  }
  
  public static void main(String[] args)
  {
  }
}
