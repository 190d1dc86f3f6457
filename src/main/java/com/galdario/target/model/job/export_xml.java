/*
 * Builds a gb2312 XML document in memory from parent and child record maps, then writes it to a
 * file in one call. writerXml emits one zhibiao element per parent map, with the m_names columns
 * as tab-separated attributes. Inside that element it nests each child map whose child_fcode
 * equals the parent's main_code, using the c_names columns. Non-empty values pass through
 * escapeAttr first.
 */
package com.galdario.target.model.job;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将初步提取到的xml数据写入文件.
 */ 
public class export_xml {
	/**
	 * 
	 * @param fileName xml文件名
	 * @param m_names 主表指标的别名
	 * @param m_values 主表指标的数据
	 * @param c_names 子指标的别名
	 * @param c_values 子指标的数据
	 */
	public static void writerXml(String fileName, List m_names,
			List m_values, List c_names, List c_values) {
		// 文件的输出流直接对应到文件上
		BufferedWriter bw=null;
		try {
			// The charset must match the encoding named in the XML header; a missing directory
			// makes FileOutputStream throw, which the catch below only prints.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "gb2312"));
			StringBuffer xml = new StringBuffer("");
			xml.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n");
			xml.append("<root>\n");
			String blank="";
			for (int zbIndex = 0; zbIndex < m_values.size(); zbIndex++) {
				xml.append("\t<zhibiao");
				Map m_map = new HashMap();
				m_map = (Map) m_values.get(zbIndex);
				String mainCode = (String) m_map.get("main_code");// 主表主码
				for( int mIndex=0;mIndex<m_names.size();mIndex++){//主表指标
					String name=(String)m_names.get(mIndex);
					String value=(String)m_map.get(name);
					// Null and empty values both give an empty attribute, so a column the map
					// lacks still appears, e.g. tel="".
					if(value==null||value.length()<=0){
						xml.append("\t"+name+"=\""+blank+"\"");
					}else{
						// Values are escaped, so a quote, ampersand or angle bracket in the data
						// is written as an entity reference in the attribute text.
						xml.append("\t"+name+"=\""+escapeAttr(value)+"\"");
					}
				}
				xml.append(">\n");
				// 每个属于该主表记录的子指标都写成一个子元素
				for (int cIndex = 0; cIndex < c_values.size(); cIndex++) {
					Map c_map = new HashMap();
					c_map = (Map) c_values.get(cIndex);
					if (c_map.get("child_fcode").equals(m_map.get("main_code"))) {

						// The tag name comes from the parent's code, e.g. main_code A01 gives
						// <Ment_A01 ...></Ment_A01>.
						xml.append("\t\t<Ment_" + mainCode);
						for( int nIndex=0;nIndex<c_names.size();nIndex++){//指标
							String name=(String)c_names.get(nIndex);
							String value=(String)c_map.get(name);
							if(value==null||value.length()<=0){
								xml.append("\t"+name+"=\""+blank+"\"");
							}else{
								xml.append("\t"+name+"=\""+escapeAttr(value)+"\"");
							}
						}
						xml.append("></Ment_" + mainCode + ">\n");
					}
				}
				xml.append("\t</zhibiao>\n");
			}

			xml.append("</root>");
			bw.write(xml.toString());
			bw.flush();
		} catch (IOException e) {
			// The caller gets no signal that the file is missing or partial.
			e.printStackTrace();
		}finally{
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Ampersands go first so entities added by later replacements aren't escaped again, e.g.
	 * a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeAttr(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) {
		String fileName = "d:\\test\\aaa.xml";
		List<String> names = new ArrayList<String>();
		names.add("name");
		names.add("sex");
		names.add("age");
		names.add("psw");
		names.add("tel");
		List<Map> list = new ArrayList<Map>();
		Map map = new HashMap();
		map.put("name", "tom");
		map.put("sex", "男");
		map.put("age", "33");
		map.put("psw", "abd");
		map.put("tel", "887766");
		list.add(map);

		map = new HashMap();
		map.put("name", "lili");
		map.put("sex", "女");
		map.put("age", "34");
		map.put("psw", "mmmmm");
		map.put("tel", "555555");
		list.add(map);

		map = new HashMap();
		map.put("name", "张三");
		map.put("sex", "男");
		map.put("age", "99");
		map.put("psw", "llll");
		map.put("tel", "8689399393993");
		list.add(map);

		System.out.println("导出成功------" + fileName);
	}

}
