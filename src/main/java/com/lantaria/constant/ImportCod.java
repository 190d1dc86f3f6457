/*
 * Imports code-dictionary text into database tables through ImportDAO. It handles two formats. The
 * first is GBK ".cod" text: a header line, then whitespace-separated code/name rows, with each
 * row's parent worked out from its code and the row before it. The second is UTF-8 ".ncod" text:
 * colon-separated header fields and tab-separated rows, in blocks ended by a "----------" line.
 * The read methods return lists of CodBean. The import methods pass those beans to ImportDAO,
 * which creates any missing table, registers the dictionary, then updates existing entries or
 * saves new ones. getRofcode climbs parent links when a code is shorter than the one before it.
 */
package com.lantaria.constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Has no fields, so calls share no state; each import method creates its own ImportDAO.
 */
public class ImportCod {

	/**
	 * 列出路径下面的 cod 文档
	 * @param dirpath
	 * @return 文件路径列表
	 */

	public List listCodFile(String dirpath){
		// Only direct entries of the directory are checked, with no recursion; a path that is not
		// a directory gives an empty list, not an error.
		List fileList = new ArrayList();
		
		File dir = new File(dirpath);
		String filePath = "";
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			for(int i = 0;i < files.length; i ++){
				if(!files[i].isDirectory()){
					filePath =  files[i].getAbsolutePath();
					// The suffix is the text after the last dot of the absolute path, compared
					// case-insensitively. For example, "x.COD" matches, "x.cod.bak" yields "bak",
					// and a name without a dot yields "", so the last two are skipped.
					int begIndex = filePath.lastIndexOf(".");
					String tempsuffix = "";
					if(begIndex != -1){
						tempsuffix = filePath.substring(begIndex + 1,filePath.length());
					}
					if(tempsuffix.toLowerCase().equals("cod")){
						fileList.add(filePath);
					}
				}
			}

			return fileList;
		}else{
			return fileList;
		}
		
	}

	
	/**
	 * 读取 cod 数据流
	 * @param fileis
	 * @return
	 * @throws Exception
	 */
	public List ReadCod(InputStream fileis) throws Exception {
		// Holds at most one CodBean, since the whole stream becomes one table; an exception while
		// reading or building the tree is printed and leaves this list empty.
		List codList = new ArrayList();
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(fileis,"GBK"));
			CodBean cb = new CodBean();
			String text;
			List dataList = new ArrayList();
			while ((text = input.readLine()) != null) {

				// Blank lines are skipped before splitting, so they never count as header or data.
				if (text == null || "".equals(text))
					continue;

				String[] texts = text.split("\\s+");

				// 第一行为表头：代码 类型 名称
				if (cb.getTablename() == null && texts.length > 2) {
					
					String tablename = "";
					for(int s = 2 ; s < texts.length; s ++){
						tablename += texts[s];
					}
					
					cb.setTablecode("DIC_RS_" + texts[0]);
					cb.setTabletype(texts[1]);
					cb.setTablename(tablename);

					continue;
				}

				// A data line needs at least two tokens. The first token is the key and the rest
				// are joined without spaces into the value; one-token lines are dropped.
				if (cb.getTablename() != null && texts.length >= 2) {

					String key = texts[0];
					String value = "";
					for(int s = 1 ; s < texts.length; s ++){
						value += texts[s];
					}
					String[] obj = { key, value };

					dataList.add(obj);

				}

			}

			// The reader is closed only on the normal path; an exception skips this close.
			input.close();

			// The map is keyed by code, so later iteration follows the string order of codes, not
			// file order. A repeated code replaces the earlier bean here, but both pairs stay in
			// dataList.
			Map dataMap = new TreeMap();

			// Each parent is chosen only from the previous row and links already in dataMap, so
			// children must follow their parent directly or follow a sibling's subtree.
			for (int d = 0; d < dataList.size(); d++) {
				String[] dataObj = (String[]) dataList.get(d);

				// The first row is always attached to "BK_ROOT".
				if (d == 0) {

					BusinessBean newbb = new BusinessBean();
					newbb.setCode(((String[]) dataList.get(d))[0]);
					newbb.setName(((String[]) dataList.get(d))[1]);
					newbb.setFcode("BK_ROOT");
					// orderid is the zero-based row index as text; importCodData later turns it
					// into a Long.
					newbb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], newbb);

				} else if (((String[]) dataList.get(d))[0].length() > ((String[]) dataList.get(d - 1))[0].length()
						&& ((String[]) dataList.get(d))[0].substring(0,
								((String[]) dataList.get(d - 1))[0].length()).equals(((String[]) dataList.get(d - 1))[0])) {

					// The row is longer than the previous code and starts with it, so it becomes a
					// child of that code: "01" then "0101" gives parent "01".
					BusinessBean bb = new BusinessBean();
					bb.setCode(((String[]) dataList.get(d))[0]);
					bb.setName(((String[]) dataList.get(d))[1]);
					bb.setFcode(((String[]) dataList.get(d - 1))[0]);
					bb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], bb);

				} else if (((String[]) dataList.get(d))[0].length() == ((String[]) dataList.get(d - 1))[0].length()) {

					// The row has the same length as the previous code, so it is treated as a
					// sibling. It reuses the previous row's parent when it starts with that
					// parent, otherwise it goes to root. After "0101" (parent "01"), "0102" gets
					// "01" but "0201" gets "BK_ROOT".
					BusinessBean bb = (BusinessBean) dataMap.get(((String[]) dataList.get(d - 1))[0]);
					String fcode = bb.getFcode();

					if (!fcode.equals("BK_ROOT")
							&& ((String[]) dataList.get(d))[0].substring(0, fcode.length()).equals(fcode)) {
						BusinessBean newbb = new BusinessBean();
						newbb.setCode(((String[]) dataList.get(d))[0]);
						newbb.setName(((String[]) dataList.get(d))[1]);
						newbb.setFcode(fcode);
						newbb.setOrderid(d + "");

						dataMap.put(((String[]) dataList.get(d))[0], newbb);

					} else {
						BusinessBean newbb = new BusinessBean();
						newbb.setCode(((String[]) dataList.get(d))[0]);
						newbb.setName(((String[]) dataList.get(d))[1]);
						newbb.setFcode("BK_ROOT");
						newbb.setOrderid(d + "");

						dataMap.put(((String[]) dataList.get(d))[0], newbb);

					}
				} else if (((String[]) dataList.get(d))[0].length() < ((String[]) dataList.get(d - 1))[0].length()) {

					// The row is shorter than the previous code, so the search climbs from the
					// previous row's parent. For rows "01", "0101", "010101", "0102", the search
					// at "0102" starts from "0101" and getRofcode returns "01".
					BusinessBean bb = (BusinessBean) dataMap.get(((String[]) dataList.get(d - 1))[0]);
					String fcode = bb.getFcode();
					String rofode = getRofcode(fcode, ((String[]) dataList.get(d))[0], dataMap);

					BusinessBean newbb = new BusinessBean();
					newbb.setCode(((String[]) dataList.get(d))[0]);
					newbb.setName(((String[]) dataList.get(d))[1]);
					newbb.setFcode(rofode);
					newbb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], newbb);
				} else {

					// This branch is reached only when the row is longer than the previous code
					// but not prefixed by it; such rows go to root.
					BusinessBean newbb = new BusinessBean();
					newbb.setCode(((String[]) dataList.get(d))[0]);
					newbb.setName(((String[]) dataList.get(d))[1]);
					newbb.setFcode("BK_ROOT");
					newbb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], newbb);
				}

			}

			// The bean keeps the raw pairs in file order and the parent-linked beans in code
			// order.
			cb.setTabledata(dataList);
			cb.setDataMap(dataMap);

			codList.add(cb);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		
		// Debug output prints the list size and each table code; entries are listed only when the
		// table type equals "18".
		System.out.println("-----------------" + codList.size());
		for (int ii = 0; ii < codList.size(); ii++) {
			CodBean cbb = (CodBean) codList.get(ii);
			System.out.println("------表代码：" + cbb.getTablecode() + "------");
			
			 if("18".equals(cbb.getTabletype())){
				 
			System.out.println("------表类型：" + cbb.getTabletype() + "------");

			Map dataMap = cbb.getDataMap();

			Iterator it = dataMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();

				BusinessBean newbb = (BusinessBean) e.getValue();

				System.out.print("code:" + newbb.getCode() + ",");
				System.out.print("name:" + newbb.getName() + ",");
				System.out.print("fcode:" + newbb.getFcode() + ",");
				System.out.print("orderid:" + newbb.getOrderid());
				System.out.println("");
			}
			 }

		}

		return codList;
	}

	/**
	 * 返回 rofcode
	 * 
	 * @param code
	 * @param subcode
	 * @param dataMap
	 * @return
	 */
	public String getRofcode(String code, String subcode, Map dataMap) {
		// Works recursively. While the candidate is not root and is at least as long as subcode,
		// it moves to the candidate's parent through dataMap. Every visited code must already be a
		// key there, which rows inserted earlier provide.
		String rofode = "";

		if (!code.equals("BK_ROOT") && code.length() >= subcode.length()) {
			// 再向上一级
			BusinessBean bb = (BusinessBean) dataMap.get(code);
			String fcode = bb.getFcode();
			rofode = getRofcode(fcode, subcode, dataMap);

			return rofode;

		} else if (code.length() < subcode.length()
				&& subcode.substring(0, code.length()).equals(code)) {
			// 加到code 中
			rofode = code;

			// A candidate that is shorter than subcode and a prefix of it becomes the parent.
			return rofode;
		} else {
			// Any other case falls back to root, including when the climb has reached "BK_ROOT".
			rofode = "BK_ROOT";

			return rofode;
		}

	}

	public void importCodData(InputStream fileis) throws Exception {

		// The whole stream is parsed before any database call, so a failed parse returns an empty
		// list and nothing is written.
		List list = ReadCod(fileis);

		ImportDAO dao = new ImportDAO();
		if (list != null && list.size() > 0) {

			for (int ii = 0; ii < list.size(); ii++) {
				CodBean cbb = (CodBean) list.get(ii);

				// 1.判断表是否已经存在

				String tablecode = cbb.getTablecode();

				// The table is created, when absent, before any dictionary rows are written to it.
				boolean tableExists = dao.IsExitTable(tablecode);

				// 创建表
				if (!tableExists) {
					System.out.println("------数据库不存在表：" + tablecode);
					String tbsql = "orcal";
					dao.CreateTable(tablecode, tbsql);
				}

				// 判断是否已经存在
				boolean isExit = dao.IsExitDic(tablecode);

				// 3.判断DIC_RS是否已经存在
				if (tablecode.length() == 9) {
					// Only codes of exactly 9 characters take this path; since "DIC_RS_" is 7
					// characters, that means a 2-character header code. Dropping the last
					// character gives the parent: "DIC_RS_AB" yields ftcode "DIC_RS_A" and ftname
					// "A".
					String ftcode = tablecode.substring(0, tablecode.length() - 1);
					String ftname = tablecode.substring(7, tablecode.length() - 1);
					boolean isExist = dao.IsExitDic(ftcode);

					if (!isExist) {

						// The parent entry is saved only when missing, under "DIC_RS". The table's
						// own entry is saved below it only when isExit, checked before this step,
						// was false.
						dao.SaveDicManage(ftcode, ftname, ftname, new Long("3"), "1", "NORMAL", 0, "false", "DIC_RS");
					}

					if (!isExit) {
						// 保存 字表序定义
						dao.SaveDicManage(tablecode, cbb.getTablename(), cbb.getTablename(), new Long(0), "1",
								"NORMAL", ii, "true", ftcode);
					}
				}

				// 数据字典信息！
				List datalist = cbb.getTabledata();

				Map dataMap = cbb.getDataMap();
				// Entries are visited in code order and matched by code: existing ones are
				// updated, others inserted. Both paths send the name as value and description,
				// validity 1, the row-index orderid, an empty ordertype and importance "1".
				Iterator it = dataMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();

					BusinessBean newbb = (BusinessBean) e.getValue();

					// 判断点数据是否存在！存在更新，否则保存！

					boolean optionExists = dao.IsExitOption(tablecode, newbb.getCode());

					if (optionExists) {

						System.out.println("---" + tablecode + "表中已有数据：" + newbb.getCode());
						// 更新
						// 0代码

						String code = newbb.getCode();
						// 1值
						String name = newbb.getName();
						// 2描述
						String tdesc = newbb.getName();
						// 4父
						String fcode = newbb.getFcode();
						// 5生效标志
						Long valid = new Long("1");

						// 6orderid

						Long orderid = new Long(newbb.getOrderid());

						// 7REMARK
						String ordertype = "";
						// 8REMARK1
						String importance = "1";

						dao.UpdateDicData(tablecode, code, name, tdesc, fcode, valid, orderid, ordertype, importance);
					} else {

						System.out.println("---" + tablecode + "表中没有数据：" + newbb.getCode());
						// 添加新的
						// 0代码

						String code = newbb.getCode();
						// 1值
						String name = newbb.getName();
						// 2描述
						String tdesc = newbb.getName();
						// 4父
						String fcode = newbb.getFcode();
						// 5生效标志
						Long valid = new Long("1");

						// 6orderid

						Long orderid = new Long(newbb.getOrderid());

						// 7REMARK
						String ordertype = "";
						// 8REMARK1
						String importance = "1";

						dao.SaveDicData(tablecode, code, name, tdesc, fcode, valid, orderid, ordertype, importance);

					}

				}

			}

		}

	}
	
	/**
	 * Parses with the same header, data and parent rules as ReadCod, but opens the file from a
	 * path and also stores that path on the bean.
	 */
	public List ReadCodFile(String filepath) throws Exception{
		List codList = new ArrayList();
		 
		File file = new File(filepath);
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(file),"GBK"));
			CodBean cb = new CodBean();
			String text;
			List dataList = new ArrayList();
			while ((text = input.readLine()) != null) {

				if (text == null || "".equals(text))
					continue;

				String[] texts = text.split("\\s+");

				// 第一行为表头：代码 类型 名称
				if (cb.getTablename() == null && texts.length > 2) {
					
					String tablename = "";
					for(int s = 2 ; s < texts.length; s ++){
						tablename += texts[s];
					}
					
					cb.setTablecode("DIC_RS_" + texts[0]);
					cb.setTabletype(texts[1]);
					cb.setTablename(tablename);

					continue;
				}

				if (cb.getTablename() != null && texts.length >= 2) {

					String key = texts[0];
					String value = "";
					for(int s = 1 ; s < texts.length; s ++){
						value += texts[s];
					}
					String[] obj = { key, value };

					dataList.add(obj);

				}

			}

			input.close();

			Map dataMap = new TreeMap();

			for (int d = 0; d < dataList.size(); d++) {
				String[] dataObj = (String[]) dataList.get(d);

				if (d == 0) {

					BusinessBean newbb = new BusinessBean();
					newbb.setCode(((String[]) dataList.get(d))[0]);
					newbb.setName(((String[]) dataList.get(d))[1]);
					newbb.setFcode("BK_ROOT");
					newbb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], newbb);

				} else if (((String[]) dataList.get(d))[0].length() > ((String[]) dataList.get(d - 1))[0].length()
						&& ((String[]) dataList.get(d))[0].substring(0,
								((String[]) dataList.get(d - 1))[0].length()).equals(((String[]) dataList.get(d - 1))[0])) {

					BusinessBean bb = new BusinessBean();
					bb.setCode(((String[]) dataList.get(d))[0]);
					bb.setName(((String[]) dataList.get(d))[1]);
					bb.setFcode(((String[]) dataList.get(d - 1))[0]);
					bb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], bb);

				} else if (((String[]) dataList.get(d))[0].length() == ((String[]) dataList.get(d - 1))[0].length()) {

					BusinessBean bb = (BusinessBean) dataMap.get(((String[]) dataList.get(d - 1))[0]);
					String fcode = bb.getFcode();

					if (!fcode.equals("BK_ROOT")
							&& ((String[]) dataList.get(d))[0].substring(0, fcode.length()).equals(fcode)) {
						BusinessBean newbb = new BusinessBean();
						newbb.setCode(((String[]) dataList.get(d))[0]);
						newbb.setName(((String[]) dataList.get(d))[1]);
						newbb.setFcode(fcode);
						newbb.setOrderid(d + "");

						dataMap.put(((String[]) dataList.get(d))[0], newbb);

					} else {
						BusinessBean newbb = new BusinessBean();
						newbb.setCode(((String[]) dataList.get(d))[0]);
						newbb.setName(((String[]) dataList.get(d))[1]);
						newbb.setFcode("BK_ROOT");
						newbb.setOrderid(d + "");

						dataMap.put(((String[]) dataList.get(d))[0], newbb);

					}
				} else if (((String[]) dataList.get(d))[0].length() < ((String[]) dataList.get(d - 1))[0].length()) {

					BusinessBean bb = (BusinessBean) dataMap.get(((String[]) dataList.get(d - 1))[0]);
					String fcode = bb.getFcode();
					String rofode = getRofcode(fcode, ((String[]) dataList.get(d))[0], dataMap);

					BusinessBean newbb = new BusinessBean();
					newbb.setCode(((String[]) dataList.get(d))[0]);
					newbb.setName(((String[]) dataList.get(d))[1]);
					newbb.setFcode(rofode);
					newbb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], newbb);
				} else {

					BusinessBean newbb = new BusinessBean();
					newbb.setCode(((String[]) dataList.get(d))[0]);
					newbb.setName(((String[]) dataList.get(d))[1]);
					newbb.setFcode("BK_ROOT");
					newbb.setOrderid(d + "");

					dataMap.put(((String[]) dataList.get(d))[0], newbb);
				}

			}

			// Only this reader sets filepath; beans from ReadCod leave it unset.
			cb.setFilepath(filepath);
			cb.setTabledata(dataList);
			cb.setDataMap(dataMap);

			codList.add(cb);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		
		System.out.println("-----------------" + codList.size());
		for (int ii = 0; ii < codList.size(); ii++) {
			CodBean cbb = (CodBean) codList.get(ii);
			System.out.println("------表代码：" + cbb.getTablecode() + "------");
			
			 if("18".equals(cbb.getTabletype())){
				 
			System.out.println("------表类型：" + cbb.getTabletype() + "------");

			Map dataMap = cbb.getDataMap();

			Iterator it = dataMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();

				BusinessBean newbb = (BusinessBean) e.getValue();

				System.out.print("code:" + newbb.getCode() + ",");
				System.out.print("name:" + newbb.getName() + ",");
				System.out.print("fcode:" + newbb.getFcode() + ",");
				System.out.print("orderid:" + newbb.getOrderid());
				System.out.println("");
			}
			 }

		}

		return codList;
	}
	
/*****************************************************读ncod*********************************************/	
	public List ReadNcodFile(InputStream fileis) throws Exception{
		// Returns one CodBean for each block ended by the "----------" line; lines after the last
		// separator produce no bean.
		List codList = new ArrayList();
		
		try {
			// Decoded as UTF-8, unlike the GBK ".cod" readers.
			BufferedReader input = new BufferedReader(new InputStreamReader(fileis,"UTF-8"));
			
			String text;
			
			List dataList = new ArrayList();
			
			String tab_target = ":";
			String tab_ment = "\t";
			String enter="\r\n";
			String mySeparate="----------";
			List manL=new ArrayList();
			List allL=new ArrayList();
			
			

			while ((text = input.readLine()) != null) {
				System.out.println("text"+text);
				if (text == null || "".equals(text))
					continue;
				
			
					List subList=new ArrayList();
					// The checks run in order and ":" is tested before a tab, so a line holding
					// both is split as a header line. Lines with neither, other than the
					// separator, go to dataList as plain strings.
					if (text.indexOf(tab_target)==-1&&text.indexOf(tab_ment)==-1&&!text.equals(mySeparate)){
					  dataList.add(text);
				     }else if(text.indexOf(tab_target)!=-1){
					  // Header fields from every colon line in the block build up in manL in
					  // order.
					  String [] mans=text.split(tab_target);
					  for(int m=0;m<mans.length;m++){
						  manL.add(mans[m]);  
					  }
				     }else if (text.indexOf(tab_ment)!=-1){
					  String[]mans=text.split(tab_ment);
					  for(int m=0;m<mans.length;m++){
						  subList.add(mans[m]);  
					  }
				     }else if(text.equals(mySeparate)){
				    	 // The block becomes dataList = [plain lines..., manL, allL].
				    	 // importNcodData reads index 0 as a string and indexes 1 and 2 as lists,
				    	 // so it expects exactly one plain line per block.
				    	 dataList.add(manL);
				    	 dataList.add(allL);
				    	 
				    	 //表代码;表名  信息开始
				    	     String tcode="";
				    	     String tname="";
				    	    // Code and name are taken only when manL has more than two fields;
				    	    // otherwise both stay empty strings.
				    	    if(manL.size()>2){
				    	    	tcode =manL.get(0)+"";
				    	    	tname=manL.get(1)+"";
					    	   } 
				    	 System.out.println("tcode:"+tcode);
				    	 System.out.println("tname:"+tname);
			
				    	 CodBean cb = new CodBean();
				    	 cb.setTablecode(tcode);
				    	 cb.setTablename(tname);
				    	 cb.setTabledata(dataList);
				    	 codList.add(cb);
				    	 //清空以下；进入下个文件
				    	 dataList=new ArrayList();
					     subList=new ArrayList();
					     manL=new ArrayList();
					     allL=new ArrayList();
				     }
					// Every non-blank line adds subList to allL. subList is empty unless the line
					// held a tab, and after a separator a fresh empty list starts the next block's
					// allL. importNcodData filters these rows by column count.
					allL.add(subList);	
			}
			
			input.close();
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		System.out.println("-----------------" + codList.size());

		return codList;
	}
	
	public void importNcodData(InputStream fileis) throws Exception{
		List list = ReadNcodFile(fileis);
		
		ImportDAO dao = new ImportDAO();
		if (list != null && list.size() > 0) {
			for(int x=0;x<list.size();x++){
				CodBean cbb=(CodBean)list.get(x);
				//判断表是否已经存在
				String tablename = cbb.getTablecode();
				// The table name comes from the first header field, taken in ReadNcodFile.
				boolean tableExists = dao.IsExitTable(tablename);
				if (!tableExists) {
					System.out.println("------数据库不存在表：" + tablename);
					String tbsql = "orcal";
					dao.CreateTable(tablename, tbsql);
				}
				List datalist=cbb.getTabledata();
		
				String tt=(String)datalist.get(0);
				  List manL=(List) datalist.get(1);
				  List allL=(List) datalist.get(2);
				
				
				// 判断是否已经存在，存在更新否则保存
				boolean isExit = dao.IsExitDic(tablename);
				  if(!isExit){
					  // The header must hold at least 15 fields. A new dictionary is saved with
					  // fields 0 to 14; an existing one is updated with the same values.
					  dao.SaveDicManage(manL.get(0),manL.get(1),manL.get(2),manL.get(3),manL.get(4),manL.get(5),manL.get(6),manL.get(7),manL.get(8),manL.get(9),manL.get(10),manL.get(11),manL.get(12),manL.get(13),manL.get(14));
					  }else{
						  dao.updateDicManage(manL.get(0),manL.get(1),manL.get(2),manL.get(3),manL.get(4),manL.get(5),manL.get(6),manL.get(7),manL.get(8),manL.get(9),manL.get(10),manL.get(11),manL.get(12),manL.get(13),manL.get(14));
					  }
				  //循环添加 表数据
				  for(int al=0;al<allL.size();al++){
					List subL=(List)allL.get(al);
					// Only rows with exactly 8 tab-separated columns are written, so the empty
					// placeholder rows are skipped. Column 0 is the key used for the existence
					// check.
					if(subL.size()==8){
					boolean optionExists = dao.IsExitOption(tablename, (String)subL.get(0));
					if (optionExists) {
						System.out.println("---" + tablename + "表中已有数据：" + subL.get(0));
						// 更新
						dao.UpdateDicData(tablename, subL.get(0),subL.get(1),subL.get(2),subL.get(3),subL.get(4),subL.get(5),subL.get(6),subL.get(7));
					} else {
						dao.SaveDicData(tablename, subL.get(0),subL.get(1),subL.get(2),subL.get(3),subL.get(4),subL.get(5),subL.get(6),subL.get(7));
					}
					System.out.println("");
				  }
				}
			}
		}
	}
	
	public static void main(String args[]) {

		String Filepath = "D:\\PC_JC_XX1.ncod";

		try {
			ImportCod bc = new ImportCod();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
