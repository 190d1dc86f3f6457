/*
 * Checked exception raised by the import, carrying a message and optionally the underlying cause.
 */
package com.gartanor.hrims.j52.import_1;

/**
 * 
 * <p>Description: 数据导入异常类</p>
 *
 */
public class DataImportException extends Exception
{
  public DataImportException(String message)
  {
    super(message);
  }

  public DataImportException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
