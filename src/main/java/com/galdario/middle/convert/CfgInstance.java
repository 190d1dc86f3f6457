/*
 * Loads a JSON configuration file for a type code and turns it into TBean objects. getCfg reads
 * the text through readCfgStr and getConfigurePath, and each top-level key becomes a TBean through
 * getTBean. getTBean builds its tables with getTableBean, which in turn builds field lists with
 * getFiledBeans. Callers share one object through getInstance, and the first list built for each
 * code is recorded in cacheCf.
 */
package com.galdario.middle.convert;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CfgInstance {

	private static CfgInstance instance = null;
	
	/**
	 * Maps a type code to the first TBean list built for it; getCfg never replaces an existing
	 * entry.
	 */
	private HashMap<String , List<TBean>> cacheCf = new HashMap<String , List<TBean>>();
	
	
	public static CfgInstance getInstance(){
		
		// Creates the single shared instance lazily, on first request.
		if(instance==null){
			instance = new CfgInstance();
          }
        return instance;	
	}
    
	public List<TBean> getCfg(String tp) throws IOException{
		      String cfgStr =readCfgStr(tp);
		      JSONObject jo = JSONObject.fromObject(cfgStr);
		      List<TBean> rl = new ArrayList<TBean>();
		      Iterator<String> it = jo.keys();
		      while(it.hasNext()){
		    	  String _tp = it.next();
		    	  // Each top-level value must be a JSON object, or the cast throws
		    	  // ClassCastException.
		    	  JSONObject tbjo =  (JSONObject)jo.get(_tp);
		    	  TBean tb = this.getTBean(tbjo,_tp);
		    	  if(tb!=null)rl.add(tb);
		      }
		      // Every call re-reads and re-parses the file; the cache only records the first
		      // result.
		      if(cacheCf.get(tp)==null)
		    	  cacheCf.put(tp, rl);
		      return rl;
	}
   
	public TBean getTBean(JSONObject tbjo ,String mdcfg){
	 	    TBean tb = new TBean();
	 	    // MAINTB names the key that holds the main table. Every other key except MAINTB itself
	 	    // becomes a sub-table, in the parser's key order.
	 	    String maintb =(String) tbjo.get("MAINTB");
	 	    tb.setMaintb(maintb);
	 	    JSONObject mjo = (JSONObject)tbjo.get(maintb);
	 	    tb.setMaintbean(getTableBean(mjo,maintb));
	 	    tb.setMdcfg(mdcfg);
	 	    Iterator<String> it = tbjo.keys();
	 	    ArrayList<TableBean> lst = new ArrayList<TableBean>();
	 	   while(it.hasNext()){
		    	 String _tp = it.next();
		    	 if("MAINTB".equals(_tp) || maintb.equals(_tp)) continue; 
		    	 TableBean tbb = getTableBean((JSONObject)tbjo.get(_tp),_tp);
		    	 lst.add(tbb);
		       }
		   
		      // An object holding only MAINTB and the main table yields an empty sub-table array.
		      TableBean [] items = new TableBean[lst.size()];
		      tb.setSubtbean(lst.toArray(items));
		      return tb;
	   }
	
	public TableBean getTableBean(JSONObject mjo,String tbname){
		 TableBean tbb = new TableBean();
 	    	 tbb.setTbname(tbname);
 	    	  // Each property is optional; a missing key leaves that TableBean value unset.
 	    	  if(mjo.has("DES"))
 	    	    tbb.setDes(mjo.getString("DES"));
 	    	  if(mjo.has("SQL"))
 	          tbb.setSql(mjo.getString("SQL"));
 	    	  if(mjo.has("WHERE"))
 	          tbb.setWhere(mjo.getString("WHERE"));
 	    	  if(mjo.has("ORDER"))
 	          tbb.setOrder(mjo.getString("ORDER"));
 	    	  if(mjo.has("IDCARD"))
 	          tbb.setIdcard(mjo.getString("IDCARD"));
 	    	  if(mjo.has("FILEDS")){
 	           JSONArray ajo = (JSONArray)mjo.get("FILEDS");
 	    	   FiledBean [] fbs = this.getFiledBeans(ajo);
 	          tbb.setFileds(fbs);
 	    	  }
 	    	  if(mjo.has("UPATETYPE"))
		     tbb.setUpateType(mjo.getInt("UPATETYPE"));
 	    	 return tbb;
	    }
	
	public FiledBean[] getFiledBeans(JSONArray ajo){
		int size = ajo.size();
		// The result keeps array order with one FiledBean per element, and an empty array gives an
		// empty result. Each element must be a JSON object.
		FiledBean[] fbs = new FiledBean[size];
		for(int i=0;i<size;i++){
			JSONObject fjo = (JSONObject)ajo.get(i);
	    	FiledBean fb = new FiledBean();
	    	if(fjo.has("FILED"))
	    	fb.setFiled(fjo.getString("FILED"));
	    	if(fjo.has("SRC"))
	    	fb.setSrc(fjo.getString("SRC"));
	    	if(fjo.has("CLS"))
	    	fb.setCls(fjo.getString("CLS"));
	    	if(fjo.has("NM"))
	    	fb.setNm(fjo.getString("NM"));
	    	if(fjo.has("COMPARE"))
	    	fb.setCompare(fjo.getBoolean("COMPARE"));
	    	fbs[i] = fb;
		}
		return fbs;
	}
	
	public String readCfgStr(String tp) throws IOException{
		 String path= getConfigurePath();
		 // The type code is upper-cased and suffixed, so "m" reads "Mconfig.js" in the package
		 // folder. A missing file surfaces as an IOException from the reader.
		 String cfgpath = path+tp.toUpperCase()+"config.js";
		 BufferedReader bufrd = new BufferedReader(new FileReader(cfgpath));
		 StringBuffer sb = new StringBuffer();
		 String txt ="";
		 int i= 0;
		 // the first line of the config file is skipped
		 bufrd.readLine();
		 while((txt = bufrd.readLine()) != null){
			 // i counts appended lines so "\r\n" goes only between lines, leaving no trailing line
			 // break.
			 if(i > 0) sb.append("\r\n");
			 sb.append(txt);
			 i++;
			}
		    bufrd.close();
		  bufrd = null;
		  return sb.toString();
	}
	public String getConfigurePath() {

		 // Starts from the classpath root's file path and appends the package folder where the
		 // config files are expected.
		 String path= getClass().getResource("/").getFile();
		 path+="/com/galdario/middle/convert/";
		 return path;

	}
	/**
	 * Loads the "M" configuration as a manual run and discards the result.
	 */
	public static void main(String[] args) throws IOException {
	      CfgInstance.getInstance().getCfg("M");
	}
	
}
