/*
 * Builds an XML export of every target record and its item records. It reads all targets through
 * TargetDAO and flattens each target and each of its items into string-keyed maps. It then hands
 * two name lists and two value lists to export_xml.writerXml. Main-record maps and item maps go
 * into two separate flat lists, so within them a child's link to its parent is carried only by its
 * child_fcode entry. The written file's path is returned to the caller.
 */
package com.galdario.target.model;

import com.galdario.target.model.job.export_xml;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.TargetException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportTarget {
	
	/**
	 * Uses the fixed name xmldown.xml under the class-loader root, so every call targets the same
	 * path.
	 */
	public String GetAllData() throws TargetException, IOException{

		// 导出文件名
		String guname = "xmldown";
		// 系统存放路径
		String fileName = this.getClass().getClassLoader().getResource("/").getPath()+File.separator+guname+".xml";
		
		// m_names holds the keys for main records and m_value holds one map per target. The keys
		// put into each map match these names exactly, and the same pairing holds between c_names
		// and each child map.
		List m_names = new ArrayList();
		List m_value = new ArrayList();
		m_names.add("main_code"); // 主数据编号
		m_names.add("main_name"); // 名称
		m_names.add("main_tdesc"); // 主数据描述
		m_names.add("main_type"); // 业务类别
		m_names.add("main_orderid"); // 顺序id
		m_names.add("main_importance"); // 重要级别
		/** 父表编号 */
		m_names.add("main_fcode"); // 父主数据编号
		/** 主数据是否可用 */
		m_names.add("main_isvali"); // 主数据是否可用

		List c_names = new ArrayList();
		List c_value = new ArrayList();
		c_names.add("child_code"); // 主数据编号
		c_names.add("child_fcode"); // 父主数据编号
		c_names.add("child_name"); // 数据项名称
		c_names.add("child_type"); // 数据项类型 Number Date Text
		c_names.add("child_tdesc"); // 数据项类描述
		c_names.add("child_taglength"); // 数据项长度
		c_names.add("child_tagprecision"); // 数据项精度
		c_names.add("child_tagscale"); // 数据项标度
		c_names.add("child_orderid"); // 顺序id
		c_names.add("child_isvali"); // 数据项是否有效
		c_names.add("child_formtype"); // | PASSWORD | HIDDEN | FILE | BUTTON |
		// SUBMIT | RESET | CHECKBOX | RADIO | TEXTAREA |
		// SELECT | FILE
		c_names.add("child_aboutcode");// 如果是树结构，父表编号
		c_names.add("child_vtype"); // 数据验证规则代码 长度 正则表达式 等级
		c_names.add("child_format"); // 数据项格式 可能是下拉列表 或其他
		c_names.add("child_minlength"); // 最小长度
		c_names.add("child_maxlength"); // 最大长度
		c_names.add("child_isempty"); // 是否允许空值
		c_names.add("child_defaultvalue");//默认值
		c_names.add("child_isdisabled"); // 是否可用
		c_names.add("child_isreadonly"); // 是否只读
		c_names.add("child_ismultiple"); // 下拉菜单时，是否显示全名或多选
		c_names.add("child_iskey"); // 是否主键
		
		TargetDAO dao = new TargetDAO();
		
		List tag_List = dao.GetAllTarget();
		if (tag_List.size() > 0) {
			for (int i = 0; i < tag_List.size(); i++) {
				// Values built with +"" become strings, so a null from those getters turns into
				// the text null. Fields stored directly keep their own value, which may be null.
				Map map = new HashMap();
				TargetManage mana = (TargetManage) tag_List.get(i);
				map.put("main_code", mana.getCode());
				map.put("main_name", mana.getName());
				map.put("main_tdesc", mana.getTdesc());
				map.put("main_type", mana.getType()+"");
				map.put("main_orderid", mana.getOrderid()+"");
				map.put("main_importance", mana.getImportance()+"");
				map.put("main_fcode", mana.getFcode());
				map.put("main_isvali", mana.getIsvali());
				m_value.add(map);
				
				// One extra DAO query per target fetches its items. Child maps from all targets
				// are appended to the single c_value list in target order.
				List ment = dao.GetAllTargetMent(mana.getCode());
				if (ment.size() > 0) {
					for (int j = 0; j < ment.size(); j++) {
						Map mapT = new HashMap();
						TargetmentManage mt = (TargetmentManage) ment.get(j);
						// The item's own code and its parent code come from its composite id
						// object rather than from the item itself.
						mapT.put("child_code", mt.getId().getCode());
						mapT.put("child_fcode", mt.getId().getFcode());
						mapT.put("child_name", mt.getName());
						mapT.put("child_type", mt.getType());
						mapT.put("child_tdesc", mt.getTdesc());
						mapT.put("child_taglength", mt.getTaglength()+"");
						mapT.put("child_tagprecision", mt.getTagprecision()+"");
						mapT.put("child_tagscale", mt.getTagscale()+"");
						mapT.put("child_orderid", mt.getOrderid()+"");
						mapT.put("child_isvali", mt.getIsvali());
						mapT.put("child_formtype", mt.getFormtype());
						mapT.put("child_aboutcode", mt.getAboutcode());
						mapT.put("child_vtype", mt.getVtype());
						mapT.put("child_format", mt.getFormat());
						mapT.put("child_minlength", mt.getMinlength()+"");
						mapT.put("child_maxlength", mt.getMaxlength()+"");
						mapT.put("child_isempty", mt.getIsempty());
						mapT.put("child_defaultvalue", mt.getDefaultvalue());
						mapT.put("child_isdisabled", mt.getIsdisabled());
						mapT.put("child_isreadonly", mt.getIsreadonly());
						mapT.put("child_ismultiple", mt.getIsmultiple());
						mapT.put("child_iskey", mt.getIskey());
						c_value.add(mapT);
					}
				}
			}
		}
		// If there are no targets, both value lists are empty and writerXml is still called with
		// the full name lists.
		export_xml.writerXml(fileName,m_names,m_value,c_names,c_value);
		return fileName;
	}
	
	
	/**
	 * Performs no download itself; it only writes a console message.
	 */
	public void DownXML() throws TargetException, IOException{
		
		System.out.println("下载成功------");
	}
}
