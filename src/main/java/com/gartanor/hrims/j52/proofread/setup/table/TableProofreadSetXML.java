/*
 * Stores and loads per-table proofreading definitions in one XML file whose path comes from
 * ProofreadUtils. The file is shaped as proofread/report[@ID]/table[@ID,@text], with
 * lineRelates/lineRelate and colRelates/colRelate elements that each hold formula elements with
 * parameters, a script and an error message. The parsed document is cached in the instance and
 * loaded lazily on first use. A save replaces any table with the same ID under its report in the
 * cached document and then rewrites the whole file in GB2312, while a read walks the same
 * structure back into a ProofreadTable of RelateBean lists of Formula objects.
 */
package com.gartanor.hrims.j52.proofread.setup.table;

import com.gartanor.hrims.j52.proofread.ProofreadUtils;
import com.gartanor.hrims.j52.proofread.table.ProofreadTable;
import com.gartanor.hrims.j52.proofread.table.RelateBean;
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

public class TableProofreadSetXML {
    /**
     * Null until the first load, and it stays null if the file cannot be read; save treats that as
     * an empty store and get treats it as no data.
     */
    private Document doc = null;

    public void saveProofreadTable(String rptID, ProofreadTable proofreadTable)
            throws Exception {
        try {
            // A null table ends the save without touching the document or the file.
            if (proofreadTable == null) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("\u0434\ufffd\ufffd\ufffd\u0423\ufffd\u02f9\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd!");
        }

        // Later calls reuse the cached document, so this instance does not see changes made to the
        // file after its first load.
        if (doc == null) {
            loadDocument();
        }

        // A missing or unreadable file starts a new document with an empty proofread root.
        if (doc == null) {
            doc = DocumentHelper.createDocument();
            doc.addElement("proofread");
        }

        Element reportElement = findChildElement(doc.getRootElement(),
                "report", "ID", rptID);

        if (reportElement == null) {
            // 创建报表标签
            reportElement = doc.getRootElement().addElement("report");
            reportElement.addAttribute("ID", rptID);
        } else {

            Element tableElement = findChildElement(reportElement, "table",
                    "ID", proofreadTable.getTableID());

            // Removing the old table first makes a save a replacement, so a report never gets a
            // second table with the same ID; the new element is appended, so a replaced table
            // moves to the end of its report.
            if (tableElement != null) {
                reportElement.remove(tableElement);
            }
        }

        Element tableElement = reportElement.addElement("table");
        tableElement.addAttribute("ID", proofreadTable.getTableID());
        tableElement.addAttribute("text", proofreadTable.getTableText());

        // 创建行
        Element linesElement = tableElement.addElement("lineRelates");
        // 创建公式
        List rowRelates = proofreadTable.getRowRelates();
        Iterator rowRelateIt = rowRelates.iterator();

        while (rowRelateIt.hasNext()) {
            RelateBean rb = (RelateBean) rowRelateIt.next();
            // Formulas go directly under each lineRelate element, which is where getTable looks
            // for them.
            Element lineRelateElement = linesElement.addElement("lineRelate");
            lineRelateElement.addAttribute("ID", rb.getID());
            lineRelateElement.addAttribute("text", rb.getText());

            Iterator formulaIt = rb.iterator();
            while (formulaIt.hasNext()) {
                Formula formula = (Formula) formulaIt.next();
                createFormulaElement(lineRelateElement, formula);
            }
        }
        // 创建列
        Element colsElement = tableElement.addElement("colRelates");
        List colRelates = proofreadTable.getColRelates();
        Iterator colRelateIt = colRelates.iterator();

        while (colRelateIt.hasNext()) {
            RelateBean rb = (RelateBean) colRelateIt.next();
            Element colRelateElement = colsElement.addElement("colRelate");
            colRelateElement.addAttribute("ID", rb.getID());
            colRelateElement.addAttribute("text", rb.getText());

            Iterator formulaIt = rb.iterator();
            while (formulaIt.hasNext()) {
                Formula formula = (Formula) formulaIt.next();
                createFormulaElement(colRelateElement, formula);
            }
        }
        // 输出文档
        XMLWriter output = null;

        // The whole cached tree is written, so every report already loaded is rewritten along with
        // this table; the in-memory change stays even if the write throws.
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("GB2312");

        File file = new File(ProofreadUtils.getTableProofreadFileName());

        // 以声明的编码写出文档
        output = new XMLWriter(new FileOutputStream(file), format);
        output.write(doc);
        output.close();
    }

    /**
     * Writes the attribute id in lower case, and getFormula also accepts upper-case ID. Each
     * parameter is a two-element array of type then name, as TableProofreadHelper builds it.
     * Script and error text go into CDATA, so comparison signs such as < need no escaping.
     */
    private Element createFormulaElement(Element element, Formula formula) {
        Element formulaElement = element.addElement("formula");
        formulaElement.addAttribute("id", formula.getID());
        formulaElement.addAttribute("name", formula.getName());
        Element paramsElement = formulaElement.addElement("parameters");
        List paramList = formula.getParameters();
        Iterator paramIt = paramList.iterator();

        while (paramIt.hasNext()) {
            // 循环生成参数
            String[] paramInfo = (String[]) paramIt.next();
            Element paramElement = paramsElement.addElement("parameter");
            paramElement.addAttribute("type", paramInfo[0]);
            paramElement.addAttribute("name", paramInfo[1]);
        }
        // 脚本
        Element scriptElement = formulaElement.addElement("script");
        scriptElement.addCDATA(formula.getScript());

        // 错误描述
        Element errMsgElement = formulaElement.addElement("errMsg");
        errMsgElement.addCDATA(formula.getErrMsg());
        return formulaElement;
    }

    /**
     * Matches direct children with the given tag whose attribute equals value exactly; children
     * without the attribute are skipped, and the first match or null is returned.
     */
    private Element findChildElement(Element parent, String tagName,
            String arrName, String value) {
        List eList = parent.selectNodes(tagName);

        Iterator eIt = eList.iterator();
        while (eIt.hasNext()) {
            Element e = (Element) eIt.next();
            String attValue = e.attributeValue(arrName);

            if (attValue == null) {
                continue;
            }

            if (attValue.equals(value)) {
                return e;
            }
        }
        return null;
    }

    public ProofreadTable getProofreadTable(String rptID, String tableID) {
        // 得到 XML 文档
        if (doc == null) {
            loadDocument();
        }
        if (doc == null) {
            return null;
        }
        // 取到/proofread/report
        List reportList = doc.selectNodes("/proofread/report");
        Iterator reportIt = reportList.iterator();

        while (reportIt.hasNext()) {
            Element reportElement = (Element) reportIt.next();

            // 判断属性值ID
            if (reportElement.attributeValue("ID").equals(rptID)) {
                // 取到子表
                List tableList = reportElement.selectNodes("table");
                Iterator tableIt = tableList.iterator();

                while (tableIt.hasNext()) {
                    Element tableElement = (Element) tableIt.next();
                    String tableId = tableElement.attributeValue("ID");
                    String tableText = tableElement.attributeValue("text");

                    if (tableId.equals(tableID)) {// 正确的table
                        return getTable(tableID, tableText, tableElement);
                    }
                }
            }
        }

        return null;
    }

    private ProofreadTable getTable(String tableID, String tableText,
            Element tableElement) {
        // 得到行间关系
        List lineRelateList = tableElement
                .selectNodes("lineRelates/lineRelate");
        // Sized to the element count, since each lineRelate yields one RelateBean, in document
        // order.
        ArrayList rowRelates = new ArrayList(lineRelateList.size());

        Iterator lineRelateIt = lineRelateList.iterator();
        while (lineRelateIt.hasNext()) {
            Element lineRelateElement = (Element) lineRelateIt.next();
            String ID = lineRelateElement.attributeValue("ID");
            String text = lineRelateElement.attributeValue("text");

            RelateBean relateBean = new RelateBean();
            relateBean.setID(ID);
            relateBean.setText(text);

            List formulaList = lineRelateElement.selectNodes("formula");
            Iterator formulaIt = formulaList.iterator();
            while (formulaIt.hasNext()) {
                Element formulaElement = (Element) formulaIt.next();
                Formula formula = getFormula(formulaElement);
                relateBean.add(formula);
            }

            rowRelates.add(relateBean);
        }

        // 得到列间关系
        List colRelateList = tableElement
                .selectNodes("colRelates/colRelate");
        ArrayList colRelates = new ArrayList(colRelateList.size());

        RelateBean relateBean = null;

        Iterator colRelateIt = colRelateList.iterator();
        while (colRelateIt.hasNext()) {
            Element lineRelateElement = (Element) colRelateIt.next();
            String ID = lineRelateElement.attributeValue("ID");
            String text = lineRelateElement.attributeValue("text");
            relateBean = new RelateBean();
            relateBean.setID(ID);
            relateBean.setText(text);

            List formulaList = lineRelateElement.selectNodes("formula");
            Iterator formulaIt = formulaList.iterator();
            while (formulaIt.hasNext()) {
                Element formulaElement = (Element) formulaIt.next();
                Formula formula = getFormula(formulaElement);
                relateBean.add(formula);

            }
            colRelates.add(relateBean);
        }

        ProofreadTable proofreadTable = new ProofreadTable();
        proofreadTable.setTableID(tableID);
        proofreadTable.setTableText(tableText);
        proofreadTable.setColRelates(colRelates);
        proofreadTable.setRowRelates(rowRelates);

        return proofreadTable;
    }

    private Formula getFormula(Element formulaElement) {
        String ID = formulaElement.attributeValue("id");
        // A missing lower-case id falls back to ID; when neither attribute exists, the formula ID
        // ends up null.
        ID = (ID != null) ? ID : "";

        // id为空时取大写的ID属性
        if (ID.length() == 0) {
            ID = formulaElement.attributeValue("ID");
        }

        String name = formulaElement.attributeValue("name");
        // A missing name becomes an empty string, and a present one is trimmed.
        name = (name != null) ? name.trim() : "";

        List parameterList = formulaElement.selectNodes("parameters/parameter");

        // 参数集
        ArrayList params = new ArrayList(parameterList.size());

        Iterator paramIt = parameterList.iterator();
        while (paramIt.hasNext()) {
            Element paramElement = (Element) paramIt.next();
            String type = paramElement.attributeValue("type");
            String paramName = paramElement.attributeValue("name");
            params.add(new String[] { type, paramName});
        }

        // 脚本
        Element scriptElement = (Element) formulaElement
                .selectSingleNode("script");
        // Text, including the CDATA written by createFormulaElement, is read back with its outer
        // whitespace trimmed.
        String scriptText = scriptElement.getTextTrim();
        // 错误描述
        Element errMsgElement = (Element) formulaElement
                .selectSingleNode("errMsg");
        String errMsg = errMsgElement.getTextTrim();

        Formula formula = new Formula();

        formula.setParameters(params);
        formula.setScript(scriptText);
        formula.setID(ID);
        formula.setName(name);
        formula.setErrMsg(errMsg);
        return formula;
    }

    private void loadDocument() {
        SAXReader saxReader = new SAXReader();
        // 禁止解析外部实体
        try {
            // External general and parameter entities are turned off before reading. A parser that
            // rejects either feature throws SAXException, which is ignored, so the file is still
            // read with default settings.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // 解析器不支持时按默认方式读取
        }
        try {
            this.doc = saxReader
                    .read(new File(ProofreadUtils.getTableProofreadFileName()));
        } catch (DocumentException e) {
            e.printStackTrace();
            this.doc = null;
        }
    }

    /**
     * Loads table j520101 of report j5201 and prints its ID, its text and the error message of
     * every row-relation formula; column relations are not printed.
     */
    public static void main(String[] args) {
        TableProofreadSetXML xml = new TableProofreadSetXML();
        ProofreadTable table = xml.getProofreadTable("j5201", "j520101");
        if (table != null) {
            System.err.println("tableID==" + table.getTableID());
            System.err.println("tabletext=" + table.getTableText());
            Iterator it = table.getRowRelates().iterator();
            while (it.hasNext()) {
                RelateBean rb = (RelateBean) it.next();
                for (int i = 0; i < rb.size(); i++) {
                    Formula formula = (Formula) rb.get(i);
                    System.err.println(formula.getErrMsg());
                }
            }

        }
    }
}
