/*
 * Reads db.xml with dom4j and turns its /database/pools/pool elements into ConnectionParam
 * objects. Each object holds the driver, url, credentials, metadata option, pool sizes and timing
 * read from that element's attributes. The document is parsed once in the constructor and both
 * getters query it. getConnectionParams maps every pool by its name attribute, and
 * getConnectionParam returns only the first pool whose name matches.
 */
package com.altedor.software.database;

import com.altedor.software.tool.JGlobals;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DBConnectionXMLParse {
	private static final String DB_PROPERTIES_FILE = "db.xml";

	private Document document = null;

	public DBConnectionXMLParse() {
		// External general and parameter entities are turned off before parsing. If the parser
		// rejects a feature, the error is printed and parsing continues.
		SAXReader saxReader = new SAXReader();
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			// RESOURCE_DIRECTORY is joined by plain concatenation, so it must end with its own
			// separator. When no file exists there, db.xml in the working directory is read.
			File file = new File(JGlobals.RESOURCE_DIRECTORY+DB_PROPERTIES_FILE);
			if(!file.exists())
			{
				file=new File(DB_PROPERTIES_FILE);
			}
			// On a parse error document stays null, and the getters then return an empty map and
			// null.
			document = saxReader.read(file);
		} catch (DocumentException e) {
			e.printStackTrace();
		}

	}

	public Map getConnectionParams() {
		Map paramMap = new HashMap();
		if (document != null) {
			List nodes = document.selectNodes("/database/pools/pool");
			if (nodes != null) {
				Iterator it = nodes.iterator();
				while (it.hasNext()) {
					Element ePool = (Element) it.next();
					String name = ePool.attributeValue("name");
					ConnectionParam param = new ConnectionParam();
					param.setDriver(ePool.attributeValue("driver"));
					param.setUrl(ePool.attributeValue("url"));
					param.setUser(ePool.attributeValue("username"));
					param.setPassword(ePool.attributeValue("password"));
					// Each numeric attribute must be present and numeric. A missing one passes
					// null to parseInt or parseLong, and the NumberFormatException leaves the
					// method, so no map is returned.
					param.setResultSetMetaDataOptions(Integer.parseInt(ePool
							.attributeValue("ResultSetMetaDataOptions")));
					param.setMaxConnection(Integer.parseInt(ePool
							.attributeValue("maxConnection")));
					param.setMinConnection(Integer.parseInt(ePool
							.attributeValue("minConnection")));
					param.setTimeoutValue(Long.parseLong(ePool
							.attributeValue("timeoutValue")));
					param.setWaitTime(Long.parseLong(ePool
							.attributeValue("waitTime")));
					// A repeated pool name replaces the earlier entry, so the last element with
					// that name wins.
					paramMap.put(name, param);

				}
			}
		}
		return paramMap;
	}

	public ConnectionParam getConnectionParam(String poolName) {
		if (document != null) {
			List nodes = document.selectNodes("/database/pools/pool");
			if (nodes != null) {
				Iterator it = nodes.iterator();
				while (it.hasNext()) {
					Element ePool = (Element) it.next();
					String name = ePool.attributeValue("name");
					// poolName must not be null. The first matching element is returned here,
					// unlike getConnectionParams, where the last one wins.
					if (poolName.equals(name)) {
						ConnectionParam param = new ConnectionParam();
						param.setDriver(ePool.attributeValue("driver"));
						param.setUrl(ePool.attributeValue("url"));
						param.setUser(ePool.attributeValue("username"));
						param.setPassword(ePool.attributeValue("password"));
						param.setResultSetMetaDataOptions(Integer
								.parseInt(ePool
										.attributeValue("ResultSetMetaDataOptions")));
						param.setMaxConnection(Integer.parseInt(ePool
								.attributeValue("maxConnection")));
						param.setMinConnection(Integer.parseInt(ePool
								.attributeValue("minConnection")));
						param.setTimeoutValue(Long.parseLong(ePool
								.attributeValue("timeoutValue")));
						param.setWaitTime(Long.parseLong(ePool
								.attributeValue("waitTime")));
						return param;
					}
				}
			}
		}
		// Returned when no pool has this name or the document could not be parsed.
		return null;
	}

	public static void main(String[] args) {
		DBConnectionXMLParse parse = new DBConnectionXMLParse();
		parse.getConnectionParam("sql");

	}

}
