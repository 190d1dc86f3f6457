/*
 * Holds the settings for rewriting exported or imported column data: a regex and replacement
 * applied to the first match in a value, plus column-name sets parsed from comma-separated lists.
 * setColname and setInsertrpcol each rebuild their set from the string they are given.
 * getRandomCode produces short random lowercase codes.
 */
package com.galdario.impexp.datautil;

import java.util.HashSet;
import java.util.Set;

public class TbDataUtil {
	
	private String colname="NID";
	
	
	private String regex="0";//匹配字段值
	
	
	private String replacement=null;
	
	
	private Set<String> colnames=null;
	
	private String wherecolnames=null;
	
	private String wheresqltext=null;
	
	
	private String insertrpcol=null;
	
	
	private Set<String> insertrpcols=null;
	
	public TbDataUtil() {
		super();
		colnames=new HashSet<String>();
	}
	public TbDataUtil(String regex,String replacement) {
		super();
		this.regex =regex;
		this.replacement=replacement;
		colnames=new HashSet<String>();
	}
	
	/**
	 * Only the first regex match is replaced, and a null value passes through as null; for
	 * example, regex "0" with replacement "5" turns "100" into "150".
	 */
	public String getNewData(String olddata){
		if(olddata!=null)
		return olddata.replaceFirst(regex, replacement);
		return null;
	}
	public String getNewUnitRoot(){
		return regex;
	}
	
	/**
	 * @return the colnames
	 */
	public Set<String> getColnames() {
		return colnames;
	}
	/**
	 * @param colname the colname to set
	 */
	public void setColname(String colname) {
		// The whole list is upper-cased and then split on commas without trimming, so "nid,Name"
		// yields {"NID","NAME"} while "nid, name" keeps " NAME" with its leading space; passing
		// null leaves the set null instead of empty.
		this.colname = colname;
		if(colname!=null){
			colnames=new HashSet<String>();
			for(String cname:colname.toUpperCase().split(",")){
				colnames.add(cname);
			}
		}else{
			colnames=null;
		}
		
	}
	/**
	 * @return the wherecolnames
	 */
	public String getWherecolnames() {
		return wherecolnames;
	}
	/**
	 * @param wherecolnames the wherecolnames to set
	 */
	public void setWherecolnames(String wherecolnames) {
		this.wherecolnames = wherecolnames;
	}
	
	
	public String getReplacement() {
		return replacement;
	}
	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}
	public String getWheresqltext() {
		return wheresqltext;
	}
	public void setWheresqltext(String wheresqltext) {
		this.wheresqltext = wheresqltext;
	}
	/**
	 * Uses the same parsing as setColname: the list is upper-cased, split on commas and not
	 * trimmed, and null gives a null set.
	 */
	public void setInsertrpcol(String rpcolname) {
		this.insertrpcol = rpcolname;
		if(rpcolname!=null){
			insertrpcols=new HashSet<String>();
			for(String cname:rpcolname.toUpperCase().split(",")){
				insertrpcols.add(cname);
			}
		}else{
			insertrpcols=null;
		}
	
	}
	public Set<String> getInsertrpcols() {
		return insertrpcols;
	}
	/**
	 * Builds six letters, each 'a' plus a random offset from 0 to 25, so the result is always six
	 * lowercase letters from a to z.
	 */
	public synchronized String getRandomCode() {

		StringBuffer buf=new StringBuffer();
		for(int i=0;i<6;i++){
			int c='a'+(int)(Math.random()*26);
			buf.append((char)c);
		}
		return buf.toString();
	}
	
}
