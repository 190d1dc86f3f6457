/*
 * Carries five report, table and template string properties through plain getters and setters,
 * with no logic beyond storing and returning them.
 */
package com.gartanor.hrims.j52.browsedata;

public class PrintCoverBean {
  public PrintCoverBean() {

  }
  /**
   * Every field starts null until its setter is called; each getter returns the stored value
   * unchanged, so null is possible.
   */
  private String rptID;
  private String tableID;
  private String tableName;
  private String tempLate;
  private String dataTableName;
  public void setRptID(String rptid) {
    rptID = rptid;
  }

  public void setTableID(String tableid) {
    tableID = tableid;
  }
  public void setTableName(String tablename){
    tableName = tablename;
  }
  public void setTempLate(String template){
    tempLate = template;
  }
  public void setDataTableName(String datatableName){
    dataTableName=datatableName;
  }
  public String getRptID(){
    return rptID;
  }
  public String getTableID(){
    return tableID;
  }
  public String getTableName(){
    return tableName;
  }
  public String getTempLate(){
    return tempLate;
  }
  public String getDataTableName(){
    return dataTableName;
  }
  /**
   * An empty entry point that does nothing when run.
   */
  public static void main(String[] args) {

  }
}
