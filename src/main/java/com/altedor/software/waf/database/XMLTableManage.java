/*
 * Builds TableStructure objects from the database.xml file in JGlobals.RESOURCE_DIRECTORY. The
 * constructor reads the file once through loadDocument. getTableStructure then finds the table
 * element for an ID with getElementTag, copies its attributes, and hands the element to getFields,
 * which makes a FieldStructure from each field element. Attributes equal to "1" become true and
 * anything else false. Under DOM rules a missing attribute reads as an empty string, so it gives
 * false or an empty property rather than null.
 */
package com.altedor.software.waf.database;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.xml.XMLParse;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLTableManage extends XMLParse {
	private HashMap tables = null;
	public XMLTableManage(){
		String dataBaseResource = new StringBuilder(String.valueOf(JGlobals.RESOURCE_DIRECTORY)).append("database.xml").toString();
		try {
			FileReader reader = new FileReader(dataBaseResource);
			// A missing file is only printed; the object is still constructed, but loadDocument
			// has not run.
			loadDocument(reader);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace(System.err);
		}
	}
	public TableStructure getTableStructure(String tableID){
		TableStructure tableStructure = null ;
		Element tableElement = getElementTag(root, "table", tableID);
		// An ID with no matching element returns null.
		if(tableElement!=null){
			String name = tableElement.getAttribute("name");
			String flag = tableElement.getAttribute("flag");
			String businessType = tableElement.getAttribute("businessType");
			String useable = tableElement.getAttribute("useable");
			tableStructure = new TableStructure(tableID);
			tableStructure.setTableName(name);
			// Only the exact string "1" sets the flag; "true" and "0" both leave it false.
			tableStructure.setFlag(flag.equals("1"));
			tableStructure.setBusinessType(businessType);
			tableStructure.setUseable(useable.equals("1"));
			tableStructure.setFields(getFields(tableElement,tableID));
		}
		return tableStructure;
	}

	protected ArrayList getFields(Element tableElement,String tableID) {
		ArrayList fields = new ArrayList();
		Element fieldElement;
		// getElementsByTagName returns field elements at any depth below the table element, in
		// document order, so nested field elements are collected too.
		NodeList nodeList=tableElement.getElementsByTagName("field");

		int len=nodeList.getLength();
		Node node;
		String fieldID;
		String name;
		String type;
		String length;
		String description;
		String decimalDigits;
		String dicID;
		String formula;
		String flag;
		String showable;
		String useable;
		String defaultValue;
		String saveRequired;
		String primaryKey;
		FieldStructure fieldStructure;
		for(int i=0;i<len;i++){
			node=nodeList.item(i);
			if(node instanceof Element){
				fieldElement=(Element)node;
				fieldID=fieldElement.getAttribute("fieldID");
				name=fieldElement.getAttribute(
						"name");
				type=fieldElement.getAttribute("type");

				length=fieldElement.getAttribute("length");
				description=fieldElement.getAttribute("description");
				decimalDigits=fieldElement.getAttribute("decimalDigits");
				dicID=fieldElement.getAttribute("dicID");
				formula=fieldElement.getAttribute("formula");
				flag=fieldElement.getAttribute("flag");
				showable=fieldElement.getAttribute("showable");
				useable=fieldElement.getAttribute("useable");
				defaultValue=fieldElement.getAttribute("defaultValue");
				saveRequired=fieldElement.getAttribute("saveRequired");
				primaryKey=fieldElement.getAttribute("primaryKey");

				fieldStructure=new FieldStructure();
				fieldStructure.setTableID(tableID);
				fieldStructure.setFieldID(fieldID);
				fieldStructure.setName(name);
				fieldStructure.setType(type);
				// Length is the only attribute converted to a number; decimalDigits stays as text.
				fieldStructure.setLength(JGlobals.parseInt(length));
				fieldStructure.setDescription(description);
				fieldStructure.setDecimalDigits(decimalDigits);
				fieldStructure.setDicID(dicID);
				fieldStructure.setFormula(formula);
				// For the value "1", equalsIgnoreCase behaves the same as the plain equals used
				// for the table-level flags.
				fieldStructure.setFlag(flag.equalsIgnoreCase("1"));
				fieldStructure.setShowable(showable.equalsIgnoreCase("1"));
				fieldStructure.setUseable(useable.equalsIgnoreCase("1"));
				fieldStructure.setDefaultValue(defaultValue);
				fieldStructure.setSaveRequired(saveRequired.equalsIgnoreCase("1"));
				fieldStructure.setPrimaryKey(primaryKey.equalsIgnoreCase("1"));
				fields.add(fieldStructure);
			}
		}
		return fields;
	}

	public static void main(String[] args){
		XMLTableManage tableManage = new XMLTableManage();
		// getTableStructure returns null for an unknown ID, which makes the next line throw
		// NullPointerException.
		TableStructure ts = tableManage.getTableStructure("Rpt_TableProperty");
		System.err.println(ts.getTableName());
		ArrayList fields = ts.getFields();
		int size = fields.size();
		for(int i=0;i<size;i++){
			FieldStructure field = (FieldStructure)fields.get(i);
			System.err.println(field.getName());
		}
	}
}
