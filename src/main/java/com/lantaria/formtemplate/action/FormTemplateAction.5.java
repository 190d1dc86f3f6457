package com.lantaria.formtemplate.action;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.export.Column;
import com.galdario.target.model.TargetDAO;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.FormDAO;
import com.lantaria.templateapi.DBDataUtil;
import com.lantaria.util.EnlargeBaseBO;
import com.lantaria.util.SubTarget;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormTemplateAction extends QuerySeriveceAction {

	public ActionForward SizeCutFormColAndRow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A missing or non-numeric SHEET, X or Y makes parseInt throw before any output is
		// written.
		int sheet = Integer.parseInt(request.getParameter("SHEET"));
		int x = Integer.parseInt(request.getParameter("X"));
		int y = Integer.parseInt(request.getParameter("Y"));
		String tcode = request.getParameter("TCODE");
		FormDAO dao = new FormDAO();
		PrintWriter out = response.getWriter();
		// The output uses an unquoted key, so the reply is a JavaScript literal rather than strict
		// JSON.
		out.println("{ FLAG : ");
		out.println(dao.SizeCutFormColAndRow(tcode, sheet, x, y));
		out.println(" }");
		out.flush();
		return null;
	}

	/**
	 * 获取输入类型为1的字段及其操作方式
	 */
	public ActionForward getGridQRColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String sort = request.getParameter("sort");
		String dir = "ASC";
		String sortfileds = null;
		if ("DESC".equalsIgnoreCase(request.getParameter("dir"))) {
			dir = "DESC";
		}
		if (sort != null && !"".equals(sort)) {
			// Only the mapped sort field is appended to the SQL, and dir is limited to ASC or
			// DESC. The raw "sort" value never reaches the query text.
			sortfileds = getSortField("BK_RS_FORM_CONFIG", sort);
		}
		String sql = "SELECT " + "BK_FORM_TEMPLATE_CONFIG.TCODE,"
				+ "BK_FORM_TEMPLATE_CONFIG.P," + "BK_FORM_TEMPLATE_CONFIG.X,"
				+ "BK_FORM_TEMPLATE_CONFIG.Y,"
				+ "CONCAT(TARGETMENT_MANAGE.NAME,'[<font color=\"blue\">',TARGET_MANAGE.NAME,'</font>]') AS TNAME,"
				+ "BK_FORM_TEMPLATE_CONFIG.OPDATA " + "FROM BK_FORM_TEMPLATE_CONFIG "
				+ "LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE "
				+ "AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  "
				+ "LEFT JOIN TARGET_MANAGE  ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE "
				+ "WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE=? ";
		if (sortfileds != null && !"".equals(sortfileds)) {
			sql += " ORDER BY " + sortfileds + " " + dir;
		}
		// INPUTTYPE "1" selects the input cells, whose operation mode OPDATA is rendered through
		// the DIC_RS_FDATACU dictionary.
		Collection co = bo.output(sql, new String[] { tcode, "1" });
		Hashtable htable = new Hashtable();
		Column col = null;
		col = new Column();
		col.setAboutcode("DIC_RS_FDATACU");
		col.setName("操作方式");
        col.setType("VARCHAR2");
		col.setCode("OPDATA");
		col.setGridwidth(70);
		htable.put("OPDATA", col);
		PrintWriter out = response.getWriter();
		// totalPorperty is always 0 because the grid is not paged. The key spelling must match
		// what the client reads.
		out.print("{'totalPorperty':0, 'data':");
		out.print(bo.outJsonString(co, htable));
		out.print("}");
		return null;

	}

	/**
	 * 获取要显示的字段配置
	 */
	public ActionForward getGridShowColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String sort = request.getParameter("sort");
		String dir = "ASC";
		String sortfileds = null;
		if ("DESC".equalsIgnoreCase(request.getParameter("dir"))) {
			dir = "DESC";
		}
		if (sort != null && !"".equals(sort)) {
			sortfileds = getSortField("BK_RS_FORM_CONFIG", sort);
		}
		String sql = "SELECT "
				+ "BK_FORM_TEMPLATE_CONFIG.TCODE,BK_FORM_TEMPLATE_CONFIG.P,"
				+ "BK_FORM_TEMPLATE_CONFIG.X,"
				+ "BK_FORM_TEMPLATE_CONFIG.Y,"
				+ "CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME) AS TNAME,"
				+ "BK_FORM_TEMPLATE_CONFIG.ISHOWCOLUMN,"
				+ "BK_FORM_TEMPLATE_CONFIG.SHOWORDER "
				+ "FROM  BK_FORM_TEMPLATE_CONFIG "
				+ "LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE "
				+ "AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  "
				+ "LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ?";
		if (sortfileds != null && !"".equals(sortfileds)) {
			sql += " ORDER BY " + sortfileds + " " + dir;
		}
		// This returns every cell except INPUTTYPE "3", and ISHOWCOLUMN is rendered through the
		// DIC_RS_FSH dictionary.
		Collection co = bo.output(sql, new String[] { tcode, "3" });
		Hashtable htable = new Hashtable();
		Column col = null;
		col = new Column();
		col.setAboutcode("DIC_RS_FSH");
		col.setName("显示配置");
        col.setType("VARCHAR2");
		col.setCode("ISHOWCOLUMN");
		col.setGridwidth(70);
		htable.put("ISHOWCOLUMN", col);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':0, 'data':");
		out.print(bo.outJsonString(co, htable));
		out.print("}");
		return null;

	}

	/**
	 * 根据TCODE获得TDATA值
	 */
	public ActionForward getTdataByTcode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		// When no TCODE is given, the reply defaults to "0", which is the save-or-update mode in
		// SaveTemplataDataService.
		String tstr = "0";
		if (!StringUtils.isBlank(tcode)) {
			FormDAO dao = new FormDAO();
			tstr = dao.getTdataByTcode(tcode);
		}
		PrintWriter out = response.getWriter();
		out.print("{ \"tdata\": \"");
		out.print(tstr);
		out.print("\"}");
		return null;

	}

    /**
     * 根据TCODE是否需要表单空数据
     */
    public ActionForward getOpEmptyByTcode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        boolean flag = false;
        if (!StringUtils.isBlank(tcode)) {
            FormDAO dao = new FormDAO();
            flag = dao.getOpEmptyByTcode(tcode);
        }
        PrintWriter out = response.getWriter();
        out.print("{ \"opempty\": ");
        out.print(flag);
        out.print(" }");
        return null;

    }

	/**
	 * 根据TCODE获得TUSERDB值
	 */
	public ActionForward getTuserDbByTcode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		// When no TCODE is given, the reply defaults to "1".
		String rstr = "1";
		if (!StringUtils.isBlank(tcode)) {
			FormDAO dao = new FormDAO();
			rstr = dao.getTuserDBByTcode(tcode);
		}
		PrintWriter out = response.getWriter();
		out.print("{ \"TUSERDB\": \"");
		out.print(rstr);
		out.print("\" }");
		return null;
	}

	/**
	 * 更新模板中已配置的单元格
	 */
	public ActionForward formExamineShowService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		// When TEMPLATE_CODE is absent, the target table code doubles as the template for the
		// update metadata and for the identity check.
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();

		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		Set allpxyids = fdao.getFormTemplateAllPxy(tcode);
		// The set holds JSONObject instances, so two entries with equal content are written only
		// once. Order is not kept, so the update order is unspecified.
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			// A cell is identified by "TCODE;P;X;Y", and only cells configured for this template
			// are edited. An entry missing any of these keys makes getString throw.
			if (allpxyids.contains(id.getString("TCODE") + ";"
					+ id.getString("P") + ";" + id.getString("X") + ";"
					+ id.getString("Y"))) {
				editids.add(id);
			}
		}
		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
				if (newrow != null) {
					// After the first failed Update, the remaining rows are skipped and rok stays
					// false.
					if (rok) {
						rok = bo.Update(request, targettable, newrow, h);
					}
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 更新模板中配置了操作方式的单元格
	 */
	public ActionForward formOpDataService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();

		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		Set opdatapxyids = fdao.getFormTemplateAllOpDataPxy(tcode);
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			// Same filter as formExamineShowService, but it is limited to cells that have an
			// operation mode configured.
			if (opdatapxyids.contains(id.getString("TCODE") + ";"
					+ id.getString("P") + ";" + id.getString("X") + ";"
					+ id.getString("Y"))) {
				editids.add(id);
			}
		}
		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
				if (newrow != null) {
					if (rok) {
						rok = bo.Update(request, targettable, newrow, h);
					}
				}
			}
		}

		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 保存模板属性
	 */
	public ActionForward SaveTemplataAttributeService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);

		EnlargeBaseBO bo = new EnlargeBaseBO();
		String tcode = request.getParameter("TCODE");
		// JSONUtils.quote escapes tcode, so the JSON text stays well formed even when the value
		// contains quotes.
		JSONObject id = JSONObject
				.fromObject("{ \"TCODE\" : " + JSONUtils.quote(tcode) + " }");
		DBRow newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
		// When checkIdentifyValue yields no row, nothing is updated and the reply still reports
		// success.
		if (newrow != null) {
			rok = bo.Update(request, targettable, newrow, h);
		}
		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 保存表单模板数据
	 */
	public ActionForward SaveTemplataDataService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		Set cansaveicodes = dao.getFormIcodeCanSaveDataByTcode(tcode);
		Set icodes = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			// Only entries whose ICODE the template allows to be saved are kept, and anything else
			// the client sent is dropped silently. When none are left, nothing is written, yet the
			// reply still reports success.
			if (cansaveicodes.contains(id.getString("ICODE"))) {
				icodes.add(id);
			}
		}
		if (!icodes.isEmpty()) {
			Collection co = dao.getFormTcodeSaveConfig(tcode);
			if (co != null && !co.isEmpty()) {
				Iterator iter = co.iterator();
				// Only the first configuration row for the TCODE is used, and it supplies OPEMPTY,
				// TDATA and TUSERDB.
				if (iter.hasNext()) {
					DBRow dbRow = (DBRow) iter.next();
					String opempty = (String) dbRow.getValue("OPEMPTY");
					String tdata = (String) dbRow.getValue("TDATA");
					DBDataUtil dbUtil = null;
					JSONObject jObj = null;
					boolean flag = false;
					try {
						UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
						// ADMIN keeps its own ucode and every other user is keyed by its root unit
						// id. A missing BK_COMP_USERINFO session attribute makes this throw, and
						// the catch below rolls back.
						String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession.getRootunitid();
						dbUtil = new DBDataUtil();
						// Keys come from the DAO calls, so the utility must not generate primary
						// keys. All calls share this one transaction so that the save is all or
						// nothing.
						dbUtil.setAutoPrimaryKey(false);
						dbUtil.openTransaction();
						List<Map> sysadd = new ArrayList<Map>();
						List<Map> sysupdate = new ArrayList<Map>();
						// 0、2=>保存或更新数据,1=>保存数据并使用TUSERDB,其他=>回滚
						if ("0".equalsIgnoreCase(tdata) || "2".equalsIgnoreCase(tdata)) {
							Iterator icodesiter = icodes.iterator();
							JSONObject icodeobj = null;
							while (icodesiter.hasNext()) {
								icodeobj = (JSONObject) icodesiter.next();
								jObj = dao.saveOrUpdateFormDataIntoDB(dbUtil, tcode, icodeobj.getString("ICODE"), opempty, ucode);
								flag = jObj.getBoolean("flag");
								if (!flag) {
									break;
								}
								if (jObj.has("keysmapupdate")) {
									sysupdate.add((Map) jObj.get("keysmapupdate"));
								}
								if (jObj.has("keysmapadd")) {
									sysadd.add((Map) jObj.get("keysmapadd"));
								}
							}
						} else if ("1".equalsIgnoreCase(tdata)) {
							Iterator icodesiter = icodes.iterator();
							JSONObject icodeobj = null;
							while (icodesiter.hasNext()) {
								icodeobj = (JSONObject) icodesiter.next();
								jObj = dao.saveFormDataIntoDB(dbUtil, tcode, icodeobj.getString("ICODE"), opempty, (String) dbRow.getValue("TUSERDB"), ucode);
								flag = jObj.getBoolean("flag");
								if (!flag) {
									break;
								}
								if (jObj.has("keysmapadd")) {
									sysadd.add((Map) jObj.get("keysmapadd"));
								}
							}
						} else {
							dbUtil.rollbackTransaction();
							System.out.println("表单模板数据最终提交已回滚（业务处理方式不存在.....）");
						}
						// Commit runs only if every ICODE reported flag=true. The loops break on
						// the first false, so one failing ICODE rolls back the rows already
						// written in this transaction.
						if (flag) {
							flag = dbUtil.commitTransaction();
							// SubTarget updates run only after a successful commit, so they never
							// describe rows that were rolled back. They are not part of the
							// database transaction, so a failure inside them leaves committed data
							// in place.
							if (flag) {
								for (Map<String, String> updatemap : sysupdate) {
									for (Map.Entry<String, String> entry : updatemap.entrySet()) {
										SubTarget.UpdateSub(entry.getKey(), entry.getValue());
									}
								}
								for (Map<String, String> addmap : sysadd) {
									String[] objs = null;
									for (Map.Entry<String, String> entry : addmap.entrySet()) {
										// Keys of keysmapadd have the form "a@b" and are passed to
										// AddSub in swapped order as (b, a). A key without "@"
										// makes objs[1] throw, which the catch below turns into a
										// rollback call after the commit has already happened.
										objs = entry.getKey().split("@");
										SubTarget.AddSub(objs[1], objs[0], entry.getValue());
									}
								}
							}
						} else {
							dbUtil.rollbackTransaction();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						if (dbUtil != null) {
							dbUtil.rollbackTransaction();
						}
						flag = false;
					}
				}
			}
		}
		// The reply reports success whenever the request gets this far, whatever flag ended as.
		// Callers cannot tell from it whether the rows were saved or rolled back.
		boolean rok = true;
		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 查询表单模板信息
	 */
	public ActionForward loadFormTemplateSetData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		PrintWriter out = response.getWriter();
		out.println("{\"DATA\":" + dao.loadFormTemplateSetData(tcode) + "}");
		out.flush();
		return null;
	}

	/**
	 * 启动
	 */
	public ActionForward startTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr = "0";
		FormDAO dao = new FormDAO();
		// "1" starts the form and "0" stops it. RESULT is "1" only when the DAO reports success.
		boolean flag = dao.startOrStopFormApp(tcode, "1");
		if (flag) {
			rStr = "1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}

	/**
	 * 停用
	 */
	public ActionForward stopTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr = "0";
		FormDAO dao = new FormDAO();
		boolean flag = dao.startOrStopFormApp(tcode, "0");
		if (flag) {
			rStr = "1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}

}
