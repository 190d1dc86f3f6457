/*
 * Holds a two-axis table of standard values. The horizontal and vertical selection lists each keep
 * a map from selection code to list position, and getStdVal turns a pair of codes into a cell of
 * the stdVals grid through those maps. The add methods keep each map in step with its list, and
 * stdVals must be sized to match both lists. toBeanString writes the table as an object-literal
 * string, naming each axis from the NrpUtils column map and translating selection codes through
 * loadDicValue and the dictionary registry.
 */
package com.galdario.sal.std.bean;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.export.Column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;

public class stdBean implements Serializable, Cloneable {
	public static String SESSION_NAME = "BK_SESSION_STD";
	
	/**
	 * Selections per axis, in the order added; when added through addHstdSels or addVstdSels, each
	 * entry's sorder equals its index here.
	 */
	private ArrayList<stdSelBean> h_stdSels = new ArrayList<stdSelBean>();
	private ArrayList<stdSelBean> v_stdSels = new ArrayList<stdSelBean>();
	
    /**
     * Maps sel_hv_code to its index in the matching list; getStdVal reads positions only from
     * these maps, not from the lists.
     */
    private Hashtable<String,Integer> h_stdSels_Pos = new Hashtable<String,Integer>();
    private Hashtable<String,Integer> v_stdSels_Pos = new Hashtable<String,Integer>();
    
	/**
	 * Indexed as [vertical position][horizontal position]; null entries are written as 0 by
	 * toBeanString.
	 */
	private stdVal[][] stdVals;
	
	private String std_code;
	private String std_name;
	private String std_h_tab;
	private String std_h_index;
	private String std_v_tab;
	private String std_v_index;
	private String std_tab;
	private String std_index;
	private Date ctime;
	private String status;
	private int sorder;
	
	/**
	 * Clears the list and its map together, so no stale position survives.
	 */
	public void emptyHstdSels() {
		h_stdSels.clear();
		h_stdSels_Pos.clear();
	}
	
	/**
	 * Sets sorder to the new index before adding, then records code to index. A repeated code adds
	 * a second entry, but the map then points to the later one: adding "a","b","a" gives list size
	 * 3 and a mapped to 2.
	 */
	public void addHstdSels(stdSelBean stdSels) {
		stdSels.setSorder(h_stdSels.size());
		h_stdSels.add(stdSels);
		h_stdSels_Pos.put(stdSels.getSel_hv_code(),new Integer(h_stdSels.size()-1));
	}
	
	public void emptyVstdSels() {
		v_stdSels.clear();
		v_stdSels_Pos.clear();
	}
	
	public void addVstdSels(stdSelBean stdSels) {
		stdSels.setSorder(v_stdSels.size());
		v_stdSels.add(stdSels);
		v_stdSels_Pos.put(stdSels.getSel_hv_code(),new Integer(v_stdSels.size()-1));
	}

	/**
	 * An axis code that is missing or not found resolves to position 0, so a one-axis lookup reads
	 * row or column 0. 0 is returned without reading stdVals only when neither code resolves.
	 * Example: hcode at position 2 with vcode null reads stdVals[0][2].
	 */
	public double getStdVal(String hcode,String vcode){
		if(StringUtils.isBlank(hcode) && StringUtils.isBlank(vcode)) return 0;
		Integer hpos = null;
		Integer vpos = null;
		if(hcode!=null) hpos = h_stdSels_Pos.get(hcode);
		if(vcode!=null) vpos = v_stdSels_Pos.get(vcode);
		if(hpos==null && vpos==null) return 0;
		if(hpos==null) hpos = 0;
		if(vpos==null) vpos = 0;
		return stdVals[vpos.intValue()][hpos.intValue()].getStd_val();
	}
	
	/**
	 * Demo: "aabb" is not in the horizontal map and no vertical code is given, so it prints 0.0
	 * without reading stdVals, which is never set.
	 */
	public static void main(String args[]){
		stdBean dimbean = new stdBean();
		stdSelBean sb = new stdSelBean();
		sb.setStd_code("aa");
		sb.setSel_hv_code("aa");
		dimbean.addHstdSels(sb);
		double d = dimbean.getStdVal("aabb", null);
		System.out.println(d);
	}
	
	public String getStd_code() {
		return std_code;
	}
	public void setStd_code(String std_code) {
		this.std_code = std_code;
	}
	public String getStd_name() {
		return std_name;
	}
	public void setStd_name(String std_name) {
		this.std_name = std_name;
	}
	public String getStd_h_tab() {
		return std_h_tab;
	}
	public void setStd_h_tab(String std_h_tab) {
		this.std_h_tab = std_h_tab;
	}
	public String getStd_h_index() {
		return std_h_index;
	}
	public void setStd_h_index(String std_h_index) {
		this.std_h_index = std_h_index;
	}
	public String getStd_v_tab() {
		return std_v_tab;
	}
	public void setStd_v_tab(String std_v_tab) {
		this.std_v_tab = std_v_tab;
	}
	public String getStd_v_index() {
		return std_v_index;
	}
	public void setStd_v_index(String std_v_index) {
		this.std_v_index = std_v_index;
	}
	public String getStd_tab() {
		return std_tab;
	}
	public void setStd_tab(String std_tab) {
		this.std_tab = std_tab;
	}
	public String getStd_index() {
		return std_index;
	}
	public void setStd_index(String std_index) {
		this.std_index = std_index;
	}
	public Date getCtime() {
		return ctime;
	}


	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}


	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public int getSorder() {
		return sorder;
	}


	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	/**
	 * Returns the field itself, so changes made by callers bypass h_stdSels_Pos.
	 */
	public ArrayList getH_stdSels() {
		return h_stdSels;
	}

	public ArrayList getV_stdSels() {
		return v_stdSels;
	}
	
	public Hashtable<String, Integer> getH_stdSels_Pos() {
		return h_stdSels_Pos;
	}

	public void setH_stdSels_Pos(Hashtable<String, Integer> stdSels_Pos) {
		h_stdSels_Pos = stdSels_Pos;
	}

	public Hashtable<String, Integer> getV_stdSels_Pos() {
		return v_stdSels_Pos;
	}

	public void setV_stdSels_Pos(Hashtable<String, Integer> stdSels_Pos) {
		v_stdSels_Pos = stdSels_Pos;
	}


	public stdVal[][] getStdVals() {
		return stdVals;
	}


	public void setStdVals(stdVal[][] stdVals) {
		this.stdVals = stdVals;
	}


	/**
	 * Replaces the list only; getStdVal still resolves codes through h_stdSels_Pos, which
	 * setH_stdSels_Pos sets.
	 */
	public void setH_stdSels(ArrayList<stdSelBean> sels) {
		h_stdSels = sels;
	}

	public void setV_stdSels(ArrayList<stdSelBean> sels) {
		v_stdSels = sels;
	}
	
	/**
	 * Keys are unquoted and the code lists are single-quoted, so the result is a JavaScript object
	 * literal rather than strict JSON. Each axis block appears only when its index string is
	 * non-empty.
	 */
	public String toBeanString(){
		  Hashtable  index_h = NrpUtils.getIndex_h();
		  StringBuffer sb=new StringBuffer();
		  sb.append("{");
		
		  // A "tab.col" value becomes the key "COL_TAB", so "sales.amount" gives "AMOUNT_SALES".
		  // std_index must contain a dot and its key must be in index_h, since c.getName() is
		  // called without a null check.
		  String index[] = std_index.split("\\.");
		  String FieldID = index[1].toUpperCase()+"_"+index[0].toUpperCase();
		  Column c = (Column) index_h.get(FieldID);
		  sb.append("indexname:");
		  sb.append(JSONUtils.quote(c.getName()));
		  
		  if(this.std_h_index!=null && !"".equals(this.std_h_index)){
			  String hindex[] = std_h_index.split("\\.");
			  FieldID = hindex[1].toUpperCase()+"_"+hindex[0].toUpperCase();
			  c = (Column) index_h.get(FieldID);
			  // The aboutcode and hname lookups allow a missing column.
			  String dicname = (c==null)?null:c.getAboutcode();
			  sb.append(",h_index:");
			  sb.append(JSONUtils.quote(this.std_h_index));
			  sb.append(",haboutcode:");
			  sb.append(JSONUtils.quote(dicname));
			  sb.append(",hname:");
			  sb.append(JSONUtils.quote((c==null)?null:c.getName()));
			  
			  // Raw selection codes joined by commas inside one quoted string, in list order.
			  sb.append(",hindexsel:'");
			  int i=0;
		      for(stdSelBean stdsel:h_stdSels){
		    	  if(i>0) sb.append(",");
				  sb.append(stdsel.getSel_hv_code());
				  i++;
			  }
		      sb.append("'");
			  
			  // Same order, each code translated through the dictionary named by the column's
			  // aboutcode; with no column, dicname is null and codes pass through unchanged.
			  sb.append(",hindex:[");
			  i=0;
		      for(stdSelBean stdsel:h_stdSels){
		    	  if(i>0) sb.append(",");
				  sb.append(JSONUtils.quote(loadDicValue(stdsel.getSel_hv_code(),dicname,index_h)));
				  i++;
			  }
		      sb.append("]");
		  }

		  // Mirrors the horizontal block for the vertical axis, using v_stdSels and std_v_index.
		  if(this.std_v_index!=null && !"".equals(this.std_v_index)){
			  String vindex[] = std_v_index.split("\\.");
			  FieldID = vindex[1].toUpperCase()+"_"+vindex[0].toUpperCase();
			  c = (Column) index_h.get(FieldID);
			  String dicname = (c==null)?null:c.getAboutcode();
			  sb.append(",v_index:");
			  sb.append(JSONUtils.quote(this.std_v_index));
			  sb.append(",vaboutcode:");
			  sb.append(JSONUtils.quote(dicname));
			  sb.append(",vname:");
			  sb.append(JSONUtils.quote((c==null)?null:c.getName()));
			  
			  sb.append(",vindexsel:'");
			  int i=0;
		      for(stdSelBean stdsel:v_stdSels){
		    	  if(i>0) sb.append(",");
				  sb.append(stdsel.getSel_hv_code());
				  i++;
			  }
		      sb.append("'");
			  
			  sb.append(",vindex:[");
			  i=0;
		      for(stdSelBean stdsel:v_stdSels){
		    	  if(i>0) sb.append(",");
				  sb.append(JSONUtils.quote(loadDicValue(stdsel.getSel_hv_code(),dicname,index_h)));
				  i++;
			  }
		      sb.append("]");
		  }
		
	      if(this.stdVals!=null){
	    	  sb.append(",stdVals:[");
	    	  int i=0;
	    	  // One inner array per vertical row, one number per horizontal column.
	    	  for(stdVal stds[] : stdVals){
	    		  if(i>0) sb.append(",");
	    		  sb.append("[");
	    		  int j=0;
	    		  for(stdVal stdval:stds){
	    			  if(j>0) sb.append(",");
	    			  sb.append( (stdval==null)?0:stdval.getStd_val() );
	    			  j++;
	    		  }
	    		  sb.append("]");
	    		  i++;
	    	  }
	    	  sb.append("]");
	      }
	      
		  sb.append("}");
		  return sb.toString();
		  }
	
	  /**
	   * A comma-separated value is translated piece by piece, for example "a,b" becomes "nameA,b"
	   * when only "a" has an entry. Without a dictionary under dicname the value is kept as it is.
	   */
	  public String loadDicValue(String value,String dicname,Hashtable  index_h){
	     // Looks up the dictionary by name in the shared registry; a null dicname skips the
	     // lookup.
	     BaseDictionary  dictionary                        = (dicname==null)?null:(BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
	     if(dictionary==null) return value;
	     if(value.indexOf(",")>=0){
	    	 String rs = "";
	    	 String params[] = value.split(",");
	    	 // The value "," splits into no pieces, because String.split drops trailing empty
	    	 // strings, so "" is returned.
	    	 if(params.length>0){
	    		 for(int i=0;i < params.length;i++){
	    			 if(i>0) rs += ",";
	    			 String param = params[i];
	    			 String vs  = dictionary.getName(param);
		    	     rs += (vs==null)?param:vs;
	    		 }
	    		 return rs;
	    	 }
	    	 return rs;
	      }else{
	    	 // A single code is translated directly, and kept if the dictionary has no name for
	    	 // it.
	    	 String vs  = dictionary.getName(value);
	    	 return (vs==null)?value:vs;
	      }
	 }
}
