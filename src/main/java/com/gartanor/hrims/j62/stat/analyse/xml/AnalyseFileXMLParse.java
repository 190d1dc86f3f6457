/*
 * Reads the file given to setFile into ConfigMapping objects, one for each mapping element under
 * the root, in document order. Each mapping gets a ConfigDescription and one ConfigStructure for
 * each structures element; its row and col children become ConfigStructureRow and
 * ConfigStructureCol entries. Numeric attributes go through toInt. The file is parsed again on
 * every call.
 */
package com.gartanor.hrims.j62.stat.analyse.xml;

import com.gartanor.hrims.j62.stat.analyse.ConfigDescription;
import com.gartanor.hrims.j62.stat.analyse.ConfigMapping;
import com.gartanor.hrims.j62.stat.analyse.ConfigStructure;
import com.gartanor.hrims.j62.stat.analyse.ConfigStructureCol;
import com.gartanor.hrims.j62.stat.analyse.ConfigStructureRow;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 解析统计分析配置文件：
 * <mappings><mapping><description rptID tableID/>
 *   <structures><row tableID unitID oldNo newNo stdID stdR/>...<col oldNo newNo stdC type expression/>...</structures>
 * </mapping>...</mappings>
 * 每个mapping得到一个ConfigMapping；文件不存在时为空列表.
 */
public class AnalyseFileXMLParse {
	private File file= null;

	public void setFile(File file) {
		this.file = file;
	}

	public List getFileMappings() {
		List mappings= new ArrayList();
		// A null file is handled the same way as a missing one.
		if (file == null || !file.exists()) {
			return mappings;
		}
		Document doc;
		try {
			doc = new SAXReader().read(file);
		} catch (Exception e) {
			// Any parse failure is rethrown unchecked with the file in the message, so the caller
			// never receives a partial list.
			throw new IllegalArgumentException("bad analyse file " + file, e);
		}
		for (Iterator it = doc.getRootElement().elements("mapping").iterator(); it.hasNext();) {
			Element mappingElement = (Element) it.next();
			ConfigMapping mapping = new ConfigMapping();
			ConfigDescription description = new ConfigDescription();
			Element descElement = mappingElement.element("description");
			// Without a description element the mapping still gets an empty ConfigDescription, so
			// its description is never null.
			if (descElement != null) {
				description.setRptID(descElement.attributeValue("rptID"));
				description.setTableID(descElement.attributeValue("tableID"));
			}
			mapping.setDescription(description);
			List structures = new ArrayList();
			for (Iterator si = mappingElement.elements("structures").iterator(); si.hasNext();) {
				Element structuresElement = (Element) si.next();
				ConfigStructure structure = new ConfigStructure();
				// Rows are read before cols, each list keeping its elements' order; absent string
				// attributes come through as null.
				for (Iterator ri = structuresElement.elements("row").iterator(); ri.hasNext();) {
					Element e = (Element) ri.next();
					ConfigStructureRow row = new ConfigStructureRow();
					row.setTableID(e.attributeValue("tableID"));
					row.setUnitID(e.attributeValue("unitID"));
					row.setOldNo(toInt(e.attributeValue("oldNo")));
					row.setNewNo(toInt(e.attributeValue("newNo")));
					row.setStdID(e.attributeValue("stdID"));
					row.setStdR(e.attributeValue("stdR"));
					structure.getStructureRows().add(row);
				}
				for (Iterator ci = structuresElement.elements("col").iterator(); ci.hasNext();) {
					Element e = (Element) ci.next();
					ConfigStructureCol col = new ConfigStructureCol();
					col.setOldNo(toInt(e.attributeValue("oldNo")));
					col.setNewNo(toInt(e.attributeValue("newNo")));
					col.setStdC(e.attributeValue("stdC"));
					col.setType(toInt(e.attributeValue("type")));
					col.setExpression(e.attributeValue("expression"));
					structure.getStructureCols().add(col);
				}
				structures.add(structure);
			}
			mapping.setConfigStructures(structures);
			mappings.add(mapping);
		}
		return mappings;
	}

	private static int toInt(String s) {
		// Missing or blank text gives 0; otherwise the text is trimmed and parsed, so " 12 " gives
		// 12 and "1.5" throws NumberFormatException.
		return s == null || s.trim().length() == 0 ? 0 : Integer.parseInt(s.trim());
	}
}
