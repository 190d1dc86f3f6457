/*
 * Holds report configuration for four hard-coded subjects (M, N, P, Q) in one shared instance,
 * created on first use, and serves it as JSON-style text. The constructor registers each subject's
 * main table and sub-tables, their sheet order and their pre-processing UPDATE statements. It then
 * calls getRptCfgByKey once per subject, so the assembled strings and per-table field lists are
 * already cached. Later, getRptCfg, IndexList and IndexListForSel call getKeys, which turns a
 * report id into an underscore-joined subject list such as "M_N", and then read the subject beans
 * from hm. getRptCfgByKey pulls field configs through getCfg, which caches each table's list and
 * its kjson, kvson and fdatpos entries, and stores the combined text in outStrM.
 */
package com.galdario.middle.util;

import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CMBeanPropertyFilterImp;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.bean.CSBeanProcessor;
import com.galdario.middle.bean.CfgBean;
import com.galdario.middle.bean.MRptCfg;
import com.galdario.middle.dao.CfgDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;

public class MidCfgInstance {
	private static MidCfgInstance instance = null;
	/**
	 * Maps each main table and sub-table name to itself, so it acts as the set of known table
	 * names; the constructor's final loop fills it.
	 */
	private HashMap tablesm; 
	/**
	 * Keyed by subject letter; the CMBean values are shared, and getRptCfgByKey writes field lists
	 * and cover JSON into them.
	 */
	private HashMap hm;//保存主题
	/**
	 * Keyed by sub-table name as returned by CSBean.getTb().
	 */
	private HashMap sm;//保存从表
	/**
	 * Maps an upper-cased table name to its List<CfgBean>; getCfg fills it in step with cfgExtM
	 * under the same key.
	 */
	private HashMap cfgm;
	/**
	 * Maps a report id to its subject-key string; a null from the DAO is stored but still reads as
	 * a miss, so it is fetched again on the next call.
	 */
	private HashMap keym;//datatree 节点 key  和例如：M_M01_M_M02这样类似的key 对比
	/**
	 * Maps the exact keycfg string to its assembled output; "M_N" and "N_M" are separate entries
	 * with different sheet numbering.
	 */
	private HashMap outStrM;
	private HashMap mcfM;
	private HashMap cfgExtM = new HashMap();//per table kjson, kvson and fdatpos entries
	
	//----缓存-----
	private boolean ifcached=false;
	private HashMap<String, MRptCfg> cacheMRptCfg = new HashMap();
	/**
	 * This returns null until ifcached is set. Nothing shown sets it, so entries stored by
	 * setMRptCfg are never read back.
	 */
	public MRptCfg getMRptCfg(String tableid){
		 if(!ifcached) return null;
		 return cacheMRptCfg.get(tableid);
	}
	public MRptCfg setMRptCfg(String tableid,MRptCfg cfg){
		// Returns the entry previously stored for tableid, or null if there was none.
		return cacheMRptCfg.put(tableid, cfg);
	}
	
	private CfgDao cfgdao = new CfgDao();
	/**
	 * Creation runs the whole constructor, including DAO loads for every subject, on the first
	 * call.
	 */
	public static MidCfgInstance getInstance(){
		if(instance==null){
			instance = new MidCfgInstance();
		}
		return instance;
	}
	public List<CfgBean> getCfg(String tb,String Idcard,HashMap kjson,HashMap kvson,HashMap fdatpos){
		// The table name is upper-cased for both caches, so "m_m02" and "M_M02" share one entry.
		List<CfgBean> o = (List<CfgBean>)cfgm.get(tb.toUpperCase());
		if(o==null){
			// Three fresh maps receive the DAO's kjson, kvson and fdatpos entries for this table
			// alone, so they can be replayed on later hits without another load.
			HashMap[] ext = {new HashMap(), new HashMap(), new HashMap()};
			o = cfgdao.loadCfg(tb.toUpperCase(),Idcard,ext[0],ext[1],ext[2]);
			cfgm.put(tb.toUpperCase(), o);
			cfgExtM.put(tb.toUpperCase(), ext);
		}
		// Runs on both hit and miss, so the caller's maps get this table's recorded entries either
		// way; copyInto skips a null caller map, and putAll lets a later table overwrite keys it
		// shares with an earlier one.
		HashMap[] ext = (HashMap[])cfgExtM.get(tb.toUpperCase());
		copyInto(ext[0], kjson);
		copyInto(ext[1], kvson);
		copyInto(ext[2], fdatpos);
		return o;
	}
	private static void copyInto(HashMap from, HashMap to){
		if(to!=null) to.putAll(from);
	}
	public String getKeys(String rptid){
		String o = (String)keym.get(rptid);
		if(o==null){
			o = cfgdao.getKeys(rptid);
			keym.put(rptid, o);
		}
		return o;
	}
	private String rptscfg=null;
	/**
	 * Loads the text once; a null from the DAO is not kept, so the next call queries again.
	 */
	public String loadrptscfg(){
		if(rptscfg!=null){
			return rptscfg;
		}
		rptscfg = cfgdao.loadrptscfg();
		return rptscfg;
	}
	private String rptscfgAll=null;
	/**
	 * Same single-load cache as loadrptscfg, held in its own field.
	 */
	public String loadrptscfgAll(){
		if(rptscfgAll!=null){
			return rptscfgAll;
		}
		rptscfgAll = cfgdao.loadrptscfgAll();
		return rptscfgAll;
	}
	/**
	 * Builds a flat list of leaf nodes, one per sub-table of each subject in the report's key
	 * string, leaving out the subject's main table. For key string "M_N" this gives 8 + 4 = 12
	 * nodes, each with the table name as id and the subject key as fid.
	 */
	public String IndexListForSel(String rpcode){
		if(StringUtils.isBlank(rpcode)){
			return "[]";
		}
		String keycfg = getKeys(rpcode);
		if(StringUtils.isBlank(keycfg)){
			return "[]";
		}
		// Splitting "M_N" yields ["M","N"]; each part is looked up as a key of hm, as registered
		// in the constructor.
		String[] keys = keycfg.trim().split("_");
		
		ArrayList treelist = new ArrayList();
		HashMap nodem=null;
		
		for (String key : keys) { 
			CMBean cmbean =(CMBean)hm.get(key);
			
			List<CSBean> subl = cmbean.getSubtbs();
			for(CSBean csb: subl){
				nodem = new HashMap();
				nodem.put("text", csb.getLablename());
				nodem.put("tp", "CS");
				nodem.put("id", csb.getTb());
				nodem.put("fid", cmbean.getKey());
				nodem.put("leaf", true);
				
				treelist.add(nodem);
			}
		}
		JSONArray jo = JSONArray.fromObject(treelist);
		return jo.toString();
	}
	
	/**
	 * Builds a two-level tree with one CM node per subject, whose children are the main table
	 * first and then each sub-table in subtbs order. For key string "P" this yields one node with
	 * children M_P01, M_P02 and M_P03, and the node's leaf flag set to false.
	 */
	public String IndexList(String rpcode){
		if(StringUtils.isBlank(rpcode)){
			return "[]";
		}
		String keycfg = getKeys(rpcode);
		if(StringUtils.isBlank(keycfg)){
			return "[]";
		}
		String[] keys = keycfg.trim().split("_");
		
		ArrayList treelist = new ArrayList();
		HashMap nodem=null;
		for (String key : keys) { 
			CMBean cmbean =(CMBean)hm.get(key);
			
			HashMap zkm = new HashMap();
			zkm.put("text", cmbean.getPurpose());
			zkm.put("tp", "CM");
			zkm.put("id", cmbean.getKey());
			zkm.put("leaf", true);
			zkm.put("checked", false);
			
			List<CSBean> subl = cmbean.getSubtbs();
			ArrayList subtreelist = new ArrayList();
			
			nodem = new HashMap();
			nodem.put("text", cmbean.getLablename());
			nodem.put("tp", "CS");
			nodem.put("id", cmbean.getMaintb());
			nodem.put("fid", cmbean.getKey());
			nodem.put("leaf", true);
			subtreelist.add(nodem);
			
			for(CSBean csb: subl){
				nodem = new HashMap();
				nodem.put("text", csb.getLablename());
				nodem.put("tp", "CS");
				nodem.put("id", csb.getTb());
				nodem.put("fid", cmbean.getKey());
				nodem.put("leaf", true);
				subtreelist.add(nodem);
			}
			if (subtreelist.size() > 0) {
				zkm.put("leaf", false);
				zkm.put("children", subtreelist);
			}
			else{
				zkm.put("leaf", true);
			}
			treelist.add(zkm);
		}
		JSONArray jo = JSONArray.fromObject(treelist);
		return jo.toString();
	}
	
	/**
	 * Assembles, once per distinct keycfg, one text holding the subject beans, the first subject's
	 * cover, sheet numbers, merged kjson/kvson/fdatpos, per-table field lists and the full sheettb
	 * map. Keys are written unquoted, as in {cmbeanL:[...],cmbeanLsize:2,...}.
	 */
	public String getRptCfgByKey(String keycfg){
		if(outStrM.containsKey(keycfg)){
			return (String)outStrM.get(keycfg);
		}
		// A repeated subject such as "M_M" is processed twice: cmbeanL holds the bean twice, and
		// the second pass overwrites its tables' sheet numbers with higher ones (M_M01 becomes 9).
		String[] keys = keycfg.trim().split("_");
		
		List cmbeanL =new ArrayList();
		HashMap subcfg=new HashMap();
		
		HashMap kjson = new HashMap();
		HashMap kvson = new HashMap();
		HashMap sheet = new HashMap();
		HashMap fdatpos = new HashMap();
		Map cm=null;
		// p is the sheet index and runs on across all subjects. For keycfg "M_N", M_M01 gets 0,
		// the eight M sub-tables get 1..8, and p is advanced after each subject, so M_N01 gets 9.
		// Its first sub-table, M_N04, gets 10.
		int p=0;
		for (String key : keys) {
			CMBean cmbean =(CMBean)hm.get(key);
			// kjson, kvson and fdatpos are filled by CfgDao as a side effect, and this shared
			// state builds up over all tables in this call. When getCfg returns from the cfgm
			// cache the DAO is not called, and the entries recorded for that table are copied in.
			List<CfgBean> mainCfgs = getCfg(cmbean.getMaintb(),"",kjson,kvson,fdatpos);
			// The field list is stored on the shared CMBean in hm, so every later reader sees the
			// most recent assignment.
			cmbean.setFileds(mainCfgs);
			
			subcfg.put(cmbean.getMaintb(), mainCfgs);
			sheet.put(cmbean.getMaintb(), Integer.valueOf(p));
			cmbeanL.add(cmbean);
			List<CSBean> subl = cmbean.getSubtbs();
			for(CSBean csb: subl){
				p++;
				// Sub-table numbers follow subtbs order, which is why the constructor's sheettb
				// maps list tables in that same order.
				sheet.put(csb.getTb(), Integer.valueOf(p));
				List<CfgBean> l = getCfg(csb.getTb(),csb.getIdcard(),kjson,kvson,fdatpos);
				csb.setFileds(l);
				subcfg.put(csb.getTb(), l);	
				csb.getSFiledSQL();
			}
			p++;
			// Only the first subject's cover is loaded; its MCF text is parsed once and replaced
			// in cm by the JSONObject, and later subjects in the same call get that same object.
			if(cm==null){
				cm = cfgdao.loadCover(key);
				// Thrown before outStrM is written, so nothing is cached for this keycfg and the
				// next call tries again.
				if(cm==null) throw new Error("Cover Not Defined");
				String MCF = (String)cm.get("MCF");
				JSONObject jo = JSONObject.fromObject(MCF);
				cm.put("MCF", jo);
				cmbean.setMcf(jo);
			}
			else{
				cmbean.setMcf((JSONObject)cm.get("MCF"));
			}
			cmbean.getMFiledSQL();
		}
		// Only the cmbeanL section uses this configuration; the other sections are serialized with
		// json-lib defaults.
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new CMBeanPropertyFilterImp());
		jsonConfig.registerJsonBeanProcessor(CSBean.class, new CSBeanProcessor());	
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("cmbeanL:").append(JSONArray.fromObject(cmbeanL,jsonConfig).toString()).append(",");
		sb.append("cmbeanLsize:").append(cmbeanL.size()).append(",");
		sb.append("covers:").append(JSONObject.fromObject(cm).toString()).append(",");
		
		sb.append("sheet:").append(JSONObject.fromObject(sheet).toString()).append(",");
		sb.append("fdatpos:").append(JSONObject.fromObject(fdatpos).toString()).append(",");
		sb.append("kjson:").append(JSONObject.fromObject(kjson).toString()).append(",");
		sb.append("kvson:").append(JSONObject.fromObject(kvson).toString()).append(",");
		sb.append("subcfg:").append(JSONObject.fromObject(subcfg).toString()).append(",");
		// sheettb holds all four subjects whatever keycfg names.
		sb.append("sheettb:").append(JSONObject.fromObject(sheettb).toString()).append(",");
		// Counts distinct tables: for "M_N" subcfgsize is 1 + 8 + 1 + 4 = 14, while cmbeanLsize is
		// 2.
		sb.append("subcfgsize:").append(subcfg.size());
		sb.append("}");
		outStrM.put(keycfg, sb.toString());
		return sb.toString();
	}

	/**
	 * A blank key string yields "{}" rather than an error; otherwise the text comes from outStrM
	 * when it is already there.
	 */
	public String getRptCfg(String rptid){
		String keycfg = getKeys(rptid);
		if(StringUtils.isBlank(keycfg)){
			return "{}";
		}
		return getRptCfgByKey(keycfg);
	}
	
	/**
	 * Returns the live map the constructor filled, so callers' changes affect this instance.
	 */
	public HashMap<String, CMBean> getHm() {
		return hm;
	}
	public void setHm(HashMap hm) {
		this.hm = hm;
	}
	public HashMap getSm() {
		return sm;
	}
	public void setSm(HashMap sm) {
		this.sm = sm;
	}
	public HashMap getCfgm() {
		return cfgm;
	}
	/**
	 * getCfg expects every key in cfgm to also have an entry in cfgExtM, so a replacement map must
	 * keep that pairing.
	 */
	public void setCfgm(HashMap cfgm) {
		this.cfgm = cfgm;
	}
	 /**
	  * Maps a subject letter to a map from sheet index string to table name. Index "0" is the main
	  * table and the rest follow subtbs order, matching the numbers getRptCfgByKey assigns when
	  * that subject comes first in keycfg.
	  */
	 private  HashMap<String,Map> sheettb = new HashMap();
	 /**
	  * Maps a subject letter to UPDATE statements; each sets a column's _1 companion and is
	  * limited by two positional parameters, for UNID and RPT.
	  */
	 public  HashMap<String,List> PreDealSQLList = new HashMap();
	/**
	 * Field initializers such as sheettb, cfgExtM and cfgdao run before this body, and the
	 * getRptCfgByKey calls at its end rely on them.
	 */
	public MidCfgInstance() {
		 cfgm = new HashMap();
		 sm = new HashMap();
		 hm = new HashMap();
		 tablesm = new HashMap();
		 keym = new HashMap();
		 outStrM = new HashMap();
		 // Holds the sheet map for the subject being built; it is replaced with a new map before
		 // each later subject.
		 HashMap m = new HashMap();
			
		 CSBean s;
		 CMBean mb = new CMBean("M","M_M01","公务员（参照管理人员）信息录入","单位信息");
		 List subtbs=new ArrayList();
		 m.put("0", "M_M01");
		 
		 s = new CSBean("M_M02","EUUID","SID","M0203","M0201","在职人员基本情况登记表","在职情况");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);
		
		 // Some sub-tables pass an eighth argument naming another table of the same subject, here
		 // M_M02.
		 s = new CSBean("M_M05","EUUID","SID","M0503","M0501","变化人员情况登记表","变化情况","M_M02");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_M07","EUUID","SID","M0702","M0701","职务晋升情况登记表","职务晋升");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_M08","EUUID","SID","M0802","M0801","职级晋升情况登记表","职级晋升");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_M03","UUID","SID","M0309","M0301","在职人员参加培训情况登记表","培训情况","M_M02");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_M04","EUUID","SID","M0403","M0401","交流人员情况登记表","交流情况","M_M02");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);		 

		 s = new CSBean("M_M06","EUUID","SID","M0602","M0601","免职、降职、辞去公职、辞退、辞去领导、受到奖惩和申诉情况登记表","奖惩情况");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);	

		 s = new CSBean("M_M09","EUUID","SID","M0902","M0901","上年度考核结果登记表","考核结果");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);
		 
		 mb.setSubtbs(subtbs);
		 hm.put(mb.getKey(), mb);
		 
		 // Sheet numbers 1 to 8 repeat the order in which the sub-tables were added to subtbs
		 // above.
		 m.put("1", "M_M02");
		 m.put("2", "M_M05");
		 m.put("3", "M_M07");
		 m.put("4", "M_M08");
		 m.put("5", "M_M03");
		 m.put("6", "M_M04");
		 m.put("7", "M_M06");
		 m.put("8", "M_M09");
		 
		 sheettb.put("M", m);
		// can modify PreDealSQLList
		 List mlist = new ArrayList();
		 mlist.add("UPDATE M_M02 SET M_M02.M0233_1=@BkAgePiration(M_M02.M0233,:ReportingPeriodEnd) WHERE M_M02.UNID=? AND M_M02.RPT=?");
		 mlist.add("UPDATE M_M02 SET M_M02.M0204_1=@BkAgePiration(M_M02.M0204,:ReportingPeriodEnd) WHERE M_M02.UNID=? AND M_M02.RPT=?");
		 
		 mlist.add("UPDATE M_M04 SET M_M04.M0411_1=@BkAgePiration(M_M04.M0411,:ReportingPeriodEnd) WHERE M_M04.UNID=? AND M_M04.RPT=?");

		 mlist.add("UPDATE M_M05 SET M_M05.M0505_1=@BkAgePiration(M_M05.M0505,:ReportingPeriodEnd) WHERE M_M05.UNID=? AND M_M05.RPT=?");
		 
		 mlist.add("UPDATE M_M07 SET M_M07.M0704_1=@BkAgePiration(M_M07.M0704,:ReportingPeriodEnd) WHERE M_M07.UNID=? AND M_M07.RPT=?");
		 mlist.add("UPDATE M_M07 SET M_M07.M0710_1=@BkAgePiration(M_M07.M0710,M_M07.M0709) WHERE M_M07.UNID=? AND M_M07.RPT=?");
		 
		 PreDealSQLList.put("M", mlist);
		 
		 m = new HashMap();
		 mb = new CMBean("N","M_N01","事业单位领导人员信息录入","单位信息");
		 subtbs=new ArrayList();
		 s = new CSBean("M_N04","EUUID","SID","","N0401","事业单位情况登记表","单位列表");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);
		
		 s = new CSBean("M_N02","EUUID","SID","N0202","N0201","事业单位领导基本情况登记表","领导人员情况");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_N03","EUUID","SID","N0302","N0301","事业单位领导人员增减变化情况登记表","变化情况","M_N02");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_N05","EUUID","SID","N0502","N0501","事业单位领导人员处分情况登记表","处分情况");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);		 

		 mb.setSubtbs(subtbs);
		 hm.put(mb.getKey(), mb);
		 
		 m.put("0", "M_N01");
		 // M_N04 is added first to N's sub-tables, so it takes sheet "1".
		 m.put("1", "M_N04");
		 m.put("2", "M_N02");
		 m.put("3", "M_N03");
		 m.put("4", "M_N05");
		 
		 sheettb.put("N", m);
		// can modify PreDealSQLList
		 List nlist = new ArrayList();
		 nlist.add("UPDATE M_N02 SET M_N02.N0206_1=@BkAgePiration(M_N02.N0206,:ReportingPeriodEnd) WHERE M_N02.UNID=? AND M_N02.RPT=?");
		 PreDealSQLList.put("N", nlist);
		 m = new HashMap();
		 mb = new CMBean("P","M_P01","中央单位领导班子成员信息录入","单位信息");
		 subtbs=new ArrayList();
		
		 s = new CSBean("M_P02","EUUID","SID","P0204","P0202","中央单位领导班子成员情况登记表","领导人员");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_P03","EUUID","SID","P0304","P0302","内设机构领导班子成员情况登记表","内设机构班子成员");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 mb.setSubtbs(subtbs);
		 hm.put(mb.getKey(), mb);
		 m.put("0", "M_P01");
		 m.put("1", "M_P02");
		 m.put("2", "M_P03");
		 sheettb.put("P", m);
		// can modify PreDealSQLList
		 List plist = new ArrayList();
		 plist.add("UPDATE M_P02 SET M_P02.P0211_1=@BkAgePiration(M_P02.P0211,:ReportingPeriodEnd) WHERE M_P02.UNID=? AND M_P02.RPT=?");
		 plist.add("UPDATE M_P02 SET M_P02.P0213_1=@BkAgePiration(M_P02.P0213,:ReportingPeriodEnd) WHERE M_P02.UNID=? AND M_P02.RPT=?");
		 plist.add("UPDATE M_P02 SET M_P02.P0214_1=@BkAgePiration(M_P02.P0214,:ReportingPeriodEnd) WHERE M_P02.UNID=? AND M_P02.RPT=?");

		 plist.add("UPDATE M_P03 SET M_P03.P0311_1=@BkAgePiration(M_P03.P0311,:ReportingPeriodEnd) WHERE M_P03.UNID=? AND M_P03.RPT=?");
		 plist.add("UPDATE M_P03 SET M_P03.P0313_1=@BkAgePiration(M_P03.P0313,:ReportingPeriodEnd) WHERE M_P03.UNID=? AND M_P03.RPT=?");
		 plist.add("UPDATE M_P03 SET M_P03.P0314_1=@BkAgePiration(M_P03.P0314,:ReportingPeriodEnd) WHERE M_P03.UNID=? AND M_P03.RPT=?");
		 
		 PreDealSQLList.put("P", plist);
		 m = new HashMap();
		 mb = new CMBean("Q","M_Q01","地方各级领导班子成员信息录入","单位信息");
		 subtbs=new ArrayList();
		
		 s = new CSBean("M_Q02","EUUID","SID","Q0203","Q0201","党委班子成员情况登记表","党委班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_Q04","EUUID","SID","Q0403","Q0401","政府班子成员情况登记表","政府班子","M_Q02");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_Q05","EUUID","SID","Q0503","Q0501","纪委班子成员情况登记表","纪委班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);		 

		 s = new CSBean("M_Q06","EUUID","SID","Q0603","Q0601","人大班子成员情况登记表","人大班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);
		 
		 s = new CSBean("M_Q07","EUUID","SID","Q0703","Q0701","政协班子成员情况登记表","政协班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_Q08","EUUID","SID","Q0803","Q0801","法院班子成员情况登记表","法院班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_Q09","EUUID","SID","Q0903","Q0901","检察院班子成员情况登记表","检察院班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);		 

		 s = new CSBean("M_Q10","EUUID","SID","Q1003","Q1001","乡镇班子成员情况登记表","乡镇班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);
		 
		 s = new CSBean("M_Q11","EUUID","SID","Q1103","Q1101","党委工作部门班子成员情况登记表","党委工作部门班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);
		 
		 s = new CSBean("M_Q12","EUUID","SID","Q1203","Q1201","政府工作部门班子成员情况登记表","政府工作部门班子");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);

		 s = new CSBean("M_Q03","EUUID","SID","Q0303","Q0302","地方党政领导班子成员调离情况登记表","调离情况");
		 sm.put(s.getTb(), s);
		 subtbs.add(s);		 
		 
		 mb.setSubtbs(subtbs);
		 hm.put(mb.getKey(), mb);
		 m.put("0", "M_Q01");
		 m.put("1", "M_Q02");
		 m.put("2", "M_Q04");
		 m.put("3", "M_Q05");
		 m.put("4", "M_Q06");
		 m.put("5", "M_Q07");
		 m.put("6", "M_Q08");
		 m.put("7", "M_Q09");
		 m.put("8", "M_Q10");
		 m.put("9", "M_Q11");
		 m.put("10", "M_Q12");
		 // M_Q03 was added last to Q's sub-tables, so it takes the last sheet number, "11", even
		 // though its name sorts earlier.
		 m.put("11", "M_Q03");
		 
		 sheettb.put("Q", m);
		// can modify PreDealSQLList
		 List qlist = new ArrayList();
		 qlist.add("UPDATE M_Q02 SET M_Q02.Q0210_1=@BkAgePiration(M_Q02.Q0210,:ReportingPeriodEnd) WHERE M_Q02.UNID=? AND M_Q02.RPT=?");
		 qlist.add("UPDATE M_Q02 SET M_Q02.Q0213_1=@BkAgePiration(M_Q02.Q0213,:ReportingPeriodEnd) WHERE M_Q02.UNID=? AND M_Q02.RPT=?");
		 qlist.add("UPDATE M_Q02 SET M_Q02.Q0214_1=@BkAgePiration(M_Q02.Q0214,:ReportingPeriodEnd) WHERE M_Q02.UNID=? AND M_Q02.RPT=?");

		 qlist.add("UPDATE M_Q04 SET M_Q04.Q0410_1=@BkAgePiration(M_Q04.Q0410,:ReportingPeriodEnd) WHERE M_Q04.UNID=? AND M_Q04.RPT=?");
		 qlist.add("UPDATE M_Q04 SET M_Q04.Q0413_1=@BkAgePiration(M_Q04.Q0413,:ReportingPeriodEnd) WHERE M_Q04.UNID=? AND M_Q04.RPT=?");
		 qlist.add("UPDATE M_Q04 SET M_Q04.Q0414_1=@BkAgePiration(M_Q04.Q0414,:ReportingPeriodEnd) WHERE M_Q04.UNID=? AND M_Q04.RPT=?");
		
		 qlist.add("UPDATE M_Q05 SET M_Q05.Q0510_1=@BkAgePiration(M_Q05.Q0510,:ReportingPeriodEnd) WHERE M_Q05.UNID=? AND M_Q05.RPT=?");
		 qlist.add("UPDATE M_Q05 SET M_Q05.Q0513_1=@BkAgePiration(M_Q05.Q0513,:ReportingPeriodEnd) WHERE M_Q05.UNID=? AND M_Q05.RPT=?");
		 qlist.add("UPDATE M_Q05 SET M_Q05.Q0514_1=@BkAgePiration(M_Q05.Q0514,:ReportingPeriodEnd) WHERE M_Q05.UNID=? AND M_Q05.RPT=?");

		 qlist.add("UPDATE M_Q06 SET M_Q06.Q0610_1=@BkAgePiration(M_Q06.Q0610,:ReportingPeriodEnd) WHERE M_Q06.UNID=? AND M_Q06.RPT=?");
		 qlist.add("UPDATE M_Q06 SET M_Q06.Q0613_1=@BkAgePiration(M_Q06.Q0613,:ReportingPeriodEnd) WHERE M_Q06.UNID=? AND M_Q06.RPT=?");
		 qlist.add("UPDATE M_Q06 SET M_Q06.Q0614_1=@BkAgePiration(M_Q06.Q0614,:ReportingPeriodEnd) WHERE M_Q06.UNID=? AND M_Q06.RPT=?");		 

		 qlist.add("UPDATE M_Q07 SET M_Q07.Q0710_1=@BkAgePiration(M_Q07.Q0710,:ReportingPeriodEnd) WHERE M_Q07.UNID=? AND M_Q07.RPT=?");
		 qlist.add("UPDATE M_Q07 SET M_Q07.Q0713_1=@BkAgePiration(M_Q07.Q0713,:ReportingPeriodEnd) WHERE M_Q07.UNID=? AND M_Q07.RPT=?");
		 qlist.add("UPDATE M_Q07 SET M_Q07.Q0714_1=@BkAgePiration(M_Q07.Q0714,:ReportingPeriodEnd) WHERE M_Q07.UNID=? AND M_Q07.RPT=?");
		 
		 qlist.add("UPDATE M_Q08 SET M_Q08.Q0810_1=@BkAgePiration(M_Q08.Q0810,:ReportingPeriodEnd) WHERE M_Q08.UNID=? AND M_Q08.RPT=?");
		 qlist.add("UPDATE M_Q08 SET M_Q08.Q0813_1=@BkAgePiration(M_Q08.Q0813,:ReportingPeriodEnd) WHERE M_Q08.UNID=? AND M_Q08.RPT=?");
		 qlist.add("UPDATE M_Q08 SET M_Q08.Q0814_1=@BkAgePiration(M_Q08.Q0814,:ReportingPeriodEnd) WHERE M_Q08.UNID=? AND M_Q08.RPT=?");

		 qlist.add("UPDATE M_Q09 SET M_Q09.Q0910_1=@BkAgePiration(M_Q09.Q0910,:ReportingPeriodEnd) WHERE M_Q09.UNID=? AND M_Q09.RPT=?");
		 qlist.add("UPDATE M_Q09 SET M_Q09.Q0913_1=@BkAgePiration(M_Q09.Q0913,:ReportingPeriodEnd) WHERE M_Q09.UNID=? AND M_Q09.RPT=?");
		 qlist.add("UPDATE M_Q09 SET M_Q09.Q0914_1=@BkAgePiration(M_Q09.Q0914,:ReportingPeriodEnd) WHERE M_Q09.UNID=? AND M_Q09.RPT=?");		 

		 qlist.add("UPDATE M_Q10 SET M_Q10.Q1010_1=@BkAgePiration(M_Q10.Q1010,:ReportingPeriodEnd) WHERE M_Q10.UNID=? AND M_Q10.RPT=?");
		 qlist.add("UPDATE M_Q10 SET M_Q10.Q1013_1=@BkAgePiration(M_Q10.Q1013,:ReportingPeriodEnd) WHERE M_Q10.UNID=? AND M_Q10.RPT=?");
		 qlist.add("UPDATE M_Q10 SET M_Q10.Q1014_1=@BkAgePiration(M_Q10.Q1014,:ReportingPeriodEnd) WHERE M_Q10.UNID=? AND M_Q10.RPT=?");

		 qlist.add("UPDATE M_Q11 SET M_Q11.Q1110_1=@BkAgePiration(M_Q11.Q1110,:ReportingPeriodEnd) WHERE M_Q11.UNID=? AND M_Q11.RPT=?");

		 qlist.add("UPDATE M_Q12 SET M_Q12.Q1206_1=@BkAgePiration(M_Q12.Q1206,:ReportingPeriodEnd) WHERE M_Q12.UNID=? AND M_Q12.RPT=?");

		 PreDealSQLList.put("Q", qlist);
	    // Walks the subjects in HashMap order, warming outStrM and cfgm with a one-key string per
	    // subject and recording every table in tablesm.
	    Iterator it =  hm.values().iterator();
	    while(it.hasNext()){
	    	 CMBean cm = (CMBean)it.next();
	 		String key = cm.getKey();
	 		tablesm.put(cm.getMaintb(),cm.getMaintb());
	 		try{
	 			getRptCfgByKey(key);
	 		}
	 		catch(Error e){
	 			e.printStackTrace();
	 		}
			List<CSBean> slst = cm.getSubtbs();
			for (CSBean cs : slst){
				tablesm.put(cs.getTb(),cs.getTb());
			}
	    }
	}
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, String> getTablesm() {
		return tablesm;
	}
	public void setTablesm(HashMap<String, String> tablesm) {
		this.tablesm = tablesm;
	}
 	
}
