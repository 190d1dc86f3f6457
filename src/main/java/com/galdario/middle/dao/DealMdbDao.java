/*
 * Deletes one unit's rows from configured tables whose names start with a report-specific prefix,
 * and can also hand out a database factory with admin authorization. clearMdb looks up the report
 * key through MidCfgInstance and puts DealMdbUtil.prefix in front of it. It then walks the
 * configured main tables, and for each match it passes a DELETE by UNID for the main table and for
 * each of its sub-tables to the caller's DBDataUtil.
 */
package com.galdario.middle.dao;

import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.util.DealMdbUtil;
import com.galdario.middle.util.MidCfgInstance;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.templateapi.DBDataUtil;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class DealMdbDao extends BaseDao {
	
	public DealMdbDao(){
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	public DealMdbDao(DataSource ds){
		super(ds);
	}
	
	public DataBaseFactory getDatabase(){
		DataBaseFactory db;
		try {
			// When the admin authorization is refused, the exception is only printed and null is
			// returned.
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
			return db;
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除该单位在前缀匹配的主表及其子表中的所有数据
	 * @param unitid 单位id
	 * @param TBID  报表ID
	 * @param dbUtil   执行删除语句的数据库工具
	 */
	public void clearMdb(String unitid,String TBID,DBDataUtil dbUtil) {
		String rpcode=MidCfgInstance.getInstance().getKeys(TBID);
		String mdbPrefix=new StringBuilder(String.valueOf(DealMdbUtil.prefix)).append(rpcode).toString();
		try {
			HashMap<String, CMBean> hm=MidCfgInstance.getInstance().getHm();
			Iterator itH=hm.entrySet().iterator();
			while(itH.hasNext()){
				Map.Entry entry=(Map.Entry) itH.next();
				String key=(String) entry.getKey();
				CMBean cmbean=MidCfgInstance.getInstance().getHm().get(key);
				String maintb=cmbean.getMaintb();
				// This is a start-of-name match that ends at the key, so only main tables whose name
				// begins with the prefix, not with a longer key, are cleared.
				if(DealMdbUtil.isTableOf(maintb, mdbPrefix)){//仅处理表名以前缀开头的主表
					// Table names cannot be bound as parameters, so they are joined into the SQL
					// text; only the unit id is bound.
					String delete="DELETE FROM "+maintb+" WHERE UNID = ?";
					dbUtil.buildDBOperateSQL(delete, new Object[]{unitid});
					List<CSBean> csList=cmbean.getSubtbs();
					// Sub-tables are cleared only when their main table matched, and an empty
					// sub-table list deletes only the main rows.
					for(CSBean cs:csList){
						String deleteSub="DELETE FROM "+cs.getTb()+" WHERE UNID = ?";
						dbUtil.buildDBOperateSQL(deleteSub, new Object[]{unitid});
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop and is only printed; deletes already passed to dbUtil are
			// not undone here.
			e.printStackTrace();
		}
	}
}
