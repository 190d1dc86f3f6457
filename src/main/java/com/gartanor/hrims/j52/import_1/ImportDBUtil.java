/*
 * Writes one unit's report data for one year. For each table it queues a delete of that unit and
 * year, then one insert per row. All queries go to the database in a single executeQuery call.
 * Table and column names must match \w+ before they enter SQL text; values are bound as
 * parameters.
 */
package com.gartanor.hrims.j52.import_1;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;
import com.gartanor.hrims.j52.export.util.ExportDBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把报表各表的数据写入数据表：先删该单位该年度的行，再逐行插入，全部在一个事务中.
 * tableDatas: 数据表名 -> 行列表，每行为 "_"+列名 -> 值 (如 _ROWSID, _UNITID, _DATADATE, _J1 ...).
 */
public class ImportDBUtil {

	/**
	 * Each call builds a fresh factory with an admin authorization; an UnauthorizedException is
	 * rethrown unchecked.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void importDataToDB(String unitID, int year, Map tableDatas) {
		List querys = new ArrayList();
		for (Iterator it = tableDatas.entrySet().iterator(); it.hasNext();) {
			Map.Entry en = (Map.Entry) it.next();
			String table = checkIdentifier((String) en.getKey());
			// The delete is queued ahead of the table's inserts, so importing the same unit and
			// year again replaces its rows instead of adding to them; the year is bound as text.
			querys.add(new Query("delete from " + table + " where unitID=? and datadate=?",
					new Object[] { unitID, String.valueOf(year) }));
			for (Iterator rowIt = ((List) en.getValue()).iterator(); rowIt.hasNext();) {
				querys.add(getInsertQuery(table, (Map) rowIt.next()));
			}
		}
		// A false result becomes an IllegalStateException that names the unit and year.
		if (!getDatabase().executeQuery((Query[]) querys.toArray(new Query[querys.size()]))) {
			throw new IllegalStateException("import of unit " + unitID + ", " + year + " failed");
		}
	}

	private Query getInsertQuery(String table, Map row) {
		StringBuffer cols = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		Object[] values = new Object[row.size()];
		int i = 0;
		for (Iterator it = row.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry en = (Map.Entry) it.next();
			String key = (String) en.getKey();
			// A key that carries ExportDBUtil.PREFIX loses it, and what remains must pass
			// checkIdentifier as a column name; values follow the same iteration order as cols and
			// marks.
			if (key.startsWith(ExportDBUtil.PREFIX)) {
				key = key.substring(ExportDBUtil.PREFIX.length());
			}
			cols.append(i == 0 ? "" : ",").append(checkIdentifier(key));
			marks.append(i == 0 ? "?" : ",?");
			values[i] = en.getValue();
		}
		return new Query("insert into " + table + "(" + cols + ") values(" + marks + ")", values);
	}

	// 表名和列名只允许字母、数字和下划线
	private static String checkIdentifier(String name) {
		if (name == null || !name.matches("\\w+")) {
			throw new IllegalArgumentException("Invalid identifier: " + name);
		}
		return name;
	}
}
