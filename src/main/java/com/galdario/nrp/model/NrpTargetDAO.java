/*
 * Builds JSON arrays of leaf nodes for valid indicators from TARGETMENT_MANAGE, either for one
 * table or across all valid tables. The JSON methods share one base query, append their own
 * conditions and pass the result to toJson, which turns each row into a node.
 * GetTargetMentNumberIndex instead loads indicators through TargetDAO and returns the numeric ones
 * as objects.
 */
package com.galdario.nrp.model;

import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.IndexIconCls;
import com.galdario.target.util.TargetException;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 报表/公式配置用的指标列表: 各表有效指标(TARGETMENT_MANAGE)的 JSON 节点 {id,value:'表.指标',text,...}
 */
public class NrpTargetDAO {

	/**
	 * The query ends in an open where clause with a trailing space, so each caller appends
	 * conditions that start with and. The left join leaves TNAME null for indicators that have no
	 * parent table row.
	 */
	private static final String SELECT = "select t.CODE,t.FCODE,t.NAME,t.TYPE,t.FORMTYPE,t.ABOUTCODE,m.NAME TNAME from TARGETMENT_MANAGE t"
			+ " left join TARGET_MANAGE m on m.CODE=t.FCODE where t.ISVALI='true' ";

	/** 所有有效表的非隐藏指标 */
	public String GetAllTargetMentIndexJson() throws TargetException {
		// Testing m.ISVALI in the where clause drops rows that have no matching TARGET_MANAGE
		// entry, so the left join acts as an inner join here.
		return toJson(SELECT + "and t.FORMTYPE<>'HIDDEN' and m.ISVALI='true' order by t.FCODE,t.ORDERID", new Object[0]);
	}

	/** 指定表的全部有效指标 */
	public String GetTargetMentIndexJson(String tb) throws TargetException {
		// The table code is bound as a parameter rather than joined into the SQL text.
		return toJson(SELECT + "and t.FCODE=? order by t.ORDERID", new Object[] { tb });
	}

	/** 指定表的非隐藏指标 */
	public String GetTargetMentIndexJsonNotHidden(String tb) throws TargetException {
		return toJson(SELECT + "and t.FCODE=? and t.FORMTYPE<>'HIDDEN' order by t.ORDERID", new Object[] { tb });
	}

	/** 指定表可计算(数值型)的指标 */
	public String GetTargetMentCalIndexJson(String tb) throws TargetException {
		return toJson(SELECT + "and t.FCODE=? and t.TYPE='NUMBER' order by t.ORDERID", new Object[] { tb });
	}

	/** 指定表带代码字典的指标 */
	public String GetTargetMentDicIndexJson(String tb) throws TargetException {
		// Both null and empty-string dictionary codes are excluded.
		return toJson(SELECT + "and t.FCODE=? and t.ABOUTCODE is not null and t.ABOUTCODE<>'' order by t.ORDERID",
				new Object[] { tb });
	}

	/** 指定表数值型的指标 */
	public List<TargetmentManage> GetTargetMentNumberIndex(String tb) throws TargetException {
		List<TargetmentManage> list = new ArrayList<TargetmentManage>();
		List all = new TargetDAO().GetAllTargetMent(tb);
		// A null result from TargetDAO yields an empty list rather than an error.
		if (all != null) {
			for (Object o : all) {
				TargetmentManage tm = (TargetmentManage) o;
				// Calling equals on the literal tolerates a null type.
				if ("NUMBER".equals(tm.getType())) {
					list.add(tm);
				}
			}
		}
		return list;
	}

	private String toJson(String sql, Object[] params) throws TargetException {
		Collection<DBRow> rows = BaseBO.getInstance().output(sql, params);
		// A null result is treated as a failed query and raised with the SQL text; an empty result
		// gives [].
		if (rows == null) {
			throw new TargetException(sql, null);
		}
		List nodes = new ArrayList();
		for (DBRow row : rows) {
			// id, value and qtip share this table.code key; for example, FCODE RS_A01 and CODE
			// A0107 give RS_A01.A0107.
			String value = row.getStringValue("FCODE") + "." + row.getStringValue("CODE");
			Map node = new HashMap();
			node.put("id", value);
			node.put("value", value);
			node.put("text", row.getStringValue("NAME"));
			node.put("qtip", value);
			node.put("type", row.getStringValue("TYPE"));
			node.put("aboutcode", row.getStringValue("ABOUTCODE"));
			node.put("ftext", row.getStringValue("TNAME"));
			node.put("iconCls", IndexIconCls.getIconCls(row.getStringValue("FORMTYPE")));
			// Every node is marked as a leaf, so none of them has children.
			node.put("leaf", true);
			nodes.add(node);
		}
		return JSONArray.fromObject(nodes).toString();
	}
}
