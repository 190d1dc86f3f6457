/*
 * Builds, for one person and one form template, a JSON array of positioned cell values that a form
 * can lay out by X, Y and P. Config rows in BK_SHOW_TEMPLATE_CONFIG are grouped by K: K=0 tables
 * give one record each, while K=1 and K=2 tables give every matching record, spread along X or Y.
 * Each reader first queries each config table for the person's rows and collects them into a JSON
 * object keyed by table name. It then walks the config rows and appends X, Y, P and val objects to
 * a shared array. Field codes pass through loadDicValue, photo fields become paths, and every
 * query goes through getDatabase.
 */
package com.lantaria.person.config.util;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 表单元素数据读取工具类
 */
public class FormCellDataReader {

	/**
	 * 根据模板编码涉及的表输出值
	 * 
	 * @param perId
	 *            用户编码
	 * @param tcode
	 *            表单编码
	 * @return 返回JSON
	 */
	public String getValuesToJson(String perId, String tcode) {
		JSONArray jArray = new JSONArray();
		// Both readers append to the same array, so K=0 cells come before K=2 cells in the result.
		getDataNoK(perId, tcode, jArray); // 读取其它数据
		getDataPortrait(perId, tcode, jArray); // 读取横向表格数据
		return jArray.toString();
	}

	/**
	 * 读取不重复的列表格数据
	 * 
	 * @param perId
	 * @param tcode
	 * @param jArray
	 */
	private void getDataNoK(String perId, String tcode, JSONArray jArray) {
		// Group by yields each configured table name once, in name order, for the K=0
		// single-record layout.
		String sql = "select TBNAME from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=0 group by TBNAME order by TBNAME";
		String dynamicSQL = "select * from TNAME where CONDITION";
		StringBuffer sBuf = new StringBuffer();
		String condition = "";

		String dsql = "";
		String values[] = { tcode };
		sBuf.append("{");
		String tname = null;
		Collection coll = this.getDatabase().output(sql, values);// 获取表名
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			tname = row.getField("TBNAME").getValue().toString();
			// The key column is chosen by table name: names ending in "01" match on ID, the photo
			// table matches on USERSID in any case, and other tables match on SID. For example,
			// RS_A01 gives " ID = ?" and RS_A02 gives " SID = ?"; "rs_a01_userpic" ends in "pic",
			// so it reaches the second branch.
			if (tname.endsWith("01")) {
				condition = " ID = ?";
			} else if ("rs_a01_userpic".toUpperCase()
					.equals(tname.toUpperCase())) {
				condition = " USERSID = ?";
			} else {
				condition = " SID = ?";
			}
			// The table name goes into the SQL text, while perId is passed as the bound parameter.
			dsql = (dynamicSQL.replace("TNAME", tname)).replace("CONDITION",
					condition);
			Collection collz = this.getDatabase().output(dsql,
					new String[] { perId });
			// A table with no record still gets an empty object, so the later lookup by table name
			// finds {} and its fields come out as the placeholder.
			if (collz.isEmpty()) {
				sBuf.append("'" + tname + "':{},");
				continue;
			}
			Iterator itz = collz.iterator();
			// Only the first record is kept in this single-record layout.
			if (itz.hasNext()) {
				DBRow rowz = (DBRow) itz.next();
				sBuf.append("'" + tname + "':" + rowz.toString() + ",");
			}
		}
		// This drops the comma after the last entry. For example, "{'A01':{...},'A02':{}," becomes
		// "{'A01':{...},'A02':{}" before the brace is closed; with no tables the text is just
		// "{}".
		if (sBuf.toString().endsWith(",")) {
			sBuf.replace(0, sBuf.length(),
					sBuf.substring(0, sBuf.length() - 1));
		}
		sBuf.append("}");

		String data = sBuf.toString();
		// Each record's text comes from DBRow.toString, so this parse depends on that text being
		// readable as JSON.
		JSONObject json = JSONObject.fromObject(data);

		// These are the template's K=0 config rows, each naming a table (TBNAME), a field (FNAME)
		// and a position (X, Y, P).
		JSONArray jsonArray = JSONArray.fromObject(this.getFormConfigure(
				tcode, "0"));
		for (int i = 0; i < jsonArray.size(); i++) {
			// val keeps the placeholder when the config row lacks TBNAME or FNAME.
			String val = "暂无";
			JSONObject jsonNew = new JSONObject();
			JSONObject obj = jsonArray.getJSONObject(i);
			if (obj.get("TBNAME") != null) {
				JSONObject jtable = JSONObject.fromObject(json.get(obj
						.get("TBNAME")));
				if (obj.get("FNAME") != null) {
					if (jtable.get(obj.get("FNAME")) != null) {
						if ("rs_a01_userpic".toUpperCase().equals(
								obj.get("TBNAME").toString().toUpperCase())) {
							// Photo fields become a path with a leading slash; other fields are
							// mapped through the dictionary keyed by field and upper-cased table
							// name.
							val = "/"
									+ jtable.get(obj.get("FNAME")).toString();
						} else {
							val = this.loadDicValue(jtable.get(
									obj.get("FNAME")).toString(), obj.get(
									"FNAME").toString(), obj.get("TBNAME")
									.toString().toUpperCase());
						}
					} else {
						if ("rs_a01_userpic".toUpperCase().equals(
								obj.get("TBNAME").toString().toUpperCase())) {
							// A photo row without a stored value falls back to the default image
							// path.
							val = "/images/userPhoto/default.jpg";
						} else {
							val = "暂无";
						}
					}
				}
			}
			// In this reader a missing position defaults to "0", while the list readers use "-1".
			jsonNew.accumulate("X", (obj.get("X") != null ? obj.get("X") : "0"));
			jsonNew.accumulate("Y", (obj.get("Y") != null ? obj.get("Y") : "0"));
			jsonNew.accumulate("P", (obj.get("P") != null ? obj.get("P") : "0"));
			jsonNew.accumulate("val", val);
			jArray.add(jsonNew);
		}
	}

	/**
	 * 读取纵向表格数据
	 * 
	 * @param perId
	 *            人员编码
	 * @param tcode
	 *            模板编码
	 * @param jArray
	 *            返回Json
	 */
	@SuppressWarnings("unused")
	private void getDataDiatropic(String perId, String tcode, JSONArray jArray) {
		// K=1 tables are read as lists: every matching record is kept, and each config field is
		// emitted once per record.
		String sql = "select TBNAME from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=1 group by TBNAME order by TBNAME";
		String dynamicSQL = "select * from TNAME where CONDITION";
		StringBuffer sBuf = new StringBuffer();
		String condition = "";

		String dsql = "";
		String values[] = { tcode };
		sBuf.append("{");
		String tname = null;
		Collection coll = this.getDatabase().output(sql, values);// 获取表名
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			tname = row.getField("TBNAME").getValue().toString();
			if (tname.endsWith("01")) {
				condition = " ID = ?";
			} else if ("rs_a01_userpic".toUpperCase()
					.equals(tname.toUpperCase())) {
				condition = " USERSID = ?";
			} else {
				condition = " SID = ?";
			}
			dsql = (dynamicSQL.replace("TNAME", tname)).replace("CONDITION",
					condition);
			Collection collz = this.getDatabase().output(dsql,
					new String[] { perId });
			if (collz.isEmpty()) {
				// An empty array makes the inner loop below run zero times, so that table emits no
				// cells.
				sBuf.append("'" + tname + "':[],");
				continue;
			}
			Iterator itz = collz.iterator();
			sBuf.append("'" + tname + "':[");
			while (itz.hasNext()) {
				DBRow rowz = (DBRow) itz.next();
				sBuf.append(rowz.toString() + ",");
			}
			// At least one record was appended here, because the empty case continued earlier;
			// this strips the comma after the last record.
			if (sBuf.toString().endsWith(",")) {
				sBuf.replace(0, sBuf.length(),
						sBuf.substring(0, sBuf.length() - 1));
			}
			sBuf.append("],");
		}
		if (sBuf.toString().endsWith(",")) {
			sBuf.replace(0, sBuf.length(),
					sBuf.substring(0, sBuf.length() - 1));
		}
		sBuf.append("}");

		String data = sBuf.toString();
		JSONObject json = JSONObject.fromObject(data);

		JSONArray jsonArray = JSONArray.fromObject(this.getFormConfigure(
				tcode, "1"));
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			// "-1" marks a position the config row leaves unset.
			String x = (obj.get("X") != null ? obj.get("X").toString() : "-1");
			String y = (obj.get("Y") != null ? obj.get("Y").toString() : "-1");
			String p = (obj.get("P") != null ? obj.get("P").toString() : "-1");
			String val = "暂无";
			if (obj.get("TBNAME") != null) {
				JSONArray jtables = JSONArray.fromObject(json.get(obj
						.get("TBNAME")));
				// flag is true until the first record with a value is seen. That record takes X,
				// and each later record with a value adds one, so rows run along X. For example,
				// X=3 with three valued records gives X = 3, 4, 5. A record whose field is null is
				// emitted with xv unchanged, and when X is "-1" xv stays -1.
				boolean flag = true;
				int xv = -1;
				for (int j = 0; j < jtables.size(); j++) {
					JSONObject jsonNew = new JSONObject();
					JSONObject zobj = jtables.getJSONObject(j);
					if (obj.get("FNAME") != null) {
						if (zobj.get(obj.get("FNAME")) != null) {
							if (!("-1".equals(x))) {
								if (flag) {
									// A non-numeric X here throws NumberFormatException.
									xv = Integer.parseInt(x);
								} else {
									xv++;
								}
								flag = false;
							}
							if ("rs_a01_userpic".toUpperCase().equals(
									obj.get("TBNAME").toString().toUpperCase())) {
								val = "/"
										+ zobj.get(obj.get("FNAME")).toString();
							} else {
								val = this.loadDicValue(
										zobj.get(obj.get("FNAME")).toString(),
										obj.get("FNAME").toString(),
										obj.get("TBNAME").toString()
												.toUpperCase());
							}
						} else {
							if ("rs_a01_userpic".toUpperCase().equals(
									obj.get("TBNAME").toString().toUpperCase())) {
								val = "/images/userPhoto/default.jpg";
							} else {
								val = "暂无";
							}
						}
					}
					// X is written as an int, while Y and P stay as the config strings.
					jsonNew.accumulate("X", xv);
					jsonNew.accumulate("Y", y);
					jsonNew.accumulate("P", p);
					jsonNew.accumulate("val", val);
					jArray.add(jsonNew);
				}
			}
		}
	}

	/**
	 * 读取横向列表数据
	 * 
	 * @param perId
	 *            人员编码
	 * @param tcode
	 *            模板编码
	 * @param jArray
	 *            返回Json
	 */
	private void getDataPortrait(String perId, String tcode, JSONArray jArray) {
		// K=2 tables work like K=1, except the counter runs along Y instead of X.
		String sql = "select TBNAME from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=2 group by TBNAME order by TBNAME";
		String dynamicSQL = "select * from TNAME where CONDITION";
		StringBuffer sBuf = new StringBuffer();
		String condition = "";

		String dsql = "";
		String values[] = { tcode };
		sBuf.append("{");
		String tname = null;
		Collection coll = this.getDatabase().output(sql, values);// 获取表名
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			tname = row.getField("TBNAME").getValue().toString();
			if (tname.endsWith("01")) {
				condition = " ID = ?";
			} else if ("rs_a01_userpic".toUpperCase()
					.equals(tname.toUpperCase())) {
				condition = " USERSID = ?";
			} else {
				condition = " SID = ?";
			}
			dsql = (dynamicSQL.replace("TNAME", tname)).replace("CONDITION",
					condition);
			Collection collz = this.getDatabase().output(dsql,
					new String[] { perId });
			if (collz.isEmpty()) {
				sBuf.append("'" + tname + "':[],");
				continue;
			}
			Iterator itz = collz.iterator();
			sBuf.append("'" + tname + "':[");
			while (itz.hasNext()) {
				DBRow rowz = (DBRow) itz.next();
				sBuf.append(rowz.toString() + ",");
			}
			if (sBuf.toString().endsWith(",")) {
				sBuf.replace(0, sBuf.length(),
						sBuf.substring(0, sBuf.length() - 1));
			}
			sBuf.append("],");
		}
		if (sBuf.toString().endsWith(",")) {
			sBuf.replace(0, sBuf.length(),
					sBuf.substring(0, sBuf.length() - 1));
		}
		sBuf.append("}");

		String data = sBuf.toString();
		JSONObject json = JSONObject.fromObject(data);

		JSONArray jsonArray = JSONArray.fromObject(this.getFormConfigure(
				tcode, "2"));
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			String x = (obj.get("X") != null ? obj.get("X").toString() : "-1");
			String y = (obj.get("Y") != null ? obj.get("Y").toString() : "-1");
			String p = (obj.get("P") != null ? obj.get("P").toString() : "-1");
			String val = "暂无";
			if (obj.get("TBNAME") != null) {
				JSONArray jtables = JSONArray.fromObject(json.get(obj
						.get("TBNAME")));
				// Same counting as the K=1 reader, but on Y. For example, Y=5 with three valued
				// records gives Y = 5, 6, 7, while X and P stay as configured.
				boolean flag = true;
				int yv = -1;
				for (int j = 0; j < jtables.size(); j++) {
					JSONObject jsonNew = new JSONObject();
					JSONObject zobj = jtables.getJSONObject(j);
					if (obj.get("FNAME") != null) {
						if (zobj.get(obj.get("FNAME")) != null) {
							if (!("-1".equals(y))) {
								if (flag) {
									yv = Integer.parseInt(y);
								} else {
									yv++;
								}
								flag = false;
							}
							if ("rs_a01_userpic".toUpperCase().equals(
									obj.get("TBNAME").toString().toUpperCase())) {
								val = "/"
										+ zobj.get(obj.get("FNAME")).toString();
							} else {
								val = this.loadDicValue(
										zobj.get(obj.get("FNAME")).toString(),
										obj.get("FNAME").toString(),
										obj.get("TBNAME").toString()
												.toUpperCase());
							}
						} else {
							if ("rs_a01_userpic".toUpperCase().equals(
									obj.get("TBNAME").toString().toUpperCase())) {
								val = "/images/userPhoto/default.jpg";
							} else {
								val = "暂无";
							}
						}
					}
					// Here X and P stay strings and Y is written as the counted int.
					jsonNew.accumulate("X", x);
					jsonNew.accumulate("Y", yv);
					jsonNew.accumulate("P", p);
					jsonNew.accumulate("val", val);
					jArray.add(jsonNew);
				}
			}
		}
	}

	/**
	 * 根据模板编码读取模板设置
	 * 
	 * @param tcode
	 *            模板编码
	 */
	private String getFormConfigure(String tcode, String k) {
		// This returns all config rows for one template and one K value, as JSON text that each
		// reader parses as an array.
		String sql = "select * from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=?";
		String values[] = { tcode, k };
		Collection coll = this.getDatabase().output(sql, values);
		BaseBO bo = new BaseBO();
		return bo.outJsonString(coll);
	}

	/**
	 * 读取字典值
	 * 
	 * @return 返回字典名称，未找到字典时返回原值
	 */
	private String loadDicValue(String value, String FieldID, String tabCode) {

		// SYSTARDIC maps the key "FIELD_TABLE" to the name of the dictionary holding that field's
		// codes. For example, field "sex" in table "rs_a01" gives the key "SEX_RS_A01".
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase() + "_"
				+ tabCode.toUpperCase());
		// A null or empty value returns "" without any lookup.
		if (value != null && !value.equals("")) {
			if (dicname != null && !dicname.equals("")) {
				dictionary = (BaseDictionary) DictionaryInstanse
						.getInstance().getDictionaryIndex().get(dicname);
				// If the named dictionary isn't loaded, the raw value is returned unchanged.
				if (dictionary == null) {
					return value;
				}
				// Comma-separated codes are translated one by one, and unknown codes are kept as
				// they are. For example, "1,9" with 1 mapped to "A" and 9 unmapped gives "A,9".
				if (value.indexOf(",") >= 0) {
					String rs = "";
					String[] params = value.split(",");
					// A value of only commas splits into an empty array, because split drops
					// trailing empty strings, so it falls through to return "".
					if (params.length > 0) {
						for (int i = 0; i < params.length; i++) {
							if (i > 0) {
								rs += ",";
							}
							String param = params[i];
							String vs = dictionary.getName(param);
							rs += (vs == null ? param : vs);
						}
						return rs;
					}
				} else {
					String vs = dictionary.getName(value);
					return (vs == null ? value : vs);
				}
			} else {
				return value;
			}
		}
		return "";

	}

	/**
	 * 获取数据库对象
	 * 
	 * @return 返回数据库对象
	 */
	private DataBaseFactory getDatabase() {
		// Each call requests a new admin authorization. On UnauthorizedException the stack trace
		// is printed and null goes back to the reader methods, which call output() on the result
		// directly.
		try {
			return DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}

	}
}
