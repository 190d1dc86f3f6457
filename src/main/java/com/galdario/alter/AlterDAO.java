/*
 * Builds field-level audit rows for a table row that is being inserted, updated or deleted, and
 * writes them to BK_ALTER_HISTORY. Each builder first asks BK_ALTER_COMMAND which field codes of
 * the table are tracked for the operation. It then emits one row per tracked field, holding the
 * table and field display names, the joined primary-key names and values, the old and/or new value
 * (translated through dictionaries where configured), an HOP code and a timestamp. The update and
 * delete builders re-read the stored row by primary key to get old values, so they see pre-change
 * data only if called before the row is changed or removed. saveAlterHistory inserts the built
 * rows in one transaction, and two purge methods drop history older than a week or a month.
 */
package com.galdario.alter;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlterDAO extends BaseBO
{

	/**
	 * Insert history from a DBRow. It returns an empty list when the row is null or empty, or when
	 * no field of tabCode is tracked for INS. Otherwise it emits one row per tracked field of the
	 * incoming row.
	 */
	public List<DBDataRow> getAlterSaveService(String tabCode, DBRow dbRow)
	{
		Set codes = getTabCodeAlterCode(tabCode, "INS");
		List<DBDataRow> list = new ArrayList<DBDataRow>();
		if (codes.isEmpty() || dbRow == null || dbRow.isEmpty()) return list;
		Iterator iter = dbRow.iterator();
		DataField field = null;
		DBDataRow newRow = null;
		DBDataField newField = null;
		String fieldid = null, newval = null;
		StringBuffer keystr = new StringBuffer(), keyvalstr = new StringBuffer();
		int k = 0, size = 0;
		// Key names and values are joined with ";" in primary-key order. For example, keys A and B
		// with values 7 and 3 give HKEYCODE "A;B" and HKEYCODEVAL "7;3".
		java.util.ArrayList keys = dbRow.getPrimaryKeys();
		size = keys.size();
		for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext();)
		{
			DataField keyfield = (DataField) keyIterator.next();
			// Only the last key is written without a trailing separator.
			if (k < size - 1)
			{
				keystr.append(keyfield.getFieldID()).append(";");
				keyvalstr.append(keyfield.getValue()).append(";");
			} else
			{
				keystr.append(keyfield.getFieldID());
				keyvalstr.append(keyfield.getValue());
			}
			k++;
		}
		while (iter.hasNext())
		{
			field = (DataField) iter.next();

			fieldid = field.getFieldID();

			if (codes.contains(fieldid))
			{
				// The value is turned into text by concatenation, while null stays null, so
				// CHANGEVAL may be null.
				newval = dbRow.getValue(fieldid) != null ? dbRow.getValue(fieldid) + "" : null;
				if (newval != null && field.isDicField())
				{
					// Dictionary fields are logged with their display text rather than the raw
					// code; see loadDicVal.
					newval = loadDicValue(newval, fieldid, tabCode);
				}

				newRow = new DBDataRow();
				newField = new DBDataField("ID", "-1", true);
				newRow.add(newField);
				newField = new DBDataField("HTCODE", tabCode);
				newRow.add(newField);
				newField = new DBDataField("HTCODENAME", loadTargetName(tabCode));
				newRow.add(newField);
				newField = new DBDataField("HCODE", fieldid);
				newRow.add(newField);
				newField = new DBDataField("HCODENAME", loadTargetHeadValue(fieldid, tabCode));
				newRow.add(newField);
				newField = new DBDataField("HKEYCODE", keystr.toString());
				newRow.add(newField);
				newField = new DBDataField("HKEYCODEVAL", keyvalstr.toString());
				newRow.add(newField);
				newField = new DBDataField("CHANGEVAL", newval);
				newRow.add(newField);
				// HOP records the operation: 0 for insert here, 1 in the update builders and 2 in
				// the delete builder.
				newField = new DBDataField("HOP", "0");
				newRow.add(newField);
				// CREATETIME is the column the purge methods compare against.
				newField = new DBDataField("CREATETIME", new Timestamp(new Date().getTime()));
				newRow.add(newField);

				list.add(newRow);
			}

		}
		return list;
	}

	/**
	 * Update history from a DBRow. It reads the stored values of the tracked columns by primary
	 * key and emits a row only for non-key tracked fields whose value differs from the incoming
	 * one.
	 */
	public List<DBDataRow> getAlterUpdateService(String tabCode, DBRow dbRow)
	{
		Set codes = getTabCodeAlterCode(tabCode, "UPD");
		List<DBDataRow> list = new ArrayList<DBDataRow>();
		if (codes.isEmpty() || dbRow == null || dbRow.isEmpty()) return list;

		Iterator iter = dbRow.iterator();
		DBRow oDbRow = null;
		DataField field = null;
		DBDataRow newRow = null;
		DBDataField newField = null;
		String fieldid = null, oldval = null, newval = null;

		StringBuffer keystr = new StringBuffer(), keyvalstr = new StringBuffer();
		java.util.ArrayList keys = dbRow.getPrimaryKeys();

		StringBuffer buffer = new StringBuffer("");
		int k = 0, size = 0;
		size = keys.size();
		// The values array is filled in the same order as the "?" placeholders appended to buffer,
		// so each value binds to its own key column.
		Object[] values = new Object[size];
		for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext(); k++)
		{
			DataField keyfield = (DataField) keyIterator.next();

			buffer.append(keyfield.getFieldID());
			values[k] = keyfield.getValue();
			// For keys A and B the loop builds the condition "A = ? AND B = ? ".
			if (k < size - 1)
			{
				buffer.append(" = ? AND ");
				keystr.append(keyfield.getFieldID()).append(";");
				keyvalstr.append(keyfield.getValue()).append(";");
			} else
			{
				buffer.append(" = ? ");
				keystr.append(keyfield.getFieldID());
				keyvalstr.append(keyfield.getValue());
			}
		}
		// If the row has no primary keys, buffer stays empty and no query runs. oDbRow then stays
		// null and the loop below emits nothing.
		if (!"".equals(buffer.toString()))
		{
			// HashSet.toString gives "[X, Y]", and stripping the brackets leaves the column list
			// "X, Y". Column order does not matter because values are read back by name.
			String resultsql = "SELECT " + codes.toString().replace("[", "").replace("]", "") + " FROM " + tabCode + " WHERE " + buffer.toString();
			Collection keyrowco = output(resultsql, values);
			// Only the first row returned is used as the stored state.
			if (keyrowco != null && keyrowco.iterator().hasNext()) oDbRow = (DBRow) keyrowco.iterator().next();
		}
		while (iter.hasNext())
		{
			field = (DataField) iter.next();
			// Key fields identify the row and are not logged as changes.
			if (field.isPrimaryKey()) continue;//@忽略主键

			fieldid = field.getFieldID();

			if (codes.contains(fieldid) && oDbRow != null)
			{
				oldval = oDbRow.getValue(fieldid) != null ? (String) oDbRow.getValue(fieldid) : null;
				newval = dbRow.getValue(fieldid) != null ? dbRow.getValue(fieldid) + "" : null;
				// Rows are compared as raw text before any dictionary translation. Old "5" against
				// new "5" is skipped, and old null against new "5" is logged.
				if (oldval == null && newval == null || (oldval != null ? oldval.equals(newval) : newval.equals(oldval))) continue;//@如果两个数据相等则跳过

				// Translation happens only after the comparison, so two codes that map to the same
				// display text still count as a change.
				if (field.isDicField())
				{
					if (oldval != null) oldval = loadDicValue(oldval, fieldid, tabCode);
					if (newval != null) newval = loadDicValue(newval, fieldid, tabCode);
				}
				newRow = new DBDataRow();
				newField = new DBDataField("ID", "-1", true);
				newRow.add(newField);
				newField = new DBDataField("HTCODE", tabCode);
				newRow.add(newField);
				newField = new DBDataField("HTCODENAME", loadTargetName(tabCode));
				newRow.add(newField);
				newField = new DBDataField("HCODE", fieldid);
				newRow.add(newField);
				newField = new DBDataField("HCODENAME", loadTargetHeadValue(fieldid, tabCode));
				newRow.add(newField);
				newField = new DBDataField("HKEYCODE", keystr.toString());
				newRow.add(newField);
				newField = new DBDataField("HKEYCODEVAL", keyvalstr.toString());
				newRow.add(newField);
				newField = new DBDataField("ORIGINALVAL", oldval);
				newRow.add(newField);
				newField = new DBDataField("CHANGEVAL", newval);
				newRow.add(newField);
				newField = new DBDataField("HOP", "1");
				newRow.add(newField);
				newField = new DBDataField("CREATETIME", new Timestamp(new Date().getTime()));
				newRow.add(newField);

				list.add(newRow);
			}

		}
		return list;
	}

	/**
	 * Delete history. The incoming row supplies only the primary keys. The full stored row is read
	 * with SELECT * and every tracked column's stored value is logged as ORIGINALVAL, with no
	 * CHANGEVAL.
	 */
	public List<DBDataRow> getAlterDeleteService(String tabCode, DBRow dbRow)
	{
		Set codes = getTabCodeAlterCode(tabCode, "DEL");
		List<DBDataRow> list = new ArrayList<DBDataRow>();
		if (codes.isEmpty() || dbRow == null || dbRow.isEmpty()) return list;
		DBRow oDbRow = null;
		DataField field = null;
		DBDataRow newRow = null;
		DBDataField newField = null;
		String fieldid = null, oldval = null;

		StringBuffer keystr = new StringBuffer(), keyvalstr = new StringBuffer();
		java.util.ArrayList keys = dbRow.getPrimaryKeys();

		StringBuffer buffer = new StringBuffer("");
		int k = 0, size = 0;
		size = keys.size();
		Object[] values = new Object[size];
		for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext(); k++)
		{
			DataField keyfield = (DataField) keyIterator.next();

			buffer.append(keyfield.getFieldID());
			values[k] = keyfield.getValue();
			if (k < size - 1)
			{
				buffer.append(" = ? AND ");
				keystr.append(keyfield.getFieldID()).append(";");
				keyvalstr.append(keyfield.getValue()).append(";");
			} else
			{
				buffer.append(" = ? ");
				keystr.append(keyfield.getFieldID());
				keyvalstr.append(keyfield.getValue());
			}
		}
		if (!"".equals(buffer.toString()))
		{
			String resultsql = "SELECT * FROM " + tabCode + " WHERE " + buffer.toString();
			Collection keyrowco = output(resultsql, values);
			if (keyrowco != null && keyrowco.iterator().hasNext()) oDbRow = (DBRow) keyrowco.iterator().next();
		}
		// If no stored row matches the keys, there is nothing to record and an empty list is
		// returned.
		if (oDbRow == null || oDbRow.isEmpty()) return list;
		// The loop walks the stored row rather than the incoming one, so the values come from the
		// database.
		Iterator iter = oDbRow.iterator();
		while (iter.hasNext())
		{
			field = (DataField) iter.next();
			fieldid = field.getFieldID();

			if (codes.contains(fieldid))
			{
				oldval = field.getValue() != null ? field.getValue() + "" : null;
				if (oldval != null && field.isDicField())
				{
					oldval = loadDicValue(oldval, fieldid, tabCode);
				}

				newRow = new DBDataRow();
				newField = new DBDataField("ID", "-1", true);
				newRow.add(newField);
				newField = new DBDataField("HTCODE", tabCode);
				newRow.add(newField);
				newField = new DBDataField("HTCODENAME", loadTargetName(tabCode));
				newRow.add(newField);
				newField = new DBDataField("HCODE", fieldid);
				newRow.add(newField);
				newField = new DBDataField("HCODENAME", loadTargetHeadValue(fieldid, tabCode));
				newRow.add(newField);
				newField = new DBDataField("HKEYCODE", keystr.toString());
				newRow.add(newField);
				newField = new DBDataField("HKEYCODEVAL", keyvalstr.toString());
				newRow.add(newField);
				newField = new DBDataField("ORIGINALVAL", oldval);
				newRow.add(newField);
				newField = new DBDataField("HOP", "2");
				newRow.add(newField);
				newField = new DBDataField("CREATETIME", new Timestamp(new Date().getTime()));
				newRow.add(newField);

				list.add(newRow);
			}

		}
		return list;
	}

	/**
	 * Insert history from a DBDataRow. Key fields are the ones flagged by getIsKey, and the fields
	 * that need translation come from getAboutCodeCols instead of isDicField.
	 */
	public List<DBDataRow> getAlterSaveService(String tabCode, DBDataRow dbRow)
	{
		Set codes = getTabCodeAlterCode(tabCode, "INS");
		List<DBDataRow> list = new ArrayList<DBDataRow>();
		if (codes.isEmpty() || dbRow == null || dbRow.isEmpty()) return list;
		Iterator iter = dbRow.iterator();
		DBDataRow newRow = null;
		DBDataField field = null;
		DBDataField newField = null;
		String fieldid = null, newval = null;
		StringBuffer keystr = new StringBuffer(), keyvalstr = new StringBuffer();
		String keys = null, keysval = null;
		Set cols = this.getAboutCodeCols(tabCode);

		// Every key name and value is followed by ";" here, and the trailing separator is trimmed
		// afterwards.
		for (int i = 0; i < dbRow.size(); i++)
		{
			newField = (DBDataField) dbRow.get(i);
			if (newField.getIsKey())
			{
				keystr.append(newField.getKey()).append(";");
				keyvalstr.append(newField.getValue()).append(";");
			}
		}
		// Trimming happens only when at least one key was collected. With no keys, keys and
		// keysval stay null, so HKEYCODE and HKEYCODEVAL are null.
		if (keystr.indexOf(";") > 0 && keyvalstr.indexOf(";") > 0)
		{
			// Drops the trailing separator, for example "A;B;" becomes "A;B".
			keys = keystr.substring(0, keystr.length() - 1);
			keysval = keyvalstr.substring(0, keyvalstr.length() - 1);
		}
		while (iter.hasNext())
		{
			field = (DBDataField) iter.next();

			fieldid = field.getKey();

			if (codes.contains(fieldid))
			{
				newval = field.getValue() != null ? field.getValue() + "" : null;
				if (newval != null && cols.contains(fieldid))
				{
					newval = loadDicValue(newval, fieldid, tabCode);
				}

				newRow = new DBDataRow();
				newField = new DBDataField("ID", "-1", true);
				newRow.add(newField);
				newField = new DBDataField("HTCODE", tabCode);
				newRow.add(newField);
				newField = new DBDataField("HTCODENAME", loadTargetName(tabCode));
				newRow.add(newField);
				newField = new DBDataField("HCODE", fieldid);
				newRow.add(newField);
				newField = new DBDataField("HCODENAME", loadTargetHeadValue(fieldid, tabCode));
				newRow.add(newField);
				newField = new DBDataField("HKEYCODE", keys);
				newRow.add(newField);
				newField = new DBDataField("HKEYCODEVAL", keysval);
				newRow.add(newField);
				newField = new DBDataField("CHANGEVAL", newval);
				newRow.add(newField);
				newField = new DBDataField("HOP", "0");
				newRow.add(newField);
				newField = new DBDataField("CREATETIME", new Timestamp(new Date().getTime()));
				newRow.add(newField);

				list.add(newRow);
			}

		}
		return list;
	}

	/**
	 * Update history from a DBDataRow. The key fields are collected in row order and then passed
	 * through the same lookup, compare and translate steps as the DBRow version.
	 */
	public List<DBDataRow> getAlterUpdateService(String tabCode, DBDataRow dbRow)
	{
		Set codes = getTabCodeAlterCode(tabCode, "UPD");
		List<DBDataRow> list = new ArrayList<DBDataRow>();
		if (codes.isEmpty() || dbRow == null || dbRow.isEmpty()) return list;
		Iterator iter = dbRow.iterator();
		DBRow oDbRow = null;
		DBDataRow newRow = null;
		DBDataField field = null;
		DBDataField newField = null;
		String fieldid = null, oldval = null, newval = null;

		StringBuffer keystr = new StringBuffer(), keyvalstr = new StringBuffer();
		ArrayList keys = new ArrayList();
		Set cols = this.getAboutCodeCols(tabCode);

		// Keys are gathered before the condition is built so that placeholders and bound values
		// line up by index.
		for (int i = 0; i < dbRow.size(); i++)
		{
			newField = (DBDataField) dbRow.get(i);
			if (newField.getIsKey())
			{
				keys.add(newField);
			}
		}

		StringBuffer buffer = new StringBuffer("");
		int k = 0, size = 0;
		size = keys.size();
		Object[] values = new Object[size];
		for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext(); k++)
		{
			DBDataField keyfield = (DBDataField) keyIterator.next();
			buffer.append(keyfield.getKey());
			values[k] = keyfield.getValue();
			if (k < size - 1)
			{
				buffer.append(" = ? AND ");
				keystr.append(keyfield.getKey()).append(";");
				keyvalstr.append(keyfield.getValue()).append(";");
			} else
			{
				buffer.append(" = ? ");
				keystr.append(keyfield.getKey());
				keyvalstr.append(keyfield.getValue());
			}
		}
		if (!"".equals(buffer.toString()))
		{
			String resultsql = "SELECT " + codes.toString().replace("[", "").replace("]", "") + " FROM " + tabCode + " WHERE " + buffer.toString();
			Collection keyrowco = output(resultsql, values);
			if (keyrowco != null && keyrowco.iterator().hasNext()) oDbRow = (DBRow) keyrowco.iterator().next();
		}
		while (iter.hasNext())
		{
			field = (DBDataField) iter.next();
			// Key fields are skipped, matching the DBRow version.
			if (field.getIsKey()) continue;//@忽略主键

			fieldid = field.getKey();

			if (codes.contains(fieldid) && oDbRow != null)
			{
				oldval = oDbRow.getValue(fieldid) != null ? (String) oDbRow.getValue(fieldid) : null;
				newval = field.getValue() != null ? field.getValue() + "" : null;
				// The raw values are compared before translation, and a pair that is equal or both
				// null is skipped.
				if (oldval == null && newval == null || (oldval != null ? oldval.equals(newval) : newval.equals(oldval))) continue;//@如果两个数据相等则跳过
				if (cols.contains(fieldid))
				{
					if (oldval != null) oldval = loadDicValue(oldval, fieldid, tabCode);
					if (newval != null) newval = loadDicValue(newval, fieldid, tabCode);
				}
				newRow = new DBDataRow();
				newField = new DBDataField("ID", "-1#", true);
				newRow.add(newField);
				newField = new DBDataField("HTCODE", tabCode);
				newRow.add(newField);
				newField = new DBDataField("HTCODENAME", loadTargetName(tabCode));
				newRow.add(newField);
				newField = new DBDataField("HCODE", fieldid);
				newRow.add(newField);
				newField = new DBDataField("HCODENAME", loadTargetHeadValue(fieldid, tabCode));
				newRow.add(newField);
				newField = new DBDataField("HKEYCODE", keystr.toString());
				newRow.add(newField);
				newField = new DBDataField("HKEYCODEVAL", keyvalstr.toString());
				newRow.add(newField);
				newField = new DBDataField("ORIGINALVAL", oldval);
				newRow.add(newField);
				newField = new DBDataField("CHANGEVAL", newval);
				newRow.add(newField);
				newField = new DBDataField("HOP", "1");
				newRow.add(newField);
				newField = new DBDataField("CREATETIME", new Timestamp(new Date().getTime()));
				newRow.add(newField);

				list.add(newRow);
			}

		}
		return list;
	}

	/**
	 * Appends a HOPSTATE field to each row passed in, so the caller's rows are changed by the
	 * call. A null flag gives "0", true gives "1" and false gives "-1". All rows are then inserted
	 * into BK_ALTER_HISTORY within one transaction.
	 */
	public void saveAlterHistory(List<DBDataRow> dbDataRowList, Boolean flag)
	{
		if (!dbDataRowList.isEmpty())
		{
			AlterDBUtil dbUtil = null;
			try
			{
				dbUtil = new AlterDBUtil();
				dbUtil.openTransaction();
				int op = 0;
				for (DBDataRow dbDataRow : dbDataRowList)
				{
					if (flag != null)
					{
						dbDataRow.add(new DBDataField("HOPSTATE", flag ? "1" : "-1"));
					} else
					{
						dbDataRow.add(new DBDataField("HOPSTATE", "0"));// 审核状态：@0-未审核 @1-审核通过 @-1-审核不通过
					}
					op = dbUtil.buildDBOperate("BK_ALTER_HISTORY", dbDataRow);

					// The loop stops at the first row whose insert does not return 1.
					if (op != 1)
					{
						break;
					}
				}
				// Because the loop breaks on the first failure, op equals 1 here only when every
				// insert returned 1. Otherwise the whole batch is rolled back.
				if (op == 1)
				{
					dbUtil.commitTransaction();
				} else
				{
					dbUtil.rollbackTransaction();
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
				if (dbUtil != null)
				{
					dbUtil.rollbackTransaction();
				}
			}

		}

	}

	/**
	 * Saves the rows with HOPSTATE "0".
	 */
	public void saveAlterHistory(List<DBDataRow> dbDataRowList)
	{
		this.saveAlterHistory(dbDataRowList, null);
	}

	/**
	 * Returns the tracked field codes for the upper-cased table code, taking only entries with
	 * ASTATE = 1 and the operation's own column set to 1. Duplicate codes collapse in the set.
	 */
	private Set getTabCodeAlterCode(String tabCode, String op)
	{
		String tsql = "SELECT T.ACODE FROM BK_ALTER_COMMAND T WHERE T.ATCODE=? AND T.ASTATE=?";
		if ("INS".equalsIgnoreCase(op))
		{
			tsql = tsql + " AND T.AINSERT=?";
		} else if ("UPD".equalsIgnoreCase(op))
		{
			tsql = tsql + " AND T.AUPDATE=?";
		} else if ("DEL".equalsIgnoreCase(op))
		{
			tsql = tsql + " AND T.ADELETE=?";
		}
		Set codes = new HashSet();
		// Three values are always bound. The callers in this class pass only INS, UPD or DEL, so
		// the query then has exactly three placeholders.
		Collection co = output(tsql, new Object[] { tabCode.toUpperCase(), 1, 1 });
		if (co == null || co.isEmpty()) return codes;
		Iterator iter = co.iterator();
		DBRow dbRow = null;
		while (iter.hasNext())
		{
			dbRow = (DBRow) iter.next();
			codes.add((String) dbRow.getValue("ACODE"));
		}
		return codes;
	}

	/**
	 * 删除日志：一周以前
	 */
	public boolean deleteAlterLogWeekAgo()
	{
		Calendar nowtime = Calendar.getInstance();
		// Adding -1 to WEEK_OF_MONTH moves the date back seven days.
		nowtime.add(Calendar.WEEK_OF_MONTH, -1);
		// Formatting as yyyy-MM-dd drops the time of day, so the cutoff falls at the start of the
		// day one week ago.
		return this.deleteAlterDateAgo(new SimpleDateFormat("yyyy-MM-dd").format(nowtime.getTime()));
	}

	/**
	 * 删除日志：一月以前
	 */
	public boolean deleteAlterLogMonthAgo()
	{
		Calendar nowtime = Calendar.getInstance();
		// Calendar clamps the day when the earlier month is shorter. For example, the 31st after a
		// 30-day month moves to that month's last day.
		nowtime.add(Calendar.MONTH, -1);
		return this.deleteAlterDateAgo(new SimpleDateFormat("yyyy-MM-dd").format(nowtime.getTime()));
	}

	/**
	 * Returns the field codes of tabCode in TARGETMENT_MANAGE that have a non-null ABOUTCODE. The
	 * DBDataRow builders use this set to decide which fields to translate.
	 */
	private Set getAboutCodeCols(String tabCode)
	{
		Set set = new HashSet();
		String sql = "SELECT T.CODE FROM TARGETMENT_MANAGE T WHERE T.FCODE=? AND T.ABOUTCODE IS NOT NULL";
		Collection co = output(sql, new String[] { tabCode });
		if (co == null || co.isEmpty()) return set;
		Iterator iter = co.iterator();
		DBRow dbRow = null;
		while (iter.hasNext())
		{
			dbRow = (DBRow) iter.next();
			// Concatenation turns a null CODE into the text "null".
			set.add(dbRow.getValue("CODE") + "");
		}
		return set;
	}

	private boolean deleteAlterDateAgo(String datestr)
	{
		String delsql = null;
		boolean res = false;
		// Only Oracle and MySQL are handled. On any other database delsql stays null and the
		// method returns false without deleting anything.
		if (JGlobals.getInstance().isOracle())
		{
			delsql = "DELETE FROM BK_ALTER_HISTORY WHERE CREATETIME < TO_DATE(? , 'yyyy-mm-dd')";
		} else if (JGlobals.getInstance().isMysql())
		{
			delsql = "DELETE FROM BK_ALTER_HISTORY WHERE CREATETIME < DATE_FORMAT(? , '%Y-%m-%d')";
		}
		if (delsql != null)
		{
			PreparedStatement stmt = null;
			Connection con = null;
			try
			{
				// The connection comes from BaseBO's database, and the finally block closes both
				// the statement and the connection.
				con = this.getDatabase().getConnection();
				stmt = con.prepareStatement(delsql);
				stmt.setString(1, datestr);
				// execute returns false when the result is an update count, so true here means the
				// DELETE ran, even if it removed no rows.
				res = stmt.execute() ? false : true;
			} catch (Exception e)
			{
				AgentLogger.error(e);
				e.printStackTrace();
				try
				{
					if (con != null)
					{
						con.rollback();
					}
				} catch (SQLException e1)
				{
					AgentLogger.error(e1);
					e1.printStackTrace();
				}
				res = false;
			} finally
			{
				try
				{
					if (stmt != null)
					{
						stmt.close();
					}
					if (con != null)
					{
						con.close();
					}
					con = null;
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Looks up the table's display name in DIC_TARGET_MANAGE and falls back to the table code when
	 * no name is found.
	 */
	private String loadTargetName(String tabCode)
	{
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex()
				.get("DIC_TARGET_MANAGE");
		String tname = dictionary.getName(tabCode);
		return tname == null ? tabCode : tname;
	}

	private String loadTargetHeadValue(String FieldID, String tabCode)
	{
		FlatDictionary dictionary = (FlatDictionary) DictionaryInstanse.getInstance().getDictionaryIndex()
				.get("SYSTARHEAD");
		// The lookup key is FIELD_TABLE in upper case; for example, field "age" in table "emp"
		// gives "AGE_EMP". If no name is found, FieldID is returned in its original case.
		String headname = dictionary.getName(FieldID.toUpperCase() + "_" + tabCode.toUpperCase());
		return headname == null ? FieldID : headname;
	}

	/**
	 * Builds the same FIELD_TABLE key as loadTargetHeadValue and delegates the translation to
	 * loadDicVal.
	 */
	private String loadDicValue(String value, String FieldID, String tabCode)
	{
		String name = FieldID.toUpperCase() + "_" + tabCode.toUpperCase();
		return loadDicVal(value, name);
	}

	/**
	 * A two-step lookup. SYSTARDIC maps the FIELD_TABLE key to a dictionary name, and that
	 * dictionary maps each raw code to its display text. Unknown codes, names or dictionaries
	 * leave the value as it is.
	 */
	private String loadDicVal(String value, String name)
	{
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex()
				.get("SYSTARDIC");
		String dicname = dictionary.getName(name);
		// A null or empty value yields an empty result before any further lookup.
		if (value == null || "".equals(value))
		{
			return "";
		}
		if (dicname == null || "".equals(dicname))
		{
			return value;
		}
		dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
		if (dictionary == null) return value;

		// Comma-separated multi-values are translated one part at a time, and parts not found are
		// kept. For example, "1,3" with 1 mapped to Red gives "Red,3".
		if (value.indexOf(",") >= 0)
		{
			String rs = "";
			String[] params = value.split(",");
			// String.split drops trailing empty parts, so "1," yields only "1", and a lone ","
			// yields no parts and therefore an empty result.
			if (params.length > 0)
			{
				for (int i = 0; i < params.length; i++)
				{
					if (i > 0) rs = rs + ",";
					String param = params[i];
					String vs = dictionary.getName(param);
					rs = rs + (vs == null ? param : vs);
				}
			}
			return rs;
		} else
		{
			String vs = dictionary.getName(value);
			return vs == null ? value : vs;
		}
	}

}
