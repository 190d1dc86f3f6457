/*
 * Hands out process-wide numeric IDs from a counter seeded with the start-up time in milliseconds.
 * Its main rewrites CONCAT(...) calls in a sample SQL string into || concatenation, printing each
 * step.
 */
package com.galdario.util;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UniqueIDGen {
    private static long uniqueID = System.currentTimeMillis();

    public synchronized static long getUniqueID(){
        uniqueID = (uniqueID + 1);
        // The counter is shifted three decimal places and nextInt(999) adds 0 to 998. For example,
        // counter 5 yields 5000 to 5998, so values from different increments never overlap.
        return uniqueID*1000 + new Random().nextInt(999);
    }
    
   public static void main(String[] args) {
	   
	   String sql = "select t.sfn||'  ['||t.fc||']'  text,t.fc id,t.bztype fid, CONCAT(t.fn,'1',t.stype,'1',t.searchcode,'1',t.a) qtip,'' iconCls from bk_sys_f_config t where bztype like ?||'%' and t.ittype='P' order by t.fc asc";
	   
	   String concatReg = " concat\\([[^\\)].]+\\)";
	   
	   Pattern pattern = Pattern.compile(concatReg, Pattern.CASE_INSENSITIVE);
       Matcher matcher = pattern.matcher(sql);
       
       String relation = "";
       
       while (matcher.find()) {
           String value = matcher.group(); 
           
           String newvalue = value.replaceAll(" concat\\(", " ");
           
           newvalue = newvalue.replaceAll(" CONCAT\\(", " ");
        		   
           newvalue = newvalue.substring(0,newvalue.length()-1);
           
           // For " CONCAT(t.fn,'1',t.a)" the prefix becomes a single space, the trailing ')' is
           // cut and the commas become ||, giving " t.fn||'1'||t.a", which then replaces the match
           // in sql.
           newvalue = newvalue.replaceAll(",", "||");
           
           int start = sql.indexOf(value);
           
           System.out.println("a_"+value+"_b_"+newvalue); 
           
           sql = sql.substring(0, start)+ newvalue +sql.substring(start+value.length()); 
           
           System.out.println(sql);
           
       } 
       
       System.out.println(sql);
	   
}
}
