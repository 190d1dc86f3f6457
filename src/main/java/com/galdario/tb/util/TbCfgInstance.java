/*
 * Caches per-table alias and offset settings read from bk_tb_config. getNameOffx looks up the
 * upper-cased table name. On a miss, it loads every row for the report id taken from the name's
 * first five characters, then looks again. Loaded rows are those whose VT is empty, null or equal
 * to the global VT.
 */
package com.galdario.tb.util;

import com.galdario.tb.dao.UnDao;
import com.altedor.software.tool.JGlobals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class TbCfgInstance {
	private static TbCfgInstance instance = null;

	// 表的名称和偏移量
	private HashMap<String, NameOffx> nameOffxH = new HashMap<String, NameOffx>();

	/**
	 * Creates the shared instance on the first call and returns that same object afterward.
	 */
	public static TbCfgInstance getInstance() {
		if (instance == null) {
			instance = new TbCfgInstance();
		}
		return instance;
	}

	public synchronized NameOffx getNameOffx(String tbname) {
		NameOffx info = nameOffxH.get(tbname.toUpperCase());
		if (info != null)
			return info;
		// tbname needs at least five characters or substring throws; a name still absent after
		// loading yields null.
		String rptid = tbname.substring(0, 5);
		loadData(rptid);
		return nameOffxH.get(tbname.toUpperCase());
	}

	public void loadData(String rptid) {
		UnDao bdao = new UnDao();
		JdbcTemplate jt = bdao.getJdbcTemplate();
		String vt = JGlobals.getInstance().getVT();
		String sql01 = "select t.tableid TABLEID,t.alnm ALNM,t.offx OFFX,t.offy OFFY from bk_tb_config t where t.rptid=? AND (VT='' OR VT IS NULL  OR VT=?)";
		List<Map> m01lst = (List) jt.queryForList(sql01, new Object[] { rptid, vt });
		for (Map<String, Object> m : m01lst) {
			String tableid = (String) m.get("TABLEID");
			String alnm = m.get("ALNM") == null ? tableid
					: (String) m.get("ALNM");
			int offx = m.get("OFFX") == null ? 0 : ((Number) m.get("OFFX"))
					.intValue();
			int offy = m.get("OFFY") == null ? 0 : ((Number) m.get("OFFY"))
					.intValue();
			// A null ALNM falls back to the table id and null offsets to 0; a later row with the
			// same id replaces an earlier one.
			nameOffxH.put(tableid, new NameOffx(alnm, offx, offy));
		}
	}
}
