/*
 * Pairs query text with a values array, which defaults to null. getQueryText strips every backtick
 * on each read, so "`user`.`id`" comes back as "user.id" while the stored text keeps them.
 */
package com.altedor.software.waf.database.query;

public class Query implements java.io.Serializable {
    private String queryText = "";
    private Object[] values = null;
    public Query() {
    }

    public Query(String queryStr,Object[] values) {
        queryText = queryStr;
        this.values = values;
    }

    public String getQueryText() {
        return queryText.replaceAll("`","");
    }
    public Object[] getValues(){
        return values;
    }
    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }
    public void setValues(Object[] values){
        this.values = values;
    }
}
