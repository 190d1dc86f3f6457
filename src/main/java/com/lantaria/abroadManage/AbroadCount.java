/*
 * Builds outbound-travel statistics and credential lists from a relational database through
 * Spring's JDBC template inherited from BaseDao. The count methods run grouped queries filtered by
 * a unit-id prefix, copy each row into a string map, and keep running totals under keys ending in
 * "_S". Both maps are returned as "list" and "mapS". The report and loan methods each run a single
 * parameterised UPDATE, INSERT or SELECT by id. The getPass... methods turn one credential column
 * into a flat JSON array of leaf nodes with text, id and leaf keys.
 */
package com.lantaria.abroadManage;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import net.sf.json.JSONArray;

import org.apache.commons.collections.map.ListOrderedMap;

public class AbroadCount extends BaseDao {

	/**
	 * Uses the data source registered in ConfigManager under "RSdataSource", so every query in
	 * this class runs against that database unless the DataSource constructor is used.
	 */
	public AbroadCount() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public AbroadCount(DataSource ds) {
		super(ds);
	}

	/**
	 * 所持证件统计
	 * @param noteId单位id
	 * @return
	 */
	public Map certificateCount(String noteId) {
		
		// Each query row is grouped by unit name, and each count(column) counts only the non-null
		// values of that credential column within the group.
		Map resultMap = new HashMap();
		//查询集合
		StringBuffer certificates = new StringBuffer();
		certificates.append(" SELECT ");
		certificates.append(" (count(t.passports)) PASSPORTS,(count(t.permittravel)) PERMITTRAVEL,(count(t.passtaiwan))PASSTAIWAN,kg.name NAME");
		// The parameter is bound as noteId plus "%", so every unit whose id starts with noteId is
		// included; this is a prefix match, not an exact one.
		certificates.append(" from bk_cgsp_credent t left join rs_a01 a on t.sid = a.id left join rs_v_unmkg kg on a.nid = kg.id where a.NID LIKE ?");
		certificates.append(" group by kg.name ");
		List<Map> certificateslist = (List) getJdbcTemplate().queryForList(certificates.toString(), new Object[] { noteId + "%" });
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		
		// Running totals keyed PASSPORTS_S, PERMITTRAVEL_S, PASSTAIWAN_S and later ROWADD_S; the
		// first row stores its value as is and later rows are parsed and added. If the query
		// returns no rows, this map stays empty.
		Map<String,String> mapS = new HashMap<String,String>();//总和

		for (Map lom : certificateslist) {
			Map<String,String> map = new HashMap<String,String>();
			Set<Map.Entry> entrySet = lom.entrySet();
			// Only the aliases PASSPORTS, PERMITTRAVEL, PASSTAIWAN and NAME are accepted, compared
			// by exact text; any other key throws a RuntimeException, so renaming a column alias
			// in the SQL requires the same change here.
			for (Map.Entry entry : entrySet) {
				String key = entry.getKey().toString();
				// A null database value becomes "", and every sum below treats "" as 0.
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				map.put(key, value);
				//封装总和
				if("PASSPORTS".equals(key)){
					
					if(mapS.get("PASSPORTS_S") == null || mapS.get("PASSPORTS_S") == ""){
						mapS.put("PASSPORTS_S",value);
					}else{
						mapS.put("PASSPORTS_S", (("".equals(mapS.get("PASSPORTS_S"))?0:new Integer(mapS.get("PASSPORTS_S"))) + 
								(("".equals(value))?0:new Integer(value)))+"");
					}
					
					
				}else if("PERMITTRAVEL".equals(key)){
					if(mapS.get("PERMITTRAVEL_S") == null || mapS.get("PERMITTRAVEL_S") == ""){
						mapS.put("PERMITTRAVEL_S",value);
					}else{
						mapS.put("PERMITTRAVEL_S", (("".equals(mapS.get("PERMITTRAVEL_S"))?0:new Integer(mapS.get("PERMITTRAVEL_S"))) + 
								(("".equals(value))?0:new Integer(value)))+"");
					}
					
				}else if("PASSTAIWAN".equals(key)){
					if(mapS.get("PASSTAIWAN_S") == null || mapS.get("PASSTAIWAN_S") == ""){
						mapS.put("PASSTAIWAN_S",value);
					}else{
						mapS.put("PASSTAIWAN_S", (("".equals(mapS.get("PASSTAIWAN_S"))?0:new Integer(mapS.get("PASSTAIWAN_S"))) + 
								(("".equals(value))?0:new Integer(value)))+"");
					}
					
				}else if("NAME".equals(key)){
					
				}else
					throw new RuntimeException("数据库查询参数别名不符合标准");
			}
			
			//封装合计
			map.put("ROWADD", toAdd(map.get("PASSPORTS"),map.get("PERMITTRAVEL"),map.get("PASSTAIWAN")).toString());
		    
			// ROWADD was set just before this line to the row's three counts added by toAdd. For
			// example, rows (3,1,0) and (2,2,1) give ROWADD 4 and 5, PASSPORTS_S 5, PERMITTRAVEL_S
			// 3 and PASSTAIWAN_S 1.
			list.add(map);
		}
		// This second pass sums ROWADD over all rows; with the two rows above, ROWADD_S becomes 4
		// + 5 = 9.
		for (Map m : list) {
			if(mapS.get("ROWADD_S") == null || mapS.get("ROWADD_S") == ""){
				mapS.put("ROWADD_S", m.get("ROWADD").toString());
			}else{
				mapS.put("ROWADD_S", ((("".equals(mapS.get("ROWADD_S"))? 0:new Integer(mapS.get("ROWADD_S"))) +
						("".equals(m.get("ROWADD"))?0:new Integer(m.get("ROWADD").toString()))) +"" ).toString());
			}
		}
		resultMap.put("list", list);
		resultMap.put("mapS", mapS);
		return resultMap;
	}

	private Integer toAdd(String PASSPORTS,String PERMITTRAVEL,String PASSTAIWAN) {
		
		// Adds three numeric strings, reading "" as 0; any other non-numeric text makes the
		// Integer constructor throw NumberFormatException.
		return ("".equals(PASSPORTS)?0:new Integer(PASSPORTS)) + ("".equals(PERMITTRAVEL)?0:new Integer(PERMITTRAVEL)) + ("".equals(PASSTAIWAN)?0:new Integer(PASSTAIWAN));
	}
	/**
	 * 讲报备状态是否改为0
	 * @param queryIds
	 */
	public void setBbstate(String queryIds) {
		StringBuffer selectsql = new StringBuffer();
		// Sets ISREPORT to 0 on rows whose REPORTID matches; if no row matches, the update changes
		// nothing and raises no error.
		selectsql.append("UPDATE BK_CGSP_REPORT SET ISREPORT = 0 where REPORTID = ?");
		getJdbcTemplate().update(selectsql.toString(), new Object[] { queryIds });
		
	}
	/**
	 * 讲报备状态是否改为1
	 * @param queryIds
	 */
	public void setBbstatey(String queryIds) {
		StringBuffer selectsql = new StringBuffer();
		// Same as setBbstate but writes ISREPORT = 1.
		selectsql.append("UPDATE BK_CGSP_REPORT SET ISREPORT = 1 where REPORTID = ?");
		getJdbcTemplate().update(selectsql.toString(), new Object[] { queryIds });
		
	}
	/**
	 * 证件是否归还
	 * @param queryIds
	 */
	public void documentsReturned(String queryIds) {
		StringBuffer selectsql = new StringBuffer();
		// Marks the loan row with the given LOADID as returned by setting ISBACK to 1.
		selectsql.append("UPDATE BK_CGSP_LOAN SET ISBACK = 1 where LOADID = ?");
		getJdbcTemplate().update(selectsql.toString(), new Object[] { queryIds });
		
	}
	/**
	 * 讲报备信息插入数据库
	 * @param queryIds
	 */
	public void insertId(String queryIds) {
		StringBuffer selectsql = new StringBuffer();
		// Inserts a report row with only REPORTID filled, so any other columns take their database
		// defaults.
		selectsql.append("INSERT INTO BK_CGSP_REPORT (REPORTID) VALUES (?)");
		getJdbcTemplate().update(selectsql.toString(), new Object[] { queryIds });
		
	}
	/**
	 * 查询数据库中是否存在
	 * @param queryIds
	 */
	public List selectId(String queryIds) {
		StringBuffer selectsql = new StringBuffer();
		// An empty list means no report row has this REPORTID; each matching row is returned as a
		// column-name-to-value map.
		selectsql.append("SELECT * FROM  BK_CGSP_REPORT  where REPORTID = ?");
		return getJdbcTemplate().queryForList(selectsql.toString(), new Object[] { queryIds });
		
	}
	String str = "";
	/**
	 * 证件信息集合
	 * @param sid
	 * @return
	 */
	public String getPassports(String sid) {
		
		StringBuffer selectsql = new StringBuffer();
		// Reads the PASSPORTS value of every credential row for the person id; the same sid can
		// yield several nodes.
		selectsql.append("SELECT T.PASSPORTS FROM BK_CGSP_CREDENT T WHERE T.SID = ?");
		List list = getJdbcTemplate().queryForList(selectsql.toString(), new Object[] { sid });
		StringBuffer json2 = new StringBuffer();
		//list字符串json
		JSONArray array = JSONArray.fromObject(list);
		//teree 树
		JSONArray json3 = new JSONArray();
		// Each row of the JSON-converted result is read back as a Map, which works because
		// json-lib's JSONObject implements Map.
		List listTree = new ArrayList();
		//得到要添加的json对像
		Iterator itr = array.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			// The column value serves as both the display text and the node id. Two rows X and Y
			// produce [{"text":"X","id":"X","leaf":true},{"text":"Y","id":"Y","leaf":true}], with
			// key order left to HashMap.
			String id = (String) map.get("PASSPORTS");
			Map node = new HashMap();
			node.put("text",id);
			node.put("id",id);
			node.put("leaf",true);
			listTree.add(node);	
		}
		// With no matching rows, the result is the string "[]".
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString(); 
	}
	/**
	 * 证件信息集合
	 * @param sid
	 * @return
	 */
	public String getPermittravel(String sid) {
		
		StringBuffer selectsql = new StringBuffer();
		// Same flow as getPassports, but it reads the PERMITTRAVEL column and looks it up under
		// that key.
		selectsql.append("SELECT T.PERMITTRAVEL FROM BK_CGSP_CREDENT T WHERE T.SID = ?");
		List list = getJdbcTemplate().queryForList(selectsql.toString(), new Object[] { sid });
		StringBuffer json2 = new StringBuffer();
		//list字符串json
		JSONArray array = JSONArray.fromObject(list);
		//teree 树
		JSONArray json3 = new JSONArray();
		List listTree = new ArrayList();
		//得到要添加的json对像
		Iterator itr = array.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			String id = (String) map.get("PERMITTRAVEL");
			Map node = new HashMap();
			node.put("text",id);
			node.put("id",id);
			node.put("leaf",true);
			listTree.add(node);	
		}
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString(); 
	}
	/**
	 * 证件信息集合
	 * @param sid
	 * @return
	 */
	public String getPasstaiwan(String sid) {
		
		StringBuffer selectsql = new StringBuffer();
		// Same flow as getPassports, but it reads the PASSTAIWAN column and looks it up under that
		// key.
		selectsql.append("SELECT T.PASSTAIWAN FROM BK_CGSP_CREDENT T WHERE T.SID = ?");
		List list = getJdbcTemplate().queryForList(selectsql.toString(), new Object[] { sid });
		StringBuffer json2 = new StringBuffer();
		//list字符串json
		JSONArray array = JSONArray.fromObject(list);
		//teree 树
		JSONArray json3 = new JSONArray();
		List listTree = new ArrayList();
		//得到要添加的json对像
		Iterator itr = array.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			String id = (String) map.get("PASSTAIWAN");
			Map node = new HashMap();
			node.put("text",id);
			node.put("id",id);
			node.put("leaf",true);
			listTree.add(node);	
		}
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString(); 
	}
	/**
	 * 证件信息集合
	 * @param sid
	 * @return
	 */
	public String getPassportsLoan(String sid) {
		
		StringBuffer selectsql = new StringBuffer();
		// The argument is a loan id, not a person id. The scalar subquery maps it to the
		// borrower's sid, and the credential rows are then read as in getPassports. If no loan row
		// matches, nothing is selected and "[]" is returned. If the loan id matches more than one
		// loan row, the database rejects the "=" comparison with an error.
		selectsql.append("SELECT T.PASSPORTS FROM BK_CGSP_CREDENT T WHERE T.SID = (select n.sid  from bk_cgsp_loan n where n.loadid = ?)");
		List list = getJdbcTemplate().queryForList(selectsql.toString(), new Object[] { sid });
		StringBuffer json2 = new StringBuffer();
		//list字符串json
		JSONArray array = JSONArray.fromObject(list);
		//teree 树
		JSONArray json3 = new JSONArray();
		List listTree = new ArrayList();
		//得到要添加的json对像
		Iterator itr = array.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			String id = (String) map.get("PASSPORTS");
			Map node = new HashMap();
			node.put("text",id);
			node.put("id",id);
			node.put("leaf",true);
			listTree.add(node);	
		}
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString(); 
	}
	/**
	 * 证件信息集合
	 * @param sid
	 * @return
	 */
	public String getPermittravelLoan(String sid) {
		
		StringBuffer selectsql = new StringBuffer();
		// Loan-id variant of getPermittravel, resolving sid through bk_cgsp_loan in the same way
		// as getPassportsLoan.
		selectsql.append("SELECT T.PERMITTRAVEL FROM BK_CGSP_CREDENT T WHERE T.SID = (select n.sid  from bk_cgsp_loan n where n.loadid = ?)");
		List list = getJdbcTemplate().queryForList(selectsql.toString(), new Object[] { sid });
		StringBuffer json2 = new StringBuffer();
		//list字符串json
		JSONArray array = JSONArray.fromObject(list);
		//teree 树
		JSONArray json3 = new JSONArray();
		List listTree = new ArrayList();
		//得到要添加的json对像
		Iterator itr = array.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			String id = (String) map.get("PERMITTRAVEL");
			Map node = new HashMap();
			node.put("text",id);
			node.put("id",id);
			node.put("leaf",true);
			listTree.add(node);	
		}
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString(); 
	}
	/**
	 * 证件信息集合
	 * @param sid
	 * @return
	 */
	public String getPasstaiwanLoan(String sid) {
		
		StringBuffer selectsql = new StringBuffer();
		// Loan-id variant of getPasstaiwan, resolving sid through bk_cgsp_loan in the same way as
		// getPassportsLoan.
		selectsql.append("SELECT T.PASSTAIWAN FROM BK_CGSP_CREDENT T WHERE T.SID = (select n.sid  from bk_cgsp_loan n where n.loadid = ?)");
		List list = getJdbcTemplate().queryForList(selectsql.toString(), new Object[] { sid });
		StringBuffer json2 = new StringBuffer();
		//list字符串json
		JSONArray array = JSONArray.fromObject(list);
		//teree 树
		JSONArray json3 = new JSONArray();
		List listTree = new ArrayList();
		//得到要添加的json对像
		Iterator itr = array.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			String id = (String) map.get("PASSTAIWAN");
			Map node = new HashMap();
			node.put("text",id);
			node.put("id",id);
			node.put("leaf",true);
			listTree.add(node);	
		}
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString(); 
	}
	/**
	 * 因公出国（境）统计
	 * @param noteId单位id
	 * @return
	 */
		public Map ygCount(String noteId,String year) {
			
			Map resultMap = new HashMap();
			// A null year falls back to a fixed default year, so the query always binds two
			// non-null parameters.
			if(year==null){
				year ="2016";
			}
			
			StringBuffer sb_spzs = new StringBuffer();
			sb_spzs.append(" SELECT ");
			sb_spzs.append(" U.NAME NID , ");
			sb_spzs.append(" COUNT(*) BATCH, ");
			sb_spzs.append(" SUM(T.ABROADNUMBER) COUNTP ");
			sb_spzs.append(" FROM BK_CGSP_REGIST T LEFT JOIN RS_UNMK U ON T.NID=U.ID ");
			// Only registrations with ABROADTYPE = 1 are counted. BATCH is the number of
			// registrations per unit, and COUNTP is the sum of ABROADNUMBER, so one registration
			// for four people adds 1 to BATCH and 4 to COUNTP. Grouping by both name and T.NID
			// keeps two units that share a name as separate rows. The year is compared with the
			// result of the database function bkyear on abroadtime.
			sb_spzs.append(" WHERE T.ABROADTYPE = 1 and T.NID LIKE  ? and bkyear(t.abroadtime)= ? GROUP BY U.NAME,T.NID ");
			
			
			// Binds the unit-id prefix pattern first and the year second, matching the order of
			// the placeholders in the SQL.
			List<Map> lomlist = (List) getJdbcTemplate().queryForList(sb_spzs.toString(), new Object[] { noteId + "%", year });
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			
			Map<String,String> mapS = new HashMap<String,String>();//总和
			// Each row is copied into a string map. The NID key carries the unit name because the
			// SQL aliases U.NAME as NID. A NULL SUM (for example, all ABROADNUMBER values null)
			// becomes "" and counts as 0 in the totals.
			for (Map lom : lomlist) { 
				Map<String,String> map = new HashMap();
				Set<Map.Entry> entrySet = lom.entrySet();
				for (Map.Entry entry : entrySet) {
					String key = entry.getKey().toString();
					String value = entry.getValue() == null ? "" : entry.getValue().toString();
					map.put(key, value);
					//封装总和
	
					if("BATCH".equals(key)){
						
						// BATCH_S and COUNTP_S are accumulated in the same way as in
						// certificateCount: the first value is stored as is, and later values are
						// parsed and added.
						if(mapS.get("BATCH_S") == null || mapS.get("BATCH_S") == ""){
							mapS.put("BATCH_S",value);
						}else{
							mapS.put("BATCH_S", (("".equals(mapS.get("BATCH_S"))?0:new Integer(mapS.get("BATCH_S"))) + 
									(("".equals(value))?0:new Integer(value)))+"");
						}
						
						
					}else if("COUNTP".equals(key)){
						if(mapS.get("COUNTP_S") == null || mapS.get("COUNTP_S") == ""){
							mapS.put("COUNTP_S",value);
						}else{
							mapS.put("COUNTP_S", (("".equals(mapS.get("COUNTP_S"))?0:new Integer(mapS.get("COUNTP_S"))) + 
									(("".equals(value))?0:new Integer(value)))+"");
						}
						
					}else if("NID".equals(key)){
						
					}else
						throw new RuntimeException("数据库查询参数别名不符合标准");
				}
			    
				list.add(map);
			}
			
			resultMap.put("list", list);
			// Unlike certificateCount, missing totals are filled with "0", so an empty result
			// still returns BATCH_S and COUNTP_S.
			if(mapS.get("BATCH_S") == null || mapS.get("BATCH_S") == ""){
				mapS.put("BATCH_S","0");
			}
			if(mapS.get("COUNTP_S") == null || mapS.get("COUNTP_S") == ""){
				mapS.put("COUNTP_S","0");
			}
			resultMap.put("mapS", mapS);
			return resultMap;
		}
	/**
	 * 因私出国（境）统计
	 * @param noteId单位id
	 * @return
	 */
		public Map ysCount(String noteId,String val,String year) {
			// Null year and null val are replaced with defaults before use, so val.equals below
			// cannot hit a null val.
			if(year==null){
				year ="2016";
			}
			if(val==null){
				val="5";
			}
			Map resultMap = new HashMap();
			
			StringBuffer sb_spzs = new StringBuffer();
			
			// val chooses a filter on rs_a07.a0727 codes, with SYS001 = '1' required. "1" matches
			// three codes, and "2", "3" and "4" each match one code. Any other value, including
			// the default "5", uses the final query, which has no rs_a07 join and no code filter.
			// Every branch counts only ABROADTYPE = 0 registrations and filters units through the
			// person's NID in rs_a01, not the registration's NID.
			if(val.equals("1")){
				sb_spzs.append(" SELECT ");
				sb_spzs.append(" U.NAME NID , ");
				sb_spzs.append(" COUNT(*) BATCH, ");
				sb_spzs.append(" COUNT(*) COUNTP ");
				sb_spzs.append(" FROM BK_CGSP_REGIST T LEFT JOIN rs_a01 a on t.Sid = a.id left join RS_UNMK U ON a.NID=U.ID left join rs_a07 a0 on a.id = a0.Sid");
				sb_spzs.append(" WHERE T.ABROADTYPE = 0 and a.NID LIKE  ? and a0.a0727 in ('BK01', 'BK02', 'BK03') AND a0.SYS001 = '1' and bkyear(t.abroadtime)= ? GROUP BY U.NAME  ");
				
			}else if(val.equals("2")){
				sb_spzs.append(" SELECT ");
				sb_spzs.append(" U.NAME NID , ");
				sb_spzs.append(" COUNT(*) BATCH, ");
				sb_spzs.append(" COUNT(*) COUNTP ");
				sb_spzs.append(" FROM BK_CGSP_REGIST T LEFT JOIN rs_a01 a on t.Sid = a.id left join RS_UNMK U ON a.NID=U.ID left join rs_a07 a0 on a.id = a0.Sid");
				sb_spzs.append(" WHERE T.ABROADTYPE = 0 and a.NID LIKE  ? and a0.a0727 = 'BK04' AND a0.SYS001 = '1' and bkyear(t.abroadtime)= ? GROUP BY U.NAME  ");
			}else if(val.equals("3")){
				sb_spzs.append(" SELECT ");
				sb_spzs.append(" U.NAME NID , ");
				sb_spzs.append(" COUNT(*) BATCH, ");
				sb_spzs.append(" COUNT(*) COUNTP ");
				sb_spzs.append(" FROM BK_CGSP_REGIST T LEFT JOIN rs_a01 a on t.Sid = a.id left join RS_UNMK U ON a.NID=U.ID left join rs_a07 a0 on a.id = a0.Sid");
				sb_spzs.append(" WHERE T.ABROADTYPE = 0 and a.NID LIKE  ? and a0.a0727 = 'BK05' AND a0.SYS001 = '1' and bkyear(t.abroadtime)= ? GROUP BY U.NAME  ");
			}else if(val.equals("4")){
				sb_spzs.append(" SELECT ");
				sb_spzs.append(" U.NAME NID , ");
				sb_spzs.append(" COUNT(*) BATCH, ");
				sb_spzs.append(" COUNT(*) COUNTP ");
				sb_spzs.append(" FROM BK_CGSP_REGIST T LEFT JOIN rs_a01 a on t.Sid = a.id left join RS_UNMK U ON a.NID=U.ID left join rs_a07 a0 on a.id = a0.Sid");
				sb_spzs.append(" WHERE T.ABROADTYPE = 0 and a.NID LIKE  ? and a0.a0727 = 'BK06' AND a0.SYS001 = '1' and bkyear(t.abroadtime)= ? GROUP BY U.NAME  ");
			}else{
				// In every branch, BATCH and COUNTP are both COUNT(*) of the joined rows, so
				// within a row the two values are always equal.
				sb_spzs.append(" SELECT ");
				sb_spzs.append(" U.NAME NID , ");
				sb_spzs.append(" COUNT(*) BATCH, ");
				sb_spzs.append(" COUNT(*) COUNTP ");
				sb_spzs.append(" FROM BK_CGSP_REGIST T LEFT JOIN rs_a01 a on t.Sid = a.id left join RS_UNMK U ON a.NID=U.ID ");
				sb_spzs.append(" WHERE T.ABROADTYPE = 0 and a.NID LIKE  ? and bkyear(t.abroadtime)= ? GROUP BY U.NAME  ");
			}
			
			// The binding order is the unit-id prefix pattern and then the year, the same in all
			// branches because each SQL text has the same two placeholders.
			List<Map> lomlist = (List) getJdbcTemplate().queryForList(sb_spzs.toString(), new Object[] { noteId + "%", year });
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			
			Map<String,String> mapS = new HashMap<String,String>();//总和
			for (Map lom : lomlist) { 
				Map<String,String> map = new HashMap();
				Set<Map.Entry> entrySet = lom.entrySet();
				for (Map.Entry entry : entrySet) {
					String key = entry.getKey().toString();
					String value = entry.getValue() == null ? "" : entry.getValue().toString();
					map.put(key, value);
					//封装总和
	
					if("BATCH".equals(key)){
						
						// The totals are accumulated as in ygCount and accept the same three
						// aliases; any other alias throws a RuntimeException.
						if(mapS.get("BATCH_S") == null || mapS.get("BATCH_S") == ""){
							mapS.put("BATCH_S",value);
						}else{
							mapS.put("BATCH_S", (("".equals(mapS.get("BATCH_S"))?0:new Integer(mapS.get("BATCH_S"))) + 
									(("".equals(value))?0:new Integer(value)))+"");
						}
						
						
					}else if("COUNTP".equals(key)){
						if(mapS.get("COUNTP_S") == null || mapS.get("COUNTP_S") == ""){
							mapS.put("COUNTP_S",value);
						}else{
							mapS.put("COUNTP_S", (("".equals(mapS.get("COUNTP_S"))?0:new Integer(mapS.get("COUNTP_S"))) + 
									(("".equals(value))?0:new Integer(value)))+"");
						}
						
					}else if("NID".equals(key)){
						
					}else
						throw new RuntimeException("数据库查询参数别名不符合标准");
				}
			    
				list.add(map);
			}
			
			resultMap.put("list", list);
			// Missing totals default to "0", so callers always find BATCH_S and COUNTP_S, even
			// when no rows match.
			if(mapS.get("BATCH_S") == null || mapS.get("BATCH_S") == ""){
				mapS.put("BATCH_S","0");
			}
			if(mapS.get("COUNTP_S") == null || mapS.get("COUNTP_S") == ""){
				mapS.put("COUNTP_S","0");
			}
			resultMap.put("mapS", mapS);
			return resultMap;
		}
}
