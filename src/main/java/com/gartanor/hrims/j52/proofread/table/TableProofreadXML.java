/*
 * Reads table validation rules with dom4j from the XML file named by
 * ProofreadUtils.getTableProofreadFileName, loading it on the first lookup and keeping the
 * Document in doc. getProofreadTable finds the report element under /proofread with a matching ID,
 * then its table child with a matching ID. getTable turns that table's lineRelates/lineRelate and
 * colRelates/colRelate elements into row and column RelateBean lists. getFormula builds each
 * Formula from its {type, name} parameter pairs, trimmed script and trimmed error message.
 */
package com.gartanor.hrims.j52.proofread.table;

import com.gartanor.hrims.j52.proofread.ProofreadUtils;
import com.gartanor.hrims.j52.proofread.tables.Formula;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class TableProofreadXML {
	private Document doc = null;
	public ProofreadTable getProofreadTable(String rptID,String tableID){
		// A failed load only prints its stack trace and leaves doc null, so the selectNodes call
		// below then throws NullPointerException and the next lookup tries to load again.
		if(doc==null){
			loadDocument();
		}
		List reportList=doc.selectNodes("/proofread/report");
		for(Iterator reportIt=reportList.iterator();reportIt.hasNext();){
			Element reportElement=(Element)reportIt.next();
			String reportID=reportElement.attributeValue("ID");
			// IDs are compared exactly and case-sensitively, and a report or table element without
			// an ID attribute yields null here and throws. The first matching table across all
			// reports is returned.
			if(reportID.equals(rptID)){
				List tableList=reportElement.selectNodes("table");
				for(Iterator tableIt=tableList.iterator();tableIt.hasNext();){
					Element tableElement=(Element)tableIt.next();
					String tableId=tableElement.attributeValue("ID");
					String tableText=tableElement.attributeValue("text");
					
					if(tableId.equals(tableID)){
						return getTable(tableID,tableText,tableElement);
					}
				}
			}
		}
		// Null when the report or table is not configured; AbstractTableProofread treats that as a
		// check with no failures.
		return null;
		
	}
	private ProofreadTable getTable(String tableID, String tableText, Element tableElement) {
		//对行的关联进行取值
		List lineRelateList=tableElement.selectNodes("lineRelates/lineRelate");
		// Rules keep document order, which is the order their messages appear in check results.
		ArrayList rowRelates=new ArrayList(lineRelateList.size());
		Iterator lineRelateIt=lineRelateList.iterator();
		RelateBean relateBean=null;
		while(lineRelateIt.hasNext()){
			Element lineRelateElement=(Element)lineRelateIt.next();
			String ID=lineRelateElement.attributeValue("ID");
			String text=lineRelateElement.attributeValue("text");
			relateBean=new RelateBean();
			relateBean.setID(ID);
			relateBean.setText(text);
			List formulaList=lineRelateElement.selectNodes("formula");
			Iterator formulaIt=formulaList.iterator();
			Formula formula;
			while(formulaIt.hasNext()){
				//公式取值
				formula=getFormula((Element)formulaIt.next());//对公式进行取值
				relateBean.add(formula);
			}
			rowRelates.add(relateBean);//添加行关联
		}
		// Column rules are built the same way from colRelate elements.
		List colRelateList=tableElement.selectNodes("colRelates/colRelate");
		ArrayList colRelates=new ArrayList(colRelateList.size());
		relateBean=null;
		Iterator colRelateIt=colRelateList.iterator();
		while(colRelateIt.hasNext()){
			Element lineRelateElement=(Element)colRelateIt.next();
			String ID=lineRelateElement.attributeValue("ID");
			String text=lineRelateElement.attributeValue("text");
			relateBean=new RelateBean();
			relateBean.setID(ID);
			relateBean.setText(text);
			List formulaList=lineRelateElement.selectNodes("formula");
			Iterator formulaIt=formulaList.iterator();
			Formula formula;
			while(formulaIt.hasNext()){
				//公式取值
				formula=getFormula((Element)formulaIt.next());//对公式进行取值
				relateBean.add(formula);
			}
			colRelates.add(relateBean);
		}
		ProofreadTable proofreadTable=new ProofreadTable();
		proofreadTable.setTableID(tableID);
		proofreadTable.setTableText(tableText);
		proofreadTable.setColRelates(colRelates);
		proofreadTable.setRowRelates(rowRelates);
		return proofreadTable;
	}
	private Formula getFormula(Element formulaElement) {
		String ID=formulaElement.attributeValue("ID");
		String name=formulaElement.attributeValue("name");
		//解析parameter
		List parameterList=formulaElement.selectNodes("parameters/parameter");
		// Each parameter becomes a {type, name} array; AbstractTableProofread reads only index 1,
		// the name.
		ArrayList params=new ArrayList(parameterList.size());
		Iterator paramIt=parameterList.iterator();
		while(paramIt.hasNext()){
			Element paramElement=(Element)paramIt.next();
			String type=paramElement.attributeValue("type");
			String paramName=paramElement.attributeValue("name");
			params.add(new String[]{type,paramName});
		}
		//解析脚本
		Element scriptElement=(Element)formulaElement.selectSingleNode("script");
		String scriptText=scriptElement.getTextTrim();
		//解析错误信息
		Element errMsgElement=(Element)formulaElement.selectSingleNode("errMsg");
		String errMsg=errMsgElement.getTextTrim();
		
		Formula formula=new Formula();
		formula.setParameters(params);
		formula.setScript(scriptText);
		formula.setID(ID);
		formula.setName(name);
		formula.setErrMsg(errMsg);
		return formula;
	}
	private void loadDocument() {
		SAXReader saxReader = new SAXReader();
		try {
			doc = saxReader.read(new File(ProofreadUtils.getTableProofreadFileName()));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Prints the table ID, text and row-rule messages for a sample report and table, stopping if
	 * the table is not configured.
	 */
	public static void main(String[] args) {
		TableProofreadXML xml=new TableProofreadXML();
		ProofreadTable table=xml.getProofreadTable("j5201", "j520101");
		if(table==null)return;
		System.err.println("tableID=="+table.getTableID());
		System.err.println("tabletext="+table.getTableText());
		
		RelateBean rb=null;
		for(Iterator it=table.getRowRelates().iterator();it.hasNext();){
			rb=(RelateBean)it.next();
			for(int i=0;i<rb.size();i++){
				Formula formula=(Formula)rb.get(i);
				System.err.println(formula.getErrMsg());
			}
		}
		
	}
}
