/*
 * Checked exception that can wrap a cause, optionally with a message, or carry neither.
 */
package com.galdario.passport.seccode;

public class SecCodeException extends Exception
{
  public SecCodeException()
  {
  }

  public SecCodeException(Throwable cause)
  {
    super(cause);
  }

  public SecCodeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
