/*
 * Caches column metadata from targetment_manage in a static map and answers lookups against it:
 * form type, dictionary name (aboutcode), the multiple flag, and the translation of stored codes
 * into dictionary names. getIndex_h loads the map lazily under the class lock, and every lookup
 * goes through it. getSqlFileds scans the select list of a SQL text for table.column references,
 * builds the same kind of key from each, and records the matching columns and any sub-tables.
 * Sub-table and relation data from TargetRelationDAO are cached lazily in the same way. Only
 * index_h can be replaced later, through setIndex_h.
 */
package com.galdario.nrp.util;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.target.export.Column;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NrpUtils {
	
	/**
	 * Maps a key of the column code, then "_", then fcode, both upper-cased, to a Column. For
	 * example, the text RS_A01.NAME seen by getSqlFileds is looked up as NAME_RS_A01.
	 */
	private static Hashtable index_h=null;
	private static Hashtable subtables=null;
	private static ArrayList<TargetRelation> trl=null;
	private static TargetRelationDAO dao=new TargetRelationDAO();
	
	public NrpUtils(){
		
	}
	
	/**
	 * Synchronized so that callers arriving together on first use load the table only once.
	 */
	public synchronized static Hashtable getIndex_h() {
		if(index_h==null) {
			index_h=loadConfig();
		}
				
		return index_h;
	}

	
	
	/**
	 * Although this is an instance method, it replaces the static cache seen by every caller.
	 * Passing null makes the next getIndex_h call reload from the database.
	 */
	public void setIndex_h(Hashtable index_h) {
		NrpUtils.index_h = index_h;
	}



	/**
	 * Expects text of the form table.column. "rs_a01.name" is looked up in the SYSTARHEAD
	 * dictionary as NAME_RS_A01, and the upper-cased input comes back when no name is found. Input
	 * without a dot throws ArrayIndexOutOfBoundsException at code[1].
	 */
	public static String getIndexName(String v){
		String[] code=v.split("\\.");
			FlatDictionary headDictionary=(FlatDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARHEAD");
		String headname=headDictionary.getName(code[1].toUpperCase()+"_"+code[0].toUpperCase());
		return headname==null?v.toUpperCase():headname;
	}

	
	
	private static String columninfo="select t1.fcode,t1.code,t1.name,t1.convertsql,t1.aboutcode,t1.formtype,t1.type, t1.gridwidth,t1.iskey,t1.ismultiple, t1.taglength,t1.tagprecision,t1.tagscale  from  targetment_manage t1 ";
	/**
	 * Builds a new map from every targetment_manage row on each call; getIndex_h is the cached
	 * entry point.
	 */
	public static Hashtable loadConfig() {
		Hashtable index_h=new Hashtable();

		List Params=new ArrayList();
          Collection co=BaseBO.getInstance().output(columninfo,Params.toArray());
          Iterator it=co.iterator();
          while(it.hasNext()){
        	  DBRow row =(DBRow)it.next();
				String code=(String)row.getField("CODE").getValue();
				String fcode=(String)row.getField("FCODE").getValue();
				String formtype=(String)row.getField("FORMTYPE").getValue();
				String KEY=(String)row.getField("ISKEY").getValue();
				// Only the exact text KEY marks a key column; null or any other value gives false.
				boolean bkey="KEY".equals(KEY);
				String name=(String)row.getField("NAME").getValue();
				String convertsql=(String)row.getField("CONVERTSQL").getValue();
				String aboutcode="";
				if(row.getField("ABOUTCODE").getValue()!=null){
					aboutcode=(String)row.getField("ABOUTCODE").getValue();
				}
				boolean ismultiple=false;
				if(row.getField("ISMULTIPLE").getValue()!=null){
					ismultiple=Boolean.parseBoolean((String)row.getField("ISMULTIPLE").getValue());
				}
				
				String _taglength=row.getStringValue("TAGLENGTH");
				// A missing length, precision or scale counts as 0, while non-numeric text throws
				// NumberFormatException.
				int taglength=Integer.parseInt(_taglength==null?"0":_taglength);
				String _tagprecision=row.getStringValue("TAGPRECISION");
				int tagprecision=Integer.parseInt(_tagprecision==null?"0":_tagprecision);
				String _tagscale =row.getStringValue("TAGSCALE");
				int tagscale=Integer.parseInt(_tagscale==null?"0":_tagscale);
				String type=null;
				if(row.getField("TYPE").getValue()==null){
					type="VARCHAR2";
				}else{
					type=(String)row.getField("TYPE").getValue();
				}
				// The width is at least 14 per character of the name. A 6-character name gives 84,
				// which is replaced by GRIDWIDTH only when that is larger, such as 120.
				int gridwidth= name.length()*14;	
				int tempgridwidth=0;
				if(row.getField("GRIDWIDTH").getValue()!=null){
						tempgridwidth=Integer.parseInt((String)row.getField("GRIDWIDTH").getValue());
				}
				gridwidth=gridwidth>tempgridwidth?gridwidth:tempgridwidth;
				Column col=new Column();
				col.setBkey(bkey);
				col.setAboutcode(aboutcode);
				col.setName(name);
				col.setType(type);
				col.setFormtype(formtype);
				col.setCode(code);
				col.setFcode(fcode);
				col.setConvertsql( convertsql);
				col.setGridwidth(gridwidth);
				col.setIsmultiple(ismultiple);
				col.setTaglength(taglength);
				col.setTagprecision(tagprecision);
				col.setTagscale(tagscale);
				// A row whose key repeats an earlier one overwrites it.
				index_h.put(code.toUpperCase()+"_"+fcode.toUpperCase(), col);
          }
		
		return index_h;
		
	}
	
	
	

	/**
	 * Throws NullPointerException when FieldID is not cached, as getAboutCode and ismultiple also
	 * do; getColumn returns null instead.
	 */
	public static String getFormType(String FieldID) {
		Hashtable index_h=NrpUtils.getIndex_h();
		Column c=(Column)index_h.get(FieldID);
		return c.getFormtype();
	}
	
	
	public static Column getColumn(String FieldID) {
		Hashtable index_h=NrpUtils.getIndex_h();
		return (Column)index_h.get(FieldID);
	}
	
	public static String getAboutCode(String FieldID) {
		Hashtable index_h=NrpUtils.getIndex_h();
		Column c=(Column)index_h.get(FieldID);
		return c.getAboutcode();
	}

	
	
	public static boolean ismultiple(String FieldID) {
		Hashtable index_h=NrpUtils.getIndex_h();
		Column c=(Column)index_h.get(FieldID);
		return c.isIsmultiple();
	}
	
	
	/**
	 * Returns true only when the field has a non-empty aboutcode that names a loaded dictionary;
	 * the value argument is not read.
	 */
	public static boolean hasDic(String value, String FieldID) {
		Hashtable index_h=getIndex_h();
		
		Column c=(Column)index_h.get(FieldID);
		String dicname=null;
		dicname=c==null?null:c.getAboutcode();
		if(dicname ==null||dicname.equals(""))
			return false;
		BaseDictionary dictionary=(BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
		
		if(dictionary==null){
			return false;
		}else{

			return true;	
		}
	}
	
	/**
	 * A comma-separated value is translated part by part and joined again, and any code the
	 * dictionary doesn't know is kept as it is. For example, "A,B" with A named Alpha gives
	 * "Alpha,B".
	 */
	public static String loadDicValue(String value, String FieldID) {
		if(value==null||value.equals("")) {
			return "";
		}
		Hashtable index_h=NrpUtils.getIndex_h();
		String rs="";
		Column c=(Column)index_h.get(FieldID);
		String dicname=null;
		dicname=c==null?null:c.getAboutcode();
		BaseDictionary dictionary=(BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
		
		
		if(value.indexOf(",")>=0) {
			String[] params=value.split(",");
			if(params.length>0) {
				for(int i=0;i<params.length;i++) {
					if(i>0) rs+=",";
					String param=params[i];
					String vs=dictionary.getName(param);
					rs+=vs==null?param:vs;
				}
				return rs;
			}	
			return rs;
		} else {
			String vs=dictionary.getName(value);
			return vs==null?value:vs;
		}
		
	}
	
	
	
	public static void getSqlFileds(String oldformula,Hashtable fileds,Collection c) {
		getSqlFileds(oldformula, fileds, null, null, c);
	}
	
	/**
	 * Only the text before the first FROM, after upper-casing, is scanned, so references in WHERE
	 * clauses are ignored. Text with no FROM makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static void getSqlFileds(String oldformula,Hashtable fileds,Hashtable subtable,String maincode,Collection c) {
		Hashtable index_h=getIndex_h();
		String _ts=oldformula.toUpperCase();
		String formula=_ts.substring(0, _ts.indexOf("FROM"));
		// Matches pairs of the form identifier.identifier where each part starts with a letter,
		// such as RS_A01.NAME, which yields the key NAME_RS_A01.
		String regexp ="([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)" ;
		Pattern pattern=Pattern.compile(regexp);
		Matcher m=pattern.matcher(formula);
		   while(m.find()){	
			    StringBuffer s = new StringBuffer();
		        String v = m.group();
		        String[] code=v.split("\\.");
		        String key=code[1].toUpperCase()+"_"+code[0].toUpperCase();
		        Column colum=(Column)index_h.get(key);
		        if(colum==null) continue;
		        // Hidden key columns are left out of the result.
		        if("HIDDEN".equalsIgnoreCase(colum.getFormtype())&&colum.isBkey()) continue;
		        // For RS_A01, RS_B01, RS_G01 or RS_K01, other tables of the same family referenced
		        // in the select list, such as RS_A05 under RS_A01, are put into subtable once
		        // each. Any other main code adds nothing.
		        if(maincode!=null&&subtable!=null) {
		        	String fcode=code[0].toUpperCase();
		        	if(maincode.equals("RS_A01")) {
			        	if(fcode.startsWith("RS_A")&&!fcode.equals("RS_A01")&&subtable.get(fcode)==null)
			        		subtable.put(fcode, fcode);
		        	} else if(maincode.equals("RS_B01"))  {
			        	if(fcode.startsWith("RS_B")&&!fcode.equals("RS_B01")&&subtable.get(fcode)==null)
		        			subtable.put(fcode, fcode);
		        	} else if(maincode.equals("RS_G01"))  {
			        	if(fcode.startsWith("RS_G")&&!fcode.equals("RS_G01")&&subtable.get(fcode)==null)
		        			subtable.put(fcode, fcode);
		        	} else if(maincode.equals("RS_K01"))  {
			        	if(fcode.startsWith("RS_K")&&!fcode.equals("RS_K01")&&subtable.get(fcode)==null)
		        			subtable.put(fcode, fcode);
		        	}
		        }
		        // Checking fileds first keeps duplicates out of c, so each key is added to c once,
		        // in the order it was first seen.
		        if(fileds.get(key)==null) {
		        	fileds.put(key, colum);
		        	c.add(key);
		        }
		   }
		
	}
	
	
	/**
	 * Loaded from TargetRelationDAO on the first call and reused afterwards; getRelation caches in
	 * the same way.
	 */
	public static synchronized Hashtable getSubTables(){
		if(subtables==null) {
			subtables=dao.getSubTables();
		}
		
		return subtables;
			
	}
	
	public static synchronized ArrayList<TargetRelation> getRelation(){
		if(trl==null) {
			trl=dao.getRelation();
		}
		
		return trl;
			
	}

	/**
	 * Returns display text for the four main tables. Any other code, including null, falls back to
	 * the RS_A01 text.
	 */
	public static String getMainCodeText(String maincode) {
		if("RS_A01".equals(maincode)) return "人员基本情况";
		if("RS_B01".equalsIgnoreCase(maincode)) return "组织基本情况";
		if("RS_K01".equalsIgnoreCase(maincode)) return "职位基本情况";
		if("RS_G01".equalsIgnoreCase(maincode)) return "岗位基本情况";
		return "人员基本情况";
	}

}
