/*
 * Builds, for one report code and year, the comma-joined pieces a client grid needs: generateCM
 * emits column-definition objects and generateFields emits quoted field names. Both turn the
 * report id into a code through MidCfgInstance. They keep the cached main tables whose name
 * contains prefix plus that code. For each such table they add the table itself, its sub tables,
 * and every report entry in the loaded configuration JSON whose RPTYEAR and MDCFG match.
 */
package com.galdario.middle.util;

import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DealMdbUtil {

	/**
	 * Joined with the code from MidCfgInstance.getKeys to form the main-table filter; it is public
	 * and non-final, so a change here affects both generators.
	 */
	public static String prefix = "M_";

	/**
	 * True when maintb begins with mdbPrefix and the prefix's key is not the start of a longer one
	 * (M_N01 belongs to M_N, M_NA01 does not).
	 */
	public static boolean isTableOf(String maintb, String mdbPrefix) {
		// Equal lengths return true before charAt runs, so charAt is only reached when maintb is
		// longer and its index stays in range.
		return maintb.startsWith(mdbPrefix) && (maintb.length() == mdbPrefix.length() || !Character.isLetter(maintb.charAt(mdbPrefix.length())));
	}

	/**
	 * Returns the list body without brackets, e.g. {header:'A',...},{header:'B',...}; the trailing
	 * comma is removed afterwards, and no match at all gives an empty string.
	 */
	public String generateCM(String RPTID,String rpyear) {//ColumnModel
		String middlecfg = MidCfgInstance.getInstance().loadrptscfgAll();
		StringBuffer outStr = new StringBuffer();
		String rpcode = MidCfgInstance.getInstance().getKeys(RPTID);
		String mdPrefix = prefix + rpcode;
		HashMap<String, CMBean> hm = MidCfgInstance.getInstance().getHm();
		Iterator itH = hm.entrySet().iterator();
		while (itH.hasNext()) {
			Map.Entry entry = (Map.Entry) itH.next();
			String key = (String) entry.getKey();//MAINTB
			CMBean cmbean = MidCfgInstance.getInstance().getHm().get(key);
			String maintb = cmbean.getMaintb();
			// This is a containment test, not a prefix test: with prefix M_N it also accepts
			// M_NA01 or any name holding M_N inside it.
			if(maintb.indexOf(mdPrefix)==-1){
				continue;
			}
			String maintbname = cmbean.getLablename();
			outStr.append("{header:'"+maintbname+"',align:'center',dataIndex:'"+maintb+"',sortable:false,width:75},");
			List<CSBean> csList = cmbean.getSubtbs();
			for(CSBean cs : csList){
				outStr.append("{header:'"+cs.getLablename()+"',align:'center',dataIndex:'"+cs.getTb()+"',sortable:false,width:75},");
			}
			//先实现不分(MaintabField和SubtbField)：
			JSONArray jarray = JSONArray.fromObject("[" + middlecfg + "]");
			JSONObject jobject = (JSONObject) jarray.get(0);
			Iterator it = jobject.keys();
			while (it.hasNext()) {
				String key_ = (String) it.next();
				Map map = jobject.getJSONObject(key_);
				//先按年份过滤
				String rpyearCfg = (String) map.get("RPTYEAR");
				// Every entry must carry RPTYEAR, since equals is called on it directly.
				if(!rpyearCfg.equals(rpyear)){
					continue;
				}
				// A missing MDCFG becomes empty and then fails the match against rpcode.
				String mdCfg = map.get("MDCFG") == null ? "" : map.get("MDCFG").toString();
				if(!rpcode.equals(mdCfg)){
					continue;
				}
				String rptname = (String) map.get("RPTNAME");
				outStr.append("{header:'"+rptname+"',align:'center',dataIndex:'"+key_+"',sortable:false,width:160,renderer:changeVal},");
			}
		}
		// 去掉末尾的逗号
		return outStr.length() > 0 ? outStr.substring(0, outStr.length()-1) : "";
	}
	
	
	/**
	 * Same selection as generateCM, but each item is one single-quoted name: the main table, its
	 * sub tables, then the RPTID value of each matching report entry, e.g. 'T','S','R'. The
	 * trailing comma is dropped and no match gives an empty string.
	 */
	public String generateFields(String RPTID,String rpyear) {//Field
		String middlecfg = MidCfgInstance.getInstance().loadrptscfgAll();
		StringBuffer outStr = new StringBuffer();
		String rpcode = MidCfgInstance.getInstance().getKeys(RPTID);
		String mdPrefix = prefix + rpcode;
		HashMap<String, CMBean> hm = MidCfgInstance.getInstance().getHm();
		Iterator itH = hm.entrySet().iterator();
		while (itH.hasNext()) {
			Map.Entry entry = (Map.Entry) itH.next();
			String key = (String) entry.getKey();//MAINTB
			CMBean cmbean = MidCfgInstance.getInstance().getHm().get(key);
			String maintb = cmbean.getMaintb();
			if(maintb.indexOf(mdPrefix)==-1){
				continue;
			}
			outStr.append("'").append(maintb).append("'").append(",");
			List<CSBean> csList = cmbean.getSubtbs();
			for(CSBean cs : csList){
				outStr.append("'").append(cs.getTb()).append("'").append(",");
			}
			//先实现不分(MaintabField和SubtbField)：
			JSONArray jarray = JSONArray.fromObject("[" + middlecfg + "]");
			JSONObject jobject = (JSONObject) jarray.get(0);
			Iterator it = jobject.keys();
			while (it.hasNext()) {
				String key_ = (String) it.next();
				Map map = jobject.getJSONObject(key_);
				//先按年份过滤
				String rpyearCfg = (String) map.get("RPTYEAR");
				if(!rpyearCfg.equals(rpyear)){
					continue;
				}
				String mdCfg = map.get("MDCFG") == null ? "" : map.get("MDCFG").toString();
				if(!rpcode.equals(mdCfg)){
					continue;
				}
				outStr.append("'").append((String) map.get("RPTID")).append("'").append(",");
			}
		}
		// 去掉末尾的逗号
		return outStr.length() > 0 ? outStr.substring(0, outStr.length()-1) : "";
	}

}
