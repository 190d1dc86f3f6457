/*
 * Writes rows as tab-separated text encoded in GBK, one line per DBRow, to the stream passed to
 * ExportHead. ExportHead wraps that stream in a PrintWriter and writes the header line from the
 * first DBRow. ContinueExport reuses that writer, so it only works after ExportHead. Fields with
 * ID ROWNUM_ or missing from index_h are skipped in the header and in the data alike, which keeps
 * the columns aligned.
 */
package com.altedor.export.imp;

import com.altedor.export.ExportAbstract;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;

public class TextExport extends ExportAbstract {
	PrintWriter pout;

	public void ExportHead(OutputStream output, Collection rows)
			throws Exception {

		pout = new PrintWriter(new OutputStreamWriter(output, "GBK"));

		Iterator it = rows.iterator();
		DBRow row;
		StringBuffer sb = new StringBuffer();
		if (it.hasNext()) {
			row = (DBRow) it.next();
			// Each line ends in \r\n, and println then adds one more line break after the whole
			// block. Every call therefore leaves an empty line after its last row, and an empty
			// rows collection still writes that one break.
			sb.append(this.toHeadString(bdata, row));
			sb.append("\r\n");
		}
		pout.println(sb.toString());
		pout.flush();
	}

	public void ContinueExport(Collection rows) throws Exception {
		Iterator it = rows.iterator();
		DBRow row;
		StringBuffer sb = new StringBuffer();
		while (it.hasNext()) {
			row = (DBRow) it.next();
			sb.append(this.toTextString(bdata, row));
			sb.append("\r\n");
		}
		pout.println(sb.toString());
		pout.flush();
	}

	public String toHeadString(boolean bdata, DBRow row) {
		DataField field = null;
		StringBuffer sb = new StringBuffer();
		int k= 0;
		for (int i = 0; i < row.size(); i++) {

			Object obj = row.get(i);

			DataField outField = (DataField) obj;
			if(outField.getFieldID().equals("ROWNUM_")||!index_h.containsKey(outField.getFieldID())){k++;continue;}
			// k counts the skipped fields, so i > k only once a field has already been written:
			// for ROWNUM_, A, B the tab goes before B only.
			if (i > k)
				sb.append("\t");
			if (!bdata) {
				sb.append(outField.getFieldID());
			} else {
				sb.append(this.loadHeadValue(outField.getFieldID()));
			}
		}
		return sb.toString();
	}

	public String toTextString(boolean bdata, DBRow row) {
		DataField field = null;
		StringBuffer sb = new StringBuffer();
		int k=0;
		for (int i = 0; i < row.size(); i++) {
			Object obj = row.get(i);
			DataField outField = (DataField) obj;
			if(outField.getFieldID().equals("ROWNUM_")||!index_h.containsKey(outField.getFieldID())){k++;continue;}
			if (i > k)
				sb.append("\t");
			// Values are converted with toString, so non-string field values such as dates are
			// written in their default text form.
			String value = outField.getValue() == null ? null : outField.getValue().toString();
			if (!bdata) {
				sb.append(value == null ? "" : value);
			} else {
				// With bdata, loadDicValue receives the converted string, possibly null, with the
				// field ID, and its result is appended as is.
				sb.append(this.loadDicValue(value, outField.getFieldID()));
			}
		}
		return sb.toString();
	}

	/**
	 * Only clears index_h; the writer was already flushed after each batch and is not closed here.
	 */
	public void EndExport() throws Exception {
		if (index_h != null)
			index_h.clear();
	}
}
