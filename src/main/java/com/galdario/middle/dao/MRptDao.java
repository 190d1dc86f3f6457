/*
 * Reads and writes the filter and calculation settings kept in M_RPT_CFG and M_RPT_NODE, and
 * returns them to web requests as JSON strings shaped for a tree view. getMRptCfg builds an
 * MRptCfg from a table's ZK row plus its ROW and COL nodes, loads child nodes through getSubNodes
 * for nodes marked 'M', and stores the result in the MidCfgInstance cache. getTbTree calls M for
 * the root level, which builds the ZK entry and the row and column groups from BK_TB_CONFIG_CELL
 * joined to saved nodes, and calls S for the children of one node. saveNodeCfg and saveZKCfg first
 * count existing rows and then run INSERT or UPDATE, and both statements use the same parameter
 * order. Every query goes through the inherited JdbcTemplate.
 */
package com.galdario.middle.dao;

import com.galdario.middle.bean.MRptCfg;
import com.galdario.middle.bean.MRptNode;
import com.galdario.middle.bean.NullFilterImp;
import com.galdario.middle.util.MidCfgInstance;
import com.altedor.util.WebParamUtil;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.web.context.ContextLoader;

/**
 * Extends BaseDao to get its JdbcTemplate. The constructor reads the Spring context through
 * ContextLoader, so an instance can only be built while a web application context is current.
 */
public class MRptDao extends BaseDao {
	// 是否每次都重新初始化配置
	private boolean debug = false;
	/**
	 * Grouping is switched off in the constructor, so this formatter writes 1234567 as "1234567"
	 * rather than "1,234,567".
	 */
	private NumberFormat nFormat = NumberFormat.getNumberInstance();

	/**
	 * Passes the "RSdataSource" data source from ConfigManager to the base class, then takes the
	 * "transactionManager" bean from the current web application context.
	 */
	public MRptDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
		ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		this.transactionManager = (PlatformTransactionManager) ctx.getBean("transactionManager");
		nFormat.setGroupingUsed(false);
	}

	/**
	 * Returns the manager that the constructor looked up in the Spring context.
	 */
	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	/**
	 * Passes a null table list, which takes the branch that returns every configured table of the
	 * report.
	 */
	public List<Map<String, Object>> getSubTableByHasConfig(String rptid) {
		return getSubTableByHasConfig(rptid, null);
	}

	/**
	 * Lists the BK_TB_CONFIG rows of a report whose TABLEID also appears in M_RPT_CFG, ordered by
	 * TABLEID. A comma-separated id list can narrow the result further.
	 */
	@SuppressWarnings("rawtypes")
	public List<Map<String, Object>> getSubTableByHasConfig(String rptid, String _tables) {
		// A null or blank list means no extra narrowing beyond the M_RPT_CFG check.
		if (StringUtils.isBlank(_tables)) {
			String TABLESSSQL = "SELECT T.TABLEID,T.RPTID,T.TABLENAME,T.DATATABLENAME,T.TABLEYEAR,T.NATURE "
					+ ",T.RAQPATH,T.COFFSETX "
					+ ",T.COFFSETY "
					+ ",T.ROFFSETX "
					+ ",T.ROFFSETY "
					+ ",T.K_X,T.K_Y,T.FLAG "
					+ ",T.NAME_X "
					+ ",T.NAME_Y "
					+ ",T.YEAR_X "
					+ ",T.YEAR_Y "
					+ ",T.TOPL "
					+ ",T.BOTTOML,T.XCONFIG,T.YCONFIG,T.ORDERID,T.NRPTABLEID "
					+ ",T.APPENDORIPOS "
					+ ",T.ALNM "
					+ ",T.OFFX "
					+ ",T.OFFY "
					+ ",T.MANUALSET,T.VT "
					+ " FROM BK_TB_CONFIG T WHERE T.RPTID =? "
					+ " AND T.TABLEID IN (SELECT CFG.RPTABLEID FROM M_RPT_CFG CFG) order by T.TABLEID asc";
			return this.getJdbcTemplate().queryForList(TABLESSSQL, new String[] { rptid });
		}
		// The limit of -1 keeps trailing empty entries. For example "A,B," yields three ids, "A",
		// "B" and "", and therefore three placeholders; the empty id is still bound as a value.
		String[] tableIds = _tables.split(",", -1);
		// Slot 0 is the RPTID placeholder and the rest fill the IN list in order. For example
		// "T1,T2" gives params {rptid, "T1", "T2"} and placeholders "?,?".
		String[] params = new String[tableIds.length + 1];
		StringBuilder placeholders = new StringBuilder();

		params[0] = rptid;
		for (int i = 0; i < tableIds.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			params[i + 1] = tableIds[i];
		}
		// Uses the same column list as the query without a filter, plus an IN clause made only of
		// "?" marks, so table ids are bound as values and never pasted into the SQL text.
		String TABLESSSQL = new StringBuilder("SELECT T.TABLEID,T.RPTID,T.TABLENAME,T.DATATABLENAME,T.TABLEYEAR,T.NATURE ")
				.append(",T.RAQPATH,T.COFFSETX ")
				.append(",T.COFFSETY ")
				.append(",T.ROFFSETX ")
				.append(",T.ROFFSETY ")
				.append(",T.K_X,T.K_Y,T.FLAG ")
				.append(",T.NAME_X ")
				.append(",T.NAME_Y ")
				.append(",T.YEAR_X ")
				.append(",T.YEAR_Y ")
				.append(",T.TOPL ")
				.append(",T.BOTTOML,T.XCONFIG,T.YCONFIG,T.ORDERID,T.NRPTABLEID ")
				.append(",T.APPENDORIPOS ")
				.append(",T.ALNM ")
				.append(",T.OFFX ")
				.append(",T.OFFY ")
				.append(",T.MANUALSET,T.VT ")
				.append(" FROM BK_TB_CONFIG T WHERE T.RPTID =? ")
				.append(" AND T.TABLEID IN (SELECT CFG.RPTABLEID FROM M_RPT_CFG CFG) ")
				.append(" AND T.TABLEID IN (")
				.append(placeholders)
				.append(")")
				.append(" order by T.TABLEID asc").toString();
		return this.getJdbcTemplate().queryForList(TABLESSSQL, params);
	}

	/**
	 * Selects the direct children of one node through FNODEID, ordered by SEQNUM. SUBSIZE counts
	 * each child's own children.
	 */
	private String SUBNODESSQL = "SELECT T.NODEID,T.SEQNUM,T.FILTERSAVE,T.CAL_TYPE,T.CAL_FORMULA,T.FILTERSHOW,T.CAL_DECIMALNUM, T.PRIVATE_RANKS,(SELECT COUNT(*) FROM M_RPT_NODE SUB WHERE SUB.FNODEID=T.NODEID) SUBSIZE FROM M_RPT_NODE T WHERE T.FNODEID=? ORDER BY T.SEQNUM ASC";

	/**
	 * Turns each child row into an MRptNode through populate. If populate fails, the stack trace
	 * is printed and the partly filled node is still added. It goes only one level deep and does
	 * not load grandchildren.
	 */
	public ArrayList<MRptNode> getSubNodes(String nodeid) throws IllegalAccessException, InvocationTargetException, Error {
		List<Map<String, Object>> rowl = this.getJdbcTemplate().queryForList(SUBNODESSQL, new String[] { nodeid });
		ArrayList<MRptNode> nodes = new ArrayList<MRptNode>();

		for (Map<String, Object> m : rowl) {
			MRptNode rnode = new MRptNode();

			try {
				MRptDao.populate(rnode, m);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			nodes.add(rnode);
		}
		return nodes;
	}

	/**
	 * Selects the top-level nodes of one table and axis, where the second parameter is "ROW" or
	 * "COL". Only PRIVATE_RANKS 'M', '' or NULL match, so nodes marked 'S' appear only as children
	 * loaded through getSubNodes.
	 */
	private String NODESSQL = "SELECT T.NODEID,T.SEQNUM,T.FILTERSAVE,T.CAL_TYPE,T.CAL_FORMULA,T.FILTERSHOW,T.CAL_DECIMALNUM, T.PRIVATE_RANKS,(SELECT COUNT(*) FROM M_RPT_NODE SUB WHERE SUB.FNODEID=T.NODEID) SUBSIZE "
			+ " FROM M_RPT_NODE T WHERE T.RPTABLEID=? AND T.R_C=? AND (T.PRIVATE_RANKS='M' OR T.PRIVATE_RANKS = '' OR T.PRIVATE_RANKS IS NULL)  "
			+ " ORDER BY T.SEQNUM ASC";
	/**
	 * Selects the table-level ZK row. queryForMap needs exactly one matching row.
	 */
	private String CfgSQL = "SELECT T.FILTERSAVE,T.CAL_TYPE,T.FILTERSHOW,T.NOCALCELLS,T.RPCODE FROM M_RPT_CFG T WHERE T.RPTABLEID=? ";

	/**
	 * Returns the cached configuration for rptableid when there is one. Otherwise it reads the ZK
	 * row, the ROW and COL nodes and the row and column counts, then caches the assembled MRptCfg.
	 */
	public MRptCfg getMRptCfg(String rptableid, String rptid) throws IllegalAccessException, InvocationTargetException, Error {
		// With debug false a cached MRptCfg is returned as is. With debug true the configuration
		// is rebuilt from the database on every call.
		if (!debug) {
			MRptCfg cfg = MidCfgInstance.getInstance().getMRptCfg(rptableid);

			if (cfg != null) {
				return cfg;
			}
		}
		MRptCfg cfg = new MRptCfg();
		// 总控条件
		Map zk = null;

		// When there is no ZK row for the table, queryForMap throws
		// EmptyResultDataAccessException, which is turned into an Error naming the table id. The
		// caller then gets no configuration at all.
		try {
			zk = this.getJdbcTemplate().queryForMap(CfgSQL, new String[] { rptableid });
		} catch (EmptyResultDataAccessException e) {
			throw new Error(String.format("（%s）未定义总体条件!", rptableid));
		}

		// 行节点
		int rcsize[] = MaxColRowSeqnum(rptid, rptableid);
		List<Map<String, Object>> rowl = this.getJdbcTemplate().queryForList(NODESSQL, new String[] { rptableid, "ROW" });
		ArrayList<MRptNode> rowNodes = new ArrayList<MRptNode>();
		Iterator<Map<String, Object>> mit = rowl.iterator();

		while (mit.hasNext()) {
			Map<String, Object> m = mit.next();
			MRptNode rnode = new MRptNode();

			try {
				MRptDao.populate(rnode, m);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Only nodes marked 'M' get child nodes, and each one costs one more query through
			// getSubNodes.
			if ("M".equals(rnode.getPrivate_ranks())) {
				rnode.setSubnodes(getSubNodes(rnode.getNodeid()));
			}
			rnode.setBinvlid();
			rowNodes.add(rnode);
		}
		cfg.setMaxRowSeqnum(rcsize[0]);
		cfg.setRowNodes(rowNodes);

		// 列节点
		List<Map<String, Object>> coll = this.getJdbcTemplate().queryForList(NODESSQL, new String[] { rptableid, "COL" });
		ArrayList<MRptNode> colNodes = new ArrayList<MRptNode>();
		mit = coll.iterator();

		while (mit.hasNext()) {
			Map<String, Object> m = mit.next();
			MRptNode rnode = new MRptNode();

			try {
				MRptDao.populate(rnode, m);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if ("M".equals(rnode.getPrivate_ranks())) {
				rnode.setSubnodes(getSubNodes(rnode.getNodeid()));
			}
			rnode.setBinvlid();
			colNodes.add(rnode);
		}
		cfg.setMaxColSeqnum(rcsize[1]);
		cfg.setColNodes(colNodes);
		// The ZK columns are applied last, with keys lowercased by populate (for example
		// FILTERSAVE becomes filtersave). None of them is a node list, so the row and column lists
		// set above stay in place.
		MRptDao.populate(cfg, zk);
		// The new entry replaces any earlier cache entry for this table, and this also happens in
		// debug mode.
		MidCfgInstance.getInstance().setMRptCfg(rptableid, cfg);
		return cfg;
	}

	@SuppressWarnings("rawtypes")
	public static void populate(Object bean, Map m) throws IllegalAccessException, InvocationTargetException {
		HashMap properties = new HashMap();

		for (Iterator it = m.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();

			properties.put(key.toLowerCase(), m.get(key));
		}
		BeanUtils.populate(bean, properties);
	}

	/**
	 * The column order is the same as in SaveNodeCfgSQL and NODEID comes last in both, so the one
	 * parameter array built in saveNodeCfg fits either statement.
	 */
	private String UpdateNodeCfgSQL = "UPDATE  M_RPT_NODE  SET  RPCODE =?,FILTERSAVE=?, FILTERSHOW=?, FILTERSTORE=?, FILTERFORMULA=?, "
			+ " CAL_TYPE =?,CAL_DECIMALNUM=?, CAL_FORMULA=?, CAL_SHOW=?, "
			+ " RPTABLEID =?,SEQNUM=?,PRIVATE_RANKS=?,R_C=?,FNODEID=? WHERE NODEID=?";
	private String SaveNodeCfgSQL = "INSERT INTO M_RPT_NODE (RPCODE,FILTERSAVE, FILTERSHOW, FILTERSTORE, FILTERFORMULA,"
			+ "CAL_TYPE,CAL_DECIMALNUM,CAL_FORMULA,CAL_SHOW,"
			+ "RPTABLEID,SEQNUM,PRIVATE_RANKS,R_C,FNODEID,NODEID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private String JudgeNodeCfg = "SELECT COUNT(*) FROM M_RPT_NODE WHERE NODEID=?";

	/**
	 * Saves one node from request parameters. If a row with that NODEID exists it is updated,
	 * otherwise a new row is inserted. The reply reports whether any row changed.
	 */
	public String saveNodeCfg(HttpServletRequest request) {
		String rpcode = request.getParameter("rpcode");
		String rptableid = request.getParameter("rptableid");
		String filterformula = WebParamUtil.getChParameter(request, "filterformula");
		String filtershow = WebParamUtil.getChParameter(request, "filtershow");
		String filtersave = WebParamUtil.getChParameter(request, "filtersave");
		String filterstore = WebParamUtil.getChParameter(request, "filterstore");
		String cal_decimalnum = request.getParameter("cal_decimalnum");
		String cal_formula = WebParamUtil.getChParameter(request, "cal_formula");
		String cal_show = WebParamUtil.getChParameter(request, "cal_show");
		String cal_type = WebParamUtil.getChParameter(request, "cal_type");
		String tp = request.getParameter("tp");

		// The tree sends "ROWNODE" and "COLNODE", but R_C is stored as "ROW" or "COL", the values
		// NODESSQL filters on. Any other tp value is stored unchanged.
		if ("ROWNODE".equals(tp))
			tp = "ROW";
		else if ("COLNODE".equals(tp))
			tp = "COL";
		String seqnum = request.getParameter("seqnum");
		String private_ranks = WebParamUtil.getChParameter(request, "private_ranks");
		String nodeid = WebParamUtil.getChParameter(request, "id");
		String fnodeid = "";

		// Only nodes marked 'S' keep a parent id. Every other node is stored with an empty
		// FNODEID, so it is never counted or listed as a child.
		if ("S".equals(private_ranks)) {
			fnodeid = WebParamUtil.getChParameter(request, "fnodeid");
		} else {
			fnodeid = "";
		}
		ArrayList al = new ArrayList();
		long size = this.getJdbcTemplate().queryForLong(JudgeNodeCfg, new String[] { nodeid });

		// The order of these values must match the "?" order of both node statements, with nodeid
		// last.
		al.add(rpcode);
		al.add(filtersave);
		al.add(filtershow);
		al.add(filterstore);
		al.add(filterformula);
		al.add(cal_type);
		al.add(cal_decimalnum);
		al.add(cal_formula);
		al.add(cal_show);
		al.add(rptableid);
		al.add(seqnum);
		al.add(private_ranks);
		al.add(tp);
		al.add(fnodeid);
		al.add(nodeid);
		Object[] parameters = al.toArray();
		int boki = 0;

		// A count of 0 means the node is new and gets an INSERT; any other count gets an UPDATE.
		if (size == 0L) {
			boki = this.getJdbcTemplate().update(SaveNodeCfgSQL, parameters);
		} else {
			boki = this.getJdbcTemplate().update(UpdateNodeCfgSQL, parameters);
		}
		// Produces {success:true,tips:""} when at least one row changed, and success:false
		// otherwise.
		return String.format(OutStrF, boki > 0, JSONUtils.quote(""));
	}

	/**
	 * Parameter order matches SaveZKCfgSQL, with RPTABLEID last in both.
	 */
	private String UpdateZKCfgSQL = "UPDATE  M_RPT_CFG  SET  CAL_TYPE=?, RPCODE =?,FILTERSAVE=?, FILTERSHOW=?, FILTERSTORE=?, FILTERFORMULA=?,NOCALCELLS=?  WHERE RPTABLEID=?";
	private String SaveZKCfgSQL = "INSERT INTO M_RPT_CFG (CAL_TYPE, RPCODE,FILTERSAVE, FILTERSHOW, FILTERSTORE, "
			+ "FILTERFORMULA,NOCALCELLS,RPTABLEID) VALUES(?,?,?,?,?,?,?,?)";
	private String JudgeZkCfgSQL = "SELECT COUNT(*) FROM M_RPT_CFG WHERE RPTABLEID=?";

	@SuppressWarnings("rawtypes")
	public String saveZKCfg(HttpServletRequest request) {
		String rpcode = request.getParameter("rpcode");
		String rptableid = request.getParameter("rptableid");
		String filterformula = WebParamUtil.getChParameter(request, "filterformula");
		String filtershow = WebParamUtil.getChParameter(request, "filtershow");
		String filtersave = WebParamUtil.getChParameter(request, "filtersave");
		String filterstore = WebParamUtil.getChParameter(request, "filterstore");
		String rc_type = request.getParameter("rc_type");
		String nocalcells = WebParamUtil.getChParameter(request, "nocalcells");

		// Full-width commas become ASCII commas, so "A1，B2" is stored as "A1,B2".
		if (StringUtils.isNotBlank(nocalcells)) {
			nocalcells = nocalcells.replaceAll("，", ",");
		}
		ArrayList al = new ArrayList();
		long size = this.getJdbcTemplate().queryForLong(JudgeZkCfgSQL, new String[] { rptableid });

		// The rc_type parameter fills the CAL_TYPE column and takes the first placeholder in both
		// statements.
		al.add(rc_type);
		al.add(rpcode);
		al.add(filtersave);
		al.add(filtershow);
		al.add(filterstore);
		al.add(filterformula);
		al.add(nocalcells);
		al.add(rptableid);
		Object[] parameters = al.toArray();
		int boki = 0;

		if (size == 0L) {
			boki = this.getJdbcTemplate().update(SaveZKCfgSQL, parameters);
		} else {
			boki = this.getJdbcTemplate().update(UpdateZKCfgSQL, parameters);
		}
		return String.format(OutStrF, boki > 0, JSONUtils.quote(""));
	}

	private String ZKCfgSQL = "SELECT * FROM M_RPT_CFG T WHERE T.RPTABLEID=?";
	/**
	 * Reply templates: %b takes the success flag and %s takes an already quoted string or a JSON
	 * value.
	 */
	private String OutStrF = "{success:%b,tips:%s}";
	private String OutSuccessStrF = "{success:%b,datas:%s}";

	@SuppressWarnings("rawtypes")
	public String loadZKCfg(HttpServletRequest request) {
		String rpcode = request.getParameter("rpcode");
		String rptableid = request.getParameter("rptableid");

		if ((StringUtils.isBlank(rpcode)) || (StringUtils.isBlank(rptableid)))
			return String.format(OutStrF, false, JSONUtils.quote("值为空!!!"));
		Map zk = null;

		try {
			zk = this.getJdbcTemplate().queryForMap(ZKCfgSQL, new String[] { rptableid });
		} catch (EmptyResultDataAccessException e) {
			return String.format(OutStrF, true, JSONUtils.quote("未配置!!!"));
		}
		if (zk != null) {
			String filterstore = (String) zk.get("FILTERSTORE");

			try {
				// A NULL FILTERSTORE becomes "[]", so the client always receives an encoded list.
				if (filterstore == null) {
					filterstore = "[]";
				}
				// URL-encodes the stored text and then turns the '+' that URLEncoder writes for
				// spaces back into spaces. For example "a b" becomes "a+b" and then "a b", while a
				// literal '+' is encoded as "%2B" and is left alone.
				String s = URLEncoder.encode(filterstore, "UTF-8");

				filterstore = s.replaceAll("\\+", " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				filterstore = "[]";
			}
			zk.put("FILTERSTORE", filterstore);
		}

		Map retm = new HashMap();

		retm.put("success", true);
		retm.put("datas", zk);
		// The map is serialised with NullFilterImp set as the property filter.
		JsonConfig jsonConfig = new JsonConfig();

		jsonConfig.setJsonPropertyFilter(new NullFilterImp());
		return JSONObject.fromObject(retm, jsonConfig).toString();
	}

	private String NodeCfgSQL = "SELECT * FROM M_RPT_NODE T WHERE T.NODEID=?";

	@SuppressWarnings("rawtypes")
	public String loadNodeCfg(HttpServletRequest request) {
		String rpcode = request.getParameter("rpcode");
		String rptableid = request.getParameter("rptableid");
		String id = request.getParameter("id");

		if ((StringUtils.isBlank(rpcode)) || (StringUtils.isBlank(rptableid)) || (StringUtils.isBlank(id)))
			return String.format(OutStrF, false, JSONUtils.quote("值为空!!!"));
		Map node;

		try {
			node = this.getJdbcTemplate().queryForMap(NodeCfgSQL, new String[] { id });
		} catch (EmptyResultDataAccessException e) {
			return String.format(OutStrF, true, JSONUtils.quote("未配置!!!"));
		}
		if (node != null) {
			String filterstore = (String) node.get("FILTERSTORE");

			try {
				if (filterstore == null) {
					filterstore = "[]";
				}
				String s = URLEncoder.encode(filterstore, "UTF-8");

				filterstore = s.replaceAll("\\+", " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				filterstore = "[]";
			}
			node.put("FILTERSTORE", filterstore);
		}

		Map retm = new HashMap();

		retm.put("success", true);
		retm.put("datas", node);
		JsonConfig jsonConfig = new JsonConfig();

		jsonConfig.setJsonPropertyFilter(new NullFilterImp());
		return JSONObject.fromObject(retm, jsonConfig).toString();
	}

	/**
	 * The %s slot takes either nothing or a LIKE clause. The trailing space keeps the appended
	 * "ORDER BY NAME" apart from the last condition.
	 */
	private String QueryConListsql = "SELECT T.CONID ID,T.CONNAME NAME FROM M_RPT_QUERY_CON T WHERE T.RPCODE=? AND T.TB=? %s ";

	/**
	 * Lists the saved query conditions of a report and one tb value as leaf tree nodes. A blank
	 * rptid or tb gives "[]". rptid is turned into an RPCODE through MidCfgInstance.getKeys.
	 */
	public String loadQueryConList(HttpServletRequest request) {
		String rptid = request.getParameter("rptid");
		String tb = request.getParameter("tb");

		if (StringUtils.isBlank(rptid) || StringUtils.isBlank(rptid)) {
			return "[]";
		}
		if (StringUtils.isBlank(tb) || StringUtils.isBlank(tb)) {
			return "[]";
		}
		String rpcode = MidCfgInstance.getInstance().getKeys(rptid);
		String filterText = WebParamUtil.getChParameter(request, "RegExp");
		String sql;
		String[] params;

		if (("".equals(filterText)) || (filterText == null)) {
			sql = String.format(QueryConListsql, new Object[] { "" });
			params = new String[] { rpcode, tb };
		} else {
			sql = String.format(QueryConListsql, new Object[] { " AND T.CONNAME LIKE ?" });
			// Matches on a substring. Any '%' or '_' inside filterText still acts as a LIKE
			// wildcard.
			params = new String[] { rpcode, tb, "%" + filterText + "%" };
		}

		// For example, with no filter the SQL ends "... AND T.TB=?  ORDER BY NAME". NAME is the
		// alias given to CONNAME.
		sql = new StringBuilder(String.valueOf(sql)).append("ORDER BY NAME").toString();
		List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(sql, params);
		ArrayList treelist = new ArrayList();
		Iterator<Map<String, Object>> it = list.iterator();

		while (it.hasNext()) {
			Map<String, Object> m = it.next();
			HashMap nodem = new HashMap();

			// Each row becomes a leaf node whose text and id come from the NAME and ID aliases.
			nodem.put("text", (String) m.get("NAME"));
			nodem.put("id", (String) m.get("ID"));
			nodem.put("leaf", true);
			nodem.put("iconCls", "zzb_dxcx_cls");
			treelist.add(nodem);
		}
		JSONArray jo = JSONArray.fromObject(treelist);
		return jo.toString();
	}

	private String CommonConListsql = "SELECT T.CONID ID,T.CONNAME NAME FROM M_RPT_COMMON_CON T WHERE T.RPCODE=? %s ";

	/**
	 * Works like loadQueryConList but reads M_RPT_COMMON_CON and has no tb filter, so only the
	 * RPCODE and the optional name filter are bound.
	 */
	public String loadCommonConList(HttpServletRequest request) {
		String rptid = request.getParameter("rptid");

		if (StringUtils.isBlank(rptid) || StringUtils.isBlank(rptid)) {
			return "[]";
		}
		String rpcode = MidCfgInstance.getInstance().getKeys(rptid);
		String filterText = WebParamUtil.getChParameter(request, "RegExp");
		String sql;
		String[] params;

		if (("".equals(filterText)) || (filterText == null)) {
			sql = String.format(CommonConListsql, new Object[] { "" });
			params = new String[] { rpcode };
		} else {
			sql = String.format(CommonConListsql, new Object[] { " AND T.CONNAME LIKE ?" });
			params = new String[] { rpcode, "%" + filterText + "%" };
		}

		sql = new StringBuilder(String.valueOf(sql)).append("ORDER BY NAME").toString();
		List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(sql, params);
		ArrayList treelist = new ArrayList();
		Iterator<Map<String, Object>> it = list.iterator();

		while (it.hasNext()) {
			Map<String, Object> m = it.next();
			HashMap nodem = new HashMap();

			nodem.put("text", (String) m.get("NAME"));
			nodem.put("id", (String) m.get("ID"));
			nodem.put("leaf", true);
			nodem.put("iconCls", "zzb_dxcx_cls");
			treelist.add(nodem);
		}
		JSONArray jo = JSONArray.fromObject(treelist);
		return jo.toString();
	}

	/**
	 * Id templates for the tree. ZKIDF gives "R1_T1". NODEIDF gives "R1_T1_ROW_5". SUB_NODEIDF
	 * puts "SUB_" before the parent id and the child's own four parts. NODENAMEF gives labels such
	 * as "(5)Name".
	 */
	private String ZKIDF = "%s_%s";
	private String NODEIDF = "%s_%s_%s_%s";
	private String SUB_NODEIDF = "SUB_%s_%s_%s_%s_%s";
	private String NODENAMEF = "(%s)%s";

	/**
	 * The tree asks for the level below a node. "root" returns the whole first level from M, and
	 * any other id returns that node's children from S.
	 */
	public String getTbTree(HttpServletRequest request) {
		String rpcode = request.getParameter("rpcode");
		String rptableid = request.getParameter("rptableid");

		if ((StringUtils.isBlank(rpcode)) || (StringUtils.isBlank(rptableid))) {
			return "[]";
		}
		String node = request.getParameter("node");

		if ("root".equals(node)) {
			return M(rpcode, rptableid);
		}
		return S(rpcode, rptableid, node);
	}

	/**
	 * Lists the distinct rows of a table's cells. NODEID is the id of a saved 'S' node with the
	 * same SEQNUM under the parent given in the first parameter. Bind order is FNODEID, TABLEID,
	 * RPTID.
	 */
	private String subtbtreerowsql = "SELECT A.ROWSID, A.ROWNAME, A.NODEID FROM ( SELECT DISTINCT ROWSID,ROWNAME, (SELECT T.NODEID FROM M_RPT_NODE T WHERE T.R_C='ROW' AND T.SEQNUM=C.ROWSID AND T.RPTABLEID=C.TABLEID AND T.RPCODE=C.RPTID AND (PRIVATE_RANKS = 'S') AND FNODEID=?)  NODEID  FROM BK_TB_CONFIG_CELL C WHERE TABLEID =? AND RPTID =? ORDER BY bkToNum(ROWSID)) A";
	private String subtbtreecolsql = "SELECT A.COLID, A.COLNAME, A.NODEID FROM ( SELECT DISTINCT COLID,COLNAME, (SELECT T.NODEID FROM M_RPT_NODE T WHERE T.R_C='COL' AND T.SEQNUM=C.COLID AND T.RPTABLEID=C.TABLEID AND T.RPCODE=C.RPTID AND (PRIVATE_RANKS = 'S') AND FNODEID=?)  NODEID  FROM BK_TB_CONFIG_CELL C WHERE TABLEID =? AND RPTID =? ORDER BY bkToNum(COLID)) A";

	/**
	 * Sets PRIVATE_RANKS of one node to "" when func is "stop" and to 'M' for any other func. A tp
	 * other than "ROWNODE" is treated as COL. Returns true only when a row was updated.
	 */
	public boolean PrivateRanks(HttpServletRequest request) {
		String node = request.getParameter("node");
		String func = request.getParameter("func");
		String tp = request.getParameter("tp");

		if ((StringUtils.isBlank(node)) || (StringUtils.isBlank(func)) || (StringUtils.isBlank(tp)))
			return false;
		String r_c = "ROWNODE".equals(tp) ? "ROW" : "COL";
		String ranks = "stop".equals(func) ? "" : "M";
		int reti = this.getJdbcTemplate().update("UPDATE M_RPT_NODE SET PRIVATE_RANKS=? WHERE NODEID=? AND R_C=?", new String[] { ranks, node, r_c });

		if (reti > 0) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("rawtypes")
	public String S(String rpcode, String rptableid, String node) {
		ArrayList list = new ArrayList();

		if (node.indexOf("ROW") != -1) {
			List<Map<String, Object>> collist = this.getJdbcTemplate().queryForList(subtbtreecolsql, new String[] { node, rptableid, rpcode });

			for (Iterator<Map<String, Object>> it = collist.iterator(); it.hasNext();) {
				Map<String, Object> m = it.next();
				String colid = (String) m.get("COLID");
				String name = String.format(NODENAMEF, new Object[] { colid, (String) m.get("COLNAME") });
				String nodeid = String.format(SUB_NODEIDF, new Object[] { node, rpcode, rptableid, "COL", colid });
				HashMap nodem = new HashMap();

				nodem.put("text", name);
				nodem.put("seqnum", colid);
				nodem.put("tp", "COLNODE");
				nodem.put("private_ranks", "S");
				nodem.put("id", nodeid);
				nodem.put("fid", node);
				nodem.put("leaf", true);
				String _nodeid = (String) m.get("NODEID");

				// The icon shows whether a saved 'S' node already exists for this cell under this
				// parent.
				if (StringUtils.isBlank(_nodeid))
					nodem.put("iconCls", "zzb_search_col_none_cls");
				else {
					nodem.put("iconCls", "zzb_search_col_cls");
				}
				nodem.put("rpcode", rpcode);
				nodem.put("rptableid", rptableid);
				list.add(nodem);
			}
		} else {
			List<Map<String, Object>> rowlist = this.getJdbcTemplate().queryForList(subtbtreerowsql, new String[] { node, rptableid, rpcode });

			for (Iterator<Map<String, Object>> it = rowlist.iterator(); it.hasNext();) {
				Map<String, Object> m = it.next();
				String rowsid = (String) m.get("ROWSID");
				String name = String.format(NODENAMEF, new Object[] { rowsid, (String) m.get("ROWNAME") });
				String nodeid = String.format(SUB_NODEIDF, new Object[] { node, rpcode, rptableid, "ROW", rowsid });
				HashMap nodem = new HashMap();

				nodem.put("text", name);
				nodem.put("seqnum", rowsid);
				nodem.put("tp", "ROWNODE");
				nodem.put("private_ranks", "S");
				nodem.put("id", nodeid);
				nodem.put("fid", node);
				nodem.put("leaf", true);
				String _nodeid = (String) m.get("NODEID");

				if (StringUtils.isBlank(_nodeid))
					nodem.put("iconCls", "zzb_search_row_none_cls");
				else {
					nodem.put("iconCls", "zzb_search_row_cls");
				}
				nodem.put("rpcode", rpcode);
				nodem.put("rptableid", rptableid);
				list.add(nodem);
			}
		}

		JSONArray jo = JSONArray.fromObject(list);
		return jo.toString();
	}

	/**
	 * Counts the distinct row (or column) entries of a table's cells, each paired with its
	 * top-level node id. These are the numbers MaxColRowSeqnum returns.
	 */
	private String tbsizetreerowsql = "SELECT COUNT(*) FROM ( SELECT DISTINCT ROWSID,ROWNAME, (SELECT T.NODEID FROM M_RPT_NODE T WHERE T.R_C='ROW' AND T.SEQNUM=C.ROWSID AND T.RPTABLEID=C.TABLEID AND T.RPCODE=C.RPTID AND (PRIVATE_RANKS = 'M' OR PRIVATE_RANKS IS NULL OR PRIVATE_RANKS = ''))  NODEID   FROM BK_TB_CONFIG_CELL C WHERE TABLEID =? AND RPTID =? ) A";
	private String tbsizetreecolsql = "SELECT  COUNT(*)  FROM ( SELECT DISTINCT COLID,COLNAME,(SELECT T.NODEID FROM M_RPT_NODE T WHERE T.R_C='COL' AND T.SEQNUM=C.COLID AND T.RPTABLEID=C.TABLEID AND T.RPCODE=C.RPTID AND (PRIVATE_RANKS = 'M' OR PRIVATE_RANKS IS NULL OR PRIVATE_RANKS = ''))  NODEID  FROM BK_TB_CONFIG_CELL C WHERE TABLEID =? AND RPTID =? ) A";

	/**
	 * Returns {row count, column count}. Note that the SQL binds TABLEID before RPTID, the reverse
	 * of the parameter order here.
	 */
	public int[] MaxColRowSeqnum(String rpcode, String rptableid) {
		int rowsize = this.getJdbcTemplate().queryForInt(tbsizetreerowsql, new String[] { rptableid, rpcode });
		int colsize = this.getJdbcTemplate().queryForInt(tbsizetreecolsql, new String[] { rptableid, rpcode });

		return new int[] { rowsize, colsize };
	}

	/**
	 * Same base as the count query, plus SUBSIZE (how many child nodes point at the saved node)
	 * and that node's PRIVATE_RANKS. When no node is saved, NODEID is NULL, FNODEID = NULL matches
	 * nothing, and SUBSIZE is 0.
	 */
	private String tbtreerowsql = "SELECT A.ROWSID, A.ROWNAME, A.NODEID,(SELECT COUNT(*) FROM M_RPT_NODE SUB WHERE SUB.FNODEID = A.NODEID) SUBSIZE,(SELECT DISTINCT PRIVATE_RANKS FROM M_RPT_NODE N WHERE N.NODEID =A.NODEID) PRIVATE_RANKS  FROM ( "
			+ "SELECT DISTINCT ROWSID,ROWNAME, (SELECT T.NODEID FROM M_RPT_NODE T WHERE T.R_C='ROW' AND T.SEQNUM=C.ROWSID AND T.RPTABLEID=C.TABLEID AND T.RPCODE=C.RPTID AND (PRIVATE_RANKS = 'M' OR PRIVATE_RANKS IS NULL OR PRIVATE_RANKS = ''))  NODEID   FROM BK_TB_CONFIG_CELL C WHERE TABLEID =? AND RPTID =? ORDER BY bkToNum(ROWSID)"
			+ ") A";
	private String tbtreecolsql = "SELECT A.COLID, A.COLNAME, A.NODEID,(SELECT COUNT(*) FROM M_RPT_NODE SUB WHERE SUB.FNODEID = A.NODEID) SUBSIZE,(SELECT DISTINCT PRIVATE_RANKS FROM M_RPT_NODE N WHERE N.NODEID =A.NODEID) PRIVATE_RANKS  FROM ( "
			+ "SELECT DISTINCT COLID,COLNAME,(SELECT T.NODEID FROM M_RPT_NODE T WHERE T.R_C='COL' AND T.SEQNUM=C.COLID AND T.RPTABLEID=C.TABLEID AND T.RPCODE=C.RPTID AND (PRIVATE_RANKS = 'M' OR PRIVATE_RANKS IS NULL OR PRIVATE_RANKS = ''))  NODEID  FROM BK_TB_CONFIG_CELL C WHERE TABLEID =? AND RPTID =? ORDER BY bkToNum(COLID)"
			+ ") A";

	@SuppressWarnings("rawtypes")
	public String M(String rpcode, String rptableid) {
		ArrayList treelist = new ArrayList();
		String zkid = String.format(ZKIDF, new Object[] { rpcode, rptableid });

		HashMap zkm = new HashMap();

		zkm.put("text", "总控条件");
		zkm.put("tp", "ZK");
		zkm.put("id", zkid);
		zkm.put("iconCls", "zzb_dxcx_cls");
		zkm.put("rpcode", rpcode);
		zkm.put("leaf", true);
		zkm.put("rptableid", rptableid);
		treelist.add(zkm);

		String rowzid = String.format("ROW_%s_%s", new Object[] { rpcode, rptableid });

		HashMap rowm = new HashMap();

		rowm.put("text", "行条件");
		rowm.put("tp", "ROW");
		rowm.put("id", rowzid);
		rowm.put("iconCls", "zzb_ahcx_cls");
		rowm.put("rpcode", rpcode);
		rowm.put("rptableid", rptableid);
		List<Map<String, Object>> rowlist = this.getJdbcTemplate().queryForList(tbtreerowsql, new String[] { rptableid, rpcode });
		ArrayList rowtreelist = new ArrayList();

		for (Iterator<Map<String, Object>> it = rowlist.iterator(); it.hasNext();) {
			Map<String, Object> m = it.next();
			String rowsid = (String) m.get("ROWSID");
			String name = String.format(NODENAMEF, new Object[] { rowsid, (String) m.get("ROWNAME") });
			String nodeid = String.format(NODEIDF, new Object[] { rpcode, rptableid, "ROW", rowsid });
			HashMap nodem = new HashMap();

			nodem.put("text", name);
			nodem.put("seqnum", rowsid);
			nodem.put("tp", "ROWNODE");
			String private_ranks = (String) m.get("PRIVATE_RANKS");

			// A NULL or blank rank is sent as "", so the client only sees "", 'M' or 'S'.
			nodem.put("private_ranks", StringUtils.isBlank(private_ranks) ? "" : private_ranks);
			nodem.put("id", nodeid);
			nodem.put("fid", rowzid);
			// Read as Number so any numeric type the driver returns for COUNT(*) works.
			Number subsize = (Number) m.get("SUBSIZE");

			// The entry can be expanded when it already has children or is marked 'M'. For example
			// SUBSIZE 0 with rank "" gives a leaf, and SUBSIZE 0 with rank 'M' does not, so S can
			// still list candidates under it.
			nodem.put("leaf", (subsize.longValue() > 0L) || ("M".equals(private_ranks)) ? false : true);
			String _nodeid = (String) m.get("NODEID");

			// Icons are chosen in this order: no saved node, marked 'M', has children but is no
			// longer 'M', plain saved node.
			if (StringUtils.isBlank(_nodeid))
				nodem.put("iconCls", "zzb_search_row_none_cls");
			else if ("M".equals(private_ranks))
				nodem.put("iconCls", "zzb_search_col_valid_cls");
			else if (subsize.longValue() > 0L)
				nodem.put("iconCls", "zzb_search_col_invalid_cls");
			else {
				nodem.put("iconCls", "zzb_search_row_cls");
			}
			nodem.put("rpcode", rpcode);
			nodem.put("rptableid", rptableid);
			rowtreelist.add(nodem);
		}
		// A group with no cells is sent as a leaf without a children array.
		if (rowtreelist.size() > 0) {
			rowm.put("leaf", false);
			rowm.put("children", rowtreelist);
		} else {
			rowm.put("leaf", true);
		}
		treelist.add(rowm);

		String colzid = String.format("COL_%s_%s", new Object[] { rpcode, rptableid });
		HashMap colm = new HashMap();

		colm.put("text", "列条件");
		colm.put("tp", "COL");
		colm.put("id", colzid);
		colm.put("iconCls", "zzb_alcx_cls");
		colm.put("rpcode", rpcode);
		colm.put("rptableid", rptableid);
		List<Map<String, Object>> collist = this.getJdbcTemplate().queryForList(tbtreecolsql, new String[] { rptableid, rpcode });
		ArrayList coltreelist = new ArrayList();

		for (Iterator<Map<String, Object>> it = collist.iterator(); it.hasNext();) {
			Map<String, Object> m = it.next();
			String colid = (String) m.get("COLID");
			String name = String.format(NODENAMEF, new Object[] { colid, (String) m.get("COLNAME") });
			String nodeid = String.format(NODEIDF, new Object[] { rpcode, rptableid, "COL", colid });
			HashMap nodem = new HashMap();

			nodem.put("text", name);
			nodem.put("seqnum", colid);
			nodem.put("tp", "COLNODE");
			String private_ranks = (String) m.get("PRIVATE_RANKS");

			nodem.put("private_ranks", StringUtils.isBlank(private_ranks) ? "" : private_ranks);
			nodem.put("id", nodeid);
			nodem.put("fid", colzid);
			Number subsize = (Number) m.get("SUBSIZE");

			nodem.put("leaf", (subsize.longValue() > 0L) || ("M".equals(private_ranks)) ? false : true);
			String _nodeid = (String) m.get("NODEID");

			if (StringUtils.isBlank(_nodeid))
				nodem.put("iconCls", "zzb_search_row_none_cls");
			else if ("M".equals(private_ranks))
				nodem.put("iconCls", "zzb_search_col_valid_cls");
			else if (subsize.longValue() > 0L)
				nodem.put("iconCls", "zzb_search_col_invalid_cls");
			else {
				nodem.put("iconCls", "zzb_search_col_cls");
			}
			nodem.put("rpcode", rpcode);
			nodem.put("rptableid", rptableid);
			coltreelist.add(nodem);
		}
		// Same rule as the row group: the column group has children only when at least one column
		// exists.
		if (coltreelist.size() > 0) {
			colm.put("leaf", false);
			colm.put("children", coltreelist);
		} else {
			colm.put("leaf", true);
		}
		treelist.add(colm);
		JSONArray jo = JSONArray.fromObject(treelist);
		return jo.toString();
	}

	/**
	 * Makes a SQL string literal by doubling single quotes and wrapping the text in quotes, so
	 * "it's" becomes "'it''s'". A null input gives the bare word null.
	 */
	private String format(String s) {
		if (s == null) {
			return "null";
		}
		s = s.replaceAll("'", "''");
		s = new StringBuilder("'").append(s).append("'").toString();

		return s;
	}

	/**
	 * Set once in the constructor from the "transactionManager" bean and returned by
	 * getTransactionManager.
	 */
	private PlatformTransactionManager transactionManager;
}
