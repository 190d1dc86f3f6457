/*
 * Builds TOP-based pagination and row-count queries over the person table, joined to each table
 * named by the output columns or the condition. Callers first set fieldOutputs, as "table.field"
 * strings, and conditionExpression. getPaginationQuery and getRowsSelect then rebuild the FROM
 * clause from that shared state on each call. Pagination nests three selects keyed on the combined
 * unit and person ID.
 */
package com.altedor.software.waf.database.query;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 多表联合查询分页功能需要的文法分析（使用 top 语法）
 *
 *  select top  pageCount ID from (select top rows ID  from table  where condictionExress order by ID Desc) order by ID ASC
 *
 */
    public class UnitedTablePaginationParse {
  private final static String PERSONTABLE = "A01";
  /**
   * Expression over unitID and personID used both as the join key and as the paging sort key.
   */
  private final static String SORTKEY = "A01.unitID+A01.personID";


  private ArrayList fieldOutputs;
  private String conditionExpression;

  public UnitedTablePaginationParse() {
  }


  public void setFieldOutputs(ArrayList fieldOutputs) {
    this.fieldOutputs = fieldOutputs;
  }

  public void setConditionExpression(String conditionExpresion) {
    this.conditionExpression = conditionExpresion;
  }

  /**
   * 获取本次检索所相关的表
   * @return ArrayList
   */
  private ArrayList getTableIDs(){

    // fieldOutputs must hold Strings in "table.field" form. The part before the first dot is the
    // table ID, kept once and never PERSONTABLE.
    ArrayList tableIDList = new ArrayList();
    for(int i=0;i<fieldOutputs.size();i++){
      String[] works = ((String)fieldOutputs.get(i)).split("\\.");
      if(!tableIDList.contains(works[0]) & !works[0].equals(PERSONTABLE)){
        tableIDList.add(works[0]);
      }
    }
    // \b keeps a match from starting inside a longer word. A leading letter or underscore excludes
    // numbers such as 1.5.
    Pattern pattern = Pattern.compile("\\b[A-Za-z_]\\w*\\.\\w*");
    Matcher matcher = pattern.matcher(" "+conditionExpression);
    while(matcher.find()){
      String group = matcher.group().trim();
      String[] work = group.split("\\.");
      if(!tableIDList.contains(work[0]) && !work[0].equals(PERSONTABLE)){
        tableIDList.add(work[0]);
      }
    }
    for(int i=0;i<tableIDList.size();i++){
      System.out.println("==========================="+tableIDList.get(i));
    }
    return tableIDList;
  }

  private String getOutFields(){
    StringBuffer out = new StringBuffer();
    for(int i=0;i<fieldOutputs.size();i++){
      out.append(fieldOutputs.get(i));
      if(i<(fieldOutputs.size()-1)){
        out.append(",");
      }
    }
    return out.toString();
  }


  public String getPaginationQuery(int rowsPerPage, int rows,String flag) {
    // The innermost select takes the first `rows` keys ascending. The middle select keeps the last
    // rowsPerPage of those by ordering DESC, and the outer select fetches output fields for those
    // keys ascending. For example, rows 30 and rowsPerPage 10 give the 21st to 30th keys.
    StringBuffer select = new StringBuffer(" SELECT ");
    select.append(getOutFields()).append(" ");
    
    // The same FROM text serves the outer and middle selects. The condition is applied only in the
    // innermost one.
    String from = getFROM(flag);
    select.append(from).append(" ");

    select.append(" WHERE ").append(SORTKEY);
    select.append(" in(");
    select.append(" SELECT top ").append(rowsPerPage).append(" ");
    select.append(SORTKEY).append(" ");
    select.append(from).append(" ");
    select.append(" WHERE ").append(SORTKEY).append(" in (");
    select.append(getInnerSubSelect(rows,flag));
    select.append(")").append(" order by ").append(SORTKEY).append( " DESC ");
    select.append(")");
    select.append(" order by ").append(SORTKEY).append(" ASC ");
    return select.toString();
  }

  private String getFROM(String flag) {
    StringBuffer from = new StringBuffer();
    from.append(" FROM " + PERSONTABLE);
    ArrayList tableIDList = getTableIDs();
    for(int i=0;i<tableIDList.size();i++){
      String tableID = (String)tableIDList.get(i);
      from.append(" LEFT OUTER JOIN ");
      from.append(tableID);
      from.append(" ON ");
      from.append(PERSONTABLE + ".unitID").append("+");
      from.append(PERSONTABLE + ".personID");
      from.append("=");
      from.append(tableID + ".unitID").append("+");
      from.append(tableID + ".personID").append(" ");
      if(flag != null && flag.length() !=0) {
        from.append(" and ").append(tableID+ ".flag");
        from.append("=").append(flag).append(" ");
      }

    }
    return from.toString();
  }


  private String getInnerSubSelect(int rows,String flag) {
    StringBuffer select = new StringBuffer("SELECT ");
    // A rows value of -1 drops both TOP and ORDER BY, so every matching key is passed on.
    if(rows!=-1)
      select.append(" top ").append(rows).append(" ");

    select.append(SORTKEY).append(" ").append(getFROM(flag));
    // A null condition is replaced by "" and stored back in the field, so later calls see the
    // empty string.
    conditionExpression = conditionExpression==null?"":conditionExpression;
    if (conditionExpression.trim().length() != 0)
      select.append(" WHERE ").append(conditionExpression);
    if(rows!=-1)
      select.append(" ").append(" order by ").append(SORTKEY).append( " ASC ");
    return select.toString();
  }

  /**
   * 附加统计
   * @return String
   */
  public String getRowsSelect(String flag){
    // Counts rows over the same joins and condition as the pagination query, aliased count.
    StringBuffer select = new StringBuffer("SELECT ");
    select.append("count(*) as count ").append(" ");
    select.append(" ").append(getFROM(flag));
    conditionExpression = conditionExpression==null?"":conditionExpression;
    if (conditionExpression.trim().length() != 0)
      select.append(" WHERE ").append(conditionExpression);
    return select.toString();
  }


  public static void main(String[] s){
    // Sets up two sample output columns and an A01 condition; nothing is generated or printed.
    UnitedTablePaginationParse p = new UnitedTablePaginationParse();
    ArrayList fieldOutputs = new ArrayList();
    fieldOutputs.add("A01.A0101");
    fieldOutputs.add("A58.A5803");
    String expression = " "+"A01"+"."+"A0107"+"="+"'"+"1"+"'";
    p.setFieldOutputs(fieldOutputs);
    p.setConditionExpression(expression);
  }


}
