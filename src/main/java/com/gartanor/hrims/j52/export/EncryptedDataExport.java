/*
 * Wraps another IDataExport. It lets the wrapped exporter write its file first, then reads that
 * file back, encrypts its bytes with J52FileSecurity using the key from ExportUtil.get123(), and
 * overwrites the file with the result.
 */
package com.gartanor.hrims.j52.export;

import com.gartanor.hrims.j52.export.util.ExportUtil;
import com.gartanor.hrims.j52.security.J52FileSecurity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 * <p>Description: 先用被包装的导出类导出文件，再对导出文件加密</p>
 *
 */
public class EncryptedDataExport
    implements IDataExport
{
  
  private IDataExport dataExport = null;
  
  /**
   * 
   * @param dataExport IDataExport
   */
  public EncryptedDataExport(IDataExport dataExport)
  {
    this.dataExport = dataExport;
  }
  
  /**
   *
   * @param unitID String
   * @param rptID String
   * @param year int
   * @param outDir String
   * @param outFileName String
   * @throws DataExportException
   */
  public void export(String unitID,String rptID,int year, String outDir, String outFileName)
      throws DataExportException
  {
    // Errors from the wrapped export pass through unchanged; only the later read and encryption
    // steps are wrapped in a new DataExportException.
    dataExport.export(unitID, rptID, year, outDir, outFileName);
    try
    {
      // Builds the path the same way DefaultDataExport does; otherwise the file read back would
      // not be the one just written.
      if (!outDir.endsWith(File.separator))
        outDir += File.separator;
      File outFile = new File(outDir + outFileName);
      byte[] bytes = new ExportUtil().getBytes(outFile);
      encrypt(new ExportUtil().get123(), bytes, outFile);
    }
    catch(Exception ex)
    {
      throw new DataExportException(ex);
    }
  }

  private void encrypt(String key,byte[] bytes, File outFile)
      throws Exception
  {
    OutputStream os = null;
    BufferedOutputStream bos = null;
    ObjectOutputStream oos = null;
    
    try
    {
      J52FileSecurity fs = new J52FileSecurity();
      byte[] encryptedBytes = fs.encryptFile(key, bytes);
      
      // 用加密后的内容覆盖原文件
      os = new FileOutputStream(outFile);
      bos = new BufferedOutputStream(os);
      oos = new ObjectOutputStream(bos);
      // The file receives the encrypted array as a serialized Java object rather than raw bytes,
      // so a reader needs ObjectInputStream.readObject to get it back.
      oos.writeObject(encryptedBytes);
      
      oos.close();
    }
    catch(Exception ex)
    {
      throw new Exception("\u6587\u4ef6\u52a0\u5bc6\u5931\u8d25!",ex);
    }
    finally
    {
      if(oos != null)
        oos.close();
      if(bos != null) 
        bos.close();
      if(os != null)
        os.close();
    }
  }
  
  public static void main(String[] args)
      throws Exception
  {
  }
}
