/*
 * Base for exporters that turn a stored view definition into column metadata before any rows are
 * written. An Export overload records the data flag and the view code, then fills index_h, a table
 * from each column code to its Column, and rSearchfields, the ordered list of codes to export.
 * Subclasses implementing ExportInterface use loadHeadValue for captions and loadDicValue to
 * translate coded values. Custom layouts are tried for the session user first, then for SYSTEM,
 * then the plain view definition is used. Each loader builds new collections rather than adding to
 * the old ones.
 */
package com.galdario.target.export;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public  abstract class ExportAbstract implements ExportInterface {
	/**
	 * Timestamp and date patterns exposed to subclasses; their setters can replace them.
	 */
	public SimpleDateFormat stimeFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public SimpleDateFormat sdateFormat= new SimpleDateFormat("yyyy-MM-dd");
	public OutputStream out;
	/**
	 * Copied from the first argument of each Export overload; nothing in this class reads it.
	 */
	public  boolean  bdata =false;

	 /**
	  * Ordered column codes (ACODE) to export, rebuilt by the getSearch* methods in the view's
	  * orderid order.
	  */
	 public ArrayList rSearchfields ;
	 public Hashtable subtable = null; //存放子表的名称，没有数据就存储为null
	 public boolean bhashisdata=false;//标示hashtable是否存在子表数据
	 public String  maincode="";//主子表其中主表的code



	public String queryCode=null;
	/**
	 * Maps each ACODE to its Column; it must be loaded by a loadConfig variant or loadCustomConfig
	 * before loadDicValue or loadHeadValue are called.
	 */
	public Hashtable index_h =null;
	
	public  BaseBO bo =null;
	public   ArrayList cols;

	public int rowcount = 0;
	
	public  int rownum=0;
	public boolean bzip=false;
	public String revisions = "";
	
	public boolean isBzip() {
		return bzip;
	}
	public void setBzip(boolean bzip) {
		this.bzip = bzip;
	}
	public String getQueryCode() {
		return queryCode;
	}
	public void setQueryCode(String queryCode) {
		this.queryCode = queryCode;
	}
	/**
	 * Translates a stored value through the dictionary named by the column's aboutcode. Null or
	 * empty input gives an empty string, and a missing aboutcode or a dictionary absent from the
	 * index returns the value unchanged. Comma-separated values are translated piece by piece, and
	 * untranslated pieces are kept: with 1 mapped to Red, "1,9" becomes "Red,9".
	 */
	public String loadDicValue(String value,String FieldID){
		if(value==null||value.equals("")){
			return "";
		}
		Column col =(Column)index_h.get(FieldID);
		String  dicname=col.getAboutcode();
        if(dicname !=null&&!dicname.equals(""))
        {
		    BaseDictionary dictionary = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
		    if(dictionary==null) return value;
		    else
		    {
		       if(value.indexOf(",")>=0){
					String rs="";
					// String.split drops trailing empty pieces, so "1," yields only the
					// translation of 1, and a value made only of commas splits to nothing and
					// returns an empty string.
					String []params = value.split(",");
					if(params.length>0)
					{
		    		  for(int i=0;i<params.length;i++)
		    		  {
		    			   if(i>0) rs+=",";
		    			   String param=params[i];
		       		       String vs = dictionary.getName(param);
			    		   rs+=(vs==null)?param:vs;
		    		  }
			    		return rs;
		    	  }else{
		    		return rs;
		    	  }   		    
		    	}
		    else
		       {
			    	 String vs = dictionary.getName(value);
			    	 return (vs==null)?value:vs;
		    	 } 
		    }
        }else{
        	return value;
        }
	  }
	
	/**
	 * Column caption for a code, falling back to the code itself when the stored name is null; the
	 * code must already be a key in index_h.
	 */
	public String loadHeadValue(String FieldID){
		Column col =(Column)index_h.get(FieldID);
		String  headname =col.getName();
		return(headname==null)?FieldID:headname;
	  }
	
	/**
	 * Standard entry point that loads valid, non-hidden view columns for the view code and then
	 * their export order.
	 */
	public void Export(boolean _bdata ,String _queryCode) throws Exception{
		  bdata =_bdata;
		  queryCode =_queryCode; 
		  loadConfig();
		  getSearchField(); 
	}

	/**
	 * Only records the flag; index_h and rSearchfields keep whatever an earlier call or setter
	 * left there.
	 */
	public void Export(boolean _bdata ) throws Exception{
		  bdata =_bdata;
	}
	/**
	 * With flag true, both metadata and order come from the browse='1' queries instead of the
	 * isvali='true' ones.
	 */
	public void Export(boolean _bdata ,String _queryCode,boolean flag) throws Exception{
		  bdata =_bdata;
		  queryCode =_queryCode;
		  if(flag){
				  loadConfig(flag);
			  getSearchFieldAll();
		  }
		  else
		  {
			  loadConfig();
			  getSearchField();
		  }
	}
	/**
	 * Loads the session user's custom column layout; without a session user, the SYSTEM layout is
	 * used directly.
	 */
	public void Export(boolean _bdata ,String _queryCode ,HttpServletRequest request) throws Exception{
		  bdata =_bdata;
		  queryCode =_queryCode;
		  
		  UserSession user=UserSession.getUserSession(request);
		  String ucode = null;
		  if(user==null){
			  ucode = "SYSTEM";
		  }else{
			  ucode=user.getUcode();
		  }
		  loadCustomConfig(ucode);
		  getSearchCustomField(ucode);
	}

	/**
	 * Left join keeps view rows with no matching field definition; their aboutcode, type and width
	 * come back null and receive the defaults in loadConfig.
	 */
	private  String columninfo="select t.showname name,t1.name tagname,t.acode,t1.code,t1.aboutcode,t1.type,t1.gridwidth  from targetment_view_manage t left join targetment_manage t1  on  t.code=t1.code and t.fcode=t1.fcode  where t.vcode=?  and t.isvali='true' and (t1.formtype!='HIDDEN' or t1.formtype is null)  order by t.orderid asc ";
	/**
	 * Same as columninfo, but it selects columns with browse='1' instead of isvali='true'.
	 */
	private  String columninfoAll="select t.showname name,t1.name tagname,t.acode,t1.code,t1.aboutcode,t1.type,t1.gridwidth  from targetment_view_manage t left join targetment_manage t1  on  t.code=t1.code and t.fcode=t1.fcode  where t.vcode=?  and t.browse='1' and (t1.formtype!='HIDDEN' or t1.formtype is null)  order by t.orderid asc ";
	
	/**
	 * Rebuilds index_h from columninfo for queryCode; a repeated ACODE overwrites the earlier
	 * entry.
	 */
	public void loadConfig(){
		
		index_h = new Hashtable();
		 List Params =new ArrayList();
			Params.add(queryCode);
			
			Collection co =BaseBO.getInstance().output(columninfo,Params.toArray());
			Iterator it = co.iterator();
			while(it.hasNext()){
				DBRow row =(DBRow)it.next();
				
				String code = (String)row.getField("ACODE").getValue();
				String name =(String)row.getField("NAME").getValue();
				
				String aboutcode ="";
				if(row.getField("ABOUTCODE").getValue()!=null){
					aboutcode =(String)row.getField("ABOUTCODE").getValue(); 
				}
				String type =null;
				if(row.getField("TYPE").getValue()==null){
					type ="VARCHAR2";
				}else{
					type =(String)row.getField("TYPE").getValue();
				}
				// Width is the larger of 14 per caption character and the configured width: a
				// 6-character caption gives 84 with GRIDWIDTH 50 and 100 with GRIDWIDTH 100.
				// GRIDWIDTH must be a numeric string or parseInt throws.
				int gridwidth =name.length()*14;
				int tempgridwidth =0;
				if(row.getField("GRIDWIDTH").getValue()!=null){
					  tempgridwidth =Integer.parseInt((String)row.getField("GRIDWIDTH").getValue());
				}  
				gridwidth=gridwidth>tempgridwidth?gridwidth:tempgridwidth;
				Column col =new Column();
				col.setAboutcode(aboutcode);
				col.setName(name);
				col.setType(type);
				col.setCode(code);
				col.setGridwidth(gridwidth);
				index_h.put(code, col);
			}
	}
	
	/**
	 * Parameters bind in order: the view code for the inner view query, the view code for the
	 * saved layout, then the user code. Only layout rows of formtype L are used, in the user's own
	 * orderid order, and a layout entry with no valid view column comes back with null fields.
	 */
	private  String customColumnInfo=" select  t2.name name,t2.tagname tagname,t2.acode,t2.code,t2.aboutcode,t2.type,t2.gridwidth,t2.vgridwidth vgridwidth from targetment_search_constom tc  " + 
		  " left join " + 
		  " ( select t.showname name,t1.name tagname,t.acode,t1.code,t1.aboutcode,t1.type,t1.gridwidth,t.vgridwidth vgridwidth from targetment_view_manage t " + 
		  "\t  left join targetment_manage t1 on  t.fcode=t1.fcode and t.code=t1.code " + 
		  " where t.vcode=? and t.isvali = 'true'   and  ((t1.formtype <> 'HIDDEN' and t1.isvali = 'true') or t.iscal = '1') )  t2  on tc.acode=t2.acode " + 
		  " where  tc.vcode=? and tc.ucode=? and tc.formtype='L'  order by tc.orderid asc";

	/**
	 * Tries the user's layout, then the SYSTEM layout, and falls back to loadConfig when both are
	 * empty.
	 */
	public void loadCustomConfig(String ucode){
		
		index_h = new Hashtable();
		 List Params =new ArrayList();
		 Params.add(queryCode);
		 Params.add(queryCode);
		 Params.add(ucode);
			Collection co =BaseBO.getInstance().output(customColumnInfo,Params.toArray());
			if(co.size()==0){
				Params =new ArrayList();
				Params.add(queryCode);
				Params.add(queryCode);
				// Reassigning ucode changes only the local copy, not the caller's value.
				ucode = "SYSTEM";
				Params.add(ucode);
				co =BaseBO.getInstance().output(customColumnInfo,Params.toArray());
			}
			if(co.size()==0){
				loadConfig();
				return ;
			}else{
			Iterator it = co.iterator();
			while(it.hasNext()){
				DBRow row =(DBRow)it.next();
				
				String code = (String)row.getField("ACODE").getValue();
				String name =(String)row.getField("NAME").getValue();
				// A null name means the saved layout entry matched no valid view column, so it is
				// left out of index_h.
				if(name==null){
					continue ;
				}
				String aboutcode ="";
				if(row.getField("ABOUTCODE").getValue()!=null){
					aboutcode =(String)row.getField("ABOUTCODE").getValue(); 
				}
				
				String type =null;
				if(row.getField("TYPE").getValue()==null){
					type ="VARCHAR2";
				}else{
					type =(String)row.getField("TYPE").getValue();
				}
				int gridwidth =0;
				if(row.getField("GRIDWIDTH").getValue()!=null){
					  gridwidth =Integer.parseInt((String)row.getField("GRIDWIDTH").getValue());
				}
				// Precedence is VGRIDWIDTH if positive, else GRIDWIDTH if nonzero, else 14 per
				// caption character; with no widths, caption Date gives 56, and VGRIDWIDTH 120
				// gives 120 in every case.
				gridwidth =(gridwidth==0)?name.length()*14:gridwidth;
				
				int vgridwidth =0;
				if(row.getField("VGRIDWIDTH").getValue()!=null){
					  vgridwidth =Integer.parseInt((String)row.getField("VGRIDWIDTH").getValue());
				}
				gridwidth =(vgridwidth>0)?vgridwidth:gridwidth;
				
				Column col =new Column();
				col.setAboutcode(aboutcode);
				col.setName(name);
				col.setType(type);
				col.setCode(code);
				col.setGridwidth(gridwidth);
				index_h.put(code, col);
			}
		}
	}
	

	
	
	/**
	 * Same as loadConfig() but runs over columninfoAll, the browse='1' columns; the flag value
	 * itself is not read.
	 */
	public void loadConfig(boolean flag){
		
		index_h = new Hashtable();
		 List Params =new ArrayList();
			Params.add(queryCode);
			
			Collection co =BaseBO.getInstance().output(columninfoAll,Params.toArray());
			Iterator it = co.iterator();
			while(it.hasNext()){
				DBRow row =(DBRow)it.next();
				
				String code = (String)row.getField("ACODE").getValue();
				String name =(String)row.getField("NAME").getValue();
				
				String aboutcode ="";
				if(row.getField("ABOUTCODE").getValue()!=null){
					aboutcode =(String)row.getField("ABOUTCODE").getValue(); 
				}
				String type =null;
				if(row.getField("TYPE").getValue()==null){
					type ="VARCHAR2";
				}else{
					type =(String)row.getField("TYPE").getValue();
				}
				int gridwidth =name.length()*14;
				int tempgridwidth =0;
				if(row.getField("GRIDWIDTH").getValue()!=null){
					  tempgridwidth =Integer.parseInt((String)row.getField("GRIDWIDTH").getValue());
				}  
				gridwidth=gridwidth>tempgridwidth?gridwidth:tempgridwidth;
				Column col =new Column();
				col.setAboutcode(aboutcode);
				col.setName(name);
				col.setType(type);
				col.setCode(code);
				col.setGridwidth(gridwidth);
				index_h.put(code, col);
			}
	}
	
	/**
	 * Builds the export order from the same layout query and fallback chain as loadCustomConfig,
	 * so both pick the same layout for a given user; rows without ACODE are skipped.
	 */
	public  void getSearchCustomField(String ucode){

		 rSearchfields =new ArrayList();
	
		 Collection co =BaseBO.getInstance().output(customColumnInfo,new String[]{queryCode,queryCode,ucode});
		 
		 if(co.size()==0){
			 ucode ="SYSTEM";
			 co =BaseBO.getInstance().output(customColumnInfo,new String[]{queryCode,queryCode,ucode});
		 }
		 if(co.size()==0){
			 getSearchField();
			 return ;
		 }
			Iterator it = co.iterator();
			while(it.hasNext()){
				DBRow viewRow =(DBRow)it.next();
				if(viewRow.getValue("ACODE")==null) continue;
				String aCode = viewRow.getField("ACODE").getValue().toString();
				rSearchfields.add(aCode);
			}
	}
	
	/**
	 * Export order for the plain view: valid columns by orderid, with ties broken by acode. Unlike
	 * columninfo, this query does not filter hidden form types, so it can list codes that are
	 * absent from index_h.
	 */
	public  void getSearchField(){

		 rSearchfields =new ArrayList();
			
		 String rsql ="select a.ACODE from Targetment_View_Manage a where a.vcode = ? and isvali = 'true' order by orderid asc ,a.acode asc";
	
		 Collection co =BaseBO.getInstance().output(rsql,new String[]{queryCode});
			Iterator it = co.iterator();
			
			while(it.hasNext()){
				DBRow viewRow =(DBRow)it.next();
				if(viewRow.getValue("ACODE")==null) continue;
				String aCode = viewRow.getField("ACODE").getValue().toString();
				rSearchfields.add(aCode);
			}
	}
	/**
	 * Browse-column counterpart of getSearchField, paired with loadConfig(true) by the
	 * three-argument Export.
	 */
	public  void getSearchFieldAll(){

		 rSearchfields =new ArrayList();
			
		 String rsql ="select a.ACODE from Targetment_View_Manage a where a.vcode = ? and browse = '1' order by orderid asc ,a.acode asc";
	
		 Collection co =BaseBO.getInstance().output(rsql,new String[]{queryCode});
			Iterator it = co.iterator();
			
			while(it.hasNext()){
				DBRow viewRow =(DBRow)it.next();
				String aCode = viewRow.getField("ACODE").getValue().toString();
				rSearchfields.add(aCode);
			}
	}
	
	/**
	 * Two accessor pairs for rSearchfields differ only in capitalisation; both read and write the
	 * same field.
	 */
	public ArrayList getRSearchfields() {
		return rSearchfields;
	}
	public void setRSearchfields(ArrayList searchfields) {
		rSearchfields = searchfields;
	}
	public Hashtable getIndex_h() {
		return index_h;
	}
	public void setIndex_h(Hashtable index_h) {
		this.index_h = index_h;
	}

	public SimpleDateFormat getStimeFormat() {
		return stimeFormat;
	}
	public void setStimeFormat(SimpleDateFormat stimeFormat) {
		this.stimeFormat = stimeFormat;
	}
	public SimpleDateFormat getSdateFormat() {
		return sdateFormat;
	}
	public void setSdateFormat(SimpleDateFormat sdateFormat) {
		this.sdateFormat = sdateFormat;
	}
	public Hashtable getSubtable() {
		return subtable;
	}
	/**
	 * Sets bhashisdata to true only for a non-empty table; null or empty leaves the flag
	 * unchanged, so an earlier true is not cleared here.
	 */
	public void setSubtable(Hashtable subtable) {
		this.subtable = subtable;
		if(subtable !=null){
			if(subtable.size()>0){
			  bhashisdata =true;
			}
		}
	}
	public boolean isBhashisdata() {
		return bhashisdata;
	}
	public void setBhashisdata(boolean bhashisdata) {
		this.bhashisdata = bhashisdata;
	}
	public String getMaincode() {
		return maincode;
	}
	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}

	public ArrayList getrSearchfields() {
		return rSearchfields;
	}
	public void setrSearchfields( ArrayList rSearchfields) {
		this.rSearchfields = rSearchfields;
	}
	public String getRevisions() {
		return revisions;
	}
	public void setRevisions(String revisions) {
		this.revisions = revisions;
	}
	
}
