/*
 * Holds a shared string constant that other code can refer to by name.
 */
package com.gartanor.hrims.j51.web.util;

public interface  DBFields {
  public static final String WAGE_LEVEL = "";
}
