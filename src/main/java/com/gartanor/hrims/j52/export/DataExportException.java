package com.gartanor.hrims.j52.export;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 * <p>Description: 批量导出异常类</p>
 *
 */
public class DataExportException extends Exception
{
  
  public DataExportException()
  {
  }
  
  /**
   * 
   * @param message String
   */
  public DataExportException(String message)
  {
    super(message);
  }

  /**
   * 
   * @param cause Throwable
   */
  public DataExportException(Throwable cause)
  {
    // Keeps the underlying failure so callers can reach it through getCause.
    super(cause);
  }
  
  /**
   * 
   * @param message String
   * @param cause Throwable
   */
  public DataExportException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
