/*
 * Reads formula definitions from the configuration file named by ProofreadUtils, shaped as
 * proofread/report[ID]/type[value]/formulas/formula. Each formula holds an ID and a name, script
 * and errMsg elements, and parameters/parameter entries. loadFormulas picks the matching report
 * and type, and getFormulas turns each formula element into a Formula object.
 */
package com.gartanor.hrims.j52.proofread.tables;

import com.gartanor.hrims.j52.proofread.ProofreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取校验规则配置文件
 */
public class FormulaXML {
	
	public List loadFormulas(String rptID, String type)  throws Exception{
		List formulas = new ArrayList();
		SAXReader saxReader = new SAXReader();
		System.out.println("=========path====="+ProofreadUtils.getTablesProofreadFileName());
		Document doc;
		try {
			doc = saxReader.read(new File(ProofreadUtils.getTablesProofreadFileName()));
			List reportList = doc.selectNodes("/proofread/report");
			for(Iterator i=reportList.iterator(); i.hasNext();){
				Element reportElement = (Element)i.next();
				String rpt_ID = reportElement.attributeValue("ID");
				// IDs are compared after trimming, so each report element needs an ID attribute;
				// reports that do not match are skipped.
				if (!rpt_ID.trim().equals(rptID)) {
					continue;
				}
				List typeList = reportElement.selectNodes("type");
				for(Iterator j=typeList.iterator(); j.hasNext();){
					Element typeElement = (Element)j.next();
					if (!typeElement.attributeValue("value").trim().equals(type))
						continue;
					// Only the first type with a matching value is read; if no report or type
					// matches, the empty list made at the start is returned.
					formulas = getFormulas(typeElement);
					return formulas;
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			// Parse failures are printed and rethrown as a plain Exception whose text ends with
			// the parser's message.
			throw new Exception("\ufffd\ufffd\u0221\u0423\ufffd\u02f9\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd!" + e.getMessage());
		}
		return formulas;
	} 

	
	private List getFormulas(Element typeElement) {
		List formulaList = typeElement.selectNodes("formulas/formula");
		List formulas = new ArrayList(formulaList.size());
		for(Iterator k=formulaList.iterator(); k.hasNext();){
			Element formulaElement = (Element)k.next();
			Formula formula = new Formula();
			formula.setID(formulaElement.attributeValue("ID"));
			formula.setName(formulaElement.attributeValue("name"));
			// Each formula element needs script and errMsg children, and their trimmed text is
			// stored.
			Element scriptElement = (Element)formulaElement.selectSingleNode("script");
			formula.setScript(scriptElement.getTextTrim());
			Element errMsgElement = (Element)formulaElement.selectSingleNode("errMsg");
			formula.setErrMsg(errMsgElement.getTextTrim());
			List paramList = formulaElement.selectNodes("parameters/parameter");
			ArrayList params = new ArrayList(paramList.size());
			for(Iterator m=paramList.iterator(); m.hasNext();){
				Element paramElement = (Element)m.next();
				String param_type = paramElement.attributeValue("type");
				String param_name = paramElement.attributeValue("name");
				// Each parameter is kept as a two-element array, type first and name second, which
				// AbstractTablesProofread reads by index.
				params.add(new String[]{param_type, param_name});
			}
			formula.setParameters(params);
			formulas.add(formula);
		}
		return formulas;
	}
	
	public static void main(String s[]) throws Exception{
		FormulaXML xml = new FormulaXML();
		 List list = xml.loadFormulas("j5201", "2");
		 for(Iterator i=list.iterator(); i.hasNext();){
		 	Formula f = (Formula) i.next();
		 	System.err.println(f.getScript());
		 }
	}

}
