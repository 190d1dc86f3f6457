/*
 * Reads and writes the XML file of cross-table formulas. The file path is
 * JGlobals.RESOURCE_DIRECTORY plus the name from LogicRelationUtil. The layout is a root
 * tablesLogicRelation, then rpt elements with an ID, then rptTable elements with an ID, then
 * formula elements with an ID and script and scriptText children. The parsed Document is cached in
 * a field on first use and shared by reads and saves. Saving edits that cached tree and rewrites
 * the whole file, so later lookups on the same instance see the changes without reparsing.
 */
package com.gartanor.hrims.j52.znshfile.create;

import com.altedor.software.tool.JGlobals;
import com.gartanor.hrims.j52.proofread.ex.LogicRelationUtil;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelation;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelationItem;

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

/**
 * 操作表间逻辑关系的xml档案
 */
public class ZnshTableLogicRelationXMLDAO {
	/**
	 * Stays null until the first access; if parsing fails it remains null, and the next call tries
	 * again.
	 */
	private Document doc = null;
	
	
	/**
	 * Returns null when the file cannot be parsed or when the report or table is not found.
	 */
	public TablesLogicRelation getZnshTablesLogicRelation(String rptID, String rptTableID){ 
		if(doc ==null)
			doc = getZnshDocument();
		if(doc ==null)
			return null;
		Element root = doc.getRootElement();
		Element eRpt = findChildElement(root,"rpt","ID",rptID);
		if(eRpt!=null){
			Element eRptTable = findChildElement(eRpt,"rptTable","ID",rptTableID);
			if(eRptTable!=null){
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
	 * An unparsable file gives null, while an unknown report ID gives an empty list; callers must
	 * handle both.
	 */
	public List getZnshTablesLogicRelations(String rptID) {
		List list  = new ArrayList();
		if (doc == null)
			doc = getZnshDocument();
		if (doc == null)
			return null;
		Element root = doc.getRootElement();
		Element eRpt = findChildElement(root, "rpt", "ID", rptID);
		if (eRpt != null) {
			// Produces one relation per rptTable element, in document order.
			List eRptTableList = eRpt.selectNodes("rptTable");
			Iterator it = eRptTableList.iterator();
			while (it.hasNext()) {
				Element eRptTable = (Element) it.next();
				String rptTableID = eRptTable.attributeValue("ID");

				TablesLogicRelation tslr = new TablesLogicRelation();
				tslr.setRptID(rptID);
				tslr.setRptTableID(rptTableID);
				tslr.setTablesLogicRelationItems(getFormulaItems(eRptTable));
				list.add(tslr);
			}
			return list;
		}
		else {
			return list;
		}
	}
	
	
	public void saveZnshTablesLogicRelaion(TablesLogicRelation tablesLogicRelation){
		// A null relation is ignored, and nothing is written.
		if(tablesLogicRelation == null){
			return;
		}
		try{
			if(doc == null)
				doc = getZnshDocument();
			// When the file is missing or unparsable, a fresh document with root
			// tablesLogicRelation is started, so the first save creates the file.
			if(doc == null){
				doc = DocumentHelper.createDocument();
				doc.addElement("tablesLogicRelation");
			}
	        Element eRpt = findChildElement(doc.getRootElement(),"rpt","ID",tablesLogicRelation.getRptID());
	        if(eRpt == null){
	        	eRpt = doc.getRootElement().addElement("rpt");
	    		eRpt.addAttribute("ID", tablesLogicRelation.getRptID());
	        }
	        // Any existing entry is removed and rebuilt from the items, so a save replaces the
	        // table's whole formula list rather than merging; the rebuilt element goes at the end
	        // of its rpt.
	        Element eRptTable = findChildElement(eRpt,"rptTable","ID",tablesLogicRelation.getRptTableID());
	        if(eRptTable == null)
	        {
	        	System.err.println("not find rptTableID");
	        }
	        else
	        	eRpt.remove(eRptTable);
        	eRptTable = eRpt.addElement("rptTable");
    		eRptTable.addAttribute("ID", tablesLogicRelation.getRptTableID());
			List items = tablesLogicRelation.getTablesLogicRelationItems();
			for(int i=0;i<items.size();i++){
				TablesLogicRelationItem item = (TablesLogicRelationItem)items.get(i);
		        Element eFormula = eRptTable.addElement("formula");
				eFormula.addAttribute("ID", item.getID());
				Element eScript = eFormula.addElement("script");
	        	// CDATA keeps characters such as < and & in formulas from being read as markup.
	        	eScript.addCDATA(item.getScript());
				Element eScriptText = eFormula.addElement("scriptText");
				eScriptText.addCDATA(item.getScriptText());
				
		        
			}
			
			// An empty item list deletes the table's entry, while the rpt element stays even if it
			// is left empty.
			if(items.size()==0)
				eRpt.remove(eRptTable);
	        XMLWriter output=null;
			OutputFormat format=OutputFormat.createPrettyPrint();
			// The output is written and declared as GB2312.
			format.setEncoding("GB2312");
			// This is the same path that getZnshDocument reads, so the save overwrites the file
			// that was loaded.
			String fileName = JGlobals.RESOURCE_DIRECTORY + LogicRelationUtil.getZnshtableLogicRelationFileName();
			File file = new File(fileName);
			
			output = new XMLWriter(new FileOutputStream(file),format);
			output.write(doc);
			output.close();
					
			
		}
		catch(Exception ex){
			// Any failure, including a failed write, is only printed; the cached document may
			// already hold the changes.
			ex.printStackTrace();
		}
	}
	/**
	 * 根据父级节点，取下面所有的公式节点，
	 * 将其逐个放入TablesLogicRelationItem对象List中返回。
	 * @param e
	 * @return List.
	 * 
	 * @see TablesLogicRelationItem
	 */
	private List getFormulaItems(Element e){

		List list = new ArrayList();
		// The relative XPath "formula" selects only direct children of the given element.
		List formulas = e.selectNodes("formula");
		Iterator formulaIt = formulas.iterator();
		while(formulaIt.hasNext()){
			Element EFormula = (Element) formulaIt.next();
			String ID = EFormula.attributeValue("ID");
			
			
			Element EScript =(Element) EFormula.selectSingleNode("script");
			// Text is trimmed, so leading and trailing whitespace inside the CDATA is not kept
			// when read back.
			String script = EScript.getTextTrim();	

			Element EScrptText =(Element) EFormula.selectSingleNode("scriptText");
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
	 * 在给定的父级节点下，根据子级节点的标签名，属性名及属性值
	 * 来查找此父级节点下满足上述要求的节点，返回子级节点对节点的引用。
	 * @param parent
	 * @param tagName
	 * @param arrName
	 * @param value
	 * @return Element
	 */
	private Element findChildElement(Element parent,String tagName,String arrName,String value){
		// The first match wins; later siblings with the same attribute value are never returned,
		// and elements without the attribute are skipped.
		List eList = parent.selectNodes(tagName);
		Iterator eIt = eList.iterator();
		while(eIt.hasNext()){
		    Element e = (Element)eIt.next();
		    String attValue = e.attributeValue(arrName);
		    if(attValue !=null && attValue.equals(value)){
		    	return e;
		    }    
		}
		return null;
	}
	/**
	 * 将资源目录下的表间逻辑关系XML文件解析到Document对象中，解析失败时返回null
	 * @return Document
	 * 
	 * @see Document
	 */
    private  Document getZnshDocument(){
    	Document doc = null;
    	// 初始化sax解析器
		SAXReader saxReader = new SAXReader();
		// 不解析外部实体
		try {
			// With both features off, external entities declared in the file are not fetched; if
			// the parser rejects a feature, the error is printed and reading continues.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
        String xmlFile = JGlobals.RESOURCE_DIRECTORY + LogicRelationUtil.getZnshtableLogicRelationFileName();
        try {
			// A missing or malformed file is printed and leads to a null return.
			doc  = saxReader.read(new File(xmlFile));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
    }

}
