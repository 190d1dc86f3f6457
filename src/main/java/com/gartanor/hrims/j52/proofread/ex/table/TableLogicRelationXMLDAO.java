/*
 * Keeps the row and column formula definitions of each report table in one XML file under the
 * resource directory, read and written with dom4j. The file is parsed into the document field on
 * first use, and that tree is reused afterwards. saveTableLogicRelation edits the cached tree and
 * rewrites the whole file, and getTableLogicRelation reads from the same tree without going back
 * to disk. Each rpt element, keyed by its ID attribute, holds rptTable elements. Their row and col
 * children list formula elements with script, scriptText and range text.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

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

public class TableLogicRelationXMLDAO {
	public TableLogicRelationXMLDAO() {
	}

	public static void main(String args[]) {

	}

	/**
	 * Parsed tree shared by save and load. It stays null until the first call, and once it is
	 * loaded or created it is not read from the file again, so this instance does not see later
	 * changes made to the file.
	 */
	private Document document = null;
	
	/**
	 * Replaces the entry for one report table: finds or adds the rpt element for the report ID,
	 * drops any rptTable with the same ID, appends a fresh one built from the item lists, then
	 * writes out the entire document. Because the replacement is appended, saving table A again in
	 * a report holding A then B leaves the order B, A. Exceptions are printed and swallowed, so
	 * callers get no failure signal.
	 */
	public void saveTableLogicRelation(TableLogicRelation tlr){
		if(tlr == null){
			return;
		}
		try{
			if(document == null){
				document = this.getDocument();
			}
			// getDocument returns null when the file cannot be read or parsed, so a new tree is
			// started with the tableLogicRelation root; getTableLogicRelation's absolute path
			// expects that root name.
			if(document == null){
				document = DocumentHelper.createDocument();
				document.addElement("tableLogicRelation");
			}
			Element rptElement = this.findChildElement(document.getRootElement(),"rpt", "ID", 
					tlr.getRptID());
			// A newly added rpt element cannot already hold the table, so removal is only tried on
			// an existing one.
			if(rptElement == null){
				rptElement = document.getRootElement().addElement("rpt");
				rptElement.addAttribute("ID", tlr.getRptID());
			}else{
				Element rptTableElement = this.findChildElement(rptElement,"rptTable", 
						"ID", tlr.getRptTableID());
				if(rptTableElement != null){
					rptElement.remove(rptTableElement);
				}
			}
			Element rptTableElement = rptElement.addElement("rptTable");
			rptTableElement.addAttribute("ID", tlr.getRptTableID());
			
			// The row and col containers are written even when their lists are empty, which leaves
			// empty elements in the file.
			Element rowElement = rptTableElement.addElement("row");
			List rowLogicRelationItems = tlr.getRowLogicRelationItems();
			RowLogicRelationItem item = null;
			for(Iterator itemIt = rowLogicRelationItems.iterator(); itemIt.hasNext();){
				item = (RowLogicRelationItem)itemIt.next();
				Element formulaElement = rowElement.addElement("formula");
				formulaElement.addAttribute("ID", item.getID());
				Element scriptElement = formulaElement.addElement("script");
				// CDATA keeps script characters such as angle brackets and ampersands from being
				// parsed as markup when the file is read back.
				scriptElement.addCDATA(item.getScript());
				
				Element scriptTextElement = formulaElement.addElement("scriptText");
				scriptTextElement.addCDATA(item.getScriptText());
				
				Element rangeElement = formulaElement.addElement("range");
				rangeElement.addCDATA(item.getRange());
			}
			
			Element colElement = rptTableElement.addElement("col");
			List colLogicRelationItems = tlr.getColLogicRelationItems();
			ColLogicRelationItem itema = null;
			Element rangeElement = null;
			for(Iterator itemIt = colLogicRelationItems.iterator(); itemIt.hasNext();){
				itema = (ColLogicRelationItem)itemIt.next();
				Element formulaElement = colElement.addElement("formula");
				formulaElement.addAttribute("ID", itema.getID());
				Element scriptElement = formulaElement.addElement("script");
				scriptElement.addCDATA(itema.getScript());
				
				Element scriptTextElement = formulaElement.addElement("scriptText");
				scriptTextElement.addCDATA(itema.getScriptText());
				
				rangeElement = formulaElement.addElement("range");
				rangeElement.addCDATA(itema.getRange());
			}
			
			XMLWriter output = null;
			OutputFormat format = OutputFormat.createPrettyPrint();
			// Output is pretty printed and declared as GB2312. The path is the resource directory
			// constant joined to the configured file name by plain concatenation, with no
			// separator added here.
			format.setEncoding("GB2312");
			String fileName = JGlobals.RESOURCE_DIRECTORY
					+LogicRelationUtil.getTableLogicRelationFileName();
			File file = new File(fileName);
			output = new XMLWriter(new FileOutputStream(file), format);
			output.write(document);
			output.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the first child named tagName, in document order, whose arrName attribute equals
	 * value exactly, case sensitive. Children without the attribute are skipped, and a null value
	 * never matches, which gives null.
	 */
	private Element findChildElement(Element parent,
			String tagName,String arrName,String value) {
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
	 * Looks up one table by report and table ID, compared case-insensitively (saving matches
	 * exactly), and builds a TableLogicRelation from its attributes and formula children. Returns
	 * null when no file could be loaded or nothing matches.
	 */
	public TableLogicRelation getTableLogicRelation(String rptID, String rptTableID) {
		if (document == null)
			document = getDocument();
		if (document == null)
			return null;
		List rptList = document.selectNodes("/tableLogicRelation/rpt");
		for (Iterator rptIt = rptList.iterator(); rptIt.hasNext();) {
			Element eRpt = (Element) rptIt.next();
			String ID = eRpt.attributeValue("ID");
			if (!ID.equalsIgnoreCase(rptID))
				continue;
			List rptTableList = eRpt.selectNodes("rptTable");
			for (Iterator rptTableIt = rptTableList.iterator(); rptTableIt.hasNext();) {
				Element eRptTable = (Element) rptTableIt.next();
				String tableID = eRptTable.attributeValue("ID");
				// attributeValue yields null when the attribute is absent, and
				// saveTableLogicRelation writes no description attribute.
				String description = eRptTable.attributeValue("description");
				if (!tableID.equalsIgnoreCase(rptTableID))
					continue;
				TableLogicRelation tlr = new TableLogicRelation();
				tlr.setRptID(ID);
				tlr.setRptTableID(tableID);
				tlr.setDescription(description);
				tlr.setRowLogicRelationItems(getRowRelation(eRptTable));
				tlr.setColLogicRelationItems(getColRelation(eRptTable));
				return tlr;
			}
		}
		return null;
	}
	
	/**
	 * Turns each row/formula element, in document order, into a RowLogicRelationItem with trimmed
	 * text. Each formula is expected to hold script, scriptText and range children, since each
	 * lookup result is dereferenced directly.
	 */
	private List getRowRelation(Element e) {
		List list = new ArrayList();
		List formulas = e.selectNodes("row/formula");
		for (Iterator formulaIt = formulas.iterator(); formulaIt.hasNext();) {
			Element EFormula = (Element) formulaIt.next();
			String ID = EFormula.attributeValue("ID");
			Element EScript = (Element) EFormula.selectSingleNode("script");
			String script = EScript.getTextTrim();

			Element EScrptText = (Element) EFormula.selectSingleNode("scriptText");
			String scriptText = EScrptText.getTextTrim();
			
			Element ERange = (Element) EFormula.selectSingleNode("range");
			String range = ERange.getTextTrim();

			RowLogicRelationItem l = new RowLogicRelationItem();
			l.setID(ID);
			l.setScript(script);
			l.setScriptText(scriptText);
			l.setRange(range);

			list.add(l);
		}
		return list;
	}
	
	/**
	 * Same conversion as getRowRelation, but for col/formula elements into ColLogicRelationItem
	 * objects.
	 */
	private List getColRelation(Element e) {
		List list = new ArrayList();
		List formulas = e.selectNodes("col/formula");
		for (Iterator formulaIt = formulas.iterator(); formulaIt.hasNext();) {
			Element EFormula = (Element) formulaIt.next();
			String ID = EFormula.attributeValue("ID");
			Element EScript = (Element) EFormula.selectSingleNode("script");
			String script = EScript.getTextTrim();

			Element EScrptText = (Element) EFormula.selectSingleNode("scriptText");
			String scriptText = EScrptText.getTextTrim();
			
			Element ERange = (Element) EFormula.selectSingleNode("range");
			String range = ERange.getTextTrim();

			ColLogicRelationItem l = new ColLogicRelationItem();
			l.setID(ID);
			l.setScript(script);
			l.setScriptText(scriptText);
			l.setRange(range);

			list.add(l);
		}
		return list;
	}

	public void setTableLogicRelation(TableLogicRelation tablelogicrelation) {
	}

	/**
	 * Parses the file on every call. A DocumentException from reading or parsing is printed to
	 * standard error and becomes a null result, which callers treat as having no document yet.
	 */
	private Document getDocument() {
		Document doc = null;
		try {
			SAXReader sax = new SAXReader();
			String fileName = JGlobals.RESOURCE_DIRECTORY
					+LogicRelationUtil.getTableLogicRelationFileName();
			doc = sax.read(new File(fileName));
		} catch (DocumentException e) {
			System.err.println(e.getMessage());
		}
		return doc;		
	}
}
