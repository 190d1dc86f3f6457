/*
 * Imports an XML file of indicators. Each main record updates an existing row or inserts a new
 * one, and the same is then done for each of its child records. The main record is always written
 * before its children. Numeric attributes are converted through toLong, and every other attribute
 * is passed through as text, or as null when absent.
 */
package com.galdario.target.model.job;

import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;

import java.io.File;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读入 export_xml 写出的指标文件(root/zhibiao main_* 属性, 子元素 Ment_* child_* 属性),
 * 存入 TARGET_MANAGE / TARGETMENT_MANAGE: 已有的更新, 没有的新增.
 */
public class ReadSaveXml {

	/**
	 * Exceptions from parsing, from a bad number or from the DAO stop the loop and propagate, so
	 * later records are not processed.
	 */
	public void importXML(String fileName) throws Exception {
		Document doc = new SAXReader().read(new File(fileName));
		TargetDAO dao = new TargetDAO();
		// Only direct children of the root named zhibiao are read; elements with other names are
		// skipped.
		for (Iterator it = doc.getRootElement().elementIterator("zhibiao"); it.hasNext();) {
			Element m = (Element) it.next();
			String code = m.attributeValue("main_code");
			String name = m.attributeValue("main_name");
			String tdesc = m.attributeValue("main_tdesc");
			Long type = toLong(m.attributeValue("main_type"));
			Long orderid = toLong(m.attributeValue("main_orderid"));
			Long importance = toLong(m.attributeValue("main_importance"));
			String fcode = m.attributeValue("main_fcode");
			String isvali = m.attributeValue("main_isvali");
			// Existence is checked by main_code alone, which decides between update and insert.
			if (dao.TagIsExit(code)) {
				dao.UpdateTag(code, name, tdesc, type, orderid, importance, fcode, isvali);
			} else {
				dao.SaveTag(code, name, tdesc, type, orderid, importance, fcode, isvali);
			}
			// Iterates every child element whatever its name, so an element without child_*
			// attributes still produces a record with null fields.
			for (Iterator ci = m.elementIterator(); ci.hasNext();) {
				Element c = (Element) ci.next();
				TargetmentManage mana = new TargetmentManage(new TargetmentManageId(
						c.attributeValue("child_code"), c.attributeValue("child_fcode")));
				mana.setName(c.attributeValue("child_name"));
				mana.setType(c.attributeValue("child_type"));
				mana.setTdesc(c.attributeValue("child_tdesc"));
				mana.setTaglength(toLong(c.attributeValue("child_taglength")));
				mana.setTagprecision(toLong(c.attributeValue("child_tagprecision")));
				mana.setTagscale(toLong(c.attributeValue("child_tagscale")));
				mana.setOrderid(toLong(c.attributeValue("child_orderid")));
				mana.setIsvali(c.attributeValue("child_isvali"));
				mana.setFormtype(c.attributeValue("child_formtype"));
				mana.setAboutcode(c.attributeValue("child_aboutcode"));
				mana.setVtype(c.attributeValue("child_vtype"));
				mana.setFormat(c.attributeValue("child_format"));
				mana.setMinlength(toLong(c.attributeValue("child_minlength")));
				mana.setMaxlength(toLong(c.attributeValue("child_maxlength")));
				mana.setIsempty(c.attributeValue("child_isempty"));
				mana.setDefaultvalue(c.attributeValue("child_defaultvalue"));
				mana.setIsdisabled(c.attributeValue("child_isdisabled"));
				mana.setIsreadonly(c.attributeValue("child_isreadonly"));
				mana.setIsmultiple(c.attributeValue("child_ismultiple"));
				mana.setIskey(c.attributeValue("child_iskey"));
				// A child record is matched by the pair of code and fcode, so the same code under
				// another fcode is inserted as a new row.
				if (dao.TagMentIsExit(mana.getId().getCode(), mana.getId().getFcode())) {
					dao.UpdateTagMent(mana);
				} else {
					dao.SaveTagMent(mana);
				}
			}
		}
	}

	/** export_xml 把空数值写成 "" 或 "null" */
	private static Long toLong(String s) {
		// null, "" and "null" all give null; "12" gives 12L; and something like "1.5" makes
		// Long.valueOf throw NumberFormatException.
		return (s == null || s.length() == 0 || "null".equals(s)) ? null : Long.valueOf(s);
	}
}
