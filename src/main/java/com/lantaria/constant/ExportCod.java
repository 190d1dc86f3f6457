/*
 * Exports dictionary tables as text. It reads them through ExportDAO and checks that a table
 * exists through ImportDAO. getData builds one table's list, which isExportSuccess writes to a GBK
 * file, while getDicData gathers several tables into a map sorted by name that exportDICToFile
 * renders as one string. Both paths fetch a table's management values first and fetch its rows
 * only when the table exists. Errors are printed rather than thrown, so callers get an empty list,
 * false or an empty string.
 */
package com.lantaria.constant;

import com.galdario.dictionary.util.DictionaryException;
import com.galdario.target.util.TargetException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExportCod {
		/**
		 * Demo entry point: exports one table to a fixed path and prints whether the write
		 * completed.
		 */
		public static void main(String[] args){
			ExportCod ec = new ExportCod();		
	        List dataList=ec.getData("DIC_RS_11");
	        boolean iss=ec.isExportSuccess(dataList, "D:/PC_JC_XX1.ncod");
	        System.out.println(iss);
		}
		/**
		 * 查询所要导出的数据
		 * @param tablename
		 * @return List
		 */
	   public List getData(String tablename){
		   List dataList= new ArrayList();
		   ImportDAO idao=new ImportDAO();
		   ExportDAO edao=new ExportDAO();		  
		   try {			   
			    List mdata=edao.getManL(tablename);
			    dataList.add(mdata);
			    boolean tableExists=idao.IsExitTable(tablename);
			    if(tableExists){
			    	List adata=edao.getAllL(tablename);
			    	// The name is added only together with the rows, so the list is either
			    	// [managementValues] or [managementValues, tablename, rows]; if getManL
			    	// throws, the list stays empty.
			    	dataList.add(tablename);
			    	dataList.add(adata); 	
			    }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	  }
	   /**
	    * 导出数据到文件
	    * @param dataList
	    * @param filepath
	    * @return boolean
	    */
	   public  boolean isExportSuccess(List dataList,String filepath){
		   boolean isSuccess=false;
		   try {
			   File file = new File(filepath);
	    	   boolean isExist = file.exists();
	    	   if (!isExist) {	   
	    	 	   file.createNewFile();	
	    	   }
	    	   // FileOutputStream truncates an existing file, so creating it first only matters
	    	   // for a new path; all text is encoded as GBK.
	    	   BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"GBK")) ;
	    	   List<Object> manL=new ArrayList();
	    	   String tablename="";
	    	   List<List<Object>> allL=new ArrayList<List<Object>>();
	    	   // Only the full layout from getData, [management values, table name, rows], has
	    	   // three elements. A table that is absent yields one element, so nothing is written
	    	   // for it.
	    	   if(dataList.size()==3){
	    		   manL=(List<Object>)dataList.get(0);
	    		   tablename=(String)dataList.get(1);
	    		   allL=(List<List<Object>>)dataList.get(2);
	    	   }
	    	   String mySeparate="---";
	    	   // Output is the name line, then one line of management values, then one line per
	    	   // row; management values [a, 5] give "a---5---". With an incomplete list the name
	    	   // is empty and only two line breaks are written.
	    	   output.write(tablename);
			   output.newLine();
	    	   for(int i = 0; i < manL.size(); i ++){
				   output.write(manL.get(i)+"");
				   output.write(mySeparate);
				} 
			   output.newLine();
	    	   for(int i = 0; i < allL.size(); i++){
	    		   List subList=allL.get(i);
	    		   for(int j=0;j<subList.size();j++){
	    			   output.write(subList.get(j)+"");
	    			   output.write(mySeparate);
	    		   }
	    		   output.newLine();
	    	   }
	    	   output.flush();
	    	   output.close();
	    	   // Reached only when every write and the close succeed; any exception skips it and
	    	   // false is returned.
	    	   isSuccess=true;
	    	   return isSuccess;
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   return isSuccess;
	   }
	   /**
	    * 将数据字典导出为文本
	    * @param ids
	    * @return 
	    */
	   public  String exportDICToFile(String[] ids){
		     StringBuffer write = new StringBuffer();
		     String tab_target = ":";//文件中字段之间的分隔符
		     String tab_ment = "\t";//文件中字段之间的分隔符
		     String enter = "\r\n";//文件中每条记录之间的分隔符
			 Map dicMap=null;
			try {
				// Either exception leaves dicMap null, which is then handled like null ids and
				// yields an empty string.
				dicMap = getDicData(ids);
			} catch (DictionaryException e1) {
				e1.printStackTrace();
			} catch (TargetException e1) {
				e1.printStackTrace();
			}
	        if(dicMap==null){
	        return "";
	        } 

	        // TreeMap iteration gives tables in ascending name order. For table A with management
	        // values [x, y] and one row [1, 2], the block is "A", "x:y:", "1<tab>2<tab>", a blank
	        // line and the dashed line, each ended by CRLF.
	        for (Iterator it = dicMap.entrySet().iterator(); it.hasNext(); ){
	             Map.Entry e = (Map.Entry) it.next();
	             String tablename=(String)e.getKey();
	             List dicList=(List)e.getValue();
	             List<Object> manL=new ArrayList();
	     	     List<List<Object>> allL=new ArrayList<List<Object>>();
	     	     // A one-element list (table absent) leaves both lists empty, so only the name,
	     	     // empty lines and the dashed separator are written.
	     	     if(dicList.size()==2){
	    		   manL=(List<Object>)dicList.get(0);
	    		   allL=(List<List<Object>>)dicList.get(1);
	    	     }
	     	     String mySeparate="----------";
	     	     write.append(tablename);
	    		 write.append(enter);
		    	 for(int i = 0; i < manL.size(); i ++){
					write.append(manL.get(i)+"");
					write.append(tab_target);
				 } 
		    	 write.append(enter);
		    	 for(int i = 0; i < allL.size(); i++){
		    		 List subList=allL.get(i);
		    		 for(int j=0;j<subList.size();j++){
		    			 write.append(subList.get(j)+"");
		    			 write.append(tab_ment);
		    		 }
		    		 write.append(enter);
		    	 }
		    	 write.append(enter);
		    	 write.append(mySeparate);
		    	 write.append(enter);
	        }
	        // Echoes the whole text to standard output before returning it.
	        System.out.print(write.toString());
	        return write.toString();
	   }
	   /**
	    * 获取所要导出数据字典的元信息和数据
	    * @param ids
	    * @return Map
	    * @throws DictionaryException
	    * @throws TargetException
	    */
	    public Map getDicData(String[] ids) throws DictionaryException, TargetException{	    	
	    	ExportDAO  edao=new ExportDAO();		
	    	ImportDAO  idao=new ImportDAO();
	    	// Keys are the ids themselves; a repeated id replaces the earlier entry with the same
	    	// content.
	    	Map dicMap=new TreeMap();
	    	if(ids==null){
	    		return null;
	    	}
	    	for(int j=0;j<ids.length;j++){
	    		List dicList=new ArrayList();
	    		String tablename=ids[j];
	    		List list=edao.getManL(tablename);
	    		dicList.add(list);
	    		boolean tableExists=idao.IsExitTable(tablename);
	    		if(tableExists){
	    			List adata=edao.getAllL(tablename);
	    			dicList.add(adata);
	    		}
	    		dicMap.put(tablename, dicList);
	    	}
	    	return dicMap;
	    }
}
