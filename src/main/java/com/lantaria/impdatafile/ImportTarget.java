/*
 * Parses a whitespace-delimited text format that describes tables and their columns, then
 * registers them in a database through ImportDAO. ReadTarget builds TargetBean objects from lines
 * read either from every .txt file in a directory (decoded as GBK, found by listTargetFile) or
 * from one stream (decoded as UTF-8). Each bean holds ten header fields and a list of 25-element
 * String arrays, one per column row. importTargetData walks the beans in parse order. For each
 * bean it creates the table if the DAO reports it missing, using getTargetsql for the column
 * clause, then saves metadata for each column row and finally for the table, skipping anything the
 * DAO reports as already present.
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
 * 指标特殊格式文本解析
 */
public class ImportTarget
{
	//读取文件夹内的txt
	public List listTargetFile(String dirpath)
	{
		// Returns an empty list, not null, when dirpath is not a directory; subdirectories are
		// skipped, not searched.
		List fileList = new ArrayList();
		File dir = new File(dirpath);
		String filePath = "";
		String tempsuffix = "";
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (!files[i].isDirectory())
				{
					filePath = files[i].getAbsolutePath();
					// The suffix is everything after the last dot of the absolute path, compared
					// case-insensitively, so a.TXT and b.txt are both kept while a name with no
					// dot gets an empty suffix and is dropped.
					int begIndex = filePath.lastIndexOf(".");
					tempsuffix = "";
					if (begIndex != -1)
						tempsuffix = filePath.substring(begIndex + 1, filePath.length());
					if (tempsuffix.toLowerCase().equals("txt"))
					{
						fileList.add(filePath);
					}
				}
			}
			return fileList;
		}
		else
		{
			return fileList;
		}
	}

	//读取文本文件 表的说明、字段信息等
	public List ReadTarget(String dirpath) throws Exception
	{
		List txtList = new ArrayList();
		// Files are parsed in whatever order File.listFiles returned them, and tables from all
		// files go into the single txtList.
		List fileList = listTargetFile(dirpath);
		if (!fileList.isEmpty())
		{
			int filenum = fileList.size();
			for (int i = 0; i < filenum; i++)
			{
				String filepath = (String) fileList.get(i);
				File file = new File(filepath);
				try
				{
					// Directory files are decoded as GBK, while the stream overload decodes UTF-8.
					BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));

					String tablename = "";
					String tablecode = "";
					String ftablecode = "";
					String text = null;
					// tb and dataList hold the table being built; they stay null until the first
					// header line, so column rows before any header fail the null check below and
					// are dropped.
					TargetBean tb = null;
					List dataList = null;
					while ((text = input.readLine()) != null)
					{
						// Empty lines are skipped. A line is classed only by its number of
						// whitespace-separated tokens: one token is END or a header, 25 tokens is
						// a column row, and any other count is ignored.
						if (text != null && !"".equals(text))
						{
							String tabstr = "\\s+";
							String[] texts = text.split(tabstr);
							if (texts.length == 1)
							{
								// END must be the entire line and requires a header to have been
								// read first. A table is added only when END or the next header
								// line is read, so a table still open at end of file is not
								// returned.
								if ("END".equals(text))
								{
									tb.setTabledata(dataList);
									txtList.add(tb);
								}
								else
								{
									// A new header flushes the previous table, so consecutive
									// headers without END still close each table.
									if (tb != null && dataList != null)
									{
										tb.setTabledata(dataList);
										txtList.add(tb);
									}
									tb = new TargetBean();
									dataList = new ArrayList();

									// A header needs at least ten colon-separated fields, e.g.
									// T1:Name:Desc:type:1:1:P:1:2:icon gives code T1, name Name
									// and iconcls icon. split drops trailing empty fields, so a
									// header ending in empty fields has too few and throws
									// ArrayIndexOutOfBoundsException.
									String[] textss = texts[0].split(":");
									tb.setCode(textss[0]);
									tb.setName(textss[1]);
									tb.setTdesc(textss[2]);
									tb.setType(textss[3]);
									tb.setOrderid(textss[4]);
									tb.setImportance(textss[5]);
									tb.setFcode(textss[6]);
									tb.setIsvali(textss[7]);
									tb.setColsnum(textss[8]);
									tb.setIconcls(textss[9]);
								}
							}
							else
							{
								if (texts.length == 25 && tb != null && dataList != null)
								{
									//表字段内容
									String[] obj = new String[25];
									obj[0] = texts[0];
									obj[1] = texts[1];
									obj[2] = texts[2];
									obj[3] = texts[3];
									obj[4] = texts[4];
									obj[5] = texts[5];
									obj[6] = texts[6];
									obj[7] = texts[7];
									obj[8] = texts[8];
									obj[9] = texts[9];
									obj[10] = texts[10];
									obj[11] = texts[11];
									obj[12] = texts[12];
									obj[13] = texts[13];
									obj[14] = texts[14];
									obj[15] = texts[15];
									obj[16] = texts[16];
									obj[17] = texts[17];
									obj[18] = texts[18];
									obj[19] = texts[19];
									obj[20] = texts[20];
									obj[21] = texts[21];
									obj[22] = texts[22];
									obj[23] = texts[23];
									obj[24] = texts[24];
									dataList.add(obj);
								}
							}
						}
					}
					input.close();
				}
				catch (Exception ex)
				{
					// The first read or parse error is printed and rethrown, which abandons the
					// remaining files and every table already parsed.
					ex.printStackTrace();
					throw ex;
				}
			}

			for (int ii = 0; ii < txtList.size(); ii++)
			{
				TargetBean tbb = (TargetBean) txtList.get(ii);
				List datalist = tbb.getTabledata();
				for (int d = 0; d < datalist.size(); d++)
				{
					String[] ss = (String[]) datalist.get(d);
				}
			}

		}
		return txtList;
	}

	//读取文本文件 表的说明、字段信息等
	public List ReadTarget(InputStream fileis) throws Exception
	{
		List txtList = new ArrayList();
		if (fileis != null)
		{
			// A null stream yields an empty list. Closing the reader also closes fileis, so the
			// caller cannot reuse it afterwards.
			BufferedReader input = new BufferedReader(new InputStreamReader(fileis, "UTF-8"));
			String tablename = "";
			String tablecode = "";
			String ftablecode = "";
			String text = null;
			TargetBean tb = null;
			List dataList = null;
			// The line rules here match the directory overload exactly, including END handling and
			// the 25-token row check.
			while ((text = input.readLine()) != null)
			{
				if (text != null && !"".equals(text))
				{
					String tabstr = "\\s+";
					String[] texts = text.split(tabstr);
					if (texts.length == 1)
					{
						if ("END".equals(text))
						{
							tb.setTabledata(dataList);
							txtList.add(tb);
						}
						else
						{
							if (tb != null && dataList != null)
							{
								tb.setTabledata(dataList);
								txtList.add(tb);
							}
							tb = new TargetBean();
							dataList = new ArrayList();

							String[] textss = texts[0].split(":");
							tb.setCode(textss[0]);
							tb.setName(textss[1]);
							tb.setTdesc(textss[2]);
							tb.setType(textss[3]);
							tb.setOrderid(textss[4]);
							tb.setImportance(textss[5]);
							tb.setFcode(textss[6]);
							tb.setIsvali(textss[7]);
							tb.setColsnum(textss[8]);
							tb.setIconcls(textss[9]);
						}
					}
					else
					{
						if (texts.length == 25 && tb != null && dataList != null)
						{
							//表字段内容
							String[] obj = new String[25];
							obj[0] = texts[0];
							obj[1] = texts[1];
							obj[2] = texts[2];
							obj[3] = texts[3];
							obj[4] = texts[4];
							obj[5] = texts[5];
							obj[6] = texts[6];
							obj[7] = texts[7];
							obj[8] = texts[8];
							obj[9] = texts[9];
							obj[10] = texts[10];
							obj[11] = texts[11];
							obj[12] = texts[12];
							obj[13] = texts[13];
							obj[14] = texts[14];
							obj[15] = texts[15];
							obj[16] = texts[16];
							obj[17] = texts[17];
							obj[18] = texts[18];
							obj[19] = texts[19];
							obj[20] = texts[20];
							obj[21] = texts[21];
							obj[22] = texts[22];
							obj[23] = texts[23];
							obj[24] = texts[24];

							dataList.add(obj);
						}
					}
				}
			}
			input.close();
		}
		for (int ii = 0; ii < txtList.size(); ii++)
		{
			TargetBean tbb = (TargetBean) txtList.get(ii);
			List datalist = tbb.getTabledata();
			for (int d = 0; d < datalist.size(); d++)
			{
				String[] ss = (String[]) datalist.get(d);
			}
		}
		return txtList;
	}

	//导入txt特殊格式的文件
	public void importTargetData(String dirpath) throws Exception
	{
		// Nothing is written until every file has parsed, since ReadTarget rethrows on the first
		// error.
		List list = ReadTarget(dirpath);
		ImportDAO dao = new ImportDAO();
		if (list != null)
		{
			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					TargetBean tbean = (TargetBean) list.get(i);
					// The header code is both the database table name and the key for the
					// table-level metadata check.
					String tablename = tbean.getCode();
					boolean tableExists = dao.IsExitTable(tablename);
					List datalist = tbean.getTabledata();
					// The table is created only when missing. Column rows for a table that already
					// exists do not alter it, though their metadata is still saved below.
					if (!tableExists)
					{
						//创建表
						String tbsql = getTargetsql(datalist);
						dao.CreateTargetTable(tablename, tbsql);
					}

					for (int d = 0; d < datalist.size(); d++)
					{
						String texts[] = (String[]) datalist.get(d);
						// Column metadata is keyed by the pair texts[0] and texts[1], so
						// re-importing the same file skips rows that the DAO already reports.
						boolean fieldExists = dao.IsExitTargetMent(texts[0], texts[1]);
						if (!fieldExists)
						{
							//插入字段信息
							String CODE = StaticVariable.IsNull(texts[0]);
							String FCODE = StaticVariable.IsNull(texts[1]);
							String NAME = StaticVariable.IsNull(texts[2]);
							String TYPE = StaticVariable.IsNull(texts[3]);
							String TDESC = StaticVariable.IsNull(texts[4]);
							String TAGLENGTH = StaticVariable.IsNull(texts[5]);
							String TAGPRECISION = StaticVariable.IsNull(texts[6]);
							String TAGSCALE = StaticVariable.IsNull(texts[7]);
							String ORDERID = StaticVariable.IsNull(texts[8]);
							String ISVALI = StaticVariable.IsNull(texts[9]);
							String FORMTYPE = StaticVariable.IsNull(texts[10]);
							String ABOUTCODE = StaticVariable.IsNull(texts[11]);
							String VTYPE = StaticVariable.IsNull(texts[12]);
							String FORMAT = StaticVariable.IsNull(texts[13]);
							String MINLENGTH = StaticVariable.IsNull(texts[14]);
							String MAXLENGTH = StaticVariable.IsNull(texts[15]);
							String ISEMPTY = StaticVariable.IsNull(texts[16]);
							String DEFAULTVALUE = StaticVariable.IsNull(texts[17]);
							String ISDISABLED = StaticVariable.IsNull(texts[18]);
							String ISREADONLY = StaticVariable.IsNull(texts[19]);
							String ISMULTIPLE = StaticVariable.IsNull(texts[20]);
							String GROUPID = StaticVariable.IsNull(texts[21]);
							String ISKEY = StaticVariable.IsNull(texts[22]);
							String ISORDER = StaticVariable.IsNull(texts[23]);
							String GRIDWIDTH = StaticVariable.IsNull(texts[24]);

							// Argument order follows the 25 fixed positions of a column row.
							dao.SaveTargetMentManage(CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID,
								ISVALI, FORMTYPE, ABOUTCODE, VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE,
								ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH);
						}
					}

					// Table-level metadata is written after its columns and only when no entry for
					// this code is reported.
					boolean isExit = dao.IsExitTarget(tablename);
					if (!isExit)
					{
						//插入指标信息
						String CODE = StaticVariable.IsNull(tbean.getCode());
						String NAME = StaticVariable.IsNull(tbean.getName());
						String TDESC = StaticVariable.IsNull(tbean.getTdesc());
						String TYPE = StaticVariable.IsNull(tbean.getType());
						String ORDERID = StaticVariable.IsNull(tbean.getOrderid());
						String IMPORTANCE = StaticVariable.IsNull(tbean.getImportance());
						String FCODE = StaticVariable.IsNull(tbean.getFcode());
						String ISVALI = StaticVariable.IsNull(tbean.getIsvali());
						String COLSNUM = StaticVariable.IsNull(tbean.getColsnum());
						String ICONCLS = StaticVariable.IsNull(tbean.getIconcls());
						dao.SaveTargetManage(CODE, NAME, TDESC, TYPE, ORDERID, IMPORTANCE, FCODE, ISVALI, COLSNUM, ICONCLS);
					}
				}
			}
		}
	}

	//导入txt特殊格式的文件
	public void importTargetData(InputStream fileis) throws Exception
	{
		// Applies the same steps as the directory overload to the tables parsed from one UTF-8
		// stream.
		List list = ReadTarget(fileis);
		ImportDAO dao = new ImportDAO();
		if (list != null)
		{
			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					TargetBean tbean = (TargetBean) list.get(i);
					String tablename = tbean.getCode();
					boolean tableExists = dao.IsExitTable(tablename);
					List datalist = tbean.getTabledata();
					if (!tableExists)
					{
						//创建表
						String tbsql = getTargetsql(datalist);
						dao.CreateTargetTable(tablename, tbsql);
					}

					for (int d = 0; d < datalist.size(); d++)
					{
						String texts[] = (String[]) datalist.get(d);
						boolean fieldExists = dao.IsExitTargetMent(texts[0], texts[1]);
						if (!fieldExists)
						{
							//插入字段信息
							String CODE = StaticVariable.IsNull(texts[0]);
							String FCODE = StaticVariable.IsNull(texts[1]);
							String NAME = StaticVariable.IsNull(texts[2]);
							String TYPE = StaticVariable.IsNull(texts[3]);
							String TDESC = StaticVariable.IsNull(texts[4]);
							String TAGLENGTH = StaticVariable.IsNull(texts[5]);
							String TAGPRECISION = StaticVariable.IsNull(texts[6]);
							String TAGSCALE = StaticVariable.IsNull(texts[7]);
							String ORDERID = StaticVariable.IsNull(texts[8]);
							String ISVALI = StaticVariable.IsNull(texts[9]);
							String FORMTYPE = StaticVariable.IsNull(texts[10]);
							String ABOUTCODE = StaticVariable.IsNull(texts[11]);
							String VTYPE = StaticVariable.IsNull(texts[12]);
							String FORMAT = StaticVariable.IsNull(texts[13]);
							String MINLENGTH = StaticVariable.IsNull(texts[14]);
							String MAXLENGTH = StaticVariable.IsNull(texts[15]);
							String ISEMPTY = StaticVariable.IsNull(texts[16]);
							String DEFAULTVALUE = StaticVariable.IsNull(texts[17]);
							String ISDISABLED = StaticVariable.IsNull(texts[18]);
							String ISREADONLY = StaticVariable.IsNull(texts[19]);
							String ISMULTIPLE = StaticVariable.IsNull(texts[20]);
							String GROUPID = StaticVariable.IsNull(texts[21]);
							String ISKEY = StaticVariable.IsNull(texts[22]);
							String ISORDER = StaticVariable.IsNull(texts[23]);
							String GRIDWIDTH = StaticVariable.IsNull(texts[24]);

							dao.SaveTargetMentManage(CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID,
								ISVALI, FORMTYPE, ABOUTCODE, VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE,
								ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH);
						}
					}

					boolean isExit = dao.IsExitTarget(tablename);
					if (!isExit)
					{
						//插入指标信息
						String CODE = StaticVariable.IsNull(tbean.getCode());
						String NAME = StaticVariable.IsNull(tbean.getName());
						String TDESC = StaticVariable.IsNull(tbean.getTdesc());
						String TYPE = StaticVariable.IsNull(tbean.getType());
						String ORDERID = StaticVariable.IsNull(tbean.getOrderid());
						String IMPORTANCE = StaticVariable.IsNull(tbean.getImportance());
						String FCODE = StaticVariable.IsNull(tbean.getFcode());
						String ISVALI = StaticVariable.IsNull(tbean.getIsvali());
						String COLSNUM = StaticVariable.IsNull(tbean.getColsnum());
						String ICONCLS = StaticVariable.IsNull(tbean.getIconcls());
						dao.SaveTargetManage(CODE, NAME, TDESC, TYPE, ORDERID, IMPORTANCE, FCODE, ISVALI, COLSNUM, ICONCLS);
					}
				}
			}
		}
	}

	//生成建表语句的字段部分，ID列固定为主键
	public String getTargetsql(List list)
	{
		String filedsql = "";
		for (int i = 0; i < list.size(); i++)
		{
			String[] texts = (String[]) list.get(i);
			// ID is skipped because the returned clause always declares it first as VARCHAR2(64)
			// and makes it the primary key. Every other row contributes code type(length) from
			// indices 0, 3 and 5.
			if (!"ID".equals(texts[0]))
			{
				filedsql += "" + texts[0] + " " + texts[3] + "(" + texts[5] + ")" + ",";
			}
		}

		// Example: rows NAME/VARCHAR2/100 and AGE/NUMBER/3 give " (ID  VARCHAR2(64) not null,NAME
		// VARCHAR2(100),AGE NUMBER(3), PRIMARY KEY (ID))". The loop's trailing comma is followed
		// by the PRIMARY KEY clause, and an empty list leaves only the ID column.
		return " (ID  VARCHAR2(64) not null," + filedsql + " PRIMARY KEY (ID))";
	}

	public static void main(String[] args)
	{
		String Filepath = "E:\\Data\\DemoSystem\\output\\new";
	}

}
