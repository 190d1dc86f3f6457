/*
 * Serializable description of one export: unit ID and name, report ID and an int date;
 * DefaultDataImport reads it back and compares report, date and unit with the ones chosen.
 */
package com.gartanor.hrims.j52.export;

import java.io.Serializable;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 * <p>Description: 导出文件描述：导出单位、报表和年度，序列化后写在导出文件的数据之前</p>
 *
 */
public class ExportDepict
    implements Serializable
{
  /**
   * A fixed serialVersionUID keeps files written earlier readable while the fields stay
   * compatible.
   */
  private static final long serialVersionUID = 1L;

  private String unitID;
  private String unitName;
  private String rptID;
  private int date;

  public String getUnitID()
  {
    return unitID;
  }

  public void setUnitID(String unitID)
  {
    this.unitID = unitID;
  }

  public String getUnitName()
  {
    return unitName;
  }

  public void setUnitName(String unitName)
  {
    this.unitName = unitName;
  }

  public String getRptID()
  {
    return rptID;
  }

  public void setRptID(String rptID)
  {
    this.rptID = rptID;
  }

  public int getDate()
  {
    return date;
  }

  public void setDate(int date)
  {
    this.date = date;
  }
}
