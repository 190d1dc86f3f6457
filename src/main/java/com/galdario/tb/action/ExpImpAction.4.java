package com.galdario.tb.action;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tree.PropertyFilterImp;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseServiceAction;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExpImpAction extends BaseServiceAction{
	/**
	 * Builds the tree of years, data sets and tables and writes it out as JSON.
	 */
	public ActionForward TbRenwuList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		TbDAO centerDao = new TbDAO();
	
		List dataMapList = new ArrayList();
		List<String> yearlist=this.getTbYear();
		for(int i=0;i<yearlist.size();i++){
			String year = yearlist.get(i);
			TreeNode m = new TreeNode();
			m.setFid("0");
			m.setCheck(false);
			m.setId(year);
			m.setText(year);
			m.setQtip(year);
			List list = centerDao.getTbDataUtil(year);
			// A null list turns the year into a leaf, while an empty list leaves it a branch with
			// no children.
			if(list!=null){
				List s_dataMapList = new ArrayList();
				for (int j = 0; j < list.size(); j++) {
					Object[] o = (Object[]) list.get(j);
					String id = o[0]+"";
					String name = o[1]+"";
					TreeNode sm = new TreeNode();
					sm.setFid(year);
					sm.setCheck(true);
					sm.setId(id);
					sm.setText(name);
					sm.setQtip(id+name);
					sm.setIconCls("slpc_hzgl_hzbb_cls");
					//加入表节点
					List tablelist=centerDao.getRtpTables(id);
					if(tablelist!=null){
						List s_tableMapList = new ArrayList();
						for (int tabj = 0; tabj < tablelist.size(); tabj++) {
							Object[] tabo = (Object[]) tablelist.get(tabj);
							String tabid = tabo[0]+"";
							String tabname = tabo[1]+"";
							TreeNode tabsm = new TreeNode();
							tabsm.setFid(id);
							tabsm.setCheck(true);
							// Table ids are only unique within a data set, so the node id joins
							// the data set id and table id with "__"; data set 7 and table 3 give
							// "7__3".
							tabsm.setId(id+"__"+tabid);
							tabsm.setText(tabname);
							// The single quote makes '|' a char, but the string on its left means
							// the result is still plain concatenation, such as "3|name".
							tabsm.setQtip(tabid+'|'+tabname);
							tabsm.setIconCls("taget_leaf_notdel");
							tabsm.setLeaf(true);
							s_tableMapList.add(tabsm);
						}
						sm.setLeaf(false);
						sm.setChildren(s_tableMapList);
					}else{
						sm.setLeaf(true);
					}
					s_dataMapList.add(sm);
				}
				m.setLeaf(false);
				m.setChildren(s_dataMapList);
			}else{
				m.setLeaf(true);
			}
			m.setIconCls("tzcx_Cls");
			dataMapList.add(m);
		}
		PrintWriter out = response.getWriter();
		// An empty year list writes "[]" directly and skips JSON conversion.
		if (dataMapList.size()==0){
			out.println("[]");
		} else {
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			JSONArray jsonList = JSONArray.fromObject(dataMapList, jsonConfig);
			out.println(jsonList.toString());
		}
		out.flush();
		out.close();
		// The response has already been written, so no forward is returned.
		return null;
		}


}
