/*
 * Reads form and report configuration from the RSdataSource database through Spring JDBC queries.
 * loadCfg turns rows of TARGETMENT_MANAGE into CfgBean objects via populate, which lower-cases
 * column names so BeanUtils can match them to bean properties. It also records each row's column
 * position in a map the caller passes in. The report-navigation queries return JSON strings keyed
 * by RPTID, while loadCover and getKeys fetch a single row or value.
 */
package com.galdario.middle.dao;

import com.galdario.middle.bean.CfgBean;
import com.altedor.software.tool.JGlobals;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class CfgDao extends BaseDao {
	
	public CfgDao(){
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	
	/**
	 * A row must match the form code, be valid and not hidden, and have either no VT or the
	 * current VT; ORDERID ascending fixes the order that the position counter follows.
	 */
	private String loadCfgSql="SELECT * FROM TARGETMENT_MANAGE T WHERE T.FCODE=? AND T.ISVALI='true' AND T.FORMTYPE!='HIDDEN' AND (T.VT='' OR T.VT IS NULL  OR T.VT=?)  ORDER BY T.ORDERID ASC";
	
	public List<CfgBean> loadCfg(String tb,String Idcard,HashMap kjson,HashMap kvson,HashMap fdatpos) {
		final String vt=JGlobals.getInstance().getVT();
		List<Map<String, Object>> l = getJdbcTemplate().queryForList(
				loadCfgSql,
				new String[]{tb,vt});
		List<CfgBean> cfgs=new ArrayList<CfgBean>();
		
		int coli=0;
		for(Map<String, Object> m:l){
			CfgBean cb= new CfgBean(kjson,kvson);
			String code=(String) m.get("CODE");
			// The position counts every returned row, including ones dropped later for an
			// underscore, so rows A, B_X, C give A=0, B_X=1, C=2 while the list holds only A and
			// C.
			fdatpos.put(code, coli);coli++;
			cb.setAboutcode((String) m.get("ABOUTCODE"));
			cb.setRelaaboutcode(m.get("RELAABOUTCODE")==null?"":(String) m.get("RELAABOUTCODE"));
			try {
				// Reflection failures are only printed, and the bean is still kept with whatever
				// properties were set.
				populate(cb, m);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			//更具ID识别用户资料
			if(StringUtils.isNotBlank(Idcard)){
				// The match ignores case, so an Idcard of "sfz" marks a code of "SFZ" as IDCARD.
				if(cb.getCode().equalsIgnoreCase(Idcard)){
					cb.setFormtype("IDCARD");
				}
			}
			if(cb.getCode().indexOf("_")==-1){//忽略含下划线的字段
				cfgs.add(cb);
			}
		}

		return cfgs;
	}
	
	private String loadrptscfg="SELECT RPTID,MDCFG FROM BK_TB_NAVI";
	
	public String loadrptscfg() {
		List<Map<String, Object>> l = getJdbcTemplate().queryForList(loadrptscfg);
		HashMap hm=new HashMap();
		for(Map<String, Object> m:l){
			String rptid=(String) m.get("RPTID");
			String mdcfg=(String) m.get("MDCFG");
			// A null MDCFG becomes an empty string, and a repeated RPTID keeps the last row read.
			hm.put(rptid, mdcfg==null?"":mdcfg);
		}
		JSONObject jo = JSONObject.fromObject(hm);
		return jo.toString();
	}
	
	private String loadrptscfgAll="SELECT RPTID,RPTNAME,RPTYEAR,MDCFG FROM BK_TB_NAVI";
	
	public String loadrptscfgAll() {
		List<Map<String, Object>> l = getJdbcTemplate().queryForList(loadrptscfgAll);
		HashMap hm=new HashMap();
		for(Map<String, Object> m:l){
			String rptid=(String) m.get("RPTID");
			// The whole row map is stored, so each JSON value carries all four selected columns.
			hm.put(rptid, m);
		}
		JSONObject jo = JSONObject.fromObject(hm);
		return jo.toString();
	}
	
	private String loadCoverSql="SELECT * FROM BK_TB_MCFG T WHERE MID=?";
	public Map loadCover(String tb) {
		Map mcfg=null;
		try {
			// queryForMap throws when zero or several rows match; the exception is printed and
			// null is returned.
			mcfg = getJdbcTemplate().queryForMap(
					loadCoverSql,tb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mcfg;
	}
	
	public static void  populate(Object bean, Map m) 
	        throws IllegalAccessException, InvocationTargetException{  
	    //键名全部转小写，按小写属性名交给beanUtils填充  
	    HashMap properties = new HashMap();  
	    for (Iterator it = m.keySet().iterator(); it.hasNext();) {  
	        String key = (String) it.next();  
	        // Keys that differ only in case collapse to one entry, and the one iterated later
	        // wins.
	        properties.put(key.toLowerCase(), m.get(key));  
	    }  

		BeanUtils.populate(bean, properties);
	} 
	
	private String getKeysSql = "SELECT MDCFG FROM BK_TB_NAVI T WHERE T.RPTID=?";

	public String getKeys(String rptid) {
		// queryForObject expects exactly one row, and none or several raises a Spring data-access
		// exception that this method passes on.
		return getJdbcTemplate().queryForObject(
				getKeysSql, new String[]{rptid},String.class);
	}
}
