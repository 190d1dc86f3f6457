/*
 * Serves the browser side of an Excel-to-database import wizard. Each request is routed by the
 * Struts DispatchAction parent to the public method named by the request, and each handler writes
 * its reply straight to the response and returns no forward. The handlers share one
 * BkExcelTemplate kept in the session under BK_EXCEL_TEMPLATE. uploadExcelFile creates it; the
 * tree and mapping handlers read it or replace parts of it; saveTemplate persists its mappings in
 * one transaction; removeTemplateSession drops it. saveIndexMapData must run before
 * saveDicMapData, because saveDicMapData attaches its list to an index that saveIndexMapData put
 * into the mapped index map.
 */
package com.galdario.exceltodb.action;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.DictionaryJSON;
import com.galdario.dictionary.util.DictionaryException;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.exceltodb.dao.TemplateDAO;
import com.galdario.exceltodb.model.BkExcelData;
import com.galdario.exceltodb.model.BkExcelDataCell;
import com.galdario.exceltodb.model.BkExcelDic;
import com.galdario.exceltodb.model.BkExcelIndex;
import com.galdario.exceltodb.model.BkExcelTemplate;
import com.galdario.exceltodb.services.ExcelImportService;
import com.galdario.exceltodb.services.ExcelToDbService;
import com.galdario.nrp.model.NrpTargetDAO;
import com.galdario.nrp.util.TargetIndexInstance;
import com.galdario.passport.UserSession;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Every handler returns null, so Struts never forwards to a view, and the reply is only the text
 * written to the response writer.
 */
public class ExcelToDbAction extends DispatchAction{
	
	/**
	 * Logs each request parameter before dispatching. It tries to URL-decode the value as UTF-8
	 * and falls back to the raw value, because URLDecoder throws IllegalArgumentException on a
	 * malformed percent sequence such as "%zz".
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		Enumeration names = null;
		names = httpServletRequest.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (httpServletRequest.getParameter(name) != null) {
				try {
					AgentLogger.info(name + "=" + URLDecoder.decode(httpServletRequest.getParameter(name), "UTF-8"));
				} catch (Exception e) {
					AgentLogger.info(name + "=" + httpServletRequest.getParameter(name));
				}
			}
		}
		
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		httpServletResponse.setContentType("text/html; charset=utf-8");
		// The parent class picks the handler method from the request parameter configured in the
		// action mapping and invokes it.
		return super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
	}
	
	
	/**
	 * 解析Excel文件	上传Excel文件并解析
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward uploadExcelFile(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// The start position is stored raw and may be null. removeTemplateSession removes this key
		// whatever suffix it is given.
		String excelstartpos = request.getParameter("excelstartpos");																	//开始地址
		request.getSession().setAttribute("BK_EXCEL_RS_EXCELSTARTPOS", excelstartpos);													// 保存Excel数据起始位置
		
		BkExcelTemplate template = null;
		// The true flag matches the unsuffixed session keys. download uses the same pairing: its
		// flag true means no "_SIMPLE" suffix.
		template = ExcelToDbService.uploadfile(request, response, excelstartpos, true);													//上传并解析数据文件，将Excel文件存入BkExcelTemplate vo 对象中
		// When the upload yields no template, nothing is written here and the earlier session
		// template, if any, stays in place.
		if(template == null) {
			return null;
		}
		request.getSession().setAttribute("BK_EXCEL_TEMPLATE", template);																// 将Excel解析数据文件保存入Session

		// Writes a three-line object with the unquoted key success, the same hand-written form
		// used by stopCheckExcelData.
		PrintWriter out = response.getWriter();
		out.println("{");
		out.println("success:true");
		out.println("}");
		out.flush();
		return null;
	}


	/**
	 * 获取Excel字段
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward getExcelIndex(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {

		// No body is written when nothing has been uploaded yet, so the client receives an empty
		// reply.
		Object obj = request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		if (obj == null) {
			return null;
		}

		BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		// Every parsed column becomes one leaf node, in the order of the parsed column list.
		List indexList = template.getExcelIndexList();

		PrintWriter out = httpServletResponse.getWriter();
		
		List map_child = new ArrayList();
		for (int i = 0; i < indexList.size(); i++) {
			BkExcelIndex index = (BkExcelIndex) indexList.get(i);
			Map c_map = new HashMap();					// 单个节点
			String indexname = index.getExcelIndexName().toString();
			// Concatenating with "" turns the int code into text, for example 3 into "3". This
			// string form is the key of the mapped index map and the nodeid that getExcelDicById
			// compares against.
			String indexcode = index.getExcelIndexCode() + "";
			c_map.put("text", indexname); // 节点名称  
			c_map.put("id", indexcode);// 节点主键值  
			c_map.put("qtip", indexcode);// 节点提示  
			c_map.put("leaf", true);// 是否是叶子  
			c_map.put("aboutcode", indexcode);// 字段对应code  
			// All columns get the icon class that getExcelIndexHasDic uses for entries without a
			// saved dictionary list.
			c_map.put("iconCls", "px_cancel_cls");// 节点前面图标效果
			map_child.add(c_map);
		}
		// json-lib turns each map into an object, giving for example
		// [{"text":"Name","id":"0","qtip":"0","leaf":true,...}].
		JSONArray jsonArray = JSONArray.fromObject(map_child);
		String buf = jsonArray.toString();
		out.print(buf);
		out.flush();
		return null;
	}
	
	
	/**
	 * 加载已配置的字段
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getExcelIndexHasDic(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		
		// Both a missing template and a missing mapping end the request with an empty reply.
		BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		if(template == null) {
			return null;
		}
		
		Map indexmap = template.getMappedIndexList();
		if(indexmap == null) {
			return null;
		}
		
		List map_child = new ArrayList();
		Set keys = indexmap.keySet();
		Iterator keysi = keys.iterator();
		// The map is a HashMap written by saveIndexMapData or loadIndexMap, so the order of the
		// nodes in the reply is not defined.
		while(keysi.hasNext()) {
			String key = (String) keysi.next();
			BkExcelIndex index = (BkExcelIndex) indexmap.get(key);
			// Only mapped columns whose target has a dictionary type are listed. These are the
			// columns that need value-level mapping.
			if(index.isDictype()) {
				Map c_map = new HashMap();
				c_map.put("text", index.getExcelIndexName()); // 节点名称  
				c_map.put("id",  index.getExcelIndexCode());// 节点主键值  
				// The tip joins table code and target field id, for example tablecode "T1" and
				// targetindexid "F2" give "T1.F2".
				c_map.put("qtip", index.getTablecode() + "." + index.getTargetindexid());// 节点提示  
				c_map.put("leaf", true);// 是否是叶子  
				c_map.put("aboutcode", index.getAboutcode());// 字段对应code  
				// Any saved dictionary list counts as done, even an empty one stored by
				// saveDicMapData.
				c_map.put("iconCls", (index.getMapdiclist() != null) ? "px_agree_cls" : "px_cancel_cls");// 节点前面图标效果
				map_child.add(c_map);	
			}
		}
		
		PrintWriter out = response.getWriter();
		JSONArray jsonArray = JSONArray.fromObject(map_child);
		String buf = jsonArray.toString();
		out.print(buf);
		out.flush();
		return null;
	}
	
	
	
	/**
	 * 点击字段树某个字段后返回对应的Excel字典数据
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getExcelDicById(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// nodeid is a column code in string form. A missing value ends the request with no body.
		String nodeid = request.getParameter("nodeid");
		if(nodeid == null) {
			return null;
		}
		
		// A node id that begins with "ynode-" is read as column "0".
		if(nodeid.startsWith("ynode-")) {
			nodeid =  "0";
		}

		BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		if(template == null) {
			return null;
		}
		List dataList = template.getExcelDataList();
		if(dataList == null) {
			return null;
		}

		// Both are HashSets: repeated cell values in the column collapse to one node, and the
		// order of the output is not defined.
		Set set = new HashSet();	// 该列中不重复的Excel数据值
		Set scset = new HashSet();	// 已选数据
		
		Map indexmap = template.getMappedIndexList();
		if(indexmap != null) {
			BkExcelIndex newindex = (BkExcelIndex) indexmap.get(nodeid);
			if(newindex != null) {
				List newdiclist = newindex.getMapdiclist();
				if(newdiclist != null) {
					for(int j = 0; j < newdiclist.size(); j++) {
						BkExcelDic newdic = (BkExcelDic) newdiclist.get(j);
						scset.add(newdic.getExceldic());
					}
				}
			}
		}
		
		// Scans every cell of every row, not only one cell per row, and compares the cell's column
		// number as text against nodeid.
		for (int i = 0; i < dataList.size(); i++) {
			BkExcelData cr = (BkExcelData) dataList.get(i);
			List celldataList = cr.getColNumList();
			for (int c = 0; c < celldataList.size(); c++) {
				BkExcelDataCell ccm = (BkExcelDataCell) celldataList.get(c);
				String colnum = ccm.getCellColumn() + "";
				if(nodeid.equals(colnum)) {
					Object text = ccm.getContext();
					// Skips null, empty and the literal text "null", so blank cells never appear
					// as values to map.
					if (text != null && (!"".equals(text.toString())) && (!"null".equals(text.toString()))) {
						set.add(text.toString());
					}
				}
			}
		}
		
		// Each distinct value becomes a leaf whose text, id and tip are the value itself. The icon
		// shows whether the value is already in this column's saved dictionary list.
		List map_child = new ArrayList();
		
		Iterator iter = set.iterator(); 
		while (iter.hasNext()) { 
			Object element = iter.next();
			Map c_map = new HashMap();
			c_map.put("text", element); 
			c_map.put("id", element);
			c_map.put("qtip", element);
			c_map.put("leaf", true);
			c_map.put("aboutcode", "");// 字段对应code
			c_map.put("iconCls", ( scset.contains(element)) ? "px_agree_cls" : "px_cancel_cls");
			map_child.add(c_map);
		}
		PrintWriter out = response.getWriter();
		JSONArray jsonArray = JSONArray.fromObject(map_child);
		String buf = jsonArray.toString();
		out.print(buf);
		out.flush();
		return null;
	}
	
	
	
	/**
	 * 获取目标数据字典
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTargetDicByAboutcode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String treename = request.getParameter("aboutcode");
		// Reads prebuilt asynchronous tree JSON for the dictionary code given as aboutcode.
		String rs = (String) DictionaryJSON.getInstance().getDicAsynJSON().get(treename);
		PrintWriter out = response.getWriter();
		// An unknown code, or a lookup that returns null, yields an empty array instead of an
		// empty body.
		out.println( (rs == null) ? "[]" : rs );
		out.flush();
		return null;
	}
	
	
	/**
	 * 字段映射保存
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveIndexMapData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Each jsondata value describes one column mapping as fields separated by "&": column
		// code, column name, "table.field", target name, dictionary type code, and targetindexset.
		String[] rowData = request.getParameterValues("jsondata");
			if(rowData == null)	{
				return null;
			}
			
			BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
			if(template == null) {
				return null;
			}
			
			Map oldindexmap = template.getMappedIndexList();
			Map indexMap = new HashMap();
			
			BkExcelIndex index = null;
			String key = "";
			for(int i=0; i<rowData.length; i++) {
				
				String str_rowdata = rowData[i];
				String[] RowParseData = str_rowdata.split("&");
				// Values with fewer than six fields are skipped. For example,
				// "3&Name&T1.F2&Target&DIC_X&s" gives key "3", tablecode "T1", targetindexid "F2"
				// and dictype true.
				if(RowParseData.length >= 6) {
					key = RowParseData[0];
					index = null;
					// An existing index object is reused only when the key and the target name are
					// unchanged, so its saved dictionary list survives. A changed target starts
					// from a fresh index without one.
					if(oldindexmap == null || oldindexmap.get(key) == null) {
						index = new BkExcelIndex();
					} else {
						index = (BkExcelIndex) oldindexmap.get(key);
						if(!index.getTargetindex().equals(RowParseData[3])) {
							index = new BkExcelIndex();
						}
					}
					// A non-numeric column code makes parseInt throw NumberFormatException, which
					// fails the whole request before anything is stored.
					index.setExcelIndexCode(Integer.parseInt(RowParseData[0]));															// 源字段ID(代码)
					index.setExcelIndexName(RowParseData[1]);																			// 源字段名称
					// Takes the text after the first dot. Field 2 must contain a dot: without one,
					// the table-code substring below gets an end index of -1 and throws.
					index.setTargetindexid(RowParseData[2].substring(RowParseData[2].indexOf(".") + 1));								// 目标字段ID(代码)
					index.setTargetindex(RowParseData[3]);																				// 目标字段名称
					index.setAboutcode(RowParseData[4]);																				// 目标字段所对应的字典类型

					// Dictionary handling is switched on unless field 4 is empty or the literal
					// "null".
					if(RowParseData[4] != null && !"".equals(RowParseData[4]) && !"null".equals(RowParseData[4])) { 
						index.setDictype(true);																							// 是否有字典值
					} else {
						index.setDictype(false);
					}
					index.setTablecode(RowParseData[2].substring(0, RowParseData[2].indexOf("."))); 									// 目标字段所属表代码
					index.setTargetindexset(RowParseData[5]);
					// The new map replaces the old one wholesale. A column left out of this
					// request loses its mapping and any dictionary list it had.
					indexMap.put(key, index);
				}
			}
			// The template object is updated in place, and re-setting it stores that same object
			// under the same key.
			template.setMappedIndexList(indexMap);																						// 将字段对应关系保存入Template中
			request.getSession().setAttribute("BK_EXCEL_TEMPLATE", template);															// 重新设置BK_EXCEL_TEMPLATE
			return null;
			
	}
	
	
	
	/**
	 * 字典值映射保存
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveDicMapData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

			// id is the column code whose dictionary list is being saved. It follows the same
			// "ynode-" rule as getExcelDicById.
			String id = request.getParameter("id");
			String[] dicData = request.getParameterValues("jsondata");
			if((id == null) || (dicData == null)) {
				return null;
			}
			if(id.startsWith("ynode-")) {
				id =  "0";
			}

			BkExcelDic dic = null;
			List diclist = new ArrayList();
			
			for(int i=0; i<dicData.length; i++) {
				dic = new BkExcelDic();
				String str_dicdata = dicData[i];
				String[] row_dicdata = str_dicdata.split("&");
				// Each value reads "source&target text&target id&dictionary code". Values with
				// fewer than four fields are dropped.
				if(row_dicdata.length >= 4) {
					dic.setExceldic(row_dicdata[0]);
					dic.setTargetdic(row_dicdata[1]);
					dic.setTargetdicid(row_dicdata[2]);
					dic.setAboutcode(row_dicdata[3]);
					diclist.add(dic);
				}
			}
			
			// The template must be in the session and the column must already be in the mapped
			// index map, so saveIndexMapData has to run first for this column.
			BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
			Map indexmap = template.getMappedIndexList();
			BkExcelIndex index = (BkExcelIndex) indexmap.get(id);
			// Replaces the column's whole dictionary list, even with an empty one, which
			// getExcelIndexHasDic and getExcelDicById then treat as saved.
			index.setMapdiclist(diclist);
			request.getSession().setAttribute("BK_EXCEL_TEMPLATE", template);
			return null;
	}
	
	
	
	
	/**
	 * 加载字典中已匹配的字段值对应集合
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getDicMapDataById(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

			// Returns the saved dictionary pairs of one column. A missing parameter, template,
			// mapping or column each ends the request with no body.
			String newid = request.getParameter("newid");
			if(newid == null) {
				return null;
			}
			if(newid.startsWith("ynode-")) {
				newid =  "0";
			}

			BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
			if(template == null) {
				return null;
			}
			
			Map indexmap = template.getMappedIndexList();
			if(indexmap == null) {
				return null;
			}
			
			BkExcelIndex newindex = (BkExcelIndex) indexmap.get(newid);
			if(newindex == null) {
				return null;
			}
			
			// A column with no saved list still gets a reply, with an empty array.
			List newdiclist = newindex.getMapdiclist();
			
			List map_child = new ArrayList();
			if(newdiclist != null) {
				StringBuffer myroles = new StringBuffer();
				
				for(int j = 0; j < newdiclist.size(); j++) {
					BkExcelDic newdic = (BkExcelDic) newdiclist.get(j);
					String SOURCECODE = newdic.getExceldic();
					String TARGETCODE = newdic.getTargetdic();
					String TARGETID = newdic.getTargetdicid();
					String ABOUTCODE = newdic.getAboutcode();
					
					Map c_map = new HashMap();
					c_map.put("SOURCECODE", SOURCECODE);
					c_map.put("TARGETCODE", TARGETCODE);
					c_map.put("TARGETID", TARGETID);			
					c_map.put("ABOUTCODE", ABOUTCODE);	
					map_child.add(c_map);
				}
			}
			
			PrintWriter out = response.getWriter();
			JSONArray jsonArray = JSONArray.fromObject(map_child);
			JSONObject ReturnJson = new JSONObject();
			String buf = jsonArray.toString();
			// The array is added as its serialized text under "data", inside an outer object.
			ReturnJson.put("data", buf);
			out.println(ReturnJson.toString());
			out.flush();
			return null;
	}
	
	
	/**
	 * 获取所有模块手动创建的系统字段
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTargetMentAllIndex(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		// A blank node parameter throws a RuntimeException whose message is the parameter itself.
		String node = request.getParameter("node");
		if (StringUtils.isBlank(node)) {
			throw new RuntimeException(node);
		}

		PrintWriter out = httpServletResponse.getWriter();
		// The cache key is "ALL" plus the node, for example "ALLabc". This method only fills an
		// empty cache entry and never replaces one that is already set.
		String Allnode = "ALL" + node;
		String o = TargetIndexInstance.getInstance().getTargetMentIndex(Allnode);
		if (o != null) {
			out.print(o);
			out.flush();
			return null;
		}
		// Timing and the database query run only on a cache miss, and the elapsed milliseconds go
		// to standard output.
		long start = System.currentTimeMillis();
		List result = new ArrayList();
		NrpTargetDAO dao = new NrpTargetDAO();
	    String buf = dao.GetTargetMentIndexJsonNotHidden(node);
	    TargetIndexInstance.getInstance().setTargetMentIndex(Allnode, buf);
	    out.print(buf);
	    out.flush();
	    long end = System.currentTimeMillis();
	    System.out.println("ExcelToAction.getTargetMentAllIndex:" + (end - start));
	    return null;
	}


	
	
	/**
	 * 模板保存
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveTemplate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// The template row is created or renamed before the session template is checked. So a
		// session without a template still saves the name but no mappings.
		TemplateDAO dao = new TemplateDAO();
		String templatename = request.getParameter("templatename");
		String templateid = request.getParameter("templateid");

		// A new template is made when the id is missing, empty, or not found in the database, and
		// it gets a fresh random UUID.
		if (templateid == null || "".equals(templateid) || !dao.isExistTemplate(templateid)) {
			templateid = UUID.randomUUID().toString();
			String nid = UserSession.getUserSession(request).getRootunitid();
			String type = "1";
			String ucode = UserSession.getUserSession(request).getUcode();

			// Type "1" is given only when the user code is exactly "ADMIN"; every other user gets
			// type "0".
			if(!"ADMIN".equals(ucode)) {
				type = "0";
			}

			// The row records the user's root unit id and user code together with the name.
			dao.createTemplate(templateid, templatename, nid, type, ucode);
		} else {
			dao.modityTemplate(templateid, templatename);
		}

		BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		if (template == null) {
			return null;
		}
		Map indexmap = template.getMappedIndexList();
		Set keys = indexmap.keySet();

		Connection con = null;
		boolean oldStatu = true;

		// Auto-commit is turned off so the delete of the old mappings and every insert below
		// commit or roll back together. The original auto-commit setting is restored afterwards.
		try {
			con = BaseBO.getInstance().getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			// The old mappings go in the same transaction, so a rollback keeps them (a new template has none).
			dao.deleteIndexAndDic(templateid, con);

			Iterator keysi = keys.iterator();
			while (keysi.hasNext()) {
				String key = (String) keysi.next();
				BkExcelIndex index = (BkExcelIndex) indexmap.get(key);
				// Each index gets a new UUID on every save, so index ids are not stable from one
				// save to the next.
				String indexid = UUID.randomUUID().toString();
				dao.createIndex(templateid, indexid, index, con);

				// Dictionary rows are written only for indexes flagged dictype. A list attached to
				// an index without that flag is not saved.
				if (index.isDictype()) {
					List mapdiclist = index.getMapdiclist();
					if (mapdiclist != null) {
						for (int i = 0; i < mapdiclist.size(); i++) {
							BkExcelDic dic = (BkExcelDic) mapdiclist.get(i);
							dao.createDic(templateid, indexid, dic, con);
						}
					}
				}
			}
			con.commit();
			con.setAutoCommit(oldStatu);
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
			}
		} finally {
			// The connection is closed in finally on both the success path and the failure path.
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}


	
	/**
	 *获取模板的列表树
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAllTemplateList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
			// Lists every row of bk_excel_template, without filtering by unit, as children of the
			// fixed root "BK_ROOT", oldest modification time first.
			String unitId = UserSession.getUserSession(request).getRootunitid();
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			PrintWriter out = response.getWriter();
			// The column aliases text, id, fid and qtip give each row the node properties of the
			// tree JSON. Every fid is "BK_ROOT", so the tree is one level deep.
			treeload.treesql = "select t.templatename text,t.templateid id,'BK_ROOT' fid,'' qtip from bk_excel_template t  order by t.mtime asc";

			treeload.rootNodeId = "BK_ROOT";
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);
			List list = treeload.getAllNodes(new String[0]);
			String buf = treeload.toJsonString(list);
			out.println(buf);
			out.flush();
			return null;
	}
	
	
	
	
	/**
	 * 获取模板的列表树
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTemplateList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
			String unitId = UserSession.getUserSession(request).getRootunitid();
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			PrintWriter out = response.getWriter();
			// Same query as getAllTemplateList, plus the template type as att1 and the creator's
			// user code as att2.
			treeload.treesql = "select t.templatename text,t.templateid id,'BK_ROOT' fid,'' qtip,t.type att1,t.ucode att2 from bk_excel_template t  order by t.mtime asc";

			treeload.rootNodeId = "BK_ROOT";
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);
			List list = treeload.getAllNodes(new String[0]);
			String buf = treeload.toJsonString(list);
			out.println(buf);
			out.flush();
			return null;
	}

	
	
	/**
	 * 加载模板数据
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loacTemplate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		
		// The session template may be null here; it is handed on as is.
		BkExcelTemplate session_template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		String templateid = request.getParameter("templateid");
		if (templateid == null || templateid.equals("")) {
			return null;
		}
		// An empty or missing templateid returns before this call, so nothing is loaded.
		ExcelToDbService.loadTemplate(request, session_template, templateid, true);																// 解析模板数据
		return null;
	}
	
	
	/**
	 * 新建模板
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward resetTemplate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		BkExcelTemplate session_template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		String templateid = request.getParameter("templateid");
		// Clearing happens only when no templateid is sent. With a templateid the request does
		// nothing.
		if (templateid == null || templateid.equals("")) {

			// Resets id, name, mappings and error lists, but keeps the parsed Excel columns and
			// rows, so the same upload can be mapped again from scratch.
			session_template.setTemplateid(null);														// 模板ID 重置
			session_template.setTemplateName(null);														// 模板名称 重置

			session_template.setMappedIndexList(null);													// 模板对应字段映射表 重置
			session_template.setMapExcelErrors(null);													// 模板对应字典错误提示 重置

			session_template.setMappedImportErrors(null);												// 最近一次导入错误提示列表 重置
			session_template.setImportExcelErrors(null);												// 最近一次导入错误提示原始数据列表 重置

			request.getSession().setAttribute("BK_EXCEL_TEMPLATE", session_template);
		}

		return null;
	}
	

	
	
	
	/**
	 * 目标库模式时,加载字段映射
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadIndexMap(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Rebinds the mappings of a loaded template to the columns of the current file by column
		// name, then rebuilds the mapped index map keyed by the current column codes.
		BkExcelTemplate session_template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		
		// 获取模板中字段集合
		Map indexmap = session_template.getMappedIndexList();
		// 获取解析文件解析的字段
		List exceindexlist = session_template.getExcelIndexList();																	
		
		// The new map holds only mappings whose source name appears in the current file. Every
		// other mapping is dropped when it replaces the old map below.
		Map new_indexmap = new HashMap();
		
		// With no mappings, an empty key set is used, so the reply is {"indexArray":[]}.
		Set keys = indexmap != null ? indexmap.keySet() : new HashSet();
		Iterator keysi = keys.iterator();
		JSONArray indexArray = new JSONArray();
		
		while(keysi.hasNext()) {
			String key = (String) keysi.next();
			BkExcelIndex map_index = (BkExcelIndex) indexmap.get(key);
			
			String map_indexname = map_index.getExcelIndexName();
			// 如果该字段在excel原文件(此时的原文件)中可以找到,则表示该字段可用
			if(map_indexname != null) {
				// For example, a template mapping "Name" saved under code 2, in a file where
				// "Name" is column 5, ends up under key "5" with code 5.
				for(int i = 0; i < exceindexlist.size(); i++ ) {
					BkExcelIndex excel_index = (BkExcelIndex) exceindexlist.get(i);
					String excel_indexname = excel_index.getExcelIndexName();
					if(excel_indexname != null) {
						// If two file columns share a name, the same index object is stored under
						// both keys, keeps the code of the later one, and yields two entries in
						// indexArray.
						if(excel_indexname.equals(map_indexname)) {
							int excel_indexcode = excel_index.getExcelIndexCode();
							map_index.setExcelIndexCode(excel_indexcode);											// 将该字段的ID(代码)设置为原文件的ID(代码)
							new_indexmap.put(excel_indexcode + "", map_index);
							
							// accumulate on a key not yet present behaves like put, so each object
							// carries one value per field.
							JSONObject obj = new JSONObject();
							obj.accumulate("SOURCEINDEX", map_index.getExcelIndexName()); 								// 源字段名称
							obj.accumulate("TARGETINDEX", map_index.getTargetindex());		 							// 目标字段名称 		
							obj.accumulate("TARGETINDEXSET", map_index.getTargetindexset());
							obj.accumulate("SOURCEINDEX_ID", excel_indexcode); 											// 源字段ID
							obj.accumulate("TARGETINDEX_ID", map_index.getTablecode() + "." + map_index.getTargetindexid());// 目标字段表名 + ID(代码)
							obj.accumulate("ABOUTCODE", map_index.getAboutcode()); 										// 目标字段对应的字典
							indexArray.add(obj);
						}
					}
				}
			}
		}
		
		// Stored after the loop, replacing the old map.
		session_template.setMappedIndexList(new_indexmap);
		
		request.getSession().setAttribute("BK_EXCEL_TEMPLATE", session_template);
		JSONObject jObj = null;		
		JSONObject rObj = new JSONObject();
		rObj.accumulate("indexArray", indexArray);
		PrintWriter out = response.getWriter();
		out.print(rObj);
		out.flush();
		return null;
	}
	
	
	
	/**
	 * 删除已保存模板
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteTemplate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
			// The parameter is named "id", unlike templateid in the other handlers.
			String templateid = request.getParameter("id");
			if(templateid == null) {
				return null;
			}
			
			TemplateDAO dao = new TemplateDAO();
			// Dictionary rows are deleted first, then index rows, then the template row, in three
			// separate DAO calls.
			dao.deleteDic(templateid);
			dao.deleteIndex(templateid);
			dao.deleteTemplate(templateid);

			return null;
	}
	
	
	
	/**
	 * 执行校验
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkExcelData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception { 
			
			// Four check options are stored in the session before the check runs, defaulting to
			// STATE "1", SUBMODE "1", ISCLEAR "false" and ISMULTI "false". removeTemplateSession
			// removes them again.
			request.getSession().setAttribute("BK_EXCEL_RS_STATE", (request.getParameter("STATE") != null) ? request.getParameter("STATE") : "1");														// 校验STATE
			request.getSession().setAttribute("BK_EXCEL_RS_SUBMODE", (request.getParameter("SUBMODE") != null) ? request.getParameter("SUBMODE") : "1");													// 校验SUBMODE
			request.getSession().setAttribute("BK_EXCEL_RS_ISCLEAR", (request.getParameter("ISCLEAR") != null) ? request.getParameter("ISCLEAR") : "false");													// 是否清空
			request.getSession().setAttribute("BK_EXCEL_RS_ISMULTI", (request.getParameter("ISMULTI") != null) ? request.getParameter("ISMULTI") : "false");		
			// The true flag matches the unsuffixed session keys, as in uploadExcelFile.
			ExcelToDbService.check(request, response, true);																			//进行解析
			return null;
	}
	
	
	/**
	 * 停止校验请求,直接返回成功
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward stopCheckExcelData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Writes a success reply and does nothing else in this method.
		PrintWriter out = response.getWriter();
		out.println("{success:true}");
		out.flush();
		return null;
	}
	
	
	/**
	 * 执行导入数据数据入数据库
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward impExcelDataToDB(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		// The response writer is fetched here and handed to the service, which writes the import
		// reply through it.
		ExcelToDbService.executeImportToDb(request, response, out, true, null);
		
		return null;
	}
	
	
	
	/**
	 * 		 对选中的字段进行字典查找匹配,返回匹配成功 & 匹配失败的字段值集合
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward autoCompDicValue(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// INDEX_ND holds the selected source values joined by "#;#". ABOUTCODE is the dictionary
		// code to match them against.
		String index_nd = request.getParameter("INDEX_ND");
		String aboutcode = request.getParameter("ABOUTCODE");

		boolean flag = false;
		JSONObject jObj = null;		
		JSONObject rObj = new JSONObject();
		JSONArray tgppArray = new JSONArray();
		JSONArray wtgppArray = new JSONArray();
		JSONArray dicArray = new JSONArray();
		
		BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(aboutcode);

		String dictarget = null;
		Map dicmap = new HashMap();
		Set tpp = new HashSet();
		
		Set unmkg = new HashSet();
		unmkg.add("DIC_UMK");
		unmkg.add("DIC_UMG");
		String unmkgid = null;
		// For the two codes DIC_UMK and DIC_UMG only, the dictionary is narrowed to entries whose
		// id starts with the user's root unit id.
		if(unmkg.contains(aboutcode)){
			unmkgid = UserSession.getUserSession(request).getRootunitid();
		}
		
		// If the dictionary cannot be fetched, the error is printed and dictarget stays null, so
		// every selected value lands in the unmatched array below.
		try {
			dictarget = DictionaryJSON.getInstance().GetFlatdicJSON(aboutcode, false);														// 获取字典
		} catch (DictionaryException e) {
			System.out.println("字典获取错误！.........");
			e.printStackTrace();
		}
		
		// dicmap maps dictionary id to text. When ids repeat, the later entry wins.
		if (dictarget != null) {
			JSONArray jArray = JSONArray.fromObject(dictarget);
			for (int i = 0; i < jArray.size(); i++) {
				jObj = jArray.getJSONObject(i);
				if (jObj != null) {
					if(unmkgid != null){
						if(jObj.getString("id").startsWith(unmkgid)){
							dicmap.put(jObj.getString("id"), jObj.getString("text"));
						}
					}else{
						dicmap.put(jObj.getString("id"), jObj.getString("text"));
					}
				}
			}
		}
		
		//选中的字段
		if((index_nd != null) && (!"".equals(index_nd.trim()))) {
			// For example, "Male#;#01#;#M" gives three values to match.
			String[] inds = index_nd.split("#;#");
			String indval = null;
			boolean idflag = false;
			if(dictarget != null) {
				JSONObject obj = null;
				for (int i = 0; i < inds.length; i++) {
					indval = inds[i];
					jObj = new JSONObject();
					jObj.accumulate("ID", indval);
					idflag = false;
					// Stage one matches a value against dictionary texts. When several ids share
					// the text, the one kept is the first the HashMap iteration reaches, which is
					// not defined. For example, with {"01":"Male"}, "Male" maps to TARGETID "01".
					if(dicmap.containsValue(indval)) {													// 名称对应ID
						Iterator mapitr = dicmap.entrySet().iterator();
						Map.Entry entry =  null;
						String key = null;
						while (mapitr.hasNext()) {
							entry = (Map.Entry) mapitr.next();
							if (indval.equals(entry.getValue())) {
								key = (String) entry.getKey();
								obj = new JSONObject();
								obj.accumulate("SOURCECODE", indval);
								obj.accumulate("TARGETCODE", entry.getValue());
								obj.accumulate("TARGETID", key);
								obj.accumulate("ABOUTCODE", aboutcode);
								dicArray.add(obj);
								tgppArray.add(jObj);
								idflag = true;
								break;
							}
						}
					}
					
					// Stage two matches a value against ids, so "01" maps to TARGETCODE "Male". It
					// runs even after stage one succeeded, so a value that is both a text and an
					// id is added twice to each array.
					if(dicmap.containsKey(indval)){														// ID对应名称
						tgppArray.add(jObj);
						obj = new JSONObject();
						obj.accumulate("SOURCECODE", indval);
						obj.accumulate("TARGETCODE", dicmap.get(indval)+"");
						obj.accumulate("TARGETID", indval);
						obj.accumulate("ABOUTCODE", aboutcode);
						dicArray.add(obj);
						idflag = true;
					}
					
					// Stage three runs only when neither direct match hit. It looks for a
					// learn-library entry keyed "value_text" whose stored value equals that text.
					// For example, key "M_Male" holding "Male" maps "M" to id "01".
					if(!idflag){
						// The learn-library map is fetched again for each value that reaches this
						// stage.
						Map map = new TemplateDAO().getDicLearnLibMap();
						Iterator mapitr =  dicmap.entrySet().iterator();
						Map.Entry entry =  null;
						while (mapitr.hasNext()) {
							entry = (Map.Entry) mapitr.next();
							Object value = map.get(indval + "_" + entry.getValue());
							if (value != null && value.equals(entry.getValue())) {
								String key = (String) entry.getKey();
								obj = new JSONObject();
								obj.accumulate("SOURCECODE", indval);
								obj.accumulate("TARGETCODE", entry.getValue());
								obj.accumulate("TARGETID", key);
								obj.accumulate("ABOUTCODE", aboutcode);
								dicArray.add(obj);
								tgppArray.add(jObj);
								idflag = true;
								break;
							}
						}
					}
					
					// Values not matched by any stage go to wtgppArray.
					if(!idflag) {
						wtgppArray.add(jObj);
					}
				}
			}
			
			else {
				// With no dictionary, every selected value is reported as unmatched.
				for (int i = 0; i < inds.length; i++) {
					indval = inds[i];
					jObj = new JSONObject();
					jObj.accumulate("ID", indval);
					wtgppArray.add(jObj);
				}
			}
			// The two value arrays appear in the reply only when INDEX_ND is non-blank. dicArray
			// and success are always present.
			rObj.accumulate("wtgppArray", wtgppArray);
			rObj.accumulate("tgppArray", tgppArray);
		}
		
		rObj.accumulate("dicArray", dicArray);
		rObj.accumulate("success", true);

		PrintWriter out = response.getWriter();
		out.print(rObj);
		out.flush();
		return null;
	}
	
	/**
	 * 		 对选中的字段进行字典查找模糊匹配,返回匹配成功 & 匹配失败的字段值集合
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward allCompDicValue(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String index_nd = request.getParameter("INDEX_ND");
		String aboutcode = request.getParameter("ABOUTCODE");

		boolean flag = false;
		JSONObject jObj = null;		
		JSONObject rObj = new JSONObject();
		JSONArray tgppArray = new JSONArray();
		JSONArray wtgppArray = new JSONArray();
		JSONArray dicArray = new JSONArray();
		
		BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(aboutcode);

		String dictarget = null;
		Map dicmap = new HashMap();
		Set tpp = new HashSet();
		
		Set unmkg = new HashSet();
		unmkg.add("DIC_UMK");
		unmkg.add("DIC_UMG");
		String unmkgid = null;
		if(unmkg.contains(aboutcode)){
			unmkgid = UserSession.getUserSession(request).getRootunitid();
		}
		// tpl keeps the kept dictionary entries as JSON objects. When it holds more than 200, the
		// reply carries flag false and an empty dicArray, and no value arrays are built.
		List tpl = new ArrayList();
		try {
			dictarget = DictionaryJSON.getInstance().GetFlatdicJSON(aboutcode, false);														// 获取字典
		} catch (DictionaryException e) {
			System.out.println("字典获取错误！.........");
			e.printStackTrace();
		}
		
		// The id filter for DIC_UMK and DIC_UMG is the same as in autoCompDicValue, applied to
		// both dicmap and tpl.
		if (dictarget != null) {
			JSONArray jArray = JSONArray.fromObject(dictarget);
			for (int i = 0; i < jArray.size(); i++) {
				jObj = jArray.getJSONObject(i);
				if (jObj != null) {
					if(unmkgid != null){
						if(jObj.getString("id").startsWith(unmkgid)){
							dicmap.put(jObj.getString("id"), jObj.getString("text"));
							tpl.add(jObj);
						}
					}else{
						dicmap.put(jObj.getString("id"), jObj.getString("text"));
						tpl.add(jObj);
					}
				}
			}
		}
		
		//字典数据服务上限
		if(tpl.size() <= 200) {
			//选中的字段
			if((index_nd != null) && (!"".equals(index_nd.trim()))) {
				// The selected values are only classified here, with no learn-library stage. A
				// value that is both a text and an id is added to tgppArray twice.
				String[] inds = index_nd.split("#;#");
				String indval = null;
				boolean idflag = false;
				if(dictarget != null) {
					for (int i = 0; i < inds.length; i++) {
						indval = inds[i];
						jObj = new JSONObject();
						jObj.accumulate("ID", indval);
						idflag = false;
						if(dicmap.containsValue(indval)) {													// 名称对应ID
							tgppArray.add(jObj);
							idflag = true;
						}
						
						if(dicmap.containsKey(indval)){														// ID对应名称
							tgppArray.add(jObj);
							idflag = true;
						}
						if(!idflag) {
							wtgppArray.add(jObj);
						}
					}
				}
				
				else {
					for (int i = 0; i < inds.length; i++) {
						indval = inds[i];
						jObj = new JSONObject();
						jObj.accumulate("ID", indval);
						wtgppArray.add(jObj);
					}
				}
				rObj.accumulate("wtgppArray", wtgppArray);
				rObj.accumulate("tgppArray", tgppArray);
			}
			
			// Unlike autoCompDicValue, dicArray is built from the whole dictionary, not from the
			// selected values.
			if(!tpl.isEmpty()){
				// 按名称长度从长到短排序
				Collections.sort(tpl, new Comparator(){
					@Override
					public int compare(Object o1, Object o2) {
						JSONObject jo1 = (JSONObject) o1;
						JSONObject jo2 = (JSONObject) o2;
						// Compares the second argument's text length with the first's, so longer
						// texts sort first. For example, "Female" (6) comes before "Male" (4).
						return Integer.compare(jo2.getString("text").length(), jo1.getString("text").length());
					}
				});
				JSONObject obj = null;
				String id = null;
				String text = null;
				// Each distinct text yields two pairs, id to entry and text to entry. For example,
				// {"01":"Male"} gives SOURCECODE "01" and SOURCECODE "Male", both with TARGETID
				// "01". Later entries with an already-seen text are skipped.
				for(int i = 0; i < tpl.size(); i++) {
					jObj = (JSONObject) tpl.get(i);
					id = jObj.getString("id");
					text = jObj.getString("text");
					if(!tpp.contains(text)){
						obj = new JSONObject();
						obj.accumulate("SOURCECODE", id);
						obj.accumulate("TARGETCODE", text);
						obj.accumulate("TARGETID", id);
						obj.accumulate("ABOUTCODE", aboutcode);
						dicArray.add(obj);
						
						obj = new JSONObject();
						obj.accumulate("SOURCECODE", text);
						obj.accumulate("TARGETCODE", text);
						obj.accumulate("TARGETID", id);
						obj.accumulate("ABOUTCODE", aboutcode);
						dicArray.add(obj);
						tpp.add(jObj.getString("text"));
					}
						
				}
			}
			rObj.accumulate("flag", true);
		} else {
			rObj.accumulate("flag", false);
		}
		
		
		rObj.accumulate("dicArray", dicArray);
		rObj.accumulate("success", true);

		PrintWriter out = response.getWriter();
		out.print(rObj);
		out.flush();
		return null;
	}
	
	
	
	/**
	 * 	获取字段的学习库数据
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	
	public ActionForward getIndexLearnLib(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		
		// Builds the reply by hand from pairs of key and value. For example, [["a","b"],["c","d"]]
		// becomes {"a":"b","c":"d"}, and an empty list becomes {}.
		TemplateDAO dao = new TemplateDAO();
		List list = dao.getIndexLearnLib();
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ;i < list.size() ;i++){
			String[] str = (String[]) list.get(i);
			if(sb.toString().equals("")){
				sb.append("\""+str[0]+"\":\""+str[1]+"\"");
			} else {
				sb.append(",\""+str[0]+"\":\""+str[1]+"\"");
			}
		}
		PrintWriter out = response.getWriter();
		out.print("{"+sb.toString()+"}");
		out.flush();
		return null;
	}
	
	
	
	/**
	 * 保存新的字段学习库
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveIndexLearnLib(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		
		// Both values must be non-empty. Otherwise nothing is saved, and in every case no reply
		// body is written.
		String sourcevalue = request.getParameter("sourcevalue");
		String compvalue = request.getParameter("compvalue");
		if(sourcevalue == null || "".equals(sourcevalue) || compvalue == null || "".equals(compvalue)) {
			return null;
		}
		TemplateDAO dao = new TemplateDAO();
		dao.saveIndexLearnLib(sourcevalue,compvalue);
		return null;
	}
	
	
	
	/**
	 * 获取字典的学习库数据
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getDicLearnLib(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		
		// Builds its reply the same way as getIndexLearnLib, from the dictionary learn library.
		TemplateDAO dao = new TemplateDAO();
		List list = dao.getDicLearnLib();
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ;i < list.size() ;i++){
			String[] str = (String[]) list.get(i);
			if(sb.toString().equals("")){
				sb.append("\""+str[0]+"\":\""+str[1]+"\"");
			} else {
				sb.append(",\""+str[0]+"\":\""+str[1]+"\"");
			}
		}
		PrintWriter out = response.getWriter();
		out.print("{"+sb.toString()+"}");
		out.flush();
		return null;
	}
	
	
	
	/**
	 * 保存新的字典学习库
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveDicLearnLib(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		
		// Both values must be non-empty. Otherwise nothing is saved, and in every case no reply
		// body is written.
		String sourcevalue = request.getParameter("sourcevalue");
		String compvalue = request.getParameter("compvalue");
		if(sourcevalue == null || "".equals(sourcevalue) || compvalue == null || "".equals(compvalue)) {
			return null;
		}
		TemplateDAO dao = new TemplateDAO();
		dao.saveDicLearnLib(sourcevalue,compvalue);
		return null;
	}
	
	
	/**
	 * 加载LEARNLIB DATA
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadLearnlibData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String libtype = request.getParameter("libtype");
		String tvalue = request.getParameter("tvalue");
		int start = 0;
		int limit = 20;
		// Paging defaults to start 0 and limit 20. A non-numeric value makes parseInt throw.
		if(request.getParameter("start") != null && !"".equals(request.getParameter("start"))) {
			start = Integer.parseInt(request.getParameter("start"));
		}
		if(request.getParameter("limit") != null && !"".equals(request.getParameter("limit"))) {
			limit = Integer.parseInt(request.getParameter("limit"));
		}
		Collection co = null;
		long size = 0;
		// Without a libtype, the reply is an empty list with total 0.
		if(libtype != null && !"".equals(libtype)) {
			TemplateDAO dao = new TemplateDAO();
			co = TemplateDAO.loadLearnlibData(libtype,tvalue,start,limit);
			size = dao.getSize(libtype,tvalue);
		} else {
			co = new ArrayList();
		}
		PrintWriter out = response.getWriter();
		// Writes the total as a quoted string inside single quotes, for example {'total':'42',
		// 'data':[...]}.
		out.print("{'total':'");
		out.print(size);
		out.print("', 'data':");
		out.print(new BaseBO().outJsonString(co));
		out.print("}");
		return null;
	}
	
	/**
	 * 删除LEARNLIB DATA
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteLearnLib(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String keyvalues = request.getParameter("keyvalues");
		boolean rok = false;
		if(keyvalues != null && !"".equals(keyvalues)) {
			TemplateDAO dao = new TemplateDAO();
			dao.deleteLearnLib(keyvalues);
			
			// Success is reported whenever keyvalues is non-empty. An exception from the DAO would
			// leave the method before this point.
			rok = true;
		} 
		String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
		PrintWriter out = response.getWriter();
		// Fills the template tokens, giving {success:true,tips:'Msg.common.success'} or
		// {success:false,tips:'Msg.common.failure'}; the tips are message keys.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	
	
	/**
	 * 删除Session中模板生成并将Excel解析数据入库产生的中间数据
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward removeSpecificSession(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Clears the parsed file and error lists and resets the start position to 1. The template
		// id, name and mapped index map are left in place.
		BkExcelTemplate session_template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		session_template.setMapExcelErrors(null);																// 模板对应字典错误提示
		session_template.setMappedImportErrors(null);															// 最近一次导入错误提示列表
		session_template.setImportExcelErrors(null);															// 最近一次导入错误提示原始数据列表
		session_template.setExcelDataList(null);																// Excel数据集合
		session_template.setExcelIndexList(null);																// Excel字段列表
		session_template.setExcelstartpos(1);
		request.getSession().setAttribute("BK_EXCEL_TEMPLATE", session_template);
		return null;
	}
	
	
	
	/**
	 * 将Excel解析数据入库后,清空Session中入库过程中产生的中间变量
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward removeTemplateSession(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String sign = request.getParameter("sign");
		if(sign == null) {
			sign = "";
		}
		// sign is appended to every key except the start-position key. For example, "_SIMPLE"
		// selects the keys that download uses when its flag is false.
		Object template = request.getSession().getAttribute("BK_EXCEL_TEMPLATE" + sign);
		if(template != null) {
			request.getSession().removeAttribute("BK_EXCEL_TEMPLATE" + sign);
		}
		
		Object fileObj = request.getSession().getAttribute("BK_EXCEL_COPYFILE_PATH" + sign);
		if(fileObj != null) {
			String realpath = (String) request.getSession().getAttribute("BK_EXCEL_COPYFILE_PATH" + sign);
			File file = new File(realpath);
			if(file.exists()) {
				file.delete();
			}
			
			//删除生成文件
			String nm = realpath.substring(realpath.lastIndexOf("/")+ 1, realpath.length());
			// Derives the generated file's path by prefixing the file name with "bk_" in the same
			// directory. For example, "/a/b/x.xls" gives "/a/b/bk_x.xls".
			String outfilename_ = "bk_" + nm;
			String realpathCopyfile = realpath.substring(0, realpath.lastIndexOf("/") + 1) + outfilename_;
			File copiedFile = new File(realpathCopyfile);
			if (copiedFile.exists()) {
				copiedFile.delete();
			}
			
			request.getSession().removeAttribute("BK_EXCEL_COPYFILE_PATH" + sign);
		}
		
		Object fileNameObj = request.getSession().getAttribute("BK_EXCEL_COPYFILE_NAME" + sign);
		if(fileNameObj != null) {
			request.getSession().removeAttribute("BK_EXCEL_COPYFILE_NAME" + sign);
		}
		
		Object stateObj = request.getSession().getAttribute("BK_EXCEL_RS_STATE" + sign);
		Object submodeObj = request.getSession().getAttribute("BK_EXCEL_RS_SUBMODE" + sign);
		Object isclearObj = request.getSession().getAttribute("BK_EXCEL_RS_ISCLEAR" + sign);
		Object ismultiObj = request.getSession().getAttribute("BK_EXCEL_RS_ISMULTI" + sign);
		
		if(stateObj != null) {
			request.getSession().removeAttribute("BK_EXCEL_RS_STATE" + sign);
		}
		
		if(submodeObj != null) {
			request.getSession().removeAttribute("BK_EXCEL_RS_SUBMODE" + sign);
		}
		
		if(isclearObj != null) {
			request.getSession().removeAttribute("BK_EXCEL_RS_ISCLEAR" + sign);
		}
		
		if(ismultiObj != null) {
			request.getSession().removeAttribute("BK_EXCEL_RS_ISMULTI" + sign);
		}
		
		// This key carries no suffix, so it is removed whatever sign is sent.
		Object excelstartposObj = request.getSession().getAttribute("BK_EXCEL_RS_EXCELSTARTPOS");
		if(excelstartposObj != null) {
			request.getSession().removeAttribute("BK_EXCEL_RS_EXCELSTARTPOS");
		}
		return null;
	}
	
	
	/**
	 * 下载Excel模板信息
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward download(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The filename parameter must be present, because URLDecoder.decode fails on null. It is
		// the name the download is offered under.
		String filename = URLDecoder.decode(request.getParameter("filename"), "UTF-8");
		// A missing or non-"true" flag gives false, which selects the "_SIMPLE" session keys and
		// the simple storage folder.
		boolean flag = Boolean.valueOf(request.getParameter("flag")).booleanValue();
		String storagePath = null;		// 文件临时存储路径
		String sign = "";
		if (flag) {
			storagePath = "/tempexceltodb/";
		} else {
			storagePath = "/tempexceltodb/simple/";
			sign = "_SIMPLE";
		}
		
		// The copied upload path must already be in the session under the chosen suffix, or the
		// substring call fails.
		String realpath = (String) request.getSession().getAttribute("BK_EXCEL_COPYFILE_PATH" + sign);
		String nm = realpath.substring(realpath.lastIndexOf("/")+ 1, realpath.length());
		File file = new File(realpath);
		String outpath = request.getSession().getServletContext().getRealPath("/") + storagePath;
		String outfilename_ = "bk_" + nm;
		// For example, a copy named "x.xls" with flag false yields "<webapp
		// root>/tempexceltodb/simple/bk_x.xls". renderExcel writes the error-annotated workbook
		// there, and outExcel then streams it.
		File outfile = new File(outpath + outfilename_);

		// 获取到错误提示
		ExcelImportService.renderExcel(file, outfile, request, flag);
		//  下载
		ExcelImportService.outExcel(outfile, response, filename);

		return null;
	}
}
