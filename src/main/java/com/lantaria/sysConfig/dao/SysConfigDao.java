/*
 * Holds a fixed table of editable system properties and bridges it to the JGlobals property store.
 * Each map key is "code;group" and its value is the display name. getSysConfig reads the current
 * value of every code from JGlobals under the prefix "JGlobals." and emits a JSON array grouped by
 * type. setSysConfig writes a value back only when its full key matches a code in the table. The
 * table is rebuilt for each new instance.
 */
package com.lantaria.sysConfig.dao;

import com.altedor.software.tool.JGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 系统属性类
 * 
 */
public class SysConfigDao {
	// 属性MAP
	private Map<String, String> pMap = null;

	public SysConfigDao() {
		super();
		// Each key needs a ';' followed by one of the group names listed in getSysConfig: without
		// the ';' the split has no second part, and an entry with an unlisted group is never
		// emitted.
		pMap = new HashMap<String, String>();

		pMap.put("SMS_PWD;短信配置", "短信验证的PWD");
		pMap.put("SMS_KEY;短信配置", "短信验证的KEY");
		pMap.put("SMS_NO;短信配置", "短信验证的NO");
		
		pMap.put("needsec;客户端管理配置", "管理端 是否需要附加密码");
		pMap.put("essneedsec;客户端管理配置", "ESS 是否需要附加密码");
		
		pMap.put("fordevelope;客户端管理配置", "开发期间用途");
		pMap.put("allowsendsms;客户端管理配置", "是否开启系统短信发送功能");
		pMap.put("sendsms;客户端管理配置", "是否真的发送短信验证码");
		pMap.put("checksecnum;客户端管理配置", "验证码允许出现的错误次数");
		
		pMap.put("syncard;身份证管理配置", "是否扫描二代身份证号");
		pMap.put("showbirthday;身份证管理配置",
						"是否在人员录入自动计算出生日期;执行身份证检查");
		pMap.put("impcheckcardid;身份证管理配置", "导入身份证是否校验");
		
		pMap.put("syslogo;标题栏图片配置", "标题栏图片logo配置");
		pMap.put("syspre;系统前缀配置", "登录或退出时系统名称前缀配置");
	}

	/**
	 * 获取属性JSON
	 * 
	 * @return
	 */
	public String getSysConfig() {
		// Property values are escaped before concatenation, so quotes, backslashes and markup stay
		// inside the JSON string.
		String JsonString = "[";
		String KEY = "";
		String CONFIGTYPE = "";
		String NAME = "";
		String VALUE = "";

		if (pMap == null || pMap.isEmpty()) {
			return JsonString;
		} else {
			Set set  = pMap.keySet();

            List<String> ttype = new ArrayList<String>();
            ttype.add("短信配置");
            ttype.add("客户端管理配置");
            ttype.add("身份证管理配置");
            ttype.add("标题栏图片配置");
            ttype.add("系统前缀配置");

            // Looping over the fixed group list first keeps entries of one group together, in the
            // listed group order; within a group the order follows HashMap iteration and is not
            // fixed.
            for(String type : ttype){
                for (Iterator it = set.iterator(); it.hasNext();) {
                    String keyVal = (String) it.next();
                    String[] keyVals = keyVal.split(";");
                    if(type.equals(keyVals[1])){
                        // Index 0 is the property code, e.g. SMS_PWD, whose value is read from
                        // JGlobals.SMS_PWD; index 1 is the group name.
                        for (int i = 0; i < keyVals.length; i++) {
                            if (i == 0) {
                                VALUE = getPropertyValue(keyVals[i]);// 获取KEY对应的属性值
                                KEY = keyVals[i];
                                NAME = pMap.get(keyVal);
                            } else if (i == 1) {
                                CONFIGTYPE = keyVals[i];
                            }
                        }
                        JsonString += "{\"CONFIGTYPE\":\"" + CONFIGTYPE + "\",";
                        JsonString += "\"KEY\":\"" + KEY + "\",";
                        JsonString += "\"NAME\":\"" + NAME + "\",";
                        JsonString += "\"VALUE\":\"" + escapeJson(VALUE) + "\"},";
                    }
                }
            }
			// Drops the comma left after the last object before the array is closed.
			if (JsonString.length() > 1) {
				JsonString = JsonString.substring(0, JsonString.length() - 1);
			}

			JsonString += "]";

			return JsonString;

		}
	}

	/**
	 * 设置特定KEY的属性
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean setSysConfig(String key, String value) {
		boolean success = true;
		// Keys outside the table are refused before JGlobals is touched.
		if (!isConfigurableKey(key)) {
			return false;
		}
		try {
			JGlobals.getInstance().setProperty(key, value);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private boolean isConfigurableKey(String key) {
		if (key == null || pMap == null) {
			return false;
		}
		for (String keyVal : pMap.keySet()) {
			// The caller passes the prefixed form, so the table code SMS_PWD matches only
			// JGlobals.SMS_PWD.
			if (key.equals("JGlobals." + keyVal.split(";")[0])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取特定KEY的属性
	 * 
	 * @param code
	 * @return
	 */
	public String getPropertyValue(String code) {
		return JGlobals.getInstance().getProperty("JGlobals." + code);
	}

	/**
	 * 获取MAP容器的大小
	 * 
	 * @return
	 */
	public String getMapSize() {
		// Counts the table entries, 14 here, as text for the totalPorperty field.
		return String.valueOf(pMap.size());
	}

	/**
	 * Builds the property JSON once and discards it.
	 */
	public static void main(String[] args) {

		SysConfigDao dao = new SysConfigDao();
		dao.getSysConfig();

	}

}
