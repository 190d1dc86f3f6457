/*
 * Builds a spreadsheet-style XML document with XOM and writes it to a PrintWriter as a quoted
 * string inside a JSON object. The document has a Workbook root holding DocumentProperties and one
 * Worksheet, whose Table holds Row, Cell and Data elements. Calls are expected in this order: the
 * constructor, then one ExportHead call that stores the writer and adds the header row, then one
 * or more ContinueExport calls that turn each DBRow into a row and may expand its sub-table
 * records beneath it, then EndExport to serialize and flush. Column filtering and row numbering
 * read inherited state such as index_h and rowcount. The builder methods share the row, cell and
 * strTypeAttribute fields as scratch slots.
 */
package com.galdario.target.export.imp;

import com.galdario.target.export.ExportAbstract;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sf.json.util.JSONUtils;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

public class XmlExport extends ExportAbstract {
	/**
	 * Root of the output; xmlReport wraps it and is the document that EndExport serializes.
	 */
	private Element Root = new Element("Workbook");

	private Document xmlReport = new Document(Root);

	private Element DocumentProperties;

	private Element WorksheetOptions;

	private Element downloadSheet;

	private Element table;

	private Element row = null;

	private Element cell = null;

	private Element dataElement = null;

	/**
	 * Copied verbatim into the JSON "totalPorperty" value by EndExport; it is set only through
	 * setTotalPorperty.
	 */
	private long totalPorperty = 0;

	/**
	 * Reported as ROWSIZE. ContinueExport resets it to its batch size, and AppendHisData adds one
	 * for each expanded sub-row, so it covers only the latest batch.
	 */
	private long csize = 0;

	/**
	 * Offset added to the serial number written in the first cell of each data row.
	 */
	private int startpos = 0;

	private PrintWriter writerout = null;

	/**
	 * Starts at -1, so the constructor names the sheet queryCode + "_1". ExportHead raises it to
	 * 0, the value ContinueExport writes as the sheet Index.
	 */
	int startsheet = -1;

	/**
	 * Row Index values wrap at this size: rowcount 49999 gives Index 50000, and rowcount 50000
	 * gives Index 1 again.
	 */
	int maxline = 50000;

	/**
	 * Search fields that passed the index_h filter, in header order; EndExport writes its toString
	 * form, such as "[A, C]", as SEARCHFIELDS.
	 */
	public ArrayList rviewfields = new ArrayList();

	Attribute strTypeAttribute = null;

	/**
	 * The worksheet and its table are built here but attached only by ContinueExport.
	 * DocumentProperties is appended to Root now so that it comes before the worksheet.
	 */
	public XmlExport(String queryCode) {

		downloadSheet = new Element("Worksheet");
		table = new Element("Table");

		strTypeAttribute = new Attribute("Name", queryCode + "_"
				+ (startsheet + 2));
		downloadSheet.addAttribute(strTypeAttribute);
		toOptions();
		Root.appendChild(DocumentProperties);
	}

	/**
	 * Keeps the writer for EndExport and appends the header row, which gets Index 0, as the first
	 * child of the table. ContinueExport rows therefore follow it.
	 */
	public void ExportHead(PrintWriter writerout) throws Exception {
		this.writerout = writerout;
		row = new Element("Row");
		// 生成表头

		toHeadRow();
		strTypeAttribute = new Attribute("Index", "0");
		row.addAttribute(strTypeAttribute);

		table.appendChild(row);
		startsheet++;
	}

	public void ExportHead(OutputStream _out, Collection co) throws Exception {
		out = _out;
		// Wraps the stream in a UTF-8 writer itself; it also keeps the stream in the inherited out
		// field.
		this.writerout = new PrintWriter(new java.io.OutputStreamWriter(_out, "UTF-8"));

		row = new Element("Row");
		// 生成表头

		toHeadRow();
		strTypeAttribute = new Attribute("Index", "0");
		row.addAttribute(strTypeAttribute);

		table.appendChild(row);
		startsheet++;
	}

	/**
	 * Appends the header cells to the current row, which the caller must have created first. The
	 * first cell is a fixed serial-number label with Index 0.
	 */
	public void toHeadRow() {

		DataField field = null;
		StringBuffer s = new StringBuffer();
		short k = 0;
		// 生成序号表头
		cell = new Element("Cell");
		Element dataElement = new Element("Data");
		strTypeAttribute = new Attribute("Type", "String");
		dataElement.addAttribute(strTypeAttribute);
		dataElement.appendChild("序号");
		strTypeAttribute = new Attribute("Index", "0");
		cell.addAttribute(strTypeAttribute);
		cell.appendChild(dataElement);
		row.appendChild(cell);

		for (int i = 0; i < rSearchfields.size(); i++) {
			String obj = (String) rSearchfields.get(i);
			// Fields missing from index_h get no column. k counts them so that later Index values
			// stay contiguous.
			if (!index_h.containsKey(obj)) {
				k++;
				continue; // 跳过辅组字段
			}
			rviewfields.add(obj);
			String head = "";
			// Without dictionary data the label is the raw field code; otherwise loadHeadValue
			// supplies it.
			if (!bdata) {
				head = obj;
			} else {
				head = loadHeadValue(obj);
			}
			cell = new Element("Cell");
			dataElement = new Element("Data");
			strTypeAttribute = new Attribute("Type", "String");
			dataElement.addAttribute(strTypeAttribute);
			dataElement.appendChild(head);
			// With fields [A, B, C] and B skipped, A gets 0-0+1=1 and C gets 2-1+1=2.
			strTypeAttribute = new Attribute("Index", (i - k + 1) + "");
			cell.addAttribute(strTypeAttribute);
			cell.appendChild(dataElement);
			row.appendChild(cell);
		}

	}

	private ArrayList numList = new ArrayList();

	/**
	 * Each DBRow becomes one row, followed by its expanded sub-table rows when bhashisdata is set.
	 * The main row and every expanded row each consume one rowcount value.
	 */
	public void ContinueExport(Collection co) throws Exception {
		csize = co.size();
		for (Iterator it = co.iterator(); it.hasNext();) {
			DBRow dbrow = (DBRow) it.next();
			row = new Element("Row");
			toTextRow(dbrow);
			// For example, rowcount 0 gives Index 1.
			int rowk = rowcount % maxline + 1;
			// Records the Index of each main row; expanded sub-rows are not recorded.
			numList.add(rowk);
			strTypeAttribute = new Attribute("Index", rowk + "");
			row.addAttribute(strTypeAttribute);
			table.appendChild(row);
			rowcount++;
			if (bhashisdata) {
				AppendHisData(dbrow);
			}
		}

		// The table and the sheet are appended to the document on the first call only. Later
		// calls add their rows to the table that is already attached.
		if (table.getParent() == null) {
			downloadSheet.appendChild(table);
		}

		// XOM replaces an existing attribute with the same name, so repeated calls leave a single
		// Index holding the current startsheet.
		strTypeAttribute = new Attribute("Index", startsheet + "");
		downloadSheet.addAttribute(strTypeAttribute);

		if (downloadSheet.getParent() == null) {
			Root.appendChild(downloadSheet);
		}

	}

	/**
	 * Picks the first key of hm that f_code ends with. HashMap order decides between several
	 * matching keys. It returns "" when no key matches or when that sub-table has ik or fewer
	 * records.
	 */
	public String getValue(HashMap hm, String f_code, int ik) {
		Set keys = hm.keySet();
		String tb = null;
		ArrayList SubInfo = null;
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String _tb = (String) it.next();
			if (f_code.endsWith(_tb)) {
				SubInfo = (ArrayList) hm.get(_tb);
				tb = _tb;
				break;
			}
		}
		// 赋值
		String _v = "";
		if (SubInfo != null && SubInfo.size() > ik) {
			DBRow _dbrow = (DBRow) SubInfo.get(ik);
			// The column name is f_code minus the table suffix and one separator character:
			// "NAME_RS_A02" with key "RS_A02" gives substring(0, 11-6-1) = "NAME".
			DataField _outField = _dbrow.getField(f_code.substring(0, f_code
					.length()
					- tb.length() - 1));
			Object value = _outField.getValue();
			if (value != null && value instanceof java.sql.Timestamp) {
				_v = stimeFormat
						.format(new java.util.Date(((Timestamp) value).getTime()));
			} else if (value != null && value instanceof java.sql.Date) {
				_v = stimeFormat.format(value);
			} else {
				if (!bdata) {
					// Values that are not dates are cast to String, so the sub-table column must
					// hold strings or null.
					_v = value == null ? "" : (String) value; // 未加载电子字典
				} else {
					_v = loadDicValue((String) value, f_code);
				}
			}
		}

		return _v;
	}

	public void AppendHisData(DBRow dbrow) {
		// The parent row must carry an ID field, because every sub-table is queried by SID equal
		// to that ID.
		String ID = dbrow.getStringValue("ID");
		int _maxsubline = 0;
		HashMap hm = new HashMap();
		for (Enumeration em = subtable.elements(); em.hasMoreElements();) {
			String subt = (String) em.nextElement();
			// The sub-table name is concatenated into the SQL, while the ID is bound as a
			// parameter. Only rows with SYS001='0' are kept, ordered by SYS002 descending.
			String selectQuery = "SELECT * FROM " + subt
					+ " WHERE SID=? and SYS001='0' ORDER BY SYS002 DESC ";
			Collection SubInfo = BaseBO.getInstance().output(
					selectQuery, new String[] { ID });
			if (SubInfo != null) {
				// _maxsubline becomes the largest record count across the sub-tables and sets how
				// many extra rows follow the parent.
				if (SubInfo.size() > _maxsubline) {
					_maxsubline = SubInfo.size();
				}
				hm.put(subt, SubInfo);
			}
		}
		// 添加子表信息展开
		for (int ik = 0; ik < _maxsubline; ik++) {

			// Expanded row ik takes record ik of every sub-table; a column is left blank where its
			// table has fewer records. These rows have no serial-number cell.
			row = new Element("Row");
			strTypeAttribute = new Attribute("Index", (rowcount % maxline + 1)
					+ "");
			row.addAttribute(strTypeAttribute);
			table.appendChild(row);
			short k = 0;
			for (int i = 0; i < dbrow.size(); i++) {

				Object obj = dbrow.get(i);
				DataField outField = (DataField) obj;
				// Same column filtering as toTextRow, so the cell Index values line up with the
				// parent row.
				if (outField.getFieldID().equals("ROWNUM_")
						|| !index_h.containsKey(outField.getFieldID())) {
					k++;
					continue; // 跳过辅组字段
				}
				// 显示字段
				String f_code = outField.getFieldID();
				String _v = getValue(hm, f_code, ik);
				cell = new Element("Cell");
				dataElement = new Element("Data");
				String type = outField.getType();
				if ("NUMBER".equals(type)) {

					try {
						strTypeAttribute = new Attribute("Type", "String");
						dataElement.addAttribute(strTypeAttribute);
						// An empty NUMBER value is written as "0". Both branches still tag the
						// cell as String.
						dataElement.appendChild(_v.equals("") ? "0" : _v);

					} catch (Exception e) {

						strTypeAttribute = new Attribute("Type", "String");
						dataElement.addAttribute(strTypeAttribute);
						dataElement.appendChild(_v);
					}

				} else {
					strTypeAttribute = new Attribute("Type", "String");
					dataElement.addAttribute(strTypeAttribute);
					dataElement.appendChild(_v);
				}
				strTypeAttribute = new Attribute("Index", (i - k + 1) + "");
				cell.addAttribute(strTypeAttribute);
				cell.appendChild(dataElement);
				row.appendChild(cell);
			}
			// Each expanded row also counts toward rowcount and ROWSIZE.
			rowcount++;
			csize++;
		}
	}

	public void toOptions() {
		DocumentProperties = new Element("DocumentProperties");

		Element Created = new Element("Created");
		// Creation time as a string in the default locale and time zone, taken when the exporter
		// is constructed.
		Created.appendChild(new Date().toLocaleString());

		Element Version = new Element("Version");
		Version.appendChild("04.1015");

		DocumentProperties.appendChild(Created);
		DocumentProperties.appendChild(Version);

	}

	/**
	 * Fills the current row, which the caller must have created, with one cell per displayed field
	 * of dbrow.
	 */
	public void toTextRow(DBRow dbrow) {

		DataField field = null;
		StringBuffer s = new StringBuffer();
		short k = 0;
		// 生成序号列
		cell = new Element("Cell");
		Element dataElement = new Element("Data");
		strTypeAttribute = new Attribute("Type", "Number");
		dataElement.addAttribute(strTypeAttribute);
		// For example, startpos 100 and rowcount 0 give serial 101. The cell is typed Number,
		// unlike the data cells.
		dataElement.appendChild(Integer.toString(startpos + rowcount + 1));
		strTypeAttribute = new Attribute("Index", "0");
		cell.addAttribute(strTypeAttribute);
		cell.appendChild(dataElement);
		row.appendChild(cell);
		for (int i = 0; i < dbrow.size(); i++) {

			Object obj = dbrow.get(i);
			DataField outField = (DataField) obj;
			if (outField.getFieldID().equals("ROWNUM_")
					|| !index_h.containsKey(outField.getFieldID())) {
				k++;
				continue; // 跳过辅组字段
			}
			// 显示字段
			String _v = "";
			Object value = outField.getValue();
			// Timestamps and SQL dates are formatted with stimeFormat.
			if (value != null && value instanceof java.sql.Timestamp) {
				_v = stimeFormat
						.format(new java.util.Date(((Timestamp) value).getTime()));
			} else if (value != null && value instanceof java.sql.Date) {
				_v = stimeFormat.format(value);
			} else {
				if (!bdata) {
					// Without dictionary data a non-date value must be a String or null; with it,
					// loadDicValue maps the value by field code.
					_v = value == null ? "" : (String) value; // 未加载电子字典
				} else {
					_v = loadDicValue((String) value, outField.getFieldID());
				}

			}
			cell = new Element("Cell");
			dataElement = new Element("Data");
			String type = outField.getType();
			if ("NUMBER".equals(type)) {

				try {
					strTypeAttribute = new Attribute("Type", "String");
					dataElement.addAttribute(strTypeAttribute);
					dataElement.appendChild(_v.equals("") ? "0" : _v);

				} catch (Exception e) {

					strTypeAttribute = new Attribute("Type", "String");
					dataElement.addAttribute(strTypeAttribute);
					dataElement.appendChild(_v);
				}

			} else {
				strTypeAttribute = new Attribute("Type", "String");
				dataElement.addAttribute(strTypeAttribute);
				dataElement.appendChild(_v);
			}
			strTypeAttribute = new Attribute("Index", (i - k + 1) + "");
			cell.addAttribute(strTypeAttribute);
			cell.appendChild(dataElement);
			row.appendChild(cell);
		}
	}

	public void setTotalPorperty(long _totalPorperty) {
		totalPorperty = _totalPorperty;
	}

	public void EndExport() throws Exception {
		// After this, index_h no longer filters in any field, so EndExport must be the last call.
		if (index_h != null) {
			index_h.clear();
		}
		// Line breaks are removed from the XML, and JSONUtils.quote then escapes it into a JSON
		// string literal.
		String s = xmlReport.toXML().replace("\r\n", "").replace("\n", "");
		StringBuffer sb = new StringBuffer();
		// The output shape is
		// {"totalPorperty":"N","data":[{"CONTENT":"<xml>","ROWSIZE":"n","SEARCHFIELDS":"[A,
		// C]"}]}.
		sb.append("{\"totalPorperty\":\"");
		sb.append(totalPorperty);
		sb.append("\",\"data\":[{\"CONTENT\":");
		sb.append(JSONUtils.quote(s));
		sb
				.append(",\"ROWSIZE\":\"" + csize + "\",\"SEARCHFIELDS\":\""
						+ rviewfields.toString() + "\"");
		sb.append("}");
		sb.append("]}");
		// The writer is flushed but not closed, so the caller keeps ownership of the stream.
		writerout.print(sb.toString());
		writerout.flush();
		
	}

	public void setStartpos(int startpos) {
		this.startpos = startpos;
	}
}
