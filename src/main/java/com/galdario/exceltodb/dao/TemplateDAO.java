/*
 * Stores Excel import templates (a template, its column-to-field index mappings and their
 * dictionary value mappings) and learned matching pairs in the BK_EXCEL tables, and writes
 * imported rows into the target tables. Most methods take a fresh connection from getDatabase and
 * close it themselves, while createIndex, createDic and deleteIndexAndDic run on a connection the
 * caller owns. savePtable builds and saves one main-table row and returns its id, and saveTable
 * attaches child rows to such a parent id. saveTable may park RS_A08 rows in the static mapRow,
 * which dealMainTable later drains through dealEdu, so it must run after the saveTable calls for
 * those ids.
 */
package com.galdario.exceltodb.dao;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.exceltodb.model.BkExcelDic;
import com.galdario.exceltodb.model.BkExcelIndex;
import com.galdario.exceltodb.model.BkExcelTemplate;
import com.galdario.exceltodb.services.ExcelSubSetService;
import com.galdario.exceltodb.util.MetaUtil;
import com.galdario.tb.util.DataUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.formtemplate.FormEditDao;
import com.lantaria.formtemplate.FormEditService;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.templateapi.DBDataUtil;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.sql.DataSource;

public class TemplateDAO extends BaseDao {
	
	/**
	 * Matches a trimmed value that starts with one CJK ideograph followed by 1 to 20 ideographs or
	 * the space characters in the class, so 2 to 21 characters in all. savePtable uses it on
	 * A0101: two ideographs split by a space match and are stored with the space removed.
	 */
	private Pattern pname = Pattern.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5  ]{1,20}$");

	/**
	 * Hands the "RSdataSource" data source to BaseDao. The getJdbcTemplate calls in savePtable and
	 * dealEdu come from that base class, whereas most other methods go through getDatabase.
	 */
	public TemplateDAO() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	
	public TemplateDAO(DataSource ds) {
		super(ds);
	}
	
	/**
	 * Builds a factory with an admin authorization on every call. On UnauthorizedException it
	 * prints the trace and returns null, so a caller chaining getConnection() on the result would
	 * then get a NullPointerException.
	 */
	public static DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Inserts one template row with ctime and mtime both set to the current time. A SQL error is
	 * printed and swallowed, so the caller cannot tell that it failed; only a failure to get the
	 * connection reaches the caller.
	 */
	public void createTemplate(String templateid, String templatename, String nid,String type,String ucode) throws Exception {
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = "insert into bk_excel_template(templateid, templatename, ctime, mtime,nid,type,ucode) values(?, ?, ?, ?, ?, ?, ?)";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templateid);
			stmt.setString(2, templatename);
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setString(5, nid);
			stmt.setString(6, type);
			stmt.setString(7, ucode);
			stmt.execute();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Changes only the name and mtime; ctime, nid, type and ucode stay as createTemplate wrote
	 * them. An unknown templateid updates no rows and raises no error.
	 */
	public void modityTemplate(String templateid, String templatename) throws Exception {
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = "update bk_excel_template set templatename = ? , mtime = ? where templateid = ?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templatename);
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setString(3, templateid);
			stmt.execute();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the caller's connection and never closes it, so the caller owns the connection and any
	 * transaction around a batch of indexes; an insert error is thrown, so the caller can roll the
	 * batch back. dictype is stored as "y" or "n", which seachIndex reads back.
	 */
	public void createIndex(String templateid, String indexid, BkExcelIndex index, Connection con) throws Exception {
		PreparedStatement stmt = null;
		try {
			String sql = "insert into bk_excel_index(indexid, excelindexcode, excelindexname, targetindexid,targetindexname, dictype, aboutcode, tablecode, templateid,targetindexset) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = con.prepareStatement(sql);
			int excelindexcode = index.getExcelIndexCode();
			String excelindexname = index.getExcelIndexName();
			String targetindexid = index.getTargetindexid();
			String targetindexname = index.getTargetindex();
			boolean dictype = index.isDictype();
			String aboutcode = index.getAboutcode();
			String tablecode = index.getTablecode();
			String targetindexset = index.getTargetindexset();
			stmt.setString(1, indexid);
			stmt.setInt(2, excelindexcode);
			stmt.setString(3, excelindexname);
			stmt.setString(4, targetindexid);
			stmt.setString(5, targetindexname);
			if (dictype) {
				stmt.setString(6,"y");
			} else {
				stmt.setString(6,"n");
			}
			stmt.setString(7, aboutcode);
			stmt.setString(8, tablecode);
			stmt.setString(9, templateid);
			stmt.setString(10, targetindexset);
			stmt.execute();
		} catch(Exception e) {
			throw e;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Each dictionary mapping gets a fresh random dicid. As with createIndex, the caller owns the
	 * connection and must close it, and an insert error is thrown.
	 */
	public void createDic(String templateid, String indexid,  BkExcelDic dic, Connection con) throws Exception {
		PreparedStatement stmt = null;
		try {
			String sql = "insert into bk_excel_dic (dicid, exceldic, targetdic, targetdicid, aboutcode, indexid,templateid) values(?, ?, ?, ?, ?, ? ,?)";
			stmt = con.prepareStatement(sql);
			String dicid = UUID.randomUUID().toString();
			String exceldic = dic.getExceldic();
			String targetdicid = dic.getTargetdicid();
			String targetdic = dic.getTargetdic();
			String aboutcode = dic.getAboutcode();
			stmt.setString(1, dicid);
			stmt.setString(2, exceldic);
			stmt.setString(3, targetdic);
			stmt.setString(4, targetdicid);
			stmt.setString(5, aboutcode);
			stmt.setString(6, indexid);
			// templateid is stored next to indexid so deleteDic and deleteIndexAndDic can drop all
			// of a template's mappings by templateid alone, while seachDic finds them by indexid.
			stmt.setString(7, templateid);
			stmt.execute();
		} catch(Exception e) {
			throw e;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills only the name and id of the template. Returns null when no row matches or when a SQL
	 * error is printed.
	 */
	public BkExcelTemplate seachTemplate(String templateid) throws Exception {
		Connection con = getDatabase().getConnection();
		BkExcelTemplate template = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select templatename from bk_excel_template  where templateid=? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templateid);
			rs = stmt.executeQuery();
			if (rs.next()) {
				String templatename = rs.getString("templatename");
				template = new BkExcelTemplate();
				template.setTemplateName(templatename);
				template.setTemplateid(templateid);
				// Returning here still runs the finally block, which closes the statement and
				// connection before the caller gets the template. Closing the statement also
				// closes its ResultSet under JDBC.
				return template;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns BkExcelIndex objects ordered by tablecode, so indexes for the same target table come
	 * out together. The list is empty when nothing matches, and after a printed error it holds
	 * only the rows read before the error.
	 */
	public List seachIndex(String templateid) throws Exception {
		Connection con = getDatabase().getConnection();
		List list = new ArrayList();
		BkExcelIndex index = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select indexid, excelindexcode, excelindexname, targetindexid, targetindexname, dictype, aboutcode, tablecode, templateid, targetindexset  from bk_excel_index where templateid=? order by tablecode";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templateid);
			rs = stmt.executeQuery();
			while(rs.next()) {
				index = new BkExcelIndex();
				index.setIndexid(rs.getString("indexid"));
				index.setExcelIndexCode(rs.getInt("excelindexcode"));
				index.setExcelIndexName(rs.getString("excelindexname"));
				index.setTargetindexid(rs.getString("targetindexid"));
				index.setTargetindex(rs.getString("targetindexname"));
				index.setTargetindexset(rs.getString("targetindexset"));
				// Compares against the "y" that createIndex writes. Any other stored value, such
				// as "n", gives dictype false and leaves aboutcode unset.
				if (rs.getString("dictype").equals("y")) {
					index.setDictype(true);
					index.setAboutcode(rs.getString("aboutcode"));
				} else {
					index.setDictype(false);
				}
				index.setTablecode(rs.getString("tablecode"));
				index.setTemplateid(rs.getString("templateid"));
				list.add(index);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Reads every dictionary mapping of one index. The templateid column is not read back into the
	 * objects.
	 */
	public List seachDic(String indexid) throws Exception {
		Connection con = getDatabase().getConnection();
		List list = new ArrayList();
		BkExcelDic dic = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select dicid, exceldic, targetdic, targetdicid, aboutcode, indexid from bk_excel_dic where indexid=? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, indexid);
			rs = stmt.executeQuery();
			while(rs.next()) {
				dic = new BkExcelDic();
				dic.setDicid(rs.getString("dicid"));
				dic.setExceldic(rs.getString("exceldic"));
				dic.setTargetdic(rs.getString("targetdic"));
				dic.setTargetdicid(rs.getString("targetdicid"));
				dic.setAboutcode(rs.getString("aboutcode"));
				dic.setIndexid(rs.getString("indexid"));
				list.add(dic);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Returns true whenever the delete ran, even if it removed zero rows, and returns false only
	 * after a printed SQL error. Dictionary rows are left alone; deleteDic removes those on its
	 * own connection, whereas deleteIndexAndDic does both deletes on one caller-supplied
	 * connection.
	 */
	public boolean deleteIndex(String templateid) throws Exception {
		boolean bool = false;
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = " delete from bk_excel_index where templateid =? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templateid);
			stmt.execute();
			bool = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bool;
	}
	
	/**
	 * Same contract as deleteIndex, applied to bk_excel_dic rows keyed by templateid.
	 */
	public boolean deleteDic(String templateid) throws Exception {
		boolean bool = false;
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = " delete from bk_excel_dic where templateid =?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templateid);
			stmt.execute();
			bool = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bool;
	}
	
	/**
	 * As deleteIndex and deleteDic together, on the caller's connection and inside its
	 * transaction; an error is thrown.
	 */
	public void deleteIndexAndDic(String templateid, Connection con) throws Exception {
		String[] sqls = { " delete from bk_excel_index where templateid =? ", " delete from bk_excel_dic where templateid =?" };
		for (int i = 0; i < sqls.length; i++) {
			PreparedStatement stmt = con.prepareStatement(sqls[i]);
			try {
				stmt.setString(1, templateid);
				stmt.execute();
			} finally {
				// Each statement is closed even when execute throws. The exception then
				// propagates, so the caller can roll back both deletes together.
				stmt.close();
			}
		}
	}
	
	/**
	 * True when at least one template row has this id. False when none does or after a printed SQL
	 * error.
	 */
	public boolean isExistTemplate(String templateid) throws Exception {
		boolean bool = false;
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = " select * from bk_excel_template where templateid = ? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templateid);
			rs = stmt.executeQuery();
			bool = rs.next();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bool;
	}
	
	/**
	 * Each entry is a String[2] holding {tcode, cindex} for one table listed under the parent code
	 * ptcode. savePtable reads element 0 of these entries, passed to it as tcodelist, to clear a
	 * person's sub-table rows.
	 */
	public List getTcodeByPtcode(String ptcode) throws Exception {
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = " select * from TARGET_RELATION where ptcode = ? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, ptcode);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String[] obj = new String[2];
				obj[0] = rs.getString("tcode");
				obj[1] = rs.getString("cindex");
				list.add(obj);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Builds one row for main table ptcode from indexmap (column number to BkExcelIndex) and
	 * valuemap (target field id to string value), then inserts or updates it. It returns
	 * Object[4]: [0] the row id, [1] the save or update result, [2] the matched RS_A01 id or null,
	 * and [3] a message when validation rejects the row. On rejection [1] is false and [0] stays
	 * null.
	 */
	public Object[] savePtable(String ptcode,Map indexmap, Map valuemap, String NID, String nidval, String UNAME,String STATE,boolean isclear,boolean ismulti,
			                   DBDataUtil dbUtil,List tcodelist,boolean isAdvanced,String tpid) {
		// A fresh id for a new row. It is replaced by the matched id for an existing RS_A01
		// person, and by the looked-up id for RS_B01, RS_K01 and RS_G01.
		DBRow row = new DBRow();
		String id = com.galdario.dbutil.UUID.randomUUID().toString();
		String A0184 = (String)valuemap.get(BaseMap.idcard);
		String personNID = (String)valuemap.get(BaseMap.nid);
		String type = null;
		DataField df = null;
		Object[] objs = new Object[4];
		Set keys = indexmap.keySet();
		Iterator keysi = keys.iterator();
		boolean isExistNID = true;
		String BK001 = "0";
		boolean repeat = true;
		while(keysi.hasNext()) {
			Object key = keysi.next();
			// Each key is turned into an Integer before the lookup, so indexmap must be keyed by
			// Integer column numbers. A key whose string form is not a number throws
			// NumberFormatException.
			BkExcelIndex index = (BkExcelIndex)indexmap.get(Integer.parseInt(key+""));
			String paraName = (index).getTargetindexid();
			// Fields for which TableBean.filterParaName(paraName, false) returns true are left out
			// of the row entirely.
			boolean isfil = TableBean.filterParaName(paraName, false);
			if(isfil) {
				continue;
			}
			// This is set before the type check below. Mapping an NID column at all, even one with
			// a null type, stops the automatic NID fill near the end.
			if(paraName.equals("NID")) {
				isExistNID = false;
			}
			// Only indexes that carry a type are copied into the row; an index whose type is null
			// contributes no field.
			type = (index).getType();
			if(type != null) {
				String paraValue = (String)valuemap.get(paraName);
				// An imported NID must start with the importer's NID. With NID "0101", the value
				// "010102" passes and "0201" is rejected at once.
				if(paraName.equals("NID") && !paraValue.startsWith(NID)) {
					objs[1] = false;
					objs[3] = "该行数据导入失败：只能导入本单位或下级单位的数据！";
					return objs;
				}
				df = new DataField();
				df.setFieldID(paraName);
				// DATE and TIMESTAMP values are parsed through MetaUtil, and blank ones become
				// null. On a ParseException the trace is printed and the field is still added,
				// without setValue being called.
				if(type.equalsIgnoreCase("DATE")) {
					if(paraValue != null && !"".equals(paraValue.trim())) {
						try {
							df.setValue(MetaUtil.CovertStringToDate(paraValue));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						df.setValue(null);
					}
				} else if(type.equalsIgnoreCase("TIMESTAMP")) {
					if(paraValue != null && !"".equals(paraValue.trim())) {
						try {
							df.setValue(MetaUtil.CovertStringToTimestamp(paraValue));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						df.setValue(null);
					}
				} else if(type.equalsIgnoreCase("NUMBER")) {
					if(paraValue != null && !"".equals(paraValue.trim())) {
						df.setValue(paraValue);
					} else {
						df.setValue(null);
					}
				} else if("RS_A01".equals(ptcode) && BaseMap.idcard.equalsIgnoreCase(paraName)) {
					if(paraValue != null && !"".equals(paraValue.trim())) {
						df.setValue(paraValue.trim().toUpperCase());
					} else {
						df.setValue(null);
					}
				} else if("RS_A01".equals(ptcode) && "MID".equalsIgnoreCase(paraName)) {
					if(paraValue != null && !"".equals(paraValue.trim())) {
						df.setValue(paraValue.trim());
						BK001 = paraValue.trim();
					} else {
						df.setValue(null);
					}
					repeat = false;
				} else if("RS_A01".equals(ptcode) && "A0101".equalsIgnoreCase(paraName)) {
					if(paraValue != null && !"".equals(paraValue.trim())) {
						if(pname.matcher(paraValue.trim()).matches()) {
							paraValue = paraValue.trim();
							paraValue = paraValue.replaceAll(" ", "");
							paraValue = paraValue.replaceAll(" ", "");
							df.setValue(paraValue);
							df.setValue(paraValue);
						} else {
							df.setValue(paraValue.trim());
						}
					} else {
						df.setValue(null);
					}
					repeat = false;
				} else {
					if(paraValue != null && !"".equals(paraValue.trim())) {
						df.setValue(paraValue);
					}else {
						df.setValue(null);
					}
				}
				row.add(df);
			}
		}
		// existId stays null for every table except RS_A01. That is why the save step below
		// inserts rows for the other tables, apart from RS_B01, RS_K01 and RS_G01.
		String existId = null;
		if(ptcode.equals("RS_A01")) {
			String idcard = (String)valuemap.get(BaseMap.idcard);
			// Only a missing idcard key is rejected here. An empty string passes this check and
			// goes on to the lookup.
			if(idcard == null) {
				objs[1] = false;
				objs[3] = "该行数据导入失败：人员“身份证号”为空！";
				return objs;
			}
			// A blank person unit is rejected in advanced mode. Otherwise it falls back to nidval
			// when tpid equals the configured base template id, and to the importer's NID when it
			// does not.
			if(personNID == null || "".equals(personNID)) {
			    if(isAdvanced) {
			    	objs[1] = false;
					objs[3] = "该行数据导入失败：人员“所在单位”为空！";
			    	return objs;
				}
				String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
				if(baseTpid.equals(tpid)){
					personNID = nidval;
				} else {
					personNID = NID;
				}
			}
			// Looks for an existing person by idcard, STATE and unit. compNid widens the search to
			// units below personNID and may replace the row's NID field with the unit stored for
			// the person it finds.
			existId = isUpdateRS_A01((String)valuemap.get(BaseMap.idcard), STATE, personNID, row);
			// This runs only with isclear set, ismulti off and a matched person. Every table in
			// tcodelist then loses its rows whose SID is the person's id, so re-imported sub-rows
			// replace the old ones instead of adding to them. The deletes run through the
			// JdbcTemplate when dbUtil is null and are passed to dbUtil otherwise.
			if(isclear && existId != null && !ismulti) {
				if(dbUtil == null) {
					for(int ij=0;ij<tcodelist.size();ij++) {
						String[] tobj = (String[])tcodelist.get(ij);
						String tcode = tobj[0];
						String subDelete = new StringBuilder("DELETE FROM ").append(tcode).append(" WHERE SID = ?").toString();
						getJdbcTemplate().update(subDelete, new Object[]{existId});
					}
				} else {
					for(int ij=0;ij<tcodelist.size();ij++) {
						String[] tobj = (String[])tcodelist.get(ij);
						String tcode = tobj[0];
						String subDelete = new StringBuilder("DELETE FROM ").append(tcode).append(" WHERE SID = ?").toString();
						dbUtil.buildExcelDeleteDBOperate(subDelete,existId);
					}
				}
			}
			// TableBean.RS_A01 fills the row's fixed fields with either the new id or the matched
			// person's id.
			if(existId == null) {
				TableBean.RS_A01(row, id,A0184,BK001,STATE,repeat,UNAME);
			} else {
				TableBean.RS_A01(row, existId,A0184,BK001,STATE,repeat,UNAME);
			}
			// The unit is filled in only for a new person whose template does not map NID. It uses
			// personNID for the base template and the importer's NID for any other template.
			if(isExistNID && existId == null) {
				String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
				if(baseTpid.equals(tpid)){
					TableBean.NID(row, personNID);
				} else {
					TableBean.NID(row, NID);
				}
			}
		} else if(ptcode.equals("RS_B01") || ptcode.equals("RS_K01") || ptcode.equals("RS_G01")) {
			// The SID taken from valuemap locates the existing row's ID through getBKGID. id
			// becomes that value, or null when no row matches, and the row is always updated
			// below, never inserted.
			String bkgsid = (String)valuemap.get("SID");
			id = getBKGID(ptcode, bkgsid);
			TableBean.mBKGTable(row, id);
		} else {
			// Other tables go through TableBean.mTable with an empty SID.
			String SID = "";
			TableBean.mTable(row, SID);
		}
		TableData td = new TableData(ptcode);
		td.addRow(row);
		if(existId != null) {
			id = existId;
		}
		objs[0] = id;
		objs[1] = null;
		// The write depends on the table. A matched RS_A01 person or an RS_B01, RS_K01 or RS_G01
		// row is updated. Every other row, including a new RS_A01 person, is inserted. With dbUtil
		// null the write runs at once through getDatabase, and otherwise through dbUtil's
		// builders.
		if(ptcode.equals("RS_A01") && existId != null) {
			if(dbUtil == null) {
				objs[1] = getDatabase().update(td);
			} else {
				objs[1] = dbUtil.buildExcelUpdtDBOperate(td);
			}
		} else if(ptcode.equals("RS_B01") || ptcode.equals("RS_K01") || ptcode.equals("RS_G01")) {
			if(dbUtil == null) {
				objs[1] = getDatabase().update(td);
			} else {
				objs[1] = dbUtil.buildExcelUpdtDBOperate(td);
			}
		} else {
			if(dbUtil == null) {
				objs[1] = getDatabase().save(td);
			} else {
				objs[1] = dbUtil.buildExcelInstDBOperate(td);
			}
		}
		objs[2] = existId;
		return objs;
	}
	
	/**
	 * Builds one child row for table tcode and ties it to parent id under sidname. It returns 0
	 * when every mapped value is blank and nothing is written. It returns 1 after a successful
	 * write or a deferred RS_A08 row, and -1 when the write reports false. A submode other than
	 * "1" or "2" with data also returns -1, because bool stays false.
	 */
	public int saveTable(String id, String tcode, String sidname, Map indexmap, Map valuemap, String submode, 
			             DBDataUtil dbUtil,String NID ,boolean isAdvanced,String tpid,String leftNid)throws Exception {
		DBRow row = new DBRow();
		String type = null;
		DataField df = null;
		Set keys = indexmap.keySet();
		Iterator keysi = keys.iterator();
		boolean sflag = false;
		while(keysi.hasNext()) {
			Object key = keysi.next();
			BkExcelIndex index = (BkExcelIndex)indexmap.get(Integer.parseInt(key+""));
			String paraName = (index).getTargetindexid();
			TableBean.filterParaName(paraName, false);
			type = (index).getType();
			if(type != null) {
				String paraValue = (String)valuemap.get(paraName);
				df = new DataField();
				df.setFieldID(paraName);
				// Any non-blank value sets sflag. Blank values still go into the row as null
				// fields, and a date that fails to parse is added without a value.
				if(paraValue != null && !"".equals(paraValue.trim())) {
					sflag = true;
					if(type.equalsIgnoreCase("DATE")) {
						try {
							df.setValue(MetaUtil.CovertStringToDate(paraValue));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(type.equalsIgnoreCase("TIMESTAMP")) {
						try {
							df.setValue(MetaUtil.CovertStringToTimestamp(paraValue));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(type.equalsIgnoreCase("NUMBER")) {
						
						df.setValue(paraValue);
					} else {
						df.setValue(paraValue);
					}
				} else {
					df.setValue(null);
				}
				row.add(df);
			}
		}
		if(sflag) {
			boolean bool = false;
			if("1".equals(submode)) {
				// In non-advanced mode, RS_A02 rows get unit fields: from leftNid through
				// UnitPostPas for the base template, and from NID through UnitPostNID otherwise.
				if(!isAdvanced) {
					if("RS_A02".equals(tcode)) {
						String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
						if(baseTpid.equals(tpid)){
							TableBean.UnitPostPas(row, leftNid);
						} else {
							TableBean.UnitPostNID(row, NID);
						}
					} else if("RS_A08".equals(tcode)) {
						String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
						if(baseTpid.equals(tpid)){
							// For the base template, RS_A08 rows are not written here. The row is
							// parked under the parent id for dealMainTable, and a later RS_A08 row
							// for the same id replaces the parked one.
							mapRow.put(id, row);
							return 1;
						}
					}
				}
				TableBean.subTable(row, sidname, id);
				TableData td = new TableData(tcode);
				td.addRow(row);
				if(dbUtil == null) {
					bool = getDatabase().save(td);
				} else {
					bool = dbUtil.buildExcelInstDBOperate(td);
				}
			} else if("2".equals(submode)) {
				// Submode "2" first asks ExcelSubSetService whether the table has a cover rule. If
				// it does, a deep copy keyed by setSubTablePK and subCoverTable is counted in the
				// database. A count of 0 means the row is inserted as new, and any other count
				// means the existing row is overwritten.
				boolean cover = ExcelSubSetService.isCoverSub(tcode,row);
				DBRow rowClone = new DBRow();
				TableData tdc = new TableData(tcode);
				int cou = 0;
				if(cover) {
					// The count runs on a copy, so whatever setSubTablePK and subCoverTable change
					// for the query does not reach row.
					rowClone = (DBRow)DataUtil.deepClone(row);
					ExcelSubSetService.setSubTablePK(tcode, rowClone);
					TableBean.subCoverTable(rowClone, sidname, id);
					tdc.addRow(rowClone);
					cou = getDatabase().getCountSingleSub(tdc);
					if(cou == 0) {
						TableBean.subTable(row, sidname, id);
					} else {
						TableBean.subCoverTable(row, sidname, id);
					}
				} else {
					TableBean.subTable(row, sidname, id);
				}
				if(!isAdvanced) {
					if("RS_A02".equals(tcode)) {
						String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
						if(baseTpid.equals(tpid)){
							// This passes leftNid, as submode "1" does for the same case.
							TableBean.UnitPostPas(row, leftNid);
						} else {
							TableBean.UnitPostNID(row, NID);
						}
					} else if("RS_A08".equals(tcode)) {
						String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
						if(baseTpid.equals(tpid)){
							mapRow.put(id, row);
							return 1;
						}
					}
				}
				TableData td = new TableData(tcode);
				td.addRow(row);
				// An update happens only when a cover rule applied and matches were counted. A
				// count of 2 leads to an update, while a count of 0 or no cover rule leads to an
				// insert.
				if(cover && cou > 0) {
					if(dbUtil == null) {
						bool = getDatabase().update(td);
					} else {
						bool = dbUtil.buildExcelUpdtDBOperate(td);
					}
				} else {
					if(dbUtil == null) {
						bool = getDatabase().save(td);
					} else {
						bool = dbUtil.buildExcelInstDBOperate(td);
					}
				}
				
			}
			// Maps the write result to 1 or -1. A false result from dbUtil or getDatabase becomes
			// -1, and so does an unrecognised submode.
			if(bool) {
				return 1;
			} else {
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * Static and shared by all instances and threads. It maps a person id to the RS_A08 row
	 * deferred by saveTable, and dealMainTable removes each entry it uses.
	 */
	public static Map<String,DBRow> mapRow = new ConcurrentHashMap<String,DBRow>();
	
	/**
	 * For each person id, rebuilds the "Q" and "J" texts from the person's unit posts and writes
	 * them, then takes the RS_A08 row saveTable parked for that id. dealEdu needs a non-null row,
	 * so every id passed in must have had such a row parked. Removing the entry keeps the shared
	 * map from growing across imports.
	 */
	public void dealMainTable(List<String> ids){
		FormEditDao fdao = new FormEditDao();
		for(String id : ids){
			Collection<DBRow> dbrows = fdao.getUnitPost(id);
			String[] textQJ = FormEditService.dealUnitRtnStr(dbrows);
			String textQ = textQJ[0];
			String textJ = textQJ[1];
			fdao.updtName(id, textQ, "Q");
			fdao.updtName(id, textJ, "J");
			DBRow eduRow = mapRow.remove(id);
			dealEdu(id, eduRow);
		}
	}
	
	/**
	 * Inserts two RS_A08 rows for the person and then copies both code pairs into RS_A01. The
	 * A0837 "1" row takes codes from the parked row and looks their names up through the
	 * dictionaries. The A0837 "2" row takes names from the parked row and looks their codes up.
	 * The three statements are separate JdbcTemplate calls.
	 */
	public void dealEdu(String id, DBRow row) {
		BaseDictionary xl = (BaseDictionary) DictionaryInstanse.getInstance()
				.getDictionaryIndex().get(BaseMap.xlAboutcode);
		BaseDictionary xw = (BaseDictionary) DictionaryInstanse.getInstance()
				.getDictionaryIndex().get(BaseMap.xwAboutcode);
		String xlQcode = row.getStringValue(BaseMap.education);
		String xwQcode = row.getStringValue(BaseMap.degree);
		String xlQname = xl.getName(xlQcode);
		String xwQname = xw.getName(xwQcode);
		String instQsql = "INSERT INTO RS_A08 (ID,SID,SYS001,SYS002,ISOUTPUT,A0837,A0801B,A0801A,A0901B,A0901A) VALUES(?,?,?,?,?,?,?,?,?,?)";
		String uuid_Q = UUID.randomUUID().toString();
		String SYS001 = "1";
		String SYS002 = "1";
		String ISOUTPUT = "Y";
		String A0837 = "1";
		getJdbcTemplate().update(instQsql, uuid_Q, id, SYS001, SYS002,
				ISOUTPUT, A0837, xlQcode, xlQname, xwQcode, xwQname);

		String xlZname = row.getStringValue(BaseMap.educationName);
		String xwZname = row.getStringValue(BaseMap.degreeName);
		String xlZcode = xl.getKey(xlZname);
		String xwZcode = xw.getKey(xwZname);
		String instZsql = "INSERT INTO RS_A08 (ID,SID,SYS001,SYS002,ISOUTPUT,A0837,A0801B,A0801A,A0901B,A0901A) VALUES(?,?,?,?,?,?,?,?,?,?)";
		String uuid_Z = UUID.randomUUID().toString();
		A0837 = "2";
		getJdbcTemplate().update(instZsql, uuid_Z, id, SYS001, SYS002,
				ISOUTPUT, A0837, xlZcode, xlZname, xwZcode, xwZname);

		// Stores the first row's codes in QRZXL and QRZXW and the second row's codes in ZZXL and
		// ZZXW of the person's RS_A01 row.
		String updtSql = "UPDATE RS_A01 SET QRZXL = ?, QRZXW = ?, ZZXL = ?, ZZXW = ? WHERE ID = ?";
		getJdbcTemplate()
				.update(updtSql, xlQcode, xwQcode, xlZcode, xwZcode, id);
	}
	
	/**
	 * Maps each field code under fcode = tcode to a String[5] of {type, taglength, isempty,
	 * tagprecision, tagscale}. Numeric columns become strings, and a SQL NULL number becomes "0"
	 * because getInt returns 0 for NULL. The map is empty when nothing matches or after a printed
	 * error.
	 */
	public Map getIndexmap(String tcode) throws Exception {
		Map map = new HashMap();
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select * from TARGETMENT_MANAGE where fcode=? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, tcode);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String code = rs.getString("code");
				String type = rs.getString("type");
				String isempty = rs.getString("isempty");
				int taglength = rs.getInt("taglength");
				int tagprecision = rs.getInt("tagprecision");
				int tagscale = rs.getInt("tagscale");
				String[] obj = new String[5];
				obj[0] = type;
				obj[1] = taglength + "";
				obj[2] = isempty;
				obj[3] = tagprecision + "";
				obj[4] = tagscale + "";
				map.put(code, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * Removes only the template row. Its index and dictionary rows go through deleteIndex and
	 * deleteDic, or through deleteIndexAndDic.
	 */
	public boolean deleteTemplate(String templateid) throws Exception {
		boolean bool = false;
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = " delete from bk_excel_template where templateid =? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, templateid);
			stmt.execute();
			bool = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bool;
	}
	
	/**
	 * Returns the active type "1" pairs as String[2] of {sourcevalue, compvalue}, which are the
	 * pairs saveIndexLearnLib writes.
	 */
	public List getIndexLearnLib() throws Exception {
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = " select * from BK_EXCEL_LEARNLIB  where valid='1' and type='1' ";
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String sourcevalue = rs.getString("sourcevalue");
				String compvalue = rs.getString("compvalue");
				String[] str = new String[2];
				str[0] = sourcevalue;
				str[1] = compvalue;
				list.add(str);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Same as getIndexLearnLib for the active type "2" pairs that saveDicLearnLib writes.
	 */
	public List getDicLearnLib() throws Exception {
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = " select * from BK_EXCEL_LEARNLIB  where valid='1' and type='2' ";
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String sourcevalue = rs.getString("sourcevalue");
				String compvalue = rs.getString("compvalue");
				String[] str = new String[2];
				str[0] = sourcevalue;
				str[1] = compvalue;
				list.add(str);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Adds an active type "1" pair under a new random id. No duplicate check is made, so saving
	 * the same pair twice stores two rows.
	 */
	public void saveIndexLearnLib(String sourcevalue, String compvalue) throws Exception {
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = "insert into bk_excel_learnlib (id, sourcevalue, compvalue, valid, type) values(?, ?, ?, ?, ?)";
			stmt = con.prepareStatement(sql);
			String id = UUID.randomUUID().toString();
			String valid = "1";
			String type = "1";
			stmt.setString(1, id);
			stmt.setString(2, sourcevalue);
			stmt.setString(3, compvalue);
			stmt.setString(4, valid);
			stmt.setString(5, type);
			stmt.execute();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds an active type "2" pair under a new random id. isCompDic can tell beforehand whether
	 * the pair is already stored.
	 */
	public void saveDicLearnLib(String sourcevalue, String compvalue) throws Exception {
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = "insert into bk_excel_learnlib (id, sourcevalue, compvalue, valid, type) values(?, ?, ?, ?, ?)";
			stmt = con.prepareStatement(sql);
			String id = UUID.randomUUID().toString();
			String valid = "1";
			String type = "2";
			stmt.setString(1, id);
			stmt.setString(2, sourcevalue);
			stmt.setString(3, compvalue);
			stmt.setString(4, valid);
			stmt.setString(5, type);
			stmt.execute();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public Map getDicLearnLibMap() throws Exception {
		Map map = new HashMap();
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = " select * from BK_EXCEL_LEARNLIB  where valid='1' and type='2' ";
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String sourcevalue = rs.getString("sourcevalue");
				String compvalue = rs.getString("compvalue");
				// The key joins both values with "_", so the pair ("A", "B") is stored as "A_B"
				// mapped to "B". A lookup by the joined key then shows whether a pair is learned,
				// and duplicate rows collapse into one entry.
				map.put(sourcevalue + "_" + compvalue, compvalue);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * True when an active type "2" row holds exactly this pair. False when none does or after a
	 * printed error; the early return still closes the statement and connection in finally.
	 */
	public static boolean isCompDic(String sourcevalue, String compvalue) throws Exception {
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select * from BK_EXCEL_LEARNLIB  where sourcevalue=? and compvalue=? and valid='1' and type='2' ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, sourcevalue);
			stmt.setString(2, compvalue);
			rs = stmt.executeQuery();
			if(rs.next()) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Collects "ID;TYPE" strings from RS_UNMK and RS_UNMKG for every ID starting with rootid, so
	 * "01" matches "01" and "0102". A null or empty rootid returns an empty set before any query,
	 * and so does a null result from output.
	 */
	public static Set loadCurrentOrganCode(String rootid) {
		Set organSet = new HashSet();
		if(rootid == null) {
			return organSet;
		}
		if("".equals(rootid.toString())){
			return organSet;
		}
		String sql = "SELECT CONCAT(t1.ID,';',t1.TYPE) ORGAN  FROM RS_UNMK t1 WHERE t1.ID LIKE ? UNION ALL SELECT CONCAT(t2.ID,';',t2.TYPE) ORGAN  FROM RS_UNMKG t2 WHERE t2.ID LIKE ?";
		String[] params = { rootid + "%", rootid + "%" };
		Collection coll = getDatabase().output(sql, params);
		if (coll == null) {
			return organSet;
		}
		Iterator<DBRow> its = coll.iterator();
		DBRow tmpRow = null;
		while (its.hasNext()) {
			tmpRow = its.next();
			organSet.add(tmpRow.getStringValue("ORGAN").toString());
		}
		return organSet;
	}
	
	/**
	 * Returns one page of learned pairs of libtype through BaseBO.output, using start and
	 * pagesize. Unlike the getters above, it does not filter on valid. A non-empty tvalue adds a
	 * substring match on either column, binding "%" + tvalue + "%" twice.
	 */
	public static Collection loadLearnlibData(String libtype,String tvalue, int start, int pagesize)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT T.ID,T.SOURCEVALUE,T.COMPVALUE,T.VALID,T.TYPE");
		sql.append(" FROM ").append("BK_EXCEL_LEARNLIB T");
		sql.append(" WHERE T.TYPE=? ");
		String[] params = new String[] { libtype };
		if(tvalue != null && !"".equals(tvalue)) {
			sql.append(" AND (T.SOURCEVALUE LIKE ? OR T.COMPVALUE LIKE ?)");
			params = new String[] { libtype, "%" + tvalue + "%", "%" + tvalue + "%" };
		}

		BaseBO bo = new BaseBO();
		return bo.output(sql.toString(), params, start, pagesize);
	}
	
	  /**
	   * Counts rows with the same WHERE clause and parameters as loadLearnlibData, so page totals
	   * agree with the pages. The two builders must be changed together.
	   */
	  public long getSize(String libtype, String tvalue){
		    StringBuffer sql = new StringBuffer();
				sql.append("SELECT COUNT(*) as count");
				sql.append(" FROM ").append("BK_EXCEL_LEARNLIB T");
				sql.append(" WHERE T.TYPE=?  ");
				String[] params = new String[] {  libtype };
				if(tvalue != null && !"".equals(tvalue)) {
					sql.append(" AND (T.SOURCEVALUE LIKE ? OR T.COMPVALUE LIKE ?)");
					params = new String[] { libtype, "%" + tvalue + "%", "%" + tvalue + "%" };
				}
			  
			    BaseBO bo = new BaseBO();
			    return bo.getSize(sql.toString(), params);
	    }
	  
	  public void deleteLearnLib(String keyvalues) {
		  Connection con = getDatabase().getConnection();
		  PreparedStatement stmt = null;
		  // keyvalues is a ";"-separated list of ids, and one placeholder is built per id. "a;b;c"
		  // gives "IN ( ?,?,? )" bound to a, b and c. String.split drops trailing empty parts, so
		  // "a;b;" deletes two ids, while an empty string yields one empty id.
		  String[] vals = keyvalues.split(";");
		  StringBuffer strbuf = new StringBuffer();
		  for(int i=0; i<vals.length; i++) {
			  if((i + 1) == vals.length) {
				  strbuf.append("?");
			  } else {
				  strbuf.append("?,");
			  }
		  }
		  try {
			  String sql = new StringBuilder("DELETE FROM BK_EXCEL_LEARNLIB WHERE ID IN ( ").append(strbuf).append(" )").toString();
			  stmt = con.prepareStatement(sql);
			  for(int i=0; i<vals.length; i++) {
				  stmt.setString(i+1, vals[i]);
			  }
			  stmt.execute();
		  } catch(Exception e) {
			  e.printStackTrace();
		  } finally {
			  try {
				  if (stmt != null) {
					  stmt.close();
				  }
				  if (con != null) {
					  con.close();
				  }
				  con = null;
			  } catch (Exception ex) {
				  ex.printStackTrace();
			  }
		  }
	  }

	
	/***
	  * 导入INSERT前的重复检查
	  */
		public void findAndDelRS_A(String tabCode,String value){
			// Deletes every row of tabCode whose SID equals value. The table name is concatenated
			// into the SQL and only the value is bound. The "1=1" lets the AND clause be appended
			// unchanged, and only SQLException is caught here.
			String andsql = " and SID = ? ";
			Connection connection = null;
			PreparedStatement pstmts = null;
			try{
				connection = getDatabase().getConnection();
		    	String sql = new StringBuilder("delete from ")
		    		.append(tabCode).append(" where 1=1 ")
		    		.append(andsql).toString();
		    	pstmts = connection.prepareStatement(sql);
            	pstmts.setObject(1, value);
            	pstmts.executeUpdate();
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				//在finally中关闭数据库连接
				try{
	                if(pstmts != null){
	                	pstmts.close();
	                }
	                if(connection != null){
	                    connection.close();
	                }
	            }catch (Exception e) {
	            	System.out.println("finally:关闭数据库连接失败！ ");
	            }
			}
		}
		
		/**
		 * 根据身份证号、状态、单位判断RS_A01表是否已经存在该人员，存在则返回人员ID
		 * @param value 身份证号
		 * @param STATE 状态
		 * @param NID 单位
		 * @param row 人员数据行
		 * @return 人员ID，不存在时为null
		 */
		public String isUpdateRS_A01(String value,String STATE,String NID,DBRow row){
			String existId = null;
			Connection connection = null;
			PreparedStatement pstmts = null;
			ResultSet rs = null;
			try {
				connection = getDatabase().getConnection();
				// bkupper is applied to the stored idcard and the input is upper-cased, so a
				// trailing letter matches in either case. This first query requires the exact NID;
				// value must not be null, because toUpperCase is called on it, and savePtable
				// rejects a null idcard before calling here.
				String sql = new StringBuilder("select ID from RS_A01 where bkupper(")
		    		.append(BaseMap.idcard).append(") = ? AND ")
		    		.append(BaseMap.state).append(" = ? AND NID = ?").toString();
		    	pstmts = connection.prepareStatement(sql);
            	pstmts.setObject(1, value.toUpperCase());
            	pstmts.setObject(2, STATE);
            	pstmts.setObject(3, NID);
            	rs = pstmts.executeQuery();
            	if(rs.next()){
            		existId = rs.getString(1);
            	}
				// compNid runs only when no person exists in exactly this unit.
				if(existId == null) {
					existId = compNid(value,STATE,NID,row);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				//在finally中关闭数据库连接
				try{
	                if(pstmts != null){
	                	pstmts.close();
	                }
	                if(connection != null){
	                    connection.close();
	                }
	            }catch (Exception e) {
	            	System.out.println("finally:关闭数据库连接失败！ ");
	            }
			}
			return existId;
		}
		
		/**
		 * Finds a person with the same idcard and state in NID or in any unit whose code starts
		 * with NID, so "01" also matches "0103". Only the first row returned is used, and without
		 * an ORDER BY which row comes first is not fixed. On a match the row's NID field is
		 * swapped for the person's stored unit, so the later update keeps the person in that unit.
		 */
		public String compNid(String value,String STATE,String NID,DBRow row){
			String existId = null;
			Connection connection = null;
			PreparedStatement pstmts = null;
			ResultSet rs = null;
			try {
				connection = getDatabase().getConnection();
				String sql = new StringBuilder("select ID,NID from RS_A01 where bkupper(")
		    		.append(BaseMap.idcard).append(") = ? AND ")
		    		.append(BaseMap.state).append(" = ? AND NID LIKE ?").toString();
		    	pstmts = connection.prepareStatement(sql);
            	pstmts.setObject(1, value.toUpperCase());
            	pstmts.setObject(2, STATE);
            	pstmts.setObject(3, NID + "%");
            	rs = pstmts.executeQuery();
            	if(rs.next()){
            		existId = rs.getString(1);
            		// The old NID field is removed before TableBean.NID adds the found one, so the
            		// row does not end up carrying two NID fields.
            		DataField _df = row.getField(BaseMap.nid);
            		if(_df != null) row.remove(_df);
            		TableBean.NID(row, rs.getString(2));
            	}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				//在finally中关闭数据库连接
				try{
	                if(pstmts != null){
	                	pstmts.close();
	                }
	                if(connection != null){
	                    connection.close();
	                }
	            }catch (Exception e) {
	            	System.out.println("finally:关闭数据库连接失败！ ");
	            }
			}
			return existId;
		}
		
		/**
		 * Returns the ID of the first row in tabCode whose SID is bkgsid. It returns null when
		 * none matches or after a printed SQL error, and savePtable then updates with that null
		 * id.
		 */
		private String getBKGID(String tabCode,String bkgsid){
			String id = null;
			Connection connection = null;
			PreparedStatement pstmts = null;
			ResultSet rs = null;
			try{
				connection = getDatabase().getConnection();
		    	String sql = new StringBuilder("select ID from ")
		    		.append(tabCode).append(" where SID = ?").toString();
		    	pstmts = connection.prepareStatement(sql);
            	pstmts.setObject(1, bkgsid);
            	rs = pstmts.executeQuery();
		    	if(rs.next()){
		    		id = rs.getString("ID");
		    	}
			}catch(SQLException e){
				e.printStackTrace();
				id = null;
			}finally{
				//在finally中关闭数据库连接
				try{
	                if(pstmts != null){
	                	pstmts.close();
	                }
	                if(connection != null){
	                    connection.close();
	                }
	            }catch (Exception e) {
	            	System.out.println("finally:关闭数据库连接失败！ ");
	            }
			}
			return id;
		}
}
