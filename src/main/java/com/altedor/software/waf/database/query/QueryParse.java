/*
 * Builds SQL text and its positional parameter values, wrapped in Query objects, for insert,
 * update, count, select, delete and key-lookup statements over a DBRow or field list, and builds
 * multi-table person queries. The multi-table builders gather table IDs from the output fields,
 * the condition expression and the parameter fields into a comma-separated buffer, then emit one
 * LEFT OUTER JOIN per table onto PERSONTABLE. Placeholder variants put "?" markers in the text
 * (chosen by PreStatement) and pass the values through Query.setValues in the same order. The
 * "Statement" variants inline quoted literals through toSqlLiteral and set the values to null.
 */
package com.altedor.software.waf.database.query;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.FieldStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * <p>Title: 人员信息综合查询</p>
 */

public class QueryParse {
    public QueryParse() {
    }

    /**
     * Returns null when fieldOutputs is null. fieldOutputs must hold at least one FieldStructure,
     * since the trailing comma is cut with length-1, and fieldParams must be non-null. A count of
     * -1 means no row limit; any other count adds " top n" after SELECT.
     */
    public Query multiTableParse(ArrayList fieldOutputs, String conditionExpression, ArrayList fieldParams,int count) {
       Object[] values = null;
       Query query = new Query();
       if (fieldOutputs == null) {
          return null;
       }
       StringBuffer queryStr=null;
       if(count==-1){
           queryStr = new StringBuffer(" SELECT ");
       }else{
           queryStr = new StringBuffer(" SELECT ").append(" top ").append(count).append(" ");
       }
       StringBuffer showFields= new StringBuffer();

       StringBuffer showTables= new StringBuffer();

       Iterator it = fieldOutputs.iterator();
       while (it.hasNext()) {
          FieldStructure fieldOutput = (FieldStructure) it.next();
          // Tables are deduplicated by a substring search in the comma-separated buffer.
          // PERSONTABLE is skipped because it is the FROM root and every other table joins onto
          // it.
          if (showTables.indexOf(fieldOutput.getTableID()) == -1 && !fieldOutput.getTableID().equals(QueryParse.PERSONTABLE)) {
             showTables.append(fieldOutput.getTableID()).append(',');
          }
          // Output columns keep their table prefix, so each column stays unambiguous across the
          // joined tables.
          showFields.append(fieldOutput.getTableID()).append('.').append(fieldOutput.getFieldID()).append(',');

       }
       // Matches a token that follows whitespace, starts with an uppercase letter and is followed
       // by a dot. For example, " A58.A5803='1'" yields "A58". The space prepended on the next
       // line lets a table name at the very start of the expression match.
       Pattern pattern=Pattern.compile("\\s[A-Z]\\w*(?=\\.)");
       Matcher matcher=pattern.matcher(" "+conditionExpression);
       String findStr;
       while(matcher.find()){
           findStr=matcher.group().trim();
           if (showTables.indexOf(findStr) == -1 && !matcher.group().trim().equals(QueryParse.PERSONTABLE)) {
              showTables.append(findStr).append(',');
           }
       }
       // Values are taken in fieldParams order, so the "?" markers in conditionExpression must
       // appear in that same order.
       values = new Object[fieldParams.size()];
       Iterator it1 = fieldParams.iterator();
       int loop = 0;
       while (it1.hasNext()) {
          DataField fieldParam = (DataField) it1.next();
          values[loop++] = fieldParam.getValue();
          if (showTables.indexOf(fieldParam.getTableID()) == -1 && !fieldParam.getTableID().equals(QueryParse.PERSONTABLE)) {
             showTables.append(fieldParam.getTableID()).append(',');
          }
       }


       String showFieldsStr = showFields.toString().substring(0, showFields.length() - 1);
       // Math.max keeps the substring valid when every referenced table was PERSONTABLE. The list
       // is then empty, no join is emitted, and the split below is skipped.
       String showTablesStr = showTables.toString().substring(0, Math.max(0, showTables.length() - 1));
       String[] tables = showTablesStr.length() == 0 ? new String[0] : showTablesStr.split(",");
       StringBuffer fieldCondition = new StringBuffer();
       fieldCondition.append(" FROM " + QueryParse.PERSONTABLE);
       // Each join matches the unitID and personID pair by an expression over both columns. For
       // table A58 this gives "A01.unitID+A01.personID=A58.unitID+A58.personID".
       for (int i = 0; i < tables.length; i++) {
          fieldCondition.append(" LEFT OUTER JOIN ");
          fieldCondition.append(tables[i]);
          fieldCondition.append(" ON ");
          fieldCondition.append(QueryParse.PERSONTABLE + ".unitID").append("+");
          fieldCondition.append(QueryParse.PERSONTABLE + ".personID");
          fieldCondition.append("=");
          fieldCondition.append(tables[i] + ".unitID").append("+");
          fieldCondition.append(tables[i] + ".personID").append(" ");
       }

       fieldCondition.append(" WHERE ");
       fieldCondition.append(conditionExpression);

       query.setQueryText(queryStr+showFieldsStr + fieldCondition);
       query.setValues(values);
       return query;
    }

    /**
     * Same join building as the four-argument form, with three differences. An empty
     * conditionExpression gives no WHERE, and a null fieldParams gives null values. A non-empty
     * flag adds a flag equality to every join. conditionExpression must not be null because equals
     * is called on it.
     */
    public Query multiTableParse(ArrayList fieldOutputs, String conditionExpression, ArrayList fieldParams,int count,String flag) {
       Object[] values = null;
       Query query = new Query();
       if (fieldOutputs == null) {
          return null;
       }
       StringBuffer queryStr=null;
       if(count==-1){
           queryStr = new StringBuffer(" SELECT ");
       }else{
           queryStr = new StringBuffer(" SELECT ").append(" top ").append(count).append(" ");
       }
       StringBuffer showFields= new StringBuffer("");

       StringBuffer showTables= new StringBuffer("");

       Iterator it = fieldOutputs.iterator();
       while (it.hasNext()) {
          FieldStructure fieldOutput = (FieldStructure) it.next();
          // The search includes the trailing comma, so an ID that is only a prefix of a listed one
          // still counts as new. For example, "A5," is not found in "A58,".
          if (showTables.indexOf(fieldOutput.getTableID().trim() + ",") == -1 && !fieldOutput.getTableID().trim().equals(QueryParse.PERSONTABLE)) {
             showTables.append(fieldOutput.getTableID().trim()).append(',');
          }
          showFields.append(fieldOutput.getTableID()).append('.').append(fieldOutput.getFieldID()).append(',');

       }
       if(!conditionExpression.equals("")){
         conditionExpression = " "+conditionExpression;
          System.err.println(conditionExpression);
         // Matches any letter-led word.word pair, lowercase included. The part before the dot is
         // taken as the table ID, so "A58.A5803" adds "A58". Numbers such as 1.5 are not matched
         // because the token must start with a letter.
         Pattern pattern=Pattern.compile("[A-Za-z]\\w*\\.\\w*");
         Matcher matcher=pattern.matcher(conditionExpression);
         String findStr;
         while(matcher.find()){
           findStr=matcher.group().trim();
           String[] work=findStr.split("\\.");
           if (showTables.indexOf(work[0]) == -1 && !work[0].equals(QueryParse.PERSONTABLE)) {
              showTables.append(work[0]).append(',');
           }
        }
      }
       if(fieldParams != null){
        values = new Object[fieldParams.size()];
        Iterator it1 = fieldParams.iterator();
        int loop = 0;
        while (it1.hasNext()) {
          DataField fieldParam = (DataField) it1.next();
          values[loop++] = fieldParam.getValue();
          if (showTables.indexOf(fieldParam.getTableID()) == -1 && !fieldParam.getTableID().equals(QueryParse.PERSONTABLE)) {
            showTables.append(fieldParam.getTableID()).append(',');
          }
        }
       } else {
         values=null;
       }


       String showFieldsStr = showFields.toString().substring(0, showFields.length() - 1);
       // A buffer holding only PERSONTABLE references stays empty, so the query falls back to a
       // plain FROM without joins.
       if(showTables.toString().trim().length()!=0){
         String showTablesStr = showTables.toString().substring(0, showTables.length() - 1);
         String[] tables = showTablesStr.split(",");
         StringBuffer fieldCondition = new StringBuffer();
         fieldCondition.append(" FROM " + QueryParse.PERSONTABLE);
         for (int i = 0; i < tables.length; i++) {
            fieldCondition.append(" LEFT OUTER JOIN ");
            fieldCondition.append(tables[i]);
            fieldCondition.append(" ON ");
            fieldCondition.append(QueryParse.PERSONTABLE + ".unitID").append("+");
            fieldCondition.append(QueryParse.PERSONTABLE + ".personID");
            fieldCondition.append("=");
            fieldCondition.append(tables[i] + ".unitID").append("+");
            fieldCondition.append(tables[i] + ".personID").append(" ");
            // The flag is appended as raw SQL text. For example, flag "1" on table A58 adds " and
            // A58.flag=1" to that join.
            if (flag != null && flag.length() != 0) {
               fieldCondition.append(" and ").append(tables[i] + ".flag");
               fieldCondition.append("=").append(flag).append(" ");
            }
         }
         if(!conditionExpression.equals("")){
         fieldCondition.append(" WHERE ").append(conditionExpression);
         }
         
         query.setQueryText(queryStr+ showFieldsStr + fieldCondition);
         query.setValues(values);
         return query;
       }else {
         // No joined tables: selects from PERSONTABLE alone, adding a lowercase where only when a
         // condition was given.
         query.setQueryText(queryStr+showFieldsStr+" from "+QueryParse.PERSONTABLE+(conditionExpression.equals("")?"":" where "+conditionExpression));
         query.setValues(values);
         return query;
       }

    }


    /**
     *
     * @param selectQuery String select A01.A0101,A01.A0107 from A01,A02 where A01.A0101='000';
     * @return String SELECT A01.A0101 as A01@A0101,A01.A0107 as A01@A0107 FROM A01,A02 where A01.A0101='000';
     */
    public String convertToSelectAsTableQuery(String selectQuery) {
       String convertSelectQuery="";
       selectQuery = selectQuery.trim();
       // Only the first lowercase " from " is upper-cased, so the indexOf below can find it. The
       // query must contain " FROM " after its first character, or the substring call throws.
       selectQuery=selectQuery.replaceFirst(" from "," FROM ");
       int fromLocation = selectQuery.indexOf(" FROM ", 1);
       // Assumes the query begins with a six-letter select keyword; only the text between that
       // keyword and FROM is rewritten.
       String subString = selectQuery.substring("select".length(), fromLocation);
       StringBuffer newBuffer = new StringBuffer("SELECT");
       // The pattern can also match a bare "." or a token such as ".5". The indexOf(".")>0 check
       // leaves those unchanged and gives only real table.field tokens an alias.
       Pattern pattern = Pattern.compile("[\\w]*[.][\\w]*");
       Matcher matcher = pattern.matcher(subString);
       boolean found=matcher.find();
       if(found){
         while (found) {
               int end = matcher.end();
              String element=matcher.group();
              StringBuffer eBuffer=new StringBuffer(element);
              if (element.indexOf(".")>0){
                eBuffer.append(" as ").append(element.replace('.','@'));
              }
              // appendReplacement copies the text between matches (commas and spaces) and then the
              // rewritten token. For example, "A01.A0101" becomes "A01.A0101 as A01@A0101".
              matcher.appendReplacement(newBuffer, eBuffer.toString());
              found = matcher.find();
         }
         // appendTail copies whatever follows the last match up to FROM.
         newBuffer = matcher.appendTail(newBuffer);
       }else{
         newBuffer.append(subString);
       }

       // Re-attaches the FROM clause and everything after it unchanged.
       newBuffer.append(selectQuery.substring(fromLocation));
       convertSelectQuery=newBuffer.toString();

       return convertSelectQuery;
    }


    /**
     *  建立SQL INSERT 语句
     * @param row DBRow
     * @param tableID String
     * @return Query
     */
    public Query parseInsertQuery(DBRow row, String tableID) {

        Query query = new Query();
        StringBuffer sql = new StringBuffer("INSERT INTO ");
        sql.append(tableID + " (");
        // Each field of the row gives one column and one marker, in row order. values[i] lines up
        // with the i-th marker.
        int size = row.size();
        Object[] values = new Object[size];
        StringBuffer valueTerm = new StringBuffer(" ) VALUES( ");
        for (int i = 0; i < size; i++) {
            DataField field = (DataField) row.get(i);
            sql.append(field.getFieldID());
            valueTerm.append(this.PreStatement(field.getValue()));
            values[i] = field.getValue();
            if (i < size - 1) {
                sql.append(",");
                valueTerm.append(",");
            }
        }
        sql.append(valueTerm);
        sql.append(")");
        query.setQueryText(sql.toString());
        query.setValues(values);
        return query;
    }


    /**
     * Each pattern is used with matches(), so the whole string must fit. dateregexp takes four
     * digits, a dash, digits, a dash, digits. datetimeregexp adds a space and a time, and
     * timeregexp is three colon-separated digit groups.
     */
    public static String dateregexp="\\d{4}+-\\d+-\\d+";
    public static String datetimeregexp="\\d{4}+-\\d+-\\d+ \\d+:\\d+:\\d+";
    public static String timeregexp="\\d+:\\d+:\\d+";

    /**
     * Returns the parameter-marker text for one value. On Oracle, a String in datetime, date or
     * time form is wrapped in to_date with the matching mask, so the database converts the bound
     * text. Non-strings, other strings and non-Oracle databases get a plain " ?".
     */
    public String  PreStatement(Object value) {
       JGlobals jGlobals = JGlobals.getInstance();
       if (jGlobals.isOracle()) {
          if (value instanceof String) {
            if (DateFilter_Matcher((String)value,datetimeregexp)){
                return " to_date(?,'yyyy-MM-dd hh24:mi:ss') ";
            } else if (DateFilter_Matcher((String)value,dateregexp)){
                return " to_date(?,'yyyy-MM-dd') ";
            }else if (DateFilter_Matcher((String)value,timeregexp)){
                return " to_date(?,'hh24:mi:ss') ";
            }
            return " ?";
          } else {
            return " ?";
          }
       } else {
        return " ?";
        }
    }

    /**
       * 验证字符串是否符合匹配规则
       * @param value 输入字符串
       * @param check_date 匹配表达式
       * @return 返回是否符合匹配规则
       */
      public static boolean DateFilter_Matcher(String value, String check_date) {
          // A null value returns false before any pattern is compiled. The pattern is recompiled
          // on every call, and a bad pattern is printed and reported as false.
          if (value == null) {
              return false;
          }
          try {
              Pattern regex_date = Pattern.compile(check_date);
              Matcher matcher_date = regex_date.matcher(value);
              return matcher_date.matches();
          } catch (Exception ex) {
              ex.printStackTrace();
              return false;
          }
      }
    /**
     *  建立SQL INSERT 语句
     * @param row DBRow
     * @param tableID String
     * @return Query
     */
    public Query parseInsertQueryStatement(DBRow row, String tableID) {

        Query query = new Query();
        StringBuffer sql = new StringBuffer("INSERT INTO ");
        sql.append(tableID + " (");
        // Column list and literal list are built in row order. No values are set, so the caller
        // runs the text as-is.
        int size = row.size();
        Object[] values = new Object[size];
        StringBuffer valueTerm = new StringBuffer(" )VALUES( ");
        for (int i = 0; i < size; i++) {
            DataField field = (DataField) row.get(i);
            sql.append(field.getFieldID());
            String valueStr=toSqlLiteral(field.getValue());
            valueTerm.append(valueStr);
            if (i < size - 1) {
                sql.append(",");
                valueTerm.append(",");
            }
        }
        sql.append(valueTerm);
        sql.append(")");
        query.setQueryText(sql.toString());
        query.setValues(null);
        return query;
    }

    /**
     *  建立SQL Update 语句
     * @param row DBRow
     * @param tableID String
     * @return Query
     */
    public Query parseUpdateQuery(DBRow row, String tableID) {

        Query query = new Query();
        StringBuffer sql = new StringBuffer("UPDATE ");
        sql.append(tableID + " SET ");
        // Non-key fields become "col = marker," and fill values first. Primary-key fields then
        // fill the following slots for the WHERE markers, so the array order matches the marker
        // order.
        int size = row.size();
        Object[] values = new Object[size];
        int k = 0;

        for (int i = 0; i < size; i++) {
            DataField field = (DataField) row.get(i);
            if (!field.isPrimaryKey()) {
                sql.append(field.getFieldID());
                sql.append(" = " + this.PreStatement(field.getValue()) + ",");
                values[k++] = field.getValue();
            }
        }
        // Cuts the trailing comma after the last SET pair. The row needs at least one non-key
        // field, because otherwise lastIndexOf returns -1 and substring throws.
        sql = new StringBuffer(sql.substring(0, sql.lastIndexOf(",")));
        StringBuffer term = new StringBuffer(" WHERE ");
        ArrayList keys = row.getPrimaryKeys();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            DataField field = (DataField) keyIterator.next();
            term.append(field.getFieldID());
            values[k] = field.getValue();
            if (k < size - 1) {
                term.append(" = ? AND ");
            } else {
                term.append(" = ?");
            }
            k++;
        }
        sql.append(term);

        query.setQueryText(sql.toString());
        query.setValues(values);
        return query;
    }

    /**
     *  建立SQL SELECT COUNT 语句
     * @param row DBRow
     * @param tableID String
     * @return Query
     */
    public Query parseSelectCountQuery(DBRow row, String tableID) {

        Query query = new Query();
        // The count is returned under the alias COU.
        StringBuffer sql = new StringBuffer("SELECT COUNT(*) AS COU FROM  ");
        sql.append(tableID + "");

        int k = 0;

        StringBuffer term = new StringBuffer(" WHERE ");
        ArrayList keys = row.getPrimaryKeys();
        // The array holds only primary-key values, one per "= ?" marker, joined by AND.
        int size = keys.size();
        Object[] values = new Object[size];
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            DataField field = (DataField) keyIterator.next();
            term.append(field.getFieldID());
            values[k] = field.getValue();
            if (k < size - 1) {
                term.append(" = ? AND ");
            } else {
                term.append(" = ?");
            }
            k++;
        }
        sql.append(term);

        query.setQueryText(sql.toString());
        query.setValues(values);
        return query;
    }

    /**
     *  建立SQL Update 语句
     * @param row DBRow
     * @param tableID String
     * @return Query
     */
    public Query parseUpdateQueryStatement(DBRow row, String tableID) {

        Query query = new Query();
        StringBuffer sql = new StringBuffer("UPDATE ");
        sql.append(tableID + " SET ");
        int size = row.size();
        Object[] values = new Object[size];
        int k = 0;

        // Non-key fields are written as inline quoted literals rather than markers.
        for (int i = 0; i < size; i++) {
            DataField field = (DataField) row.get(i);
            if (!field.isPrimaryKey()) {
                sql.append(field.getFieldID());
                String valueStr=toSqlLiteral(field.getValue());
                sql.append(" = " + valueStr + ",");
            }
        }
        sql = new StringBuffer(sql.substring(0, sql.lastIndexOf(",")));
        StringBuffer term = new StringBuffer(" WHERE ");
        ArrayList keys = row.getPrimaryKeys();
        // Key fields form the WHERE clause with inline literals joined by AND. The query carries
        // no values.
        for (int i = 0; i < keys.size(); i++) {
            DataField field = (DataField) keys.get(i);
            term.append(field.getFieldID());
            values[k] = field.getValue();
            String valueStr=toSqlLiteral(field.getValue());
            term.append(" = " +valueStr);
            if (i < keys.size() - 1) {
                term.append(" AND ");
            }
            k++;
        }
        sql.append(term);

        query.setQueryText(sql.toString());
        query.setValues(null);
        return query;
    }


    /**
     *  建立SQL Select 语句
     * @param row ArrayList
     * @param tableID String
     * @return Query
     */
    public Query parseSelectQuery(ArrayList row, String tableID, String selectTerm) {
        // An empty field list selects "*". A null selectTerm omits WHERE, and no values are set,
        // so any condition text must be complete SQL.
        Query query = new Query();
        StringBuffer sql = new StringBuffer("SELECT ");
        if (!row.isEmpty()) {
            int size = row.size();
            for (int i = 0; i < size; i++) {
                FieldStructure field = (FieldStructure) row.get(i);
                sql.append(field.getFieldID());
                if (i < size - 1) {
                    sql.append(",");
                }
            }
        } else {
            sql.append(" * ");
        }
        sql.append((" FROM "+tableID));
        if (selectTerm!=null){
          sql.append((" WHERE "+selectTerm));
        }
        query.setQueryText(sql.toString());
        return query;
    }


    /**
     *  建立SQL Delete 语句
     * @param row DBRow
     * @param tableID String
     * @return Query
     */
    public Query parseDeleteQuery(DBRow row, String tableID) {
        Query query = new Query();
        ArrayList primaryKeys=row.getPrimaryKeys();
        StringBuffer sql = new StringBuffer("DELETE FROM " + tableID);
        sql.append(" WHERE ");
        // One "=?" per primary key joined by AND, with values in primaryKeys order.
        int size = primaryKeys.size();
        Object[] values=new Object[size];
        for (int i = 0; i < size; i++) {
            DataField field = (DataField) primaryKeys.get(i);
            sql.append(field.getFieldID() + " =? ");
            values[i]=field.getValue();
            if (i < size - 1) {
                sql.append(" AND ");
            }
        }
        query.setQueryText(sql.toString());
        query.setValues(values);
        return query;
    }
    /**
     *  建立SQL Delete 语句
     * @param row DBRow
     * @param tableID String
     * @return Query
     */
    public Query parseMutiDeleteQuery(DBRow row, String tableID) {
        Query query = new Query();
        ArrayList primaryKeys=row.getPrimaryKeys();
        StringBuffer sql = new StringBuffer("DELETE FROM " + tableID);
        sql.append(" WHERE ");
        int size = primaryKeys.size();
        Object[] values=new Object[size];
        for (int i = 0; i < size; i++) {
            DataField field = (DataField) primaryKeys.get(i);
            // Each primary-key value must be a String of comma-separated IDs, each quoted into an
            // IN list. For example, "1,2" gives "ID in ('1','2')". The query carries no values.
            String strs =(String) field.getValue();
            String[] ids =strs.split(",");
            String idvalues="";
            for(int j=0;j<ids.length;j++){
              idvalues=idvalues+toSqlLiteral(ids[j])+",";
            }
            idvalues = idvalues.substring(0,idvalues.length()-1);
            sql.append(field.getFieldID() + " in (" + idvalues + ") ");
            if (i < size - 1) {
                sql.append(" AND ");
            }
        }
        query.setQueryText(sql.toString());
        return query;
    }

    public Query parseByIdentify(DBRow row, String tableID) {
        Query query = new Query();
        ArrayList primaryKeys=row.getPrimaryKeys();
        // Selects all columns of the row matching every primary key, with one bound value per key.
        StringBuffer sql = new StringBuffer("select * FROM " + tableID);
        sql.append(" WHERE ");
        int size = primaryKeys.size();
        Object[] values=new Object[size];
        for (int i = 0; i < size; i++) {
            DataField field = (DataField) primaryKeys.get(i);
            sql.append(field.getFieldID() + " =? ");
            values[i]=field.getValue();
            if (i < size - 1) {
                sql.append(" AND ");
            }
        }
        query.setQueryText(sql.toString());
        query.setValues(values);
        return query;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside. For example, it's becomes
     * 'it''s', and null becomes ''.
     */
    private String toSqlLiteral(Object value) {
        if (value == null) {
            return "''";
        }
        return "'" + value.toString().replaceAll("'", "''") + "'";
    }

    /**
     * Root table of every multi-table query; all other referenced tables are LEFT OUTER JOINed
     * onto it.
     */
    public static String PERSONTABLE = "A01";
    public static void main(String[] args) {
       QueryParse queryParse = new QueryParse();

       // A null value is not a String, so this prints " ?" on any database; it still needs
       // JGlobals.getInstance to succeed.
       System.err.println(queryParse.PreStatement(null));


    }
}
