/*
 * Serves two Ajax endpoints for per-unit data of one report library. query builds a dynamic SQL
 * statement with one COUNT column for each configured table that belongs to the requested library,
 * plus Y/N columns for matching library settings, then pages the result and writes the rows as
 * JSON. delete clears a unit's data for a library inside a transaction. Placeholder values are
 * collected in params in the same order as their placeholders are appended.
 */
package com.galdario.middle.action;

import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.dao.DealMdbDao;
import com.galdario.middle.util.DealMdbUtil;
import com.galdario.middle.util.MidCfgInstance;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.lantaria.templateapi.DBDataUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DealMdbServiceAction extends BaseServiceAction {

	public BaseBO bo = new BaseBO();

	/*
	 * 查询操作，根据参数查询，返回各单位的表数据统计
	 */
	public void query(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Paging defaults to the first 20 rows when start or limit is absent.
		String start = request.getParameter("start") == null ? "0" : request
				.getParameter("start");
		String limit = request.getParameter("limit") == null ? "20" : request
				.getParameter("limit");
		String UNID = request.getParameter("UNID");//单位id查询条件
		String RPYEAR = request.getParameter("rpyear");
		String TBID=request.getParameter("TBID"); //库id 参数，区分哪个库的信息
		// A missing ISSET parses as false, so no completeness filter is applied.
		boolean ISSET = Boolean.parseBoolean(request.getParameter("ISSET"));
		Collection rows = null;
		long size = 0;
		StringBuffer tempsql=new StringBuffer();
		tempsql.append("SELECT * FROM (SELECT T.ID,T.NAME UNITNAME,");
		StringBuffer wheresql=new StringBuffer();
		String middlecfg=MidCfgInstance.getInstance().loadrptscfgAll();
		// Only tables whose name begins with this prefix plus the code, not a longer code, are counted.
		String rpcode=MidCfgInstance.getInstance().getKeys(TBID);
		String mdbPrefix=DealMdbUtil.prefix+rpcode;
		//获取hashMap的集合
		HashMap<String, CMBean> hm=MidCfgInstance.getInstance().getHm();
		Iterator itH=hm.entrySet().iterator();
		List<String> params=new ArrayList<String>();
		boolean libsAdded=false;
		while(itH.hasNext()){
			Map.Entry entry=(Map.Entry) itH.next();
			String key=(String) entry.getKey();
			CMBean cmbean=MidCfgInstance.getInstance().getHm().get(key);
			String maintb=cmbean.getMaintb();//获取表名
			//过滤，获取对应mdb文件的表
			if(DealMdbUtil.isTableOf(maintb, mdbPrefix)){
				tempsql.append("(SELECT COUNT(*) FROM ");
				tempsql.append(maintb);
				tempsql.append(" WHERE UNID = T.ID AND RPT = ?) ");
				tempsql.append(maintb);
				tempsql.append(",");
				params.add(RPYEAR);
				//对子表进一步处理。进行组装
				List<CSBean> csList=cmbean.getSubtbs();
				for(CSBean cs:csList){
					tempsql.append("(SELECT COUNT(*) FROM ");
					tempsql.append(cs.getTb());
					tempsql.append(" WHERE UNID = T.ID AND RPT = ?) ");
					tempsql.append(cs.getTb());
					tempsql.append(",");
					params.add(RPYEAR);
				}//end for in 
				// The configuration string is wrapped in brackets so it parses as an array whose
				// single element is an object keyed by library id.
				JSONArray jarray=JSONArray.fromObject("["+middlecfg+"]");
				JSONObject jobject=(JSONObject) jarray.get(0);
				Iterator it = jobject.keys();
				while (!libsAdded && it.hasNext()){
					String key_ = (String)it.next();//获取对应的key
					Map map=jobject.getJSONObject(key_);
					String rpyearCfg=(String)map.get("RPTYEAR");//获取年份
					if(!rpyearCfg.equals(RPYEAR)){
						continue;
					}
					String mdCfg=map.get("MDCFG")==null?"":map.get("MDCFG").toString();	
					// Each configured library for this year and code yields a column that is 'Y'
					// when TB_SET_UNIT has a row for the unit, plus an OR term for the ISSET
					// filter.
					if(rpcode.equals(mdCfg)){
						tempsql.append("(CASE WHEN (SELECT COUNT(*) FROM TB_SET_UNIT WHERE TBUNITID = ID AND TBID = '");
						tempsql.append(key_);
						tempsql.append("' AND RPID = ?) > 0 THEN 'Y' ELSE 'N' END) ");
						tempsql.append(key_);
						tempsql.append(",");
						params.add(RPYEAR);
						wheresql.append(key_).append(" = 'N' OR ");
					}			
				}//end while
				// Set after the first matching table, so the library columns are appended only
				// once even when several tables match.
				libsAdded=true;
			}//end if
		}//end while
		// This also covers the case with no matching table, where the comma after UNITNAME is the
		// one removed.
		tempsql.deleteCharAt(tempsql.length()-1);//去掉最后一个逗号
		// Cuts the trailing "OR ". When no library matched, wheresql is empty and is left as is.
		if(wheresql.length()>0){
			// For keys A and B the text "A = 'N' OR B = 'N' OR " loses its final three characters.
			wheresql.delete(wheresql.length()-3, wheresql.length());//去掉最后一个OR
		}
		tempsql.append(" FROM TJ_UN T WHERE T.ID LIKE ? ORDER BY ID) B ");
		// With ISSET, only units that lack at least one configured library setting remain.
		if(ISSET){
			tempsql.append(" WHERE ");
			tempsql.append(wheresql);
		}
		//按单位id前缀过滤
		params.add(UNID+"%");
		// The count wraps the same statement and parameters, so the total reflects the same
		// filters as the page.
		size=bo.getSize("select count(*) count from ("+tempsql.toString()+") A",params.toArray());
		rows= bo.output(tempsql.toString(),params.toArray(), Integer
				.parseInt(start), Integer.parseInt(limit));
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(bo.outJsonString(rows));
		out.print("}");
		out.flush();

	}

	/*
	 * 删除操作，调用删除方法，返回判断删除成功于否
	 */
	public void delete(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		boolean flag = false;
		String UNID = request.getParameter("UNID");//单位id
		String TBID=request.getParameter("TBID"); //库id
		DBDataUtil dbUtil = null;
		dbUtil = new DBDataUtil();
		dbUtil.openTransaction();
		try {
			DealMdbDao dao = new DealMdbDao();
			// Any exception from clearing rolls the transaction back, and the reply then reports
			// success as false.
			dao.clearMdb(UNID,TBID ,dbUtil);
			dbUtil.commitTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			if(dbUtil!=null){
				dbUtil.rollbackTransaction();
			}
		}
		PrintWriter out = response.getWriter();
		out.print("{'success':" + (flag) + "}");
		out.flush();
	}
}
