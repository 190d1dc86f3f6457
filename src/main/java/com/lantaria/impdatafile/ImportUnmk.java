/*
 * Loads department rows from GBK text files into the RS_UNMK table through ImportDAO. Each
 * non-empty line, split on whitespace, must give exactly three tokens, TYPE ID NAME; other lines
 * are dropped. ReadUnmk collects those token arrays from every .txt file in a directory, found by
 * listTxtFile, or from one stream. importUnmkData then makes sure the table exists, derives each
 * parent ID and saves the departments not yet present.
 */
package com.lantaria.impdatafile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>引用接口: </b><br>
 * 根据部门信息txt文件单独导入部门数据
 */
public class ImportUnmk {
	
	/**
     * 查找文件目录下的所有txt数据标范
     * @param dirpath 需要查找txt文件的文件目录
     * @return list 
     */
	public List listTxtFile(String dirpath){
		List fileList = new ArrayList();
		File dir = new File(dirpath);
		String filePath = "";
		// Same scan as ImportTxt.listTxtFile: only direct, non-directory children whose suffix is
		// txt in any letter case, and an empty list when dirpath is not a directory.
		if(dir.isDirectory()){
			File[] files = dir.listFiles();  
			for (int i = 0; i < files.length; i++) {   
				if(!files[i].isDirectory()){
		            filePath = files[i].getAbsolutePath();
		            int begIndex = filePath.lastIndexOf(".");   
		            String tempsuffix = "";     
		            if (begIndex != -1) {   
		            	tempsuffix = filePath.substring(begIndex + 1, filePath.length());    
		            }   
		            if(tempsuffix.toLowerCase().equals("txt")){
		            	fileList.add(filePath);
		            }
				}
			}
            return fileList;
		}
		return fileList;
	}
	
	/**
     * 读取部门txt文件内容
     * @param dirpath 需要查找txt文件的文件目录
     * @return list 
     */
	public List ReadUnmk(String dirpath) throws Exception{
		List unmkList = new ArrayList();
		List fileList = listTxtFile(dirpath);
		
		if(!fileList.isEmpty()){
			
			int filenum = fileList.size();//查询出的文件个数
			System.out.println("------可导入"+filenum+"个txt文件------");
			
			for (int i = 0; i < filenum; i++) {
				String filepath = (String)fileList.get(i);
				File file = new File(filepath);
			    try{
                 // Each file is read on its own; an error prints its trace and moves to the next
                 // file, keeping rows already taken from the failing file.
                 BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(file),"GBK"));  
                 String text = "";
   	 		     while ((text = input.readLine()) != null) {       //读取文件内容，每次读取一行
   	 		    	if(text !=null&&!"".equals(text)){
	   	 		    	 String[] texts = text.split("\\s+");//根据一个或多个空格进行切割 
	   	 		    	 // A name containing spaces splits into more than three tokens, so such
	   	 		    	 // lines are dropped.
	   	 		    	 if(texts.length==3){
	   	 		    		 //TYPE+ID+NAME
	   	 		    		 unmkList.add(texts);
	   	 		    	 }
   	 		    	}
   	 		    }
   	 		    input.close();  
   	 		} catch (Exception ex) {   
   	 		    ex.printStackTrace();
   	 		}  
			}
			return unmkList;
		}
		return unmkList;
	}
	/**
     * 读取部门txt文本内容
     * @param fileis 输入流
     * @return list 
     */
	public List ReadUnmk(InputStream fileis) throws Exception{
		// A null stream gives an empty list; read errors propagate, and closing the reader closes
		// the caller's stream.
		List unmkList = new ArrayList();
		if(fileis!=null){
             // The stream variant is decoded as GBK, like directory files.
             BufferedReader input = new BufferedReader(new InputStreamReader(fileis,"GBK"));  
             String text = "";
 		     while ((text = input.readLine()) != null) {       //读取文件内容，每次读取一行
 		    	if(text !=null&&!"".equals(text)){
   	 		    	 String[] texts = text.split("\\s+");//根据一个或多个空格进行切割 
   	 		    	 if(texts.length==3){
   	 		    		 //TYPE+ID+NAME
   	 		    		 unmkList.add(texts);
   	 		    	 }
 		    	}
 		    }
 		    input.close();  
			return unmkList;
		}
		return unmkList;
	}
	/**
     * 根据部门的内容导入部门对应表
     * @param dirpath 需要查找txt文件的文件目录
     */
	public void importUnmkData(String dirpath)throws Exception{
		List list = ReadUnmk(dirpath);
		ImportDAO dao = new ImportDAO();
		String tablename = StaticVariable.TABLE_RS_UNMK;
		boolean tableExists = dao.IsExitTable(tablename);
	    // When RS_UNMK already exists the rows are imported; otherwise the table is only created
	    // and the rows read are not saved on this call, so a second run is needed to load them.
	    if(tableExists){//判断导入表是否存在，不存在就新建，存在就导入数据
	    	for(int i=0;i<list.size();i++){
	    		String[] texts = (String[])list.get(i);
	    	 
	    	    if(texts.length==3){	    	    	 
	    	    	String ID = texts[1];
	    	    	String SID = "";
	    	    	// The parent ID is the ID minus its last two characters, e.g. 010203 gives
	    	    	// 0102; IDs of two characters or fewer get the root parent BK_ROOT.
	    	    	if(ID.length()>2){
	    	    		SID = ID.substring(0,ID.length()-2);
	    	    	}else{
	    	    		SID = "BK_ROOT";
	    	    	}
	    	    	String NAME = texts[2];
	    	    	String TYPE = texts[0];
	    	    	System.out.println("-----------------"+ID+","+SID+","+NAME+","+TYPE);
	    	    	
	    	    	//导入部门之前需要先判断该部门在该库中是否存在
	    	    	boolean unmkExists = dao.IsExitUnmkMent(ID);//表中是否存在该部门
	    	    	// Departments whose ID is already present are skipped, so reruns do not insert
	    	    	// them again.
	    	    	if(!unmkExists){
	    	    		dao.SaveUnmk(ID,SID,NAME,TYPE);
	    	    	}
	    	    }
	    	}
	    	
	    }else{//需要新建RS_UNMK表
	    	System.out.println("------数据库导入表："+tablename);
	    	// SID is a VARCHAR2(11) column, wide enough for BK_ROOT and for the trimmed form of an
	    	// 11-digit ID.
	    	String tbsql =" (ID  NUMBER(11) not null,SID VARCHAR2(11),NAME VARCHAR2(30),TYPE VARCHAR2(2), PRIMARY KEY (ID)) "; 
	    	dao.CreateTargetTable(tablename, tbsql);
	    }	    
	}
	
	/**
     * 根据部门的内容导入部门对应表
     * @param fileis 需要查找txt文件的输入流
     */
	public void importUnmkData(InputStream fileis)throws Exception{
		List list = ReadUnmk(fileis);
		ImportDAO dao = new ImportDAO();
		String tablename = StaticVariable.TABLE_RS_UNMK;
		boolean tableExists = dao.IsExitTable(tablename);
	    // Unlike the directory variant, this one creates the table when missing and then imports
	    // the rows in the same call.
	    if(!tableExists){//判断导入表是否存在，不存在就新建
	    	
	    	System.out.println("------数据库导入表："+tablename);
	    	String tbsql =" (ID  NUMBER(11) not null,SID VARCHAR2(11),NAME VARCHAR2(30),TYPE VARCHAR2(2), PRIMARY KEY (ID)) "; 
	    	dao.CreateTargetTable(tablename, tbsql);
	    } 
	    
	    for(int i=0;i<list.size();i++){
    		String[] texts = (String[])list.get(i);
    	 
    	    if(texts.length==3){	    	    	 
    	    	String ID = texts[1];
    	    	String SID = "";
    	    	if(ID.length()>2){
    	    		SID = ID.substring(0,ID.length()-2);
    	    	}else{
    	    		SID = "BK_ROOT";
    	    	}
    	    	String NAME = texts[2];
    	    	String TYPE = texts[0];
    	    	System.out.println("-----------------"+ID+","+SID+","+NAME+","+TYPE);
    	    	
    	    	//导入部门之前需要先判断该部门在该库中是否存在
    	    	boolean unmkExists = dao.IsExitUnmkMent(ID);//表中是否存在该部门
    	    	if(!unmkExists){
    	    		dao.SaveUnmk(ID,SID,NAME,TYPE);
    	    	}
    	    }
    	}	    
	}
	
	/**
     * 主函数
     * @param args 命令行参数
     */
	public static void main(String[] args) {
		// Runs the directory import on a fixed path, printing any failure.
		String Filepath = "E:\\Data\\demo\\output";
		try{
			ImportUnmk it = new ImportUnmk();
			it.importUnmkData(Filepath);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
