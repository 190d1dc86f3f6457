/*
 * Parses GBK-encoded text files of table definitions and turns them into database tables and field
 * metadata. Each file holds blocks: a header line code:name:parentcode opens a table, seven-token
 * lines starting with a digit describe its fields, and END closes it. ReadTxt reads a directory
 * through listTxtFile, or a single stream, and collects one TxtBean per block. importTxtData walks
 * those beans through ImportDAO: it creates the RS_ table when missing, registers each
 * unregistered field, then ID and SID, then the table-level record. getTbsql and checkIdentifier
 * build and vet the DDL fragment passed to CreateTargetTable.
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
 *  根据文件目录批量导入数据标范
 */
public class ImportTxt {

	/**
     * 查找文件目录下的所有txt数据标范
     * @param dirpath 需要查找txt文件的文件目录
     * @return list 
     */
	public List listTxtFile(String dirpath){
		// Stays empty when dirpath is not a directory, so callers get an empty list rather than
		// null.
		List fileList = new ArrayList();
		File dir = new File(dirpath);
		String filePath = "";
		if(dir.isDirectory()){
			// listFiles gives no guaranteed order, so the order of files, and of the tables read
			// from them, can vary between runs.
			File[] files = dir.listFiles();  
			for (int i = 0; i < files.length; i++) {   
				// Subdirectories are skipped, not searched; only files directly inside dirpath
				// count.
				if(!files[i].isDirectory()){
		            filePath = files[i].getAbsolutePath();
		            // The suffix is the text after the last dot of the absolute path; a file with
		            // no dot gets an empty suffix and is left out.
		            int begIndex = filePath.lastIndexOf(".");  
		            String tempsuffix = "";     
		            if (begIndex != -1) {   
		            	tempsuffix = filePath.substring(begIndex + 1, filePath.length());    
		            }   
		            // The comparison ignores case, so report.TXT is listed as well as report.txt.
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
     * 读取txt数据标范文本内容
     * @param dirpath 需要查找txt文件的文件目录
     * @return list 
     */
	public List ReadTxt(String dirpath) throws Exception{
		// Shared by all files of the directory, so tables from every file end up in one list, in
		// file order.
		List txtList = new ArrayList();
		List fileList = listTxtFile(dirpath);
		
		if(!fileList.isEmpty()){
			
			int filenum = fileList.size();//查询出的文件个数
			
			for (int i = 0; i < filenum; i++) {
				String filepath = (String)fileList.get(i);
				File file = new File(filepath);
			    try{
	                 // Each file starts with fresh parse state, so a table block cannot span two
	                 // files.
	                 BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(file),"GBK"));  
	                 String tablename = "";
	                 String tablecode = "";
	                 String ftablecode = "";
	                 // tb and dataList hold the block being parsed; both stay null until the first
	                 // header line, so field rows before any header are dropped.
	                 TxtBean tb = null;
	                 List dataList = null;
	                 String text;
	   	 		     while ((text = input.readLine()) != null) {       //读取文件内容，每次读取一行
	   	 		    	if(text !=null&&!"".equals(text)){
		   	 		    	 // Splitting on runs of whitespace means a header must contain no
		   	 		    	 // blanks, and a line with leading whitespace gets an empty first
		   	 		    	 // token, which changes its token count.
		   	 		    	 String[] texts = text.split("\\s+");//根据一个或多个空格进行切割 
		   	 		    	 if(texts.length==1){
		   	 		    		 // END hands the current field list to the bean and appends the
		   	 		    		 // bean to the result.
		   	 		    		 if("END".equals(text)){//每个表中有多个END,根据END取表中的数据
		   	 		    			tb.setTabledata(dataList);
		   	 		        		txtList.add(tb);
		   	 		    		 }else{
			   	 		    		// A new header appends the bean built so far before starting
			   	 		    		// the next one; a block that reaches end of file with neither
			   	 		    		// END nor a later header is not appended.
			   	 		    		if(tb!=null&&dataList!=null){//根据每个表中的第一行数据来新建表对象和数据集对象
			   	 		    		  tb.setTabledata(dataList);
			   	 		    		  txtList.add(tb);
			   	 		    		}
			   	 		    		tb = new TxtBean();
			     	 				dataList =new ArrayList();
			   	 		    		// The single token must hold at least three colon-separated
			   	 		    		// parts, e.g. A01:Staff:IDC gives table code RS_A01, name
			   	 		    		// Staff and parent code IDC; fewer parts throw
			   	 		    		// ArrayIndexOutOfBoundsException, which the catch below
			   	 		    		// handles by abandoning the rest of the file.
			   	 		    		String textss[] =texts[0].split(":");//表编码:表名称:父表编码
			   	 		    	    tablecode=new StringBuilder(StaticVariable.INDEX_TABLE_PREFIX).append(textss[0]).toString();//导入库中表名为：RS_表编码
			   	 		    	    tablename = textss[1];
			   	 		    	    ftablecode=textss[2];//父表编码
			   	 		    	    tb.setTablecode(tablecode);
			   	 		    	    tb.setTablename(tablename);
			   	 		    	    tb.setFtablecode(ftablecode);
		   	 		    		 }
		   	 		    	 }else if(texts.length==7){
		   	 		    		 // Only seven-token rows whose first character is a digit are
		   	 		    		 // field rows; lines with any other token count are ignored.
		   	 		    		 if(Character.isDigit(text.charAt(0))){
		   	 		    			if(tb!=null&&dataList!=null){//已有表对象时添加数据到集合中
			   	 		    		    String dic_name = "0";
			   	 		    		    // A code of 0 in the sixth column means no dictionary and
			   	 		    		    // is kept as 0; any other code, e.g. B02, becomes
			   	 		    		    // DIC_RS_B02, and importTxtData later reads this prefixed
			   	 		    		    // value.
			   	 		    		    if(!"0".equals(texts[5])){
					 		    			dic_name = new StringBuilder(StaticVariable.DIC_TABLE_PREFIX).append(texts[5]).toString();//代码值如果不为｀0｀判断为字典表，生成：DIC_RS_代码
					 		    		}
			   	 		    		    // Row layout used by importTxtData and getTbsql: order,
			   	 		    		    // field code, validity flag, type letter, length,
			   	 		    		    // dictionary name, description.
			   	 		    		    String[] obj  = {texts[0],texts[1],texts[2],texts[3],texts[4],dic_name,texts[6]};
			   	 		    		    dataList.add(obj);//添加数据到集合中
		   	 		    		    }
		   	 		    		 }
		   	 		    	 }
	   	 		    	}
	   	 		    }
	   	 		    input.close();  
	   	 		} catch (Exception ex) {   
	   	 		    // A failing file is reported and skipped; tables it appended before the
	   	 		    // failure stay in txtList, and the loop moves on to the next file.
	   	 		    ex.printStackTrace();
	   	 		}  
			}
			return txtList;
		}
		return txtList;
	}
	
	/**
     * 读取txt数据标范文本内容
     * @param fileis 输入流
     * @return list 
     */
	public List ReadTxt(InputStream fileis) throws Exception{
		// A null stream gives an empty list.
		List txtList = new ArrayList();
		if(fileis!=null){
             // The stream variant decodes as GBK, like the directory variant.
             BufferedReader input = new BufferedReader(new InputStreamReader(fileis,"GBK"));  
             String tablename = "";
             String tablecode = "";
             String ftablecode = "";
             // Parsing follows the same rules as the directory variant, but here any exception,
             // such as one from a malformed header, propagates to the caller instead of being
             // printed.
             TxtBean tb = null;
             List dataList = null;
             String text;
 		     while ((text = input.readLine()) != null) {       //读取文件内容，每次读取一行
 		    	if(text !=null&&!"".equals(text)){
   	 		    	 String[] texts = text.split("\\s+");//根据一个或多个空格进行切割 
   	 		    	 if(texts.length==1){
   	 		    		 if("END".equals(text)){//每个表中有多个END,根据END取表中的数据
   	 		    			tb.setTabledata(dataList);
   	 		        		txtList.add(tb);
   	 		    		 }else{
	   	 		    		if(tb!=null&&dataList!=null){//根据每个表中的第一行数据来新建表对象和数据集对象
	   	 		    		  tb.setTabledata(dataList);
	   	 		    		  txtList.add(tb);
	   	 		    		}
	   	 		    		tb = new TxtBean();
	     	 				dataList =new ArrayList();
	   	 		    		String textss[] =texts[0].split(":");//表编码:表名称:父表编码
	   	 		    	    tablecode=new StringBuilder(StaticVariable.INDEX_TABLE_PREFIX).append(textss[0]).toString();//导入库中表名为：RS_表编码
	   	 		    	    tablename = textss[1];
	   	 		    	    ftablecode=textss[2];//父表编码
	   	 		    	    tb.setTablecode(tablecode);
	   	 		    	    tb.setTablename(tablename);
	   	 		    	    tb.setFtablecode(ftablecode);
   	 		    		 }
   	 		    	 }else if(texts.length==7){
   	 		    		 if(Character.isDigit(text.charAt(0))){
   	 		    			if(tb!=null&&dataList!=null){//已有表对象时添加数据到集合中
	   	 		    		    String dic_name = "0";
	   	 		    		    if(!"0".equals(texts[5])){
			 		    			dic_name = new StringBuilder(StaticVariable.DIC_TABLE_PREFIX).append(texts[5]).toString();//代码值如果不为｀0｀判断为字典表，生成：DIC_RS_代码
			 		    		}
	   	 		    		    String[] obj  = {texts[0],texts[1],texts[2],texts[3],texts[4],dic_name,texts[6]};
	   	 		    		    dataList.add(obj);//添加数据到集合中
   	 		    		    }
   	 		    		 }
   	 		    	 }
 		    	}
 		    }
 		    // Closing the reader also closes the caller's stream.
 		    input.close();  
			return txtList;
		}
		return txtList;
	}
	
	/**
     * 根据txt数据标范的内容及值域数据导入数据库
     * @param dirpath 需要查找txt文件的文件目录
     */
	public void importTxtData(String dirpath)throws Exception{
		// All files are parsed before any database call, so a file read error only drops that
		// file's tables, while a DAO error aborts the rest of the import.
		List list = ReadTxt(dirpath);
		ImportDAO dao = new ImportDAO();
		
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
		    	TxtBean txtbean = (TxtBean)list.get(i);
		    	// checkIdentifier requires a letter first and then only letters, digits, _, $ or
		    	// #, because the name is spliced into DDL; RS_A01 passes, while RS-A01 throws
		    	// IllegalArgumentException and stops this and every later table.
		    	String tablename = checkIdentifier(txtbean.getTablecode());//生成导入到数据库中的表名
		    	boolean tableExists = dao.IsExitTable(tablename);
			    // The table is created only when missing and an existing table is not altered
			    // here, so field rows for an existing table only get metadata records, not
			    // columns.
			    if(!tableExists){//判断导入表是否存在，不存在就新建，存在就导入数据
			    	List datalist = txtbean.getTabledata();//根据最终生成的表名创建表
			    	String tbsql = getTbsql(datalist);
			    	dao.CreateTargetTable(tablename, tbsql);
			    }
			    //导入生成ID及SID字段
			    String target_isvali = "false";//判断单表是否有效
			    List datalist = txtbean.getTabledata();
			    for(int d=0;d<datalist.size();d++){
			    	String texts[] = (String[])datalist.get(d);//获取到每条数据标范
			    	if("false".equals(target_isvali)&&"true".equals(StaticVariable.IsValiConversion(texts[2]))){
			    		target_isvali = "true";
			    	}//表中任一数据标范有效，则导入生成的ID及SID字段有效
			    	//导入数据标范之前需要先判断该数据标范在该库中是否存在
			    	boolean fieldExists = dao.IsExitTargetMent(texts[1],tablename);//表中是否存在该字段
			    	if(!fieldExists){
				    	String CODE = texts[1];
				    	String FCODE = tablename;
				    	String NAME = texts[6];
				    	// TYPE is the bare column type, while TAGLENGTH and MAXLENGTH come from
				    	// FieldNumConversion, which forces 6 for dates; e.g. type D with length 8
				    	// is stored as TIMESTAMP with length 6.
				    	String TYPE = StaticVariable.FieldTypeConversion(texts[3]);
				    	String TDESC = texts[6];
				    	String TAGLENGTH = StaticVariable.FieldNumConversion(texts[3],texts[4]);
				    	String TAGPRECISION = "0";
				    	String TAGSCALE = "0";
				    	String ORDERID = texts[0];
				    	String ISVALI = StaticVariable.IsValiConversion(texts[2]);
				    	// texts[5] is already 0 or DIC_RS_-prefixed here, so FORMTYPE is SELECT
				    	// for any dictionary field and ABOUTCODE carries the prefixed name, or is
				    	// empty for 0.
				    	String FORMTYPE = StaticVariable.FormTypeConversion(texts[3],texts[5]);
				    	String ABOUTCODE = StaticVariable.AboutCodeConversion(texts[5]);
				    	String VTYPE = "";
				    	String FORMAT = "";
				    	String MINLENGTH = "0";
				    	String MAXLENGTH = StaticVariable.FieldNumConversion(texts[3],texts[4]);
				    	String ISEMPTY = "true";
				    	String DEFAULTVALUE = "";
				    	String ISDISABLED = "false";
				    	String ISREADONLY = "false";
				    	String ISMULTIPLE = "false";
				    	String GROUPID = "";
				    	String ISKEY = "NOTKEY";
				    	String ISORDER = "false";
				    	String GRIDWIDTH = "80";
				    	dao.SaveTargetMentManage(CODE,FCODE,NAME,TYPE,TDESC,
			    			                     TAGLENGTH,TAGPRECISION,TAGSCALE,ORDERID,ISVALI,FORMTYPE,ABOUTCODE,
			    			                     VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,
			    			                     ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH);	
			    	}
			    }
			    // Every table built by getTbsql has ID and SID columns, so their metadata is added
			    // after the field rows when absent; ID is registered as the key, required,
			    // read-only and hidden, with length exactly 64.
			    boolean idbool = dao.IsExitTargetMent("ID", tablename);//表中是否存在该字段
			    if(!idbool){
			    	String CODE = "ID";
			    	String FCODE = tablename;
			    	String NAME = "主键";
			    	String TYPE = "VARCHAR2";
			    	String TDESC = "主键";
			    	String TAGLENGTH = "64";
			    	String TAGPRECISION ="0";
			    	String TAGSCALE = "0";
			    	String ORDERID = "0";
			    	String ISVALI = target_isvali;
			    	String FORMTYPE = "HIDDEN";
			    	String ABOUTCODE = "";
			    	String VTYPE = "";
			    	String FORMAT = "";
			    	String MINLENGTH ="64";
			    	String MAXLENGTH = "64";
			    	String ISEMPTY = "false";
			    	String DEFAULTVALUE = "";
			    	String ISDISABLED = "true";
			    	String ISREADONLY = "true";
			    	String ISMULTIPLE = "false";
			    	String GROUPID = "";
			    	String ISKEY = "KEY";
			    	String ISORDER = "true";
			    	String GRIDWIDTH = "80";
			    	dao.SaveTargetMentManage(CODE,FCODE,NAME,TYPE,TDESC,
		    			                     TAGLENGTH,TAGPRECISION,TAGSCALE,ORDERID,ISVALI,FORMTYPE,ABOUTCODE,
		    			                     VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,
		    			                     ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH);	
			    }
			    // SID is registered as an optional, editable hidden field of up to 64 characters.
			    boolean sidbool = dao.IsExitTargetMent("SID", tablename);//表中是否存在该字段
			    if(!sidbool){
			    	String CODE = "SID";
			    	String FCODE = tablename;
			    	String NAME = "父键";
			    	String TYPE = "VARCHAR2";
			    	String TDESC = "父键";
			    	String TAGLENGTH = "64";
			    	String TAGPRECISION ="0";
			    	String TAGSCALE = "0";
			    	String ORDERID = "0";
			    	String ISVALI = target_isvali;
			    	String FORMTYPE = "HIDDEN";
			    	String ABOUTCODE = "";
			    	String VTYPE = "";
			    	String FORMAT = "";
			    	String MINLENGTH ="0";
			    	String MAXLENGTH = "64";
			    	String ISEMPTY = "true";
			    	String DEFAULTVALUE = "";
			    	String ISDISABLED = "false";
			    	String ISREADONLY = "false";
			    	String ISMULTIPLE = "false";
			    	String GROUPID = "";
			    	String ISKEY = "NOTKEY";
			    	String ISORDER = "false";
			    	String GRIDWIDTH = "80";
			    	dao.SaveTargetMentManage(CODE,FCODE,NAME,TYPE,TDESC,
		    			                     TAGLENGTH,TAGPRECISION,TAGSCALE,ORDERID,ISVALI,FORMTYPE,ABOUTCODE,
		    			                     VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,
		    			                     ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH);	
			    }
			    
		    	// The table-level record uses the RS_-prefixed code, the parent code from the
		    	// header and COLSNUM 2, and is written only when no record exists for tablename.
		    	boolean isExit = dao.IsExitTarget(tablename);
		    	if(!isExit){//考虑到IDC索引表（或根节点）的数据，如果不存在，也需要添加
		    		String CODE = txtbean.getTablecode();
		    		String NAME = txtbean.getTablename();
		    		String TDESC = txtbean.getTablename();
		    		String TYPE = "1";
		    		String ORDERID = "1";
		    		String IMPORTANCE = "1";
		    		String FCODE = txtbean.getFtablecode();
		    		String ISVALI = target_isvali;
		    		String COLSNUM = "2";
		    		String ICONCLS = "";
		    		dao.SaveTargetManage(CODE,NAME,TDESC,TYPE,ORDERID,IMPORTANCE,
		    			                 FCODE,ISVALI,COLSNUM,ICONCLS);
		    	}
	    	}
		}
	}
	
	/**
     * 根据txt数据标范的内容及值域数据导入数据库
     * @param fileis 输入流
     */
	public void importTxtData(InputStream fileis)throws Exception{
		// Same steps as the directory variant, applied to the tables of one stream; ReadTxt has
		// already closed the stream before any database work starts.
		List list = ReadTxt(fileis);
		ImportDAO dao = new ImportDAO();
		
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
		    	TxtBean txtbean = (TxtBean)list.get(i);
		    	String tablename = checkIdentifier(txtbean.getTablecode());//生成导入到数据库中的表名
		    	boolean tableExists = dao.IsExitTable(tablename);
			    if(!tableExists){//判断导入表是否存在，不存在就新建，存在就导入数据
			    	List datalist = txtbean.getTabledata();
			    	String tbsql = getTbsql(datalist);
			    	dao.CreateTargetTable(tablename, tbsql);
			    }
			    //导入生成ID及SID字段
			    String target_isvali = "false";//判断单表是否有效
			    List datalist = txtbean.getTabledata();
			    for(int d=0;d<datalist.size();d++){
			    	String texts[] = (String[])datalist.get(d);//获取到每条数据标范
			    	if("false".equals(target_isvali)&&"true".equals(StaticVariable.IsValiConversion(texts[2]))){
			    		target_isvali = "true";
			    	}//表中任一数据标范有效，则导入生成的ID及SID字段有效
			    	//导入数据标范之前需要先判断该数据标范在该库中是否存在
			    	boolean fieldExists = dao.IsExitTargetMent(texts[1],tablename);//表中是否存在该字段
			    	if(!fieldExists){
				    	String CODE = texts[1];
				    	String FCODE = tablename;
				    	String NAME = texts[6];
				    	String TYPE = StaticVariable.FieldTypeConversion(texts[3]);
				    	String TDESC = texts[6];
				    	String TAGLENGTH = StaticVariable.FieldNumConversion(texts[3],texts[4]);
				    	String TAGPRECISION = "0";
				    	String TAGSCALE = "0";
				    	String ORDERID = texts[0];
				    	String ISVALI = StaticVariable.IsValiConversion(texts[2]);
				    	String FORMTYPE = StaticVariable.FormTypeConversion(texts[3],texts[5]);
				    	String ABOUTCODE = StaticVariable.AboutCodeConversion(texts[5]);
				    	String VTYPE = "";
				    	String FORMAT = "";
				    	String MINLENGTH = "0";
				    	String MAXLENGTH = StaticVariable.FieldNumConversion(texts[3],texts[4]);
				    	String ISEMPTY = "true";
				    	String DEFAULTVALUE = "";
				    	String ISDISABLED = "false";
				    	String ISREADONLY = "false";
				    	String ISMULTIPLE = "false";
				    	String GROUPID = "";
				    	String ISKEY = "NOTKEY";
				    	String ISORDER = "false";
				    	String GRIDWIDTH = "80";
				    	dao.SaveTargetMentManage(CODE,FCODE,NAME,TYPE,TDESC,
			    			                     TAGLENGTH,TAGPRECISION,TAGSCALE,ORDERID,ISVALI,FORMTYPE,ABOUTCODE,
			    			                     VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,
			    			                     ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH);	
			    	}
			    }
			    boolean idbool = dao.IsExitTargetMent("ID", tablename);//表中是否存在该字段
			    if(!idbool){
			    	String CODE = "ID";
			    	String FCODE = tablename;
			    	String NAME = "主键";
			    	String TYPE = "VARCHAR2";
			    	String TDESC = "主键";
			    	String TAGLENGTH = "64";
			    	String TAGPRECISION ="0";
			    	String TAGSCALE = "0";
			    	String ORDERID = "0";
			    	String ISVALI = target_isvali;
			    	String FORMTYPE = "HIDDEN";
			    	String ABOUTCODE = "";
			    	String VTYPE = "";
			    	String FORMAT = "";
			    	String MINLENGTH ="64";
			    	String MAXLENGTH = "64";
			    	String ISEMPTY = "false";
			    	String DEFAULTVALUE = "";
			    	String ISDISABLED = "true";
			    	String ISREADONLY = "true";
			    	String ISMULTIPLE = "false";
			    	String GROUPID = "";
			    	String ISKEY = "KEY";
			    	String ISORDER = "true";
			    	String GRIDWIDTH = "80";
			    	dao.SaveTargetMentManage(CODE,FCODE,NAME,TYPE,TDESC,
		    			                     TAGLENGTH,TAGPRECISION,TAGSCALE,ORDERID,ISVALI,FORMTYPE,ABOUTCODE,
		    			                     VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,
		    			                     ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH);	
			    }
			    boolean sidbool = dao.IsExitTargetMent("SID", tablename);//表中是否存在该字段
			    if(!sidbool){
			    	String CODE = "SID";
			    	String FCODE = tablename;
			    	String NAME = "父键";
			    	String TYPE = "VARCHAR2";
			    	String TDESC = "父键";
			    	String TAGLENGTH = "64";
			    	String TAGPRECISION ="0";
			    	String TAGSCALE = "0";
			    	String ORDERID = "0";
			    	String ISVALI = target_isvali;
			    	String FORMTYPE = "HIDDEN";
			    	String ABOUTCODE = "";
			    	String VTYPE = "";
			    	String FORMAT = "";
			    	String MINLENGTH ="0";
			    	String MAXLENGTH = "64";
			    	String ISEMPTY = "true";
			    	String DEFAULTVALUE = "";
			    	String ISDISABLED = "false";
			    	String ISREADONLY = "false";
			    	String ISMULTIPLE = "false";
			    	String GROUPID = "";
			    	String ISKEY = "NOTKEY";
			    	String ISORDER = "false";
			    	String GRIDWIDTH = "80";
			    	dao.SaveTargetMentManage(CODE,FCODE,NAME,TYPE,TDESC,
		    			                     TAGLENGTH,TAGPRECISION,TAGSCALE,ORDERID,ISVALI,FORMTYPE,ABOUTCODE,
		    			                     VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,
		    			                     ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH);	
			    }
			    
		    	boolean isExit = dao.IsExitTarget(tablename);
		    	if(!isExit){//考虑到IDC索引表（或根节点）的数据，如果不存在，也需要添加
		    		String CODE = txtbean.getTablecode();
		    		String NAME = txtbean.getTablename();
		    		String TDESC = txtbean.getTablename();
		    		String TYPE = "1";
		    		String ORDERID = "1";
		    		String IMPORTANCE = "1";
		    		String FCODE = txtbean.getFtablecode();
		    		String ISVALI = target_isvali;
		    		String COLSNUM = "2";
		    		String ICONCLS = "";
		    		dao.SaveTargetManage(CODE,NAME,TDESC,TYPE,ORDERID,IMPORTANCE,
		    			                 FCODE,ISVALI,COLSNUM,ICONCLS);
		    	}
	    	}
		}
	}
	
	/**
     * 根据数据标范内容生成需要导入的数据库表的SQL语句
     * @param list 数据标范集合
     * @return String 
     */
	public String getTbsql(List list){
		// Builds one column per field row, each ending in a comma so the fixed PRIMARY KEY clause
		// can follow; e.g. one row with code NAME, type A and length 20 yields " (ID  VARCHAR2(64)
		// not null,SID VARCHAR2(64), NAME VARCHAR2(20), PRIMARY KEY (ID))".
		String filedsql = "";
		for(int i=0;i<list.size();i++){
			String texts[]= (String[])list.get(i);
			// Field codes pass checkIdentifier and lengths pass checkSize inside
			// FieldTypeNumConversion, so a bad row throws before any DDL is returned.
			filedsql += checkIdentifier(texts[1])+" "+StaticVariable.FieldTypeNumConversion(texts[3],texts[4])+",";
		}
		return " (ID  VARCHAR2(64) not null,SID VARCHAR2(64), "+filedsql+" PRIMARY KEY (ID))";
	}
	
	/**
	 * Returns the name unchanged when valid; null, empty, or a first character that is not a
	 * letter throws IllegalArgumentException. Character.isLetter also admits non-ASCII letters.
	 */
	private static String checkIdentifier(String name){
		if(name==null||name.length()==0||!Character.isLetter(name.charAt(0))){
			throw new IllegalArgumentException("Invalid identifier: "+name);
		}
		for(int i=1;i<name.length();i++){
			char c = name.charAt(i);
			if(!Character.isLetterOrDigit(c)&&c!='_'&&c!='$'&&c!='#'){
				throw new IllegalArgumentException("Invalid identifier: "+name);
			}
		}
		return name;
	}
	/**
     * 主函数
     * @param args 命令行参数
     */
	public static void main(String[] args) {
		// Runs the directory import on a fixed path; any failure is printed rather than rethrown.
		String Filepath = "E:\\Data\\demo\\output";
		try{
			ImportTxt it = new ImportTxt();
			it.importTxtData(Filepath);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
