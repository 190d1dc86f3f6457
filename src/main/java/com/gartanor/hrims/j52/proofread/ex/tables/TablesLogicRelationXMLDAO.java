/*
 * Stores cross-table logic formulas per report table in an XML file under the resource directory,
 * using dom4j. The file is parsed into the doc field and that tree serves all later lookups and
 * saves. Saving edits the tree and rewrites the whole file. Under the root, rpt elements keyed by
 * ID hold rptTable elements, each with formula children carrying script and scriptText.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import com.altedor.software.tool.JGlobals;
import com.gartanor.hrims.j52.proofread.ex.LogicRelationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class TablesLogicRelationXMLDAO {

	/**
	 * Cached tree. It is null until first use, and if loading fails it is tried again on the next
	 * call.
	 */
	private Document doc = null;

	/**
	 * Exact, case-sensitive lookup of one table. Returns null when no document loads or either ID
	 * is not found, and the result carries the IDs as passed in.
	 */
	public TablesLogicRelation getTablesLogicRelation(String rptID,
			String rptTableID) {
		if (this.doc == null)
			this.doc = getDocument();
		if (this.doc == null)
			return null;
		Element root = this.doc.getRootElement();

		Element eRpt = findChildElement(root, "rpt", "ID", rptID);
		if (eRpt != null) {
			Element eRptTable = findChildElement(eRpt, "rptTable", "ID",
					rptTableID);
			if (eRptTable != null) {
				TablesLogicRelation tslr = new TablesLogicRelation();
				tslr.setRptID(rptID);
				tslr.setRptTableID(rptTableID);
				tslr.setTablesLogicRelationItems(getFormulaItems(eRptTable));
				return tslr;
			}
		}
		return null;
	}

	/**
	 * Lists every table of a report in document order. Returns null when no document can be loaded
	 * but an empty list when the report is absent, so callers must handle both.
	 */
	public List getTablesLogicRelations(String rptID) {
		List list = new ArrayList();

		if (this.doc == null)
			this.doc = getDocument();
		if (this.doc == null) {
			return null;
		}
		Element root = this.doc.getRootElement();

		Element eRpt = findChildElement(root, "rpt", "ID", rptID);
		if (eRpt != null) {
			List eRptTableList = eRpt.selectNodes("rptTable");
			for (Iterator it = eRptTableList.iterator(); it.hasNext();) {
				Element eRptTable = (Element) it.next();
				String rptTableID = eRptTable.attributeValue("ID");
				TablesLogicRelation tslr = new TablesLogicRelation();
				tslr.setRptID(rptID);
				tslr.setRptTableID(rptTableID);
				tslr.setTablesLogicRelationItems(getFormulaItems(eRptTable));
				list.add(tslr);
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * Replaces one table's formulas by dropping any rptTable with the same ID, appending a rebuilt
	 * one and then writing the whole document. Because the rebuilt table goes last, saving A again
	 * in a report holding A then B gives B, A. Errors are printed and swallowed.
	 */
	public void saveTablesLogicRelaion(TablesLogicRelation tablesLogicRelation) {
		if (tablesLogicRelation == null)
			return;
		try {
			if (this.doc == null) {
				this.doc = getDocument();
			}
			if (this.doc == null) {
				this.doc = DocumentHelper.createDocument();
				this.doc.addElement("tablesLogicRelation");
			}
			Element eRpt = findChildElement(doc.getRootElement(), "rpt", "ID",
					tablesLogicRelation.getRptID());

			if (eRpt == null) {
				eRpt = doc.getRootElement().addElement("rpt");
				eRpt.addAttribute("ID", tablesLogicRelation.getRptID());
			}
			Element eRptTable = findChildElement(eRpt, "rptTable", "ID",
					tablesLogicRelation.getRptTableID());
			// A table that is not found is only reported on standard error; the new table is still
			// added.
			if (eRptTable == null) {
				System.err.println("not find rptTableID");
			} else {
				eRpt.remove(eRptTable);
			}
			eRptTable = eRpt.addElement("rptTable");
			eRptTable.addAttribute("ID", tablesLogicRelation.getRptTableID());
			List items = tablesLogicRelation.getTablesLogicRelationItems();
			for(int i = 0;i<items.size();i++){
				TablesLogicRelationItem item = (TablesLogicRelationItem) items.get(i);
				Element eFormula = eRptTable.addElement("formula");
				eFormula.addAttribute("ID", item.getID());
				Element eScript = eFormula.addElement("script");
				eScript.addCDATA(item.getScript());

				Element eScriptText = eFormula.addElement("scriptText");
				eScriptText.addCDATA(item.getScriptText());
			}
			// Zero items means deletion: the element built above is removed rather than written
			// empty, while an rpt element added by this call stays.
			if(items.size() == 0){
				eRpt.remove(eRptTable);
			}
			XMLWriter output = null;
			OutputFormat format = OutputFormat.createPrettyPrint();
			// Written pretty printed with a GB2312 declaration, to the resource directory constant
			// concatenated directly with the configured file name.
			format.setEncoding("GB2312");
			String fileName = JGlobals.RESOURCE_DIRECTORY
					+ LogicRelationUtil.getTablesLogicRelationFileName();
			File file = new File(fileName);
			output = new XMLWriter(new FileOutputStream(file), format);
			output.write(this.doc);
			output.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one TablesLogicRelationItem per formula child in document order, using trimmed script
	 * and scriptText. Each formula is expected to contain both elements, since each lookup result
	 * is dereferenced directly.
	 */
	private List getFormulaItems(Element e) {
		List list = new ArrayList();
		List formulas = e.selectNodes("formula");
		for (Iterator formulaIt = formulas.iterator(); formulaIt.hasNext();) {
			Element EFormula = (Element) formulaIt.next();
			String ID = EFormula.attributeValue("ID");
			Element EScript = (Element) EFormula.selectSingleNode("script");
			String script = EScript.getTextTrim();

			Element EScrptText = (Element) EFormula
					.selectSingleNode("scriptText");
			String scriptText = EScrptText.getTextTrim();

			TablesLogicRelationItem l = new TablesLogicRelationItem();
			l.setID(ID);
			l.setScript(script);
			l.setScriptText(scriptText);

			list.add(l);
		}
		return list;
	}

	/**
	 * First child named tagName whose arrName attribute equals value exactly. Children lacking the
	 * attribute are skipped, and null is returned when none match or value is null.
	 */
	private Element findChildElement(Element parent, String tagName,
			String arrName, String value) {
		List eList = parent.selectNodes(tagName);
		for (Iterator eIt = eList.iterator(); eIt.hasNext();) {
			Element e = (Element) eIt.next();
			String attValue = e.attributeValue(arrName);
			if (attValue != null) {
				if (attValue.equals(value))
					return e;
			}
		}
		return null;
	}

	/**
	 * Reads and parses the file. On a DocumentException the trace is printed and null is returned,
	 * which saving treats as a signal to start a new tablesLogicRelation document.
	 */
	private Document getDocument() {
		Document doc = null;
		SAXReader saxReader = new SAXReader();
		String xmlFile = JGlobals.RESOURCE_DIRECTORY
				+ LogicRelationUtil.getTablesLogicRelationFileName();
		try {
			doc = saxReader.read(new File(xmlFile));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}
}
