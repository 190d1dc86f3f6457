/*
 * Imports an export file in two steps. The caller sets the file stream and the chosen report, date
 * and unit; validate reads the whole stream, unwraps it down to the export description and the zip
 * of tables, and compares the description with the choices. importData then reads each zip entry
 * as a table of rows, keeps those belonging to the chosen report and writes them through
 * ImportDBUtil under the file's unit and date.
 */
package com.gartanor.hrims.j52.import_1;

import com.gartanor.hrims.j52.export.ExportDepict;
import com.gartanor.hrims.j52.export.util.ExportDBUtil;
import com.gartanor.hrims.j52.export.util.ExportUtil;
import com.gartanor.hrims.j52.security.J52FileSecurity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 
 * <p>Description: 导入导出文件。文件是序列化的字节数组：
 * 加密文件为一个数组（用ExportUtil.get123()加密）；解密后（或未加密的文件）为两个数组：
 * 说明文件(export_desc.xml)和其后的内容，或者导出描述(ExportDepict)和各表数据的zip
 * （每个条目一张数据表，即ExportDBUtil写出的XML）.</p>
 *
 */
public class DefaultDataImport
    implements IDataImport
{
  public static final int VALID = 0;
  /** 不是导出文件或无法解密 */
  public static final int BAD_FILE = 1;
  /** 文件的报表不是所选报表 */
  public static final int OTHER_RPT = 2;
  /** 文件的年度不是所选年度 */
  public static final int OTHER_DATE = 3;
  /** 文件的单位不是所选单位 */
  public static final int OTHER_UNIT = 4;

  private InputStream importFile;
  private int date;
  private String rptID;
  private String collectUnitID;

  /**
   * Both are set by unwrap during validate and read by importData.
   */
  private ExportDepict depict;
  private byte[] zipBytes;

  public void setImportFile(InputStream importFile)
  {
    this.importFile = importFile;
  }

  public void setDate(int date)
  {
    this.date = date;
  }

  public void setRptID(String rptID)
  {
    this.rptID = rptID;
  }

  public void setCollectUnitID(String collectUnitID)
  {
    this.collectUnitID = collectUnitID;
  }

  public ExportDepict getDepict()
  {
    return depict;
  }

  public int validate()
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // The whole stream is read into memory because unwrap parses nested byte arrays out of it.
      for (int n; (n = importFile.read(buf)) != -1;)
        bos.write(buf, 0, n);
      unwrap(bos.toByteArray());
    }
    catch (Exception ex)
    {
      // Any read, decryption or cast failure, including an empty file, counts as a bad file.
      return BAD_FILE;
    }
    // Checks run in the order report, date, unit, so only the first mismatch is reported; depict
    // stays set even then.
    if (!depict.getRptID().equals(rptID))
      return OTHER_RPT;
    if (depict.getDate() != date)
      return OTHER_DATE;
    if (!depict.getUnitID().equals(collectUnitID))
      return OTHER_UNIT;
    return VALID;
  }

  private void unwrap(byte[] bytes) throws Exception
  {
    List parts = new ArrayList();
    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
    try
    {
      // Byte arrays are read until end of stream; the loop has no other exit.
      while (true)
        parts.add((byte[]) ois.readObject());
    }
    catch (EOFException end)
    {
      ois.close();
    }
    // A single array is an encrypted file: it is decrypted with the key from get123 and the result
    // unwrapped again.
    if (parts.size() == 1)
    {
      unwrap(new J52FileSecurity().decryptFile(new ExportUtil().get123(), (byte[]) parts.get(0)));
      return;
    }
    // With two or more arrays only the first two are used.
    byte[] first = (byte[]) parts.get(0);
    // 序列化对象以0xACED开头，否则是说明文件
    if (first.length > 1 && first[0] == (byte) 0xAC && first[1] == (byte) 0xED)
    {
      depict = (ExportDepict) new ObjectInputStream(new ByteArrayInputStream(first)).readObject();
      // The zip is kept unparsed until readTables.
      zipBytes = (byte[]) parts.get(1);
    }
    else
      unwrap((byte[]) parts.get(1));
  }

  /**
   * 把文件中属于该报表的各数据表写入库中（该单位该年度原有的行先删除）
   */
  public void importData() throws DataImportException
  {
    // depict is set only after validate has read the file, so importData must follow validate.
    if (depict == null)
      throw new DataImportException("\u5bfc\u5165\u6587\u4ef6\u672a\u901a\u8fc7\u6821\u9a8c!");
    try
    {
      Map fileTables = readTables();
      Map tableDatas = new LinkedHashMap();
      for (Iterator it = new ExportDBUtil().getRptTables(rptID).iterator(); it.hasNext();)
      {
        // Index 3 of each report table entry is the data table name; file tables outside the
        // report are skipped, and the LinkedHashMap keeps the report's table order.
        String dataTableName = ((String[]) it.next())[3];
        if (fileTables.containsKey(dataTableName))
          tableDatas.put(dataTableName, fileTables.get(dataTableName));
      }
      new ImportDBUtil().importDataToDB(depict.getUnitID(), depict.getDate(), tableDatas);
    }
    catch (Exception ex)
    {
      // Any failure is rethrown with its cause attached.
      throw new DataImportException("\u6570\u636e\u5bfc\u5165\u5931\u8d25!", ex);
    }
  }

  /**
   * @return 数据表名 -> 行列表（每行为属性名 -> 值，属性名即 "_"+列名）
   */
  private Map readTables() throws Exception
  {
    Map tables = new HashMap();
    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipBytes));
    for (ZipEntry entry; (entry = zis.getNextEntry()) != null;)
    {
      SAXReader reader = new SAXReader();
      // The wrapper keeps the parser from closing the zip stream, so the next getNextEntry still
      // works.
      Document doc = reader.read(new NoCloseInputStream(zis));
      List rows = new ArrayList();
      // Every row element at any depth becomes one map of its attributes.
      for (Iterator it = doc.selectNodes("//row").iterator(); it.hasNext();)
      {
        Map row = new HashMap();
        for (Iterator ai = ((Element) it.next()).attributeIterator(); ai.hasNext();)
        {
          Attribute a = (Attribute) ai.next();
          row.put(a.getName(), a.getValue());
        }
        rows.add(row);
      }
      // The entry name is the table name; a repeated name replaces the earlier rows.
      tables.put(entry.getName(), rows);
    }
    zis.close();
    return tables;
  }

  /** 解析一个条目时不关闭整个zip流 */
  private static class NoCloseInputStream extends java.io.FilterInputStream
  {
    NoCloseInputStream(InputStream in)
    {
      super(in);
    }

    public void close()
    {
    }
  }
}
