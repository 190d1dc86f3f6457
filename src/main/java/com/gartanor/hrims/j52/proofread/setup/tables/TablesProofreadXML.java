/*
 * Reads and writes proofread formulas with dom4j in one XML file whose path comes from
 * ProofreadUtils. The constructor parses the file once into doc. getFormulas finds a report by ID
 * and a type by value and rebuilds Formula objects from its formula elements. writeFormulas
 * replaces that type's formulas in doc and rewrites the whole file, and createElement writes the
 * same layout of id, name, parameters, script and errMsg that the reader parses.
 */
package com.gartanor.hrims.j52.proofread.setup.tables;

import com.gartanor.hrims.j52.proofread.ProofreadUtils;
import com.gartanor.hrims.j52.proofread.tables.Formula;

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
import org.xml.sax.SAXException;

public class TablesProofreadXML {

	private Document doc = null;

	public TablesProofreadXML() {
		loadDocument(new File(getFileName()));
	}

	public String getFileName() {
		return ProofreadUtils.getTablesProofreadFileName();
	}

	/**
	 * Both IDs are trimmed before comparison. The result is the formulas of the first matching
	 * type found in a matching report, or an empty list when doc is null or nothing matches.
	 */
	public List getFormulas(String rptID, String nature) {
		List formulas = new ArrayList();
		if (doc == null)
			return formulas;
		List reportList = doc.selectNodes("/proofread/report");
		for (Iterator reportIt = reportList.iterator(); reportIt.hasNext();) {
			Element reportElement = (Element) reportIt.next();
			String rpt_ID = reportElement.attributeValue("ID");
			if (rpt_ID.trim().equals(rptID)) {
				List typeList = reportElement.selectNodes("type");
				for (Iterator typeIt = typeList.iterator(); typeIt.hasNext();) {
					Element typeElement = (Element) typeIt.next();
					if (typeElement.attributeValue("value").trim().equals(
							nature)) {
						return getFormulas(typeElement);
					}
				}
			}
		}
		return formulas;
	}

	/**
	 * Every formula must have script and errMsg children, and each parameter is added as a {type,
	 * name} pair.
	 */
	private List getFormulas(Element typeElement) {
		List formulaList = typeElement.selectNodes("formulas/formula");
		List formulas = new ArrayList(formulaList.size());
		for (Iterator formulaIt = formulaList.iterator(); formulaIt.hasNext();) {
			Element formulaElement = (Element) formulaIt.next();
			Formula formula = new Formula();
			formula.setID(formulaElement.attributeValue("id"));
			formula.setName(formulaElement.attributeValue("name"));
			Element scriptElement = (Element) formulaElement
					.selectSingleNode("script");
			formula.setScript(scriptElement.getTextTrim());
			Element errMsgElement = (Element) formulaElement
					.selectSingleNode("errMsg");
			formula.setErrMsg(errMsgElement.getTextTrim());
			
			List paramList = formulaElement.selectNodes("parameters/parameter");
			ArrayList params = new ArrayList(paramList.size());
			for (Iterator paramIt = paramList.iterator(); paramIt.hasNext();) {
				Element paramElement = (Element) paramIt.next();
				String param_type = paramElement.attributeValue("type");
				String param_name = paramElement.attributeValue("name");
				params.add(new String[] { param_type, param_name });
			}
			formula.setParameters(params);
			formulas.add(formula);
		}
		return formulas;
	}

	/**
	 * A new document is created only when none was loaded and the file does not exist, so a file
	 * that failed to parse is not overwritten. Any failure, including that case, is rethrown as a
	 * new Exception with a fixed message and no cause.
	 */
	public void writeFormulas(String rptID, String nature, List formulas)
			throws Exception {
		try {
			if (doc == null) {
				if (new File(getFileName()).exists())
					throw new Exception(getFileName());
				doc = DocumentHelper.createDocument();
				doc.addElement("proofread");
			}
			
			Element reportElement = findElement(doc.getRootElement(),
					"report", "ID", rptID);
			Element typeElement = null;
			if (reportElement == null) {
				reportElement = doc.getRootElement().addElement("report");
				reportElement.addAttribute("ID", rptID);
			} else {
				typeElement = findElement(reportElement, "type", "value",
						nature);
				// Removing the old type element means the formulas for this report and nature are
				// replaced rather than merged.
				if (typeElement != null) {
					reportElement.remove(typeElement);
				}
			}
			
			typeElement = reportElement.addElement("type");
			typeElement.addAttribute("value", nature);
			Element formulasElement = typeElement.addElement("formulas");
			
			for (Iterator formulaIt = formulas.iterator(); formulaIt.hasNext();) {
				Formula formula = (Formula) formulaIt.next();
				createElement(formulasElement, formula);
			}

			XMLWriter output = null;
			// The whole document, including other reports, is written back in GB2312.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("GB2312");
			output = new XMLWriter(new FileOutputStream(new File(getFileName())),
					format);
			output.write(doc);
			output.close();
		} catch (Exception ex) {
			throw new Exception("\u0434\ufffd\ufffd\ufffd\u0423\ufffd\u02f9\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd!");
		}
	}
	
	private Element createElement(Element element, Formula formula) {
		Element formulaElement = element.addElement("formula");
		formulaElement.addAttribute("id", formula.getID());
		formulaElement.addAttribute("name", formula.getName());

		Element paramsElement = formulaElement.addElement("parameters");
		List paramList = formula.getParameters();
		for (Iterator paramIt = paramList.iterator(); paramIt.hasNext();) {
			String[] paramInfo = (String[]) paramIt.next();
			Element paramElement = paramsElement.addElement("parameter");
			paramElement.addAttribute("type", paramInfo[0]);
			paramElement.addAttribute("name", paramInfo[1]);
		}

		Element scriptElement = formulaElement.addElement("script");
		// Script and message go in CDATA, so "<" and ">" in formulas need no escaping.
		scriptElement.addCDATA(formula.getScript());

		Element errMsgElement = formulaElement.addElement("errMsg");
		errMsgElement.addCDATA(formula.getErrMsg());
		
		return formulaElement;
	}

	/**
	 * Returns the first child named tagName whose attribute equals value exactly, without
	 * trimming, or null if there is none.
	 */
	public Element findElement(Element element, String tagName,
			String attribute, String value) {
		if (element == null)
			return null;
		List workList = element.selectNodes(tagName);
		for (Iterator workIt = workList.iterator(); workIt.hasNext();) {
			Element reportElement = (Element) workIt.next();
			if (reportElement.attributeValue(attribute).equals(value)) {
				return reportElement;
			}
		}
		return null;
	}

	/**
	 * Loads only once. On a parse failure doc stays null, and writeFormulas then starts a new
	 * document only when the file does not exist.
	 */
	private void loadDocument(File file) {
		if (doc == null) {
			SAXReader saxReader = new SAXReader();
			// keep the parser from resolving external entities
			try {
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException ex) {
				System.err.println(ex.getMessage());
			}
			try {
				doc = saxReader.read(file);
			} catch (DocumentException ex) {
				System.err.println("\ufffd\ufffd\u0221" + file + "\t" + ex.getMessage());
			}
		}
	}

	/**
	 * Copies the formulas of report j5201, type 1 into report test, type 4 in the same file.
	 */
	public static void main(String[] args) throws Exception {
		TablesProofreadXML xml = new TablesProofreadXML();
		List list = xml.getFormulas("j5201", "1");
		for (Iterator it = list.iterator(); it.hasNext();) {
			Formula formula = (Formula) it.next();
			System.err.println(formula.getName());
		}
		xml.writeFormulas("test", "4", list);
	}
}
