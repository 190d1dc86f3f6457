/*
 * Serves the web requests of a formula-based data-check feature as Struts action methods. They
 * save, disable and list check formulas in sys_check_config, feed field and dictionary lists to a
 * formula editor, run checks, and query the stored outcomes in sys_check_status and
 * sys_check_result. A check run builds a BeanShell Interpreter, seeds it through
 * FormulaUtil.initInterpreter plus request, session and addvcd variables, loads each data row with
 * setInterpreterValue, evaluates formulas, and writes statuses back through CheckDao and
 * BatchCheckStatus. Every handler that writes a reply prints JSON-like text or HTML straight to
 * the response writer, and all handlers return null. The bo, outString and query-building members
 * used here are not declared in this class and come from QuerySeriveceAction.
 */
package com.galdario.script.action;

import bsh.EvalError;
import bsh.Interpreter;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dbutil.UUID;
import com.galdario.dictionary.model.DictionaryIndex;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.model.TreeDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.galdario.sal.change.bean.SalChang;
import com.galdario.sal.cy.bean.CYItems;
import com.galdario.sal.ff.bean.Offer;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.util.CyTableUtil;
import com.galdario.sal.util.TableUtil;
import com.galdario.script.bean.CheckConfigBean;
import com.galdario.script.bean.CheckStatusBean;
import com.galdario.script.dao.BatchCheckStatus;
import com.galdario.script.dao.CheckDao;
import com.galdario.script.util.FormulaCache;
import com.galdario.script.util.FormulaUtil;
import com.galdario.script.util.PageUtil;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.udgrpm.util.PriUtil;
import com.galdario.util.SqlConvertUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormulaServiceAction extends QuerySeriveceAction {
    private String search_table = "search_table";

    /**
     * Inserts or updates one sys_check_config row, depending on whether new_or_edit is "create" or
     * "edit". Any other value runs neither statement, so rok stays true and the reply reports
     * success. The reply is the inherited outString template with its placeholders filled in.
     */
    public ActionForward SaveFormulaService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String action = request.getParameter("new_or_edit");
        String id = request.getParameter("id");
        String tableCode = request.getParameter("tableCode");
        String fieldName = request.getParameter("fieldName");
        String formulaContent = request.getParameter("formulaContent");
        // The one-argument decode uses the platform default charset, while the list and query
        // handlers decode dir and sort explicitly as UTF-8.
        formulaContent = URLDecoder.decode(formulaContent);
        String formulaDesc = request.getParameter("formulaDesc");
        String formulaRange = request.getParameter("formulaRange");
        String formulaType = request.getParameter("formulaType");
        String formulaMode = request.getParameter("formulaMode");
        String formulaFault = request.getParameter("formulaFault");
        // Level and addvcd come from the logged-in user's session and are written only by the
        // create branch. The edit statement leaves both columns as they were.
        int formulaLevel = UserSession.getUserSession(request).getXzgrade();
        String addvcd = UserSession.getUserSession(request).getXzqudm();

        String tableField = "";
        // A field list is derived only when formulaRange names exactly one table. A range of "T1"
        // is converted, while "T1,T2" or an empty range leaves tableField empty.
        if (!("".equals(formulaRange)) && !formulaRange.contains(",")) {
            tableField = FormulaUtil.convertFieldFormula(formulaContent,formulaRange).toString();
        }
        // Brackets become spaces rather than being removed, so the text keeps its length. For
        // example "[A],[B]" is stored as " A , B ".
        tableField = tableField.replace('[',' ').replace(']',' ') ;

        CheckDao dao = new CheckDao();

        String sql = "";

        boolean rok = true;

        try {
            //新增
            if (action.equals("create")) {
                // A fresh UUID is generated only when creating. The edit branch keys its update on
                // the id sent by the client.
                id = UUID.randomUUID().toString();
                sql = "INSERT INTO  sys_check_config (id,tablecode,fieldName,addvcd,formulacontent,formuladesc,formulatype,formularange,formulalevel,tablefield,formulamode,formulaFault) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                // The bound values follow the column list one for one, so adding a column means
                // adding a value at the same position.
                dao.getJdbcTemplate().update(sql, new Object[]{id, tableCode, fieldName,addvcd, formulaContent, formulaDesc, formulaType, formulaRange, formulaLevel,tableField,formulaMode,formulaFault});
            }

            //修改
            if (action.equals("edit")) {
                // id, addvcd and formulalevel are not in the SET list, so an edit cannot move a
                // formula to another region or level.
                sql = "UPDATE sys_check_config SET tablecode=?,fieldName=?, formulacontent=? , formuladesc=? , formulatype=? , formularange=? , tablefield=? , formulamode=? ,formulaFault =? WHERE id = ? ";
                dao.getJdbcTemplate().update(sql, new Object[]{tableCode, fieldName, formulaContent, formulaDesc, formulaType, formulaRange, tableField, formulaMode, formulaFault, id});
            }

        } catch (Exception e) {
            // Any failure in either statement is only logged and turns rok false. The response
            // below is still written, carrying the failure message key.
            e.printStackTrace();
            rok = false;
        }

        PrintWriter out = response.getWriter();

        // TRUE_OR_FALSE receives "true" or "false" and SHOWMSG receives a message key. Both are
        // the literal placeholders the template is expected to contain.
        out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
        out.flush();
        return null;
    }

	/**
	 * 停用公式
	 */
	public ActionForward DisableFormulaService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Expects ids as a comma-separated list ending in a comma, where each id may be wrapped in
		// single quotes. The handler writes no response body.
		String ids = request.getParameter("ids");
		if (null != ids && !ids.trim().equals("")){
			// Everything after the last comma is cut off. For example "'a','b'," becomes
			// "'a','b'", and splitting that gives 'a' and 'b'.
			int lastComma = ids.lastIndexOf(",");
			if (lastComma != -1){
				ids = ids.substring(0,lastComma);
			}
			String[] idArray = ids.split(",");
			List<Object> idParams = new ArrayList<Object>();
			StringBuilder placeholders = new StringBuilder();
			for (String idItem : idArray) {
				String idValue = idItem.trim();
				// One pair of enclosing single quotes is stripped, so 'a' and a bind the same
				// value. The length check keeps a lone quote character from being cut to nothing.
				if (idValue.length() >= 2 && idValue.startsWith("'") && idValue.endsWith("'")) {
					idValue = idValue.substring(1, idValue.length() - 1);
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				idParams.add(idValue);
			}
			// Builds one placeholder per id, so "a,b" yields "... where id in (?,?)". The matching
			// values go in idParams in the same order, and FORMULASPECIAL is set to '1' for each
			// of them.
			String updateSql = new StringBuilder("update sys_check_config set ").append("FORMULASPECIAL").append(" = '").append("1").append("'").append(" where id in (").append(placeholders).append(")").toString();

			CheckDao dao = new CheckDao();
			dao.getJdbcTemplate().update(updateSql, idParams.toArray());
		}

		return null;
	}



    /**
     * Returns one page of sys_check_config rows, optionally limited to a tablecode, sorted by the
     * client's sort and dir.
     */
    public ActionForward ListFormulaService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String start = request.getParameter("start");
        String limit = request.getParameter("limit");
        String tableCode = request.getParameter("tableCode");
        String dir = "";
        String sort = "";
        if ((request.getParameter("dir")) != null && (!request.getParameter("dir").equals("")))
            dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
        if ((request.getParameter("sort")) != null && (!request.getParameter("sort").equals(""))) {
            sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
        }
        CheckDao dao = new CheckDao();

        String sql = "select * from sys_check_config t1 where 1=1 ";

        if (tableCode != null && !"".equals(tableCode)) {
            // Doubles each single quote before the value is embedded in the literal, so O'K is
            // written as 'O''K'.
            sql += " and tablecode = '" + escapeSqlLiteral(tableCode) + "' ";
        }
        // Sort column and direction pass through the whitelist checks below, which throw
        // IllegalArgumentException on any other text.
        sql += " order by " + checkOrderColumn(sort) + " " + checkOrderDirection(dir);

        // start is a row offset and is turned into a page index by integer division. start=40 with
        // limit=20 gives page 2, start=30 gives page 1, and a limit of 0 makes the division throw
        // ArithmeticException.
        int pageNumber = Integer.parseInt(start);
        int pageSize = Integer.parseInt(limit);
        pageNumber = pageNumber / pageSize;
        List list = dao.queryForPage(sql, pageNumber, pageSize);

        // The total row count wraps the same SQL, ordering included, as a subquery named ct, so
        // paging and total always use the same filter.
        String sizesql = "select count(*) as count from \r\n (" + sql + ") ct";
        int size = dao.getJdbcTemplate().queryForInt(sizesql);

        PrintWriter out = response.getWriter();
        // The key is spelled totalPorperty and the values are single-quoted, so the client grid
        // must read exactly that name.
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("', 'data':");
        out.print(PageUtil.printJsonString(list));
        out.print("}");
        return null;
    }

    /**
     * Builds tree nodes from target_manage for the clicked node: the node itself plus every valid
     * row whose fcode is that node. Each node is marked as a leaf.
     */
    public ActionForward queryFormsService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{

        String formCate = request.getParameter("node");

        BaseBO bo = new BaseBO();
        List Params = new ArrayList();
        // The node code is added twice because the query has two placeholders, one for code and
        // one for fcode.
        Params.add(formCate);
        Params.add(formCate);
        Collection co = bo.output("select t.name text,t.code id,'true' leaf from target_manage t where isvali = 'true' and (code = ? or fcode = ? ) order by id asc ", Params.toArray());

        PrintWriter out = httpServletResponse.getWriter();

        String result = bo.outJsonString(co);

        // Renames upper-case TEXT, ID and LEAF keys to the lower-case text, id and leaf keys a
        // tree loader reads. Keys that are not present are left unchanged.
        result = result.replaceAll("\"TEXT\":", "\"text\":");
        result = result.replaceAll("\"ID\":", "\"id\":");
        result = result.replaceAll("\"LEAF\":", "\"leaf\":");



        out.println(result);
        out.flush();
        return null;
    }

	/**
	 * 根据code获取对应的字段信息
	 */
	public ActionForward queryFieldService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{
		// Returns every field of the form, with required ones marked according to batch, wrapped
		// as {'data':[...]}.
		String formId = request.getParameter("formid");
		String batch = request.getParameter("batch");

		Collection co = getQueryFieldCollection(formId, batch);

		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':" + bo.outJsonString(co) + "}");
		out.flush();
		return null;
	}

	/**
	 * 获取表格对应的指标权限数据
	 */
	public ActionForward queryFieldServiceEditPermission(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		// Starts from the same field list as queryFieldService and removes the fields the current
		// context may not edit. The rule depends on the formId prefix: report tables, survey
		// tables, or any other form.
		String formId = request.getParameter("formid");
		String batch = request.getParameter("batch");
		Collection co = getQueryFieldCollection(formId, batch);

		// 报表
		if (formId.startsWith(TableUtil.TBPRE)) {
			// Report branch. It needs a SalChang in the session and keeps a field only if some
			// template index, with TPRE prepended to its column name, equals the field's
			// INDEXCODE.
			HttpSession session = request.getSession();
			SalChang salchang = (SalChang) session.getAttribute(SalChang.SESSION_NAME);
			ArrayList<SalTmpIndex> _nindexs = salchang.getSaltmp().getTmpindexs();

			Iterator itr = co.iterator();
			while (itr.hasNext()) {
				DBRow dbRow = (DBRow) itr.next();
				DataField dbField = dbRow.getField("INDEXCODE");
				boolean canedit = false;
				for (SalTmpIndex _tmpindex : _nindexs) {
					// Only indexes whose io is "IO_A" and whose isK() is false can make a field
					// editable. Every other index is skipped.
					if (!"IO_A".equals(_tmpindex.getIndex_io()) || _tmpindex.isK()) {
						continue;
					}
					String index =TableUtil.TPRE + _tmpindex.getCol_name();
					String code = (String) dbField.getValue();
					if (code.equals(index)) {
						canedit = true;
						break;
					}
				}
				// Removal goes through the iterator, so the collection from
				// getQueryFieldCollection is changed in place and must support remove.
				if (!canedit) {
					itr.remove();
				}
			}
		}
		// 调查
		else if (formId.startsWith(CyTableUtil.TBPRE)) {
			// Survey branch. It needs an Offer in the session and keeps a field only when a CY
			// item with the matching prefixed column name has type TYPE_INPUT.
			HttpSession session = request.getSession();
			Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
			ArrayList<CYItems> cyItems = offer.getCy().getCyItems();
			Iterator itr = co.iterator();
			while (itr.hasNext()) {
				DBRow dbRow = (DBRow) itr.next();
				DataField dbField = dbRow.getField("INDEXCODE");
				boolean canedit = false;
				for (CYItems items : cyItems) {
					String fieldName = CyTableUtil.TPRE + items.getCol_name();
					String code = (String) dbField.getValue();
					if (code.equals(fieldName) && CYItems.TYPE_INPUT.equals(items.getCy_item_type())) {
						canedit = true;
						break;
					}
				}
				if (!canedit) {
					itr.remove();
				}
			}
			// 其他
		} else {
			// Other forms are filtered only when PriUtil puts the form under permission control
			// and the user holds IMODIFY on the whole form. Otherwise the list is returned as is.
			UserSession USession = UserSession.getUserSession(request);
			boolean tabMod = false;
			if (PriUtil.getInstance().isPriControl(formId)) {
				tabMod = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IMODIFY", formId);
				if (tabMod) {
					// 去掉没有修改权限的字段
					Iterator itr = co.iterator();

					while (itr.hasNext()) {
						DBRow dbRow = (DBRow) itr.next();
						DataField dbField = dbRow.getField("INDEXCODE");
						// Each field is checked against a permission key built from the form id
						// and the field code, e.g. form F1 and code C2 give "F1_C2".
						boolean _hasmodifypri = false;
						_hasmodifypri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IMODIFY",
								formId + "_" + dbField.getValue().toString());
						if (!_hasmodifypri) {
							itr.remove();
						}
					}
				}
			}
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':" + bo.outJsonString(co) + "}");
		out.flush();
		return null;
	}

	/**
	 * 获取代码表对应的字段编码或名称
	 */
	public ActionForward queryFieldDicService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{
		// Lists the codes and names of a flat dictionary for the given key. The key is upper-cased
		// before lookup, so "abc" and "ABC" find the same dictionary.
		String key = request.getParameter("key");

		StringBuffer sb = new StringBuffer();

		sb.append("[");

		DictionaryIndex dicH = DictionaryInstanse.getInstance().getDictionaryIndex();
		Object obj = dicH.get(key.toUpperCase());

		// Tree dictionaries, unknown keys and non-dictionary values all fall through and produce
		// an empty array "[]".
		if (obj instanceof TreeDictionary) {
			// 树形代码表不输出
		} else if (obj instanceof FlatDictionary) {
			FlatDictionary Flat = (FlatDictionary) obj;
			String[] ids = Flat.ids();
			if (ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					sb.append("{");
					String id = ids[i];
					String name = Flat.getName(id);
					// Each entry becomes {"ID":"...","NAME":"..."} with a comma only between
					// entries. Two ids 1 and 2 give [{"ID":"1",...},{"ID":"2",...}].
					sb.append("\"ID\":\""+ id + "\",\"NAME\":\"" + name + "\"");
					sb.append("}");
					if (i != ids.length - 1) {
						sb.append(",");
					}
				}
			}

		}

		sb.append("]");

		// The whole array is also echoed to standard output before it is sent.
		System.out.println(sb.toString());

		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':" + sb.toString() + "}");
		out.flush();
		return null;
	}

	/**
	 * Returns the TDESC text of DIC_FORMULA rows whose code equals key, as {'data':[...]}.
	 */
	public ActionForward queryDicDescService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{
		String key = request.getParameter("key");

		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(key);
		Collection co = bo.output("select TDESC from DIC_FORMULA where code = ?", Params.toArray());


		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':" + bo.outJsonString(co) + "}");
		out.flush();
		return null;
	}

    /**
     * Returns all sys_check_config rows, or only those of tabCode when it is given.
     */
    public ActionForward queryFormulaService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tablecode = request.getParameter("tabCode");

        String where = " where 1=1 ";
        if (tablecode != null && !(tablecode.equals(""))) {
            where += " and  tablecode = ?";
        }

        java.util.Hashtable fieldList = null;
        boolean rok = false;

        BaseBO bo = new BaseBO();
        List Params = new ArrayList();
        // The parameter is added under the same condition that added the placeholder, so the
        // number of bound values matches the SQL.
        if (tablecode != null && !(tablecode.equals(""))) {
            Params.add(tablecode);
        }
        Collection co = bo.output("select * from sys_check_config t " + where, Params.toArray());

        PrintWriter out = response.getWriter();
        out.println("{'data':" + bo.outJsonString(co) + "}");
        out.flush();

        return null;
    }
    //全表校验（IN）
    @SuppressWarnings("unchecked")
	public ActionForward CheckTableInService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Streams progress messages while checking whole tables for every region and table code
        // sent. PageUtil writes its page header first, so messages appear as the work runs.
        PrintWriter out = response.getWriter();
        PageUtil page = new PageUtil(out);
        page.response(response);
        page.printMeta();
        // compareEntering defaults to empty so set never receives null. The interpreter is built
        // once and reused for every region and table.
        String compareEntering = request.getParameter("compareEntering") != null ? request.getParameter("compareEntering") : "";
        Interpreter interpreter = new Interpreter();
        FormulaUtil.initInterpreter(interpreter);
        interpreter.set("compareEntering", compareEntering);
        interpreter.set("request", request);
        interpreter.set("session", request.getSession());
        interpreter.set("userAddvcd", UserSession.getUserSession(request).getXzqudm());
        //行政区划，可以逗号分隔多个
        String addvcd = request.getParameter("addvcd");
        // A missing region or table list ends the request after one message, with no page end
        // written.
        if (addvcd == null || addvcd.equals("")) {
            page.printMessage(">> 请选择需要校验的行政区划！");
            return null;
        }
        // Several regions may be comma-separated, and each is checked against every table code.
        String[] addvcdArray = addvcd.split(",");

        String tablecode = request.getParameter("tablecode");

        String[] tablecodeArray = new String[0];

        if (tablecode == null || tablecode.equals("")) {
            page.printMessage(">> 请选择需要校验的业务对象！");
            return null;
        }
        tablecodeArray = tablecode.split(",");
        page.printMessage(">> 开始重新校验所有数据.....");
        for (int i = 0; i < addvcdArray.length; i++) {
            addvcd = addvcdArray[i];
            // 行政区划代码补足12位
            if (!"0".equals(addvcd)) {
                // Pads the region code with zeros and cuts it to 12 characters, so "4201" becomes
                // "420100000000". The value "0" is kept as it is.
                addvcd += "000000000000";
                addvcd = addvcd.substring(0, 12);
            }

            interpreter.set("addvcd", addvcd);
            // The region name is looked up only for the progress message. The check itself works
            // on the padded code.
            String addvnm = DictionaryInstanse.getName("PC_JC_ADDV", addvcd);
            page.printMessage(">>开始校验 '" + addvnm + "' 的数据.");
            for (int j = 0; j < tablecodeArray.length; j++) {
                String table = tablecodeArray[j];
                page.printMessage(">>>>开始校验表 '" + table + "' 的数据.");

                // addvcd is re-bound in the interpreter for each region before
                // FormulaUtil.checkTableIn runs that table's checks.
                FormulaUtil.checkTableIn(interpreter, addvcd, table, page);
            }
        }
        page.printMessage(">>数据校验完成！");
        page.printEnded();

        return null;
    }
    //全表校验（OUT）
    @SuppressWarnings("unchecked")
	public ActionForward CheckTableOutService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same loop as CheckTableInService but runs FormulaUtil.checkTableOut. It sets no
        // compareEntering variable, prints no per-table message and never calls printEnded.
        PrintWriter out = response.getWriter();
        PageUtil page = new PageUtil(out);
        page.response(response);
        page.printMeta();
        Interpreter interpreter = new Interpreter();
        FormulaUtil.initInterpreter(interpreter);
        interpreter.set("request", request);
        interpreter.set("session", request.getSession());
        interpreter.set("userAddvcd", UserSession.getUserSession(request).getXzqudm());
        //行政区划，可以逗号分隔多个
        String addvcd = request.getParameter("addvcd");
        if (addvcd == null || addvcd.equals("")) {
            page.printMessage(">> 请选择需要校验的行政区划！");
            return null;
        }
        String[] addvcdArray = addvcd.split(",");

        String tablecode = request.getParameter("tablecode");

        String[] tablecodeArray = new String[0];

        if (tablecode == null || tablecode.equals("")) {
            page.printMessage(">> 请选择需要校验的业务对象！");
            return null;
        }
        tablecodeArray = tablecode.split(",");
        page.printMessage(">> 开始重新校验所有数据.....");
        for (int i = 0; i < addvcdArray.length; i++) {
            addvcd = addvcdArray[i];
            // 行政区划代码补足12位
            if (!"0".equals(addvcd)) {
                addvcd += "000000000000";
                addvcd = addvcd.substring(0, 12);
            }

            interpreter.set("addvcd", addvcd);
            String addvnm = DictionaryInstanse.getName("PC_JC_ADDV", addvcd);
            page.printMessage(">>开始校验 '" + addvnm + "' 的数据.");
            for (int j = 0; j < tablecodeArray.length; j++) {
                String table = tablecodeArray[j];

                FormulaUtil.checkTableOut(interpreter, addvcd, table, page);
            }
        }
        page.printMessage(">>数据校验完成！");
        return null;
    }

    @SuppressWarnings("unchecked")
	public ActionForward CheckTableAllService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

        return null;
    }

    //校验rowid对应的记录，返回校验结果列表
    @SuppressWarnings({ "unchecked", "unused" })
	public ActionForward CheckTablePageService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Re-checks the records tied to rowid in every table of the table code's IN range, then
        // runs the table-wide formulas. It returns the stored failing statuses of those records as
        // a JSON list.
        String table = request.getParameter("tablecode");
        String addvcd = request.getParameter("addvcd");
        String rowid = request.getParameter("rowid");

        // compareEntering of "y", in any case, switches every data table to its "_R" counterpart
        // while formulas still refer to the main name.
        String compareEntering = request.getParameter("compareEntering") != null ? request.getParameter("compareEntering") : "";

        Interpreter interpreter = new Interpreter();

        FormulaUtil.initInterpreter(interpreter);
        interpreter.set("request", request);
        interpreter.set("session", request.getSession());

        if (!"0".equals(addvcd)) {
            addvcd += "000000000000";
            addvcd = addvcd.substring(0, 12);
        }
        interpreter.set("addvcd", addvcd);
        //登陆用户的行政区划
        String userAddvcd = UserSession.getUserSession(request).getXzqudm();
        interpreter.set("userAddvcd", userAddvcd);
        CheckDao dao = new CheckDao();
        // One batch writer is shared by all tables, and resultList is flushed into it and emptied
        // after each table.
        BatchCheckStatus batchCheckStatus = new BatchCheckStatus(dao.getDataSource());
        //单条校验公式
        List<CheckConfigBean> formulaList = FormulaCache.getFormulaList(table, "IN", "S", "4", "0");
        //公式涉及的表
        List<String> tables = FormulaCache.getFormulaRange(table, "IN");
        List<String> tableNames = new ArrayList<String>();
        String tableName = "";
        String dataSql = "";
        List<CheckStatusBean> resultList = new ArrayList<CheckStatusBean>();
        //循环每张表中的数据
        for (int i = 0; i < tables.size(); i++) {

            // tableNameMain keeps the name formulas use, while tableName may carry the "_R" suffix
            // and is the table actually queried and stored.
            tableName = tables.get(i);
            String tableNameMain = tableName;
            tableName = "y".equalsIgnoreCase(compareEntering) ? tableName + "_R" : tableName;
            // Names are collected single-quoted for the final IN clause. Old IN statuses for this
            // user, region prefix, table and rowid are deleted before the table is checked again.
            tableNames.add("'" + tableName + "'");
            //先删除原有数据
            dao.deleteCheckStatusById(userAddvcd, FormulaUtil.transAddvcd(addvcd) + "%", table, tableName, "IN", rowid);
            //表名含_0时按ID查询，否则按FID查询
            String WhereIdFId = tableName.indexOf("_0") != -1 ? "ID" : "FID";

            try {
                //设置表达式中使用的表名
                interpreter.set("realTableName", tableNameMain);
            } catch (EvalError e) {
                e.printStackTrace();
            }

            //拿到对应表中ID或FID为rowid的记录
            dataSql = "select * from " + tableName + " where " + WhereIdFId + " = ?";
            List dataList = dao.getJdbcTemplate().queryForList(dataSql, new Object[]{rowid});
            Iterator dataItr = dataList.iterator();
            //循环所有行
            while (dataItr.hasNext()) {

                boolean checkOk = true;
                String commonCheck = "0";

                Map dataRow = (Map) dataItr.next();
                String uuid = (String) dataRow.get("ID");
                String dataAddvcd = (String) dataRow.get("ADDVCD");
                //将表和字段值传入到interpreter中
                FormulaUtil.setInterpreterValue(interpreter, tableNameMain, dataRow);
                // Each row's values are loaded into the interpreter under the main table name
                // before its formulas run.
                CheckConfigBean bean = null;
                //循环公式列表
                for (int j = 0; j < formulaList.size(); j++) {

                    bean = formulaList.get(j);
                    // A formula applies when its FormulaRange contains the main table name as a
                    // substring. A range of "A_1,A_2" matches A_1, but a range naming A_10 also
                    // matches A_1.
                    if (bean != null && bean.getFormulaRange() != null && bean.getFormulaRange().indexOf(tableNameMain) != -1) {
                        CheckStatusBean statusBean = FormulaUtil.checkData(interpreter, bean);
                        statusBean.setTableName(tableName);
                        statusBean.setDataAddvcd(dataAddvcd);
                        statusBean.setFormulaId(bean.getId());
                        // A null or "0" status counts as a failure. Only failures are kept for
                        // insertion, and one failure marks the whole row.
                        if (statusBean.getCheckStatus() == null || "0".equals(statusBean.getCheckStatus())) {
                            checkOk = false;
                            resultList.add(statusBean);
                        }
                        bean = null;
                    }
                }
                // The row's own check flag becomes "1" only if every applicable formula passed,
                // otherwise "0".
                if (checkOk) {
                    dao.updateCheckStatus(tableName, uuid, "1");
                } else {
                    dao.updateCheckStatus(tableName, uuid, "0");
                }

            }
            batchCheckStatus.insertCheckStatus(resultList);
            resultList.clear();
        }

        //全表校验公式
        formulaList = null;
        // Table-wide formulas are read straight from CheckDao rather than FormulaCache and run
        // once after all rows, with the interpreter state the row loop left.
        formulaList = dao.queryFormula(table, "IN", "A", "4", "0");
        FormulaUtil.checkTableInAll(interpreter, formulaList);
        //更新审核结果
        dao.updateCheckResult(addvcd, table, "IN");

        // The summary for this table and region is updated before the status rows are read back.
        StringBuffer checkStatusSql = new StringBuffer();
        //所有关联表名名称
        String _tableName = tableNames.toString().replace("[", "").replace("]", "");
        // A list like ['A', 'B'] prints as "'A', 'B'". An empty list becomes "''" so the TABLENAME
        // clause stays valid SQL.
        _tableName = _tableName.trim().equals("") ? "''" : _tableName;

        checkStatusSql.append(" select ");
        checkStatusSql.append(" a.ID,a.TABLECODE,a.TABLENAME,a.DATAID,a.ADDVCD,a.CHECKTYPE,a.CHECKTIME,");
        checkStatusSql.append(" a.CHECKSPECIAL,a.CHECKSTATUS,a.CHECKFAULT,a.CHECKRESULT,a.DATAFID,");
        checkStatusSql.append(" a.FORMULAID,b.FORMULACONTENT,b.FORMULADESC,b.FIELDNAME,b.TABLEFIELD ");
        checkStatusSql.append(" from sys_check_status a left join SYS_CHECK_CONFIG b on a.FORMULAID = b.id where 1=1 ");
        List<Object> statusParams = new ArrayList<Object>();
        checkStatusSql.append(" and a.TABLECODE = ?");
        statusParams.add(table);
        // A comma means several names, so IN is used. A single name is compared with =.
        if (_tableName.indexOf(",") != -1) {
            checkStatusSql.append(" and a.TABLENAME in (" + _tableName + ")");
        } else {
            checkStatusSql.append(" and a.TABLENAME =" + _tableName);
        }
        checkStatusSql.append(" and a.ADDVCD = ?");
        statusParams.add(userAddvcd);
        checkStatusSql.append(" and a.DATAFID = ?");
        statusParams.add(rowid);
        checkStatusSql.append(" and a.DATAADDVCD = ?");
        statusParams.add(addvcd);
        checkStatusSql.append(" and a.CHECKTYPE ='IN'");
        checkStatusSql.append(" order by b.FIELDNAME ");

        // The list is not paged: every matching status for rowid is returned, and the count query
        // binds the same parameters.
        List list = dao.getJdbcTemplate().queryForList(checkStatusSql.toString(), statusParams.toArray());

        String sizesql = "select count(*) as count from \r\n (" + checkStatusSql.toString() + ") ct";
        int size = dao.getJdbcTemplate().queryForInt(sizesql, statusParams.toArray());

        PrintWriter out = response.getWriter();
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("', 'data':");
        out.print(PageUtil.printJsonString(list));
        out.print("}");

        return null;
    }
    //先进行单条校验，再进行全表校验，返回错误条数
    @SuppressWarnings({ "unchecked", "unused" })
	public ActionForward CheckSingleDataService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

        String table = request.getParameter("tablecode");
        String addvcd = request.getParameter("addvcd");
        // rowFId is the parent-child link id. A blank value falls back to rowId.
        String rowId = request.getParameter("rowId");
        //父子表关联ID
        String rowFId = request.getParameter("rowFId");
        //rowFId为空时使用rowId
        rowFId = "".equals(rowFId.trim()) ? rowId : rowFId;
        // Runs the same per-row and table-wide checks as CheckTablePageService, but returns only
        // the number of failing IN statuses stored for rowId.
        String compareEntering = request.getParameter("compareEntering") != null ? request.getParameter("compareEntering") : "";

        Interpreter interpreter = new Interpreter();
        FormulaUtil.initInterpreter(interpreter);
        interpreter.set("request", request);
        interpreter.set("session", request.getSession());

        if (!"0".equals(addvcd)) {
            addvcd += "000000000000";
            addvcd = addvcd.substring(0, 12);
        }
        interpreter.set("addvcd", addvcd);

        //登陆用户的行政区划
        String userAddvcd = UserSession.getUserSession(request).getXzqudm();

        interpreter.set("userAddvcd", userAddvcd);
        CheckDao dao = new CheckDao();
        BatchCheckStatus batchCheckStatus = new BatchCheckStatus(dao.getDataSource());
        //单条校验公式
        List<CheckConfigBean> formulaList = FormulaCache.getFormulaList(table, "IN", "S", "4", "0");
        //拿到父表相关联表名
        List tables = FormulaCache.getFormulaRange(table, "IN");
        // Quoted table names gathered here feed the count query's TABLENAME clause.
        List<String> tableNames = new ArrayList<String>();
        String tableName = "";
        String dataSql = "";
        List<CheckStatusBean> resultList = new ArrayList<CheckStatusBean>();
        //循环每张表
        for (int i = 0; i < tables.size(); i++) {

            tableName = (String) tables.get(i);
            String tableNameMain = tableName;
            tableName = "y".equalsIgnoreCase(compareEntering) ? tableName + "_R" : tableName;
            tableNames.add("'" + tableName + "'");
			// Tables with "_0" in the name use rowFId and the rest use rowId, both for deleting
			// old statuses and for selecting rows by ID.
			boolean flag = tableName.indexOf("_0") != -1;
			dao.deleteCheckStatusByDataID(userAddvcd,
					FormulaUtil.transAddvcd(addvcd) + "%", table, tableName,
					flag ? rowFId : rowId);
			try {
				// 设置表达式中使用的表名
				interpreter.set("realTableName", tableNameMain);
			} catch (EvalError e) {
				e.printStackTrace();
			}

			// Unlike CheckTablePageService, every table is searched by ID, and only the bound
			// value changes with flag.
			dataSql = "select * from " + tableName + " where ID = ?";

			// 拿到对应表中ID为rowFId或rowId的记录
			List dataList = dao.getJdbcTemplate().queryForList(dataSql,
					new Object[]{flag ? rowFId : rowId});
			// Each loaded row is checked against every formula whose range mentions the main table
			// name, collecting failing statuses as in CheckTablePageService.
			Iterator dataItr = dataList.iterator();
			//循环所有行
			while (dataItr.hasNext()) {
				boolean checkOk = true;
				String commonCheck = "0";
				Map dataRow = (Map) dataItr.next();

				String uuid = (String) dataRow.get("ID");
				String dataAddvcd = (String) dataRow.get("ADDVCD");

				FormulaUtil.setInterpreterValue(interpreter, tableNameMain,
						dataRow);
				CheckConfigBean bean = null;
				for (int j = 0; j < formulaList.size(); j++) {
					bean = formulaList.get(j);
					if (bean != null && bean.getFormulaRange() != null
							&& bean.getFormulaRange().indexOf(tableNameMain) != -1) {
						// 单条处理
						CheckStatusBean statusBean = FormulaUtil.checkData(
								interpreter, bean);
						statusBean.setTableName(tableName);
						statusBean.setDataAddvcd(dataAddvcd);
						statusBean.setFormulaId(bean.getId());
						if (statusBean.getCheckStatus() == null
								|| "0"
										.equals(statusBean.getCheckStatus())) {
							checkOk = false;
							resultList.add(statusBean);
						}
						bean = null;
					}
				}
				// The row's stored check flag is written after all its formulas have run, so a
				// single failure leaves it at "0".
				if (checkOk) {
					// 更新数据库中校验状态 1-无错误
					dao.updateCheckStatus(tableName, uuid,
							"1");
				} else {
					// 更新数据库中校验状态 0-有错误
					dao.updateCheckStatus(tableName, uuid,
							"0");
				}

            }
            //批量保存校验结果
            batchCheckStatus.insertCheckStatus(resultList);
            //清空缓存
            resultList.clear();
        }


        formulaList = null;
        // 全表校验公式
        formulaList = dao.queryFormula(table, "IN",
                "A", "4",
                "0");
        // Table-wide formulas run once after all tables, and the region's check result is then
        // updated.
        FormulaUtil.checkTableInAll(interpreter, formulaList);
        // 更新审核结果
        dao.updateCheckResult(addvcd, table, "IN");
        StringBuffer checkStatusSql = new StringBuffer();
        // 所有关联表名名称
        String _tableName = tableNames.toString().replace("[", "").replace(
                "]", "");
        _tableName = _tableName.trim().equals("") ? "''" : _tableName;
        List<Object> statusParams = new ArrayList<Object>();
        // The count matches user region, region prefix, DATAID equal to rowId and type IN.
        // Failures stored under rowFId in "_0" tables are counted only when the two ids are equal.
        checkStatusSql
                .append(" select count(*) as count from sys_check_status a where 1=1 ");
        checkStatusSql.append(" and a.TABLECODE = ?");
        statusParams.add(table);
        if (_tableName.indexOf(",") != -1) {
            checkStatusSql.append(" and a.TABLENAME in (" + _tableName + ")");
        } else {
            checkStatusSql.append(" and a.TABLENAME =" + _tableName);
        }

        checkStatusSql.append(" and a.ADDVCD = ?");
        statusParams.add(userAddvcd);
        checkStatusSql.append(" and a.DATAADDVCD like ?");
        statusParams.add(FormulaUtil.transAddvcd(addvcd) + "%");
        checkStatusSql.append(" and a.DATAID = ?");
        statusParams.add(rowId);
        checkStatusSql.append(" and a.CHECKTYPE ='IN'");
        // Only the count is returned, as {'totalPorperty':'n'} with no data list.
        int size = dao.getJdbcTemplate().queryForInt(checkStatusSql.toString(), statusParams.toArray());
        PrintWriter out = response.getWriter();
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("'}");

        return null;
    }
    //单个字段值的实时校验
    @SuppressWarnings({ "unchecked", "unused" })
	public ActionForward CheckTablePageDataService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Checks one edited cell value live against the RT formulas tied to that table and field.
        // It answers success or failure, and X and Y are read but not used.
        String tableCode = request.getParameter("tableCode");//表编码
        String fieldName = request.getParameter("fieldName");//字段名称
        String fieldValue = request.getParameter("fieldValue");//需要校验的字段值
        String X = request.getParameter("X");//单元格所在行
        String Y = request.getParameter("Y");//单元格所在列

        // The value is trimmed first, so " 12 " parses as a number below.
        if (fieldValue != null) {
            fieldValue = fieldValue.trim();
        }

        Object obj;
        CheckStatusBean statusBean = new CheckStatusBean();
        Interpreter interpreter = new Interpreter();
        FormulaUtil.initInterpreter(interpreter);
        interpreter.set("request", request);
        interpreter.set("session", request.getSession());
        //登陆用户行政区划
        interpreter.set("addvcd", UserSession.getUserSession(request).getXzqudm());

        // addvcd here is the logged-in user's region, not a region sent by the client.
        CheckDao dao = new CheckDao();
        //根据 tableCode和fieldName拿到公式
        List<CheckConfigBean> formulaList = dao.queryFormula(tableCode, "RT", "", "", "", fieldName);
        // With no formula for the field the check passes at once.
        if (formulaList == null || formulaList.size() == 0) {
            //没有公式，设置校验状态为通过
            statusBean.setCheckStatus("1");
        } else {
            //拿到表和相关联的子表
            List tables = FormulaCache.getFormulaRange(tableCode, "RT");
            String tableName = "";
            for (int i = 0; i < tables.size(); i++) {
                tableName = (String) tables.get(i);
                // The SQL type of the column decides how the text is converted before it is bound
                // as "table.field" in the interpreter.
                int fieldType = FormulaUtil.queryTableFieldType(tableName, fieldName);
                //设置表达式变量
                try {
                    interpreter.set("realTableName", tableName);
                } catch (EvalError e) {
                    e.printStackTrace();
                }

                // Character types bind the text as is, and any type not listed binds nothing for
                // this table.
                switch (fieldType) {
                    case Types.CHAR:
                    case Types.VARCHAR:
                        //字符串
                        interpreter.set(tableName + "." + fieldName, fieldValue == null ? "" : fieldValue);
                        break;
                    // INTEGER falls through to the decimal branch, so the bound value ends up a
                    // Double. "12" becomes 12.0, and "abc" fails both parses and is bound as 0.
                    case Types.INTEGER:
                        try {
                            interpreter.set(tableName + "." + fieldName, fieldValue == null ? 0 : Integer.parseInt(fieldValue));
                        } catch (NumberFormatException e) {
                        }
                        // 继续执行，按浮点数重新设置
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        try {
                            interpreter.set(tableName + "." + fieldName, fieldValue == null ? 0.0 : Double.parseDouble(fieldValue));
                        } catch (Exception e) {

                            interpreter.set(tableName + "." + fieldName, 0);
                        }

                        break;
                    // Dates are parsed as yyyy-MM-dd. If parsing fails, the error is logged and
                    // null is bound, while a null value binds "".
                    case Types.DATE:
                    case Types.TIMESTAMP:
                        SimpleDateFormat fdt = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            if (fieldValue != null) {
                                date = fdt.parse(String.valueOf(fieldValue));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        interpreter.set(tableName + "." + fieldName, fieldValue == null ? "" : date);
                        break;
                    default:
                        break;
                }
                CheckConfigBean bean = null;
                //循环所有公式
                for (int j = 0; j < formulaList.size(); j++) {
                    bean = formulaList.get(j);
                    // Formula content is converted to evaluable script in two steps before it is
                    // assigned to result.
                    if (bean != null && bean.getFormulaRange() != null && bean.getFormulaRange().indexOf(tableName) != -1) {
                        //转换公式
                        String formulaContent = FormulaUtil.convertSqlFormula(bean.getFormulaContent());
                        //转换公式变量名称
                        formulaContent = FormulaUtil.convertFormula(formulaContent);
                        statusBean.setFormulaId(bean.getId());
                        try {
                            // result is reset to false before each formula, and the formula is
                            // then evaluated as an assignment to it.
                            interpreter.eval("result = false");
                            interpreter.eval("result = (" + formulaContent + ")");
                            //根据表达式(公式)校验结果
                            obj = interpreter.get("result");
                            // A result that is not a Boolean leaves the status unchanged.
                            if (obj instanceof Boolean) {
                                if ((Boolean) obj) {
                                    // A status of "0" is sticky: a later passing formula cannot
                                    // lift it back to "1". Any evaluation error forces "0".
                                    statusBean.setCheckStatus("0".equals(statusBean.getCheckStatus()) ? "0" : "1");
                                } else {
                                    statusBean.setCheckStatus("0");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            statusBean.setCheckStatus("0");
                        }
                        bean = null;
                    }
                }
            }
        }

        PrintWriter out = response.getWriter();
        out.print("{'status':'");
        // Only "1" counts as success, so a status never set (for example when every result was
        // non-Boolean) reports failure. descript is always empty.
        out.print("1".equals(statusBean.getCheckStatus()) ? "success" : "failure");
        out.print("', 'descript':'");
        out.print("'}");
        return null;
    }
    //分页查询校验状态
    public ActionForward queryCheckStatus(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Pages through sys_check_status joined to the formula config, filtered by optional table
        // codes, regions, status and type.
        String start = request.getParameter("start");
        String limit = request.getParameter("limit");
        String tableCode = request.getParameter("tablecode");
        String addvcd = request.getParameter("addvcd");
        String status = request.getParameter("status");
        String type = request.getParameter("type");
        String dir = request.getParameter("dir");
        String sort = request.getParameter("sort");
        if ((dir != null) && (!"".equals(dir))) {
            dir = URLDecoder.decode(dir, "UTF-8");
        }
        if ((sort != null) && (!"".equals(sort))) {
            sort = URLDecoder.decode(sort, "UTF-8");
        }
        CheckDao dao = new CheckDao();
        StringBuffer sql = new StringBuffer();

        sql.append(" select ");
        sql.append(" a.ID,a.TABLECODE,a.TABLENAME,a.DATAID,a.ADDVCD,a.CHECKTYPE,a.CHECKTIME,");
        sql.append(" a.CHECKSPECIAL,a.CHECKSTATUS,a.CHECKFAULT,a.CHECKRESULT,a.DATAFID,");
        sql.append(" a.FORMULAID,b.FORMULACONTENT,b.FORMULADESC,b.FIELDNAME,b.TABLEFIELD ");
        sql.append(" from sys_check_status a left join SYS_CHECK_CONFIG b on a.FORMULAID = b.id where 1=1 ");


        // Table codes filter TABLECODE and also restrict TABLENAME to the tables of each code's IN
        // formula range.
        if (tableCode != null && (!"".equals(tableCode))) {
            List<String> tableName = new ArrayList<String>();
            String tableArray[] = tableCode.split(",");
            String tablestr = "";
            List _tableName;
            // For several codes, "T1,T2" becomes TABLECODE in ('T1','T2'), and each code's range
            // tables are added to the TABLENAME list.
            if (tableArray.length > 1) {
                for (int i = 0; i < tableArray.length; i++) {
                    tablestr += (tablestr.equals("") ? "" : ",") + "'" + escapeSqlLiteral(tableArray[i]) + "'";

                    _tableName = FormulaCache.getFormulaRange(tableArray[i], "IN");
                    for (int k = 0; k < _tableName.size(); k++) {
                        tableName.add("'" + _tableName.get(k) + "'");
                    }
                }
                sql.append(" and a.TABLECODE in (" + tablestr + ")");
            } else {
                sql.append(" and a.TABLECODE ='" + escapeSqlLiteral(tableCode) + "'");
                _tableName = FormulaCache.getFormulaRange(tableCode, "IN");
                for (int j = 0; j < _tableName.size(); j++) {
                    tableName.add("'" + _tableName.get(j) + "'");
                }
            }
            String tableNames = tableName.toString().replace("[", "").replace("]", "");
            tableNames = tableNames.trim().equals("") ? "''" : tableNames;
            if (tableNames.indexOf(",") != -1) {
                sql.append(" and a.TABLENAME in (" + tableNames + ")");
            } else {
                sql.append(" and a.TABLENAME =" + tableNames);
            }
        }
        // Regions are matched exactly here, not by prefix: one region uses =, several use IN.
        if (addvcd != null && !(addvcd.equals(""))) {
            String addvcdArray[] = addvcd.split(",");
            String addvcdstr = "";
            if (addvcdArray.length > 1) {
                for (int i = 0; i < addvcdArray.length; i++) {
                    addvcdstr += (addvcdstr.equals("") ? "" : ",") + "'" + escapeSqlLiteral(addvcdArray[i]) + "'";
                }
                sql.append(" and a.ADDVCD in (" + addvcdstr + ")");
            } else {
                sql.append(" and a.ADDVCD = '" + escapeSqlLiteral(addvcd) + "'");
            }
        }

        if (status != null && (!(status.equals("")))) {
            sql.append(" and a.CHECKSTATUS ='" + escapeSqlLiteral(status) + "'");
        }
        if (type != null && !(type.equals(""))) {
            sql.append(" and a.CHECKTYPE ='" + escapeSqlLiteral(type) + "'");
        }


        // The sort column is prefixed with the status table alias a, after the same whitelist
        // checks.
        sql.append(" order by a." + checkOrderColumn(sort) + " " + checkOrderDirection(dir));

        // start and limit become a page index as in ListFormulaService, e.g. 20 and 10 give page
        // 2.
        int pageNumber = Integer.parseInt(start);
        int pageSize = Integer.parseInt(limit);
        pageNumber = pageNumber / pageSize;
        List list = dao.queryForPage(sql.toString(), pageNumber, pageSize);
        String sizesql = "select count(*) as count from \r\n (" + sql.toString() + ") ct";
        int size = dao.getJdbcTemplate().queryForInt(sizesql);
        PrintWriter out = response.getWriter();
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("', 'data':");
        out.print(PageUtil.printJsonString(list));
        out.print("}");
        return null;
    }

    //查询单条审核结果
    public ActionForward queryCheckStatusById(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Returns every stored check status for one record, unpaged, using bound parameters for
        // all client values.
        String start = request.getParameter("start");
        String limit = request.getParameter("limit");
        String tableCode = request.getParameter("tableCode");
        String addvcd = request.getParameter("addvcd");
        // The region is transformed and then matched as a prefix through LIKE against DATAADDVCD.
        addvcd = FormulaUtil.transAddvcd(addvcd);
        String status = request.getParameter("status");
        String type = request.getParameter("type");
        String dir = request.getParameter("dir");
        String sort = request.getParameter("sort");
        //当前用户操作表的数据ID和父表ID
        String dataId = request.getParameter("dataId");
        String dataFId = request.getParameter("dataFId");

        //登陆用户行政区划
        String userAddvcd = UserSession.getUserSession(request).getXzqudm();

        if ((dir != null) && (!"".equals(dir))) {
            dir = URLDecoder.decode(dir, "UTF-8");
        }
        if ((sort != null) && (!"".equals(sort))) {
            sort = URLDecoder.decode(sort, "UTF-8");
        }
        CheckDao dao = new CheckDao();

        //拿到表对应子表
        List _tableName = FormulaCache.getFormulaRange(tableCode, "IN");
        // Only tables in the IN range of tableCode are searched. An empty range becomes "''",
        // which matches no real table name.
        List<String> tableName = new ArrayList<String>();
        for (int i = 0; i < _tableName.size(); i++) {
            tableName.add("'" + _tableName.get(i) + "'");
        }
        String tableNames = tableName.toString().replace("[", "").replace("]", "");
        tableNames = tableNames.trim().equals("") ? "''" : tableNames;

        StringBuffer sql = new StringBuffer();

        sql.append(" select ");
        sql.append(" a.ID,a.TABLECODE,a.TABLENAME,a.DATAID,a.ADDVCD,a.CHECKTYPE,a.CHECKTIME,");
        sql.append(" a.CHECKSPECIAL,a.CHECKSTATUS,a.CHECKFAULT,a.CHECKRESULT,a.DATAFID,");
        sql.append(" a.FORMULAID,b.FORMULACONTENT,b.FORMULADESC,b.FIELDNAME,b.TABLEFIELD ");
        sql.append(" from sys_check_status a left join SYS_CHECK_CONFIG b on a.FORMULAID = b.id where 1=1 ");

        List<Object> params = new ArrayList<Object>();
        // The id filter applies only when both dataId and dataFId are sent. A blank dataFId
        // searches by dataId alone, otherwise both ids match.
        if (dataId != null && dataFId != null) {
            if ("".equals(dataFId.trim())) {
                sql.append(" and a.DATAID = (?)");
                params.add(dataId);
            } else {
                sql.append(" and a.DATAID in (?,?)");
                params.add(dataId);
                params.add(dataFId);
            }
        }

        if (tableCode != null && (!"".equals(tableCode))) {

            sql.append(" and a.TABLECODE = ?");
            params.add(tableCode);
        }

        if (tableNames.indexOf(",") != -1) {
            sql.append(" and a.TABLENAME in (" + tableNames + ")");
        } else {
            sql.append(" and a.TABLENAME =" + tableNames);
        }
        if (userAddvcd != null && !(userAddvcd.equals(""))) {
            sql.append(" and a.ADDVCD = ?");
            params.add(userAddvcd);
        }
        // Every optional filter adds its placeholder and its value together, so the count query
        // can reuse params.
        if (addvcd != null && !(addvcd.equals(""))) {
            sql.append(" and a.DATAADDVCD like ?");
            params.add(addvcd + "%");
        }
        if (status != null && (!(status.equals("")))) {
            sql.append(" and a.CHECKSTATUS = ?");
            params.add(status);
        }
        if (type != null && !(type.equals(""))) {
            sql.append(" and a.CHECKTYPE = ?");
            params.add(type);
        }


        sql.append(" order by a." + checkOrderColumn(sort) + " " + checkOrderDirection(dir));
        // The built SQL is printed to standard output on every call.
        System.out.println("单条数据查询审核结果的SQL：" + sql.toString());
        List list = dao.getJdbcTemplate().queryForList(sql.toString(), params.toArray());

        String sizesql = "select count(*) as count from \r\n (" + sql.toString() + ") ct";
        int size = dao.getJdbcTemplate().queryForInt(sizesql, params.toArray());
        PrintWriter out = response.getWriter();
        // With no stored status the reply is one placeholder row with CHECKSTATUS "1" and a
        // message that no result was found, so the grid always has a row to show.
        if (size > 0) {
            out.print("{'totalPorperty':'");
            out.print(size);
            out.print("', 'data':");
            out.print(PageUtil.printJsonString(list));
            out.print("}");
        } else {

            out.print("{'totalPorperty':'1', 'data':[{\"ID\":\"\",\"TABLECODE\":\"" + tableCode + "\",\"TABLENAME\":\"\",\"DATAID\":\"\"," +
                    "\"ADDVCD\":\"\",\"CHECKTYPE\":\"\",\"CHECKTIME\":\"\",\"CHECKSPECIAL\":\"\",\"CHECKSTATUS\":\"1\",\"CHECKFAULT\":\"1\"," +
                    "\"CHECKRESULT\":\"\",\"DATAFID\":\"\",\"FORMULAID\":\"\",\"FORMULACONTENT\":\"\",\"FORMULADESC\":\"没有找到审核结果。如果数据未通过审核，可以重新审核再查看结果，审核是否通过以数据为准\",\"FIELDNAME\":\"查看指标审核结果\",\"TABLEFIELD\":\"\"}]}");

        }
        return null;
    }

    //分页查询审核结果
    public ActionForward queryCheckResult(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Pages through sys_check_result with the same filter pattern as queryCheckStatus, except
        // the status column here is STATUS.
        String start = request.getParameter("start");
        String limit = request.getParameter("limit");
        String tableCode = request.getParameter("tablecode");
        String addvcd = request.getParameter("addvcd");
        String status = request.getParameter("status");
        String type = request.getParameter("type");
        String dir = request.getParameter("dir");
        String sort = request.getParameter("sort");
        if ((dir != null) && (!"".equals(dir))) {
            dir = URLDecoder.decode(dir, "UTF-8");
        }
        if ((sort != null) && (!"".equals(sort))) {
            sort = URLDecoder.decode(sort, "UTF-8");
        }
        CheckDao dao = new CheckDao();
        StringBuffer sql = new StringBuffer();
        sql.append("select * from sys_check_result where 1=1 ");

        if (tableCode != null && (!"".equals(tableCode))) {

            // One code uses =, and several comma-separated codes are each quoted into an IN list.
            String tableArray[] = tableCode.split(",");
            String tablestr = "";
            if (tableArray.length > 1) {
                for (int i = 0; i < tableArray.length; i++) {
                    tablestr += (tablestr.equals("") ? "" : ",") + "'" + escapeSqlLiteral(tableArray[i]) + "'";
                }
                sql.append(" and TABLECODE in (" + tablestr + ")");
            } else {
                sql.append(" and TABLECODE ='" + escapeSqlLiteral(tableCode) + "'");
            }
        }
        if (addvcd != null && !(addvcd.equals(""))) {
            String addvcdArray[] = addvcd.split(",");
            String addvcdstr = "";
            if (addvcdArray.length > 1) {
                for (int i = 0; i < addvcdArray.length; i++) {
                    addvcdstr += (addvcdstr.equals("") ? "" : ",") + "'" + escapeSqlLiteral(addvcdArray[i]) + "'";
                }
                sql.append(" and ADDVCD in (" + addvcdstr + ")");
            } else {
                sql.append(" and ADDVCD = '" + escapeSqlLiteral(addvcd) + "'");
            }
        }

        if (status != null && (!(status.equals("")))) {
            sql.append(" and STATUS ='" + escapeSqlLiteral(status) + "'");
        }
        if (type != null && !(type.equals(""))) {
            sql.append(" and CHECKTYPE ='" + escapeSqlLiteral(type) + "'");
        }
        // There is no table alias here, so the sort column must name a sys_check_result column
        // directly.
        sql.append(" order by " + checkOrderColumn(sort) + " " + checkOrderDirection(dir));
        int pageNumber = Integer.parseInt(start);
        int pageSize = Integer.parseInt(limit);
        pageNumber = pageNumber / pageSize;
        List list = dao.queryForPage(sql.toString(), pageNumber, pageSize);
        String sizesql = "select count(*) as count from \r\n (" + sql.toString() + ") ct";
        int size = dao.getJdbcTemplate().queryForInt(sizesql);
        PrintWriter out = response.getWriter();
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("', 'data':");
        out.print(PageUtil.printJsonString(list));
        out.print("}");
        return null;
    }
    //将公式转换为字段名列表
    public ActionForward queryPositionService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
        // Converts a formula into its field list with the same single-table rule and bracket
        // replacement that SaveFormulaService uses when saving.
        String fc = request.getParameter("FC");
        String cname = request.getParameter("CNAME");
        cname = URLDecoder.decode(cname);
        if (!("".equals(fc)) && !fc.contains(",")) {
            cname = FormulaUtil.convertFieldFormula(cname).toString();
        }
        cname = cname.replace('[', ' ').replace(']', ' ');
        PrintWriter out = httpServletResponse.getWriter();
        // The field list is returned unquoted inside {'field':'...'}.
        out.println("{'field':'" + cname + "'}");
        out.flush();
        return null;
    }
    //查询公式字段对应的单元格位置
    public ActionForward getPositionService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
        // Finds the P, X and Y values of the cells named by a formula's fields, limited to form FC
        // and area AREA.
        String fc = request.getParameter("FC");//表编码
        String area = request.getParameter("AREA");//区域
        //原始的公式
        String cname = request.getParameter("CNAME");
        cname = URLDecoder.decode(cname);//字符转码
        if (!("".equals(fc)) && !fc.contains(",")) {
            cname = FormulaUtil.convertFieldFormula(cname).toString();
        }
        cname = cname.replace('[', ' ').replace(']', ' ');
        //处理cname
        String newCname = "";
        List cnameParams = new ArrayList();
        // Trimming happens both before and after the split. " A , B " yields the names A and B,
        // each with one placeholder.
        String[] cnameArray = cname.trim().split(",");
        for (int i = 0; i < cnameArray.length; i++) {
            if (newCname.equals("")) {
                //加上占位符
                newCname = "?";
            } else {
                newCname += ",?";
            }
            cnameParams.add(cnameArray[i].trim());
        }
        // FC and AREA are bound first, then the field names in order, matching the placeholder
        // order.
        String sql = "select  P,X,Y from bk_sys_f_cf_cells t where 1=1 and FC=? AND A = ? AND CNAME IN (" + newCname + ")";

        BaseBO bo = new BaseBO();
        List Params = new ArrayList();
        Params.add(fc);
        Params.add(area);
        Params.addAll(cnameParams);
        Collection co = bo.output(sql, Params.toArray());

        PrintWriter out = httpServletResponse.getWriter();
        out.println(bo.outJsonString(co));
        out.flush();
        return null;
    }

    /**
     * 计算预设值
     */
    public ActionForward getTzValues(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
        // Evaluates every preset formula of form FC for the given objcode and region. All results
        // go into one row keyed by each formula's FORMTABITEM.
        String fc = request.getParameter("FC");//表编码
        String objcode = request.getParameter("objcode");
        String addvcd = request.getParameter("addvcd");//行政区划

        Interpreter interpreter = new Interpreter();
        FormulaUtil.initInterpreter(interpreter);
        interpreter.set("request", request);
        interpreter.set("session", request.getSession());

        // OBJCODE and addvcd become interpreter variables the preset formulas can refer to.
        interpreter.set("OBJCODE", objcode);
        interpreter.set("addvcd", addvcd);

        BaseBO bo = new BaseBO();

        DataField itemField;
        DataField formulaField;
        DataField dataField;


        DBRow row = new DBRow();

        ArrayList resultList = new ArrayList();
        String formulaSql = "select * from bk_sys_f_from_to where formtabcode=? ";
        List formulaParams = new ArrayList();
        formulaParams.add(fc);
        ArrayList formulaList = (ArrayList) bo.output(formulaSql, formulaParams.toArray());
        for (int i = 0; i < formulaList.size(); i++) {
            DBRow formulaRow = (DBRow) formulaList.get(i);
            itemField = formulaRow.getField("FORMTABITEM");
            DataField tableArea = formulaRow.getField("FORMTABAREA");
            formulaField = formulaRow.getField("FORMULA");

            // Each formula is converted in the same two steps as in the live cell check before
            // evaluation.
            String formula = FormulaUtil.convertSqlFormula((String) formulaField.getValue());

            formula = FormulaUtil.convertFormula(formula);

            // Errors are not caught here, so one bad formula aborts the whole request with an
            // exception.
            interpreter.eval("result = (" + formula + ")");
            Object data = interpreter.get("result");

            // The result is stored as text under the target item id. All items share the single
            // DBRow.
            dataField = new DataField();
            dataField.setFieldID((String) itemField.getValue());
            dataField.setValue(data.toString());
            row.add(dataField);
        }
        resultList.add(row);

        PrintWriter out = httpServletResponse.getWriter();
        // The list holding the one row is wrapped under a key made from FC plus "_0", e.g.
        // {F1_0:[...]}.
        out.println("{" + fc + "_0:" + bo.outJsonString(resultList) + "}");

        out.flush();
        return null;
    }

    //统计待校验数据量并估算校验时间
    public ActionForward queryCheckCount(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Estimates check volume and time for every region and table pair, summing row counts
        // across all regions.
        CheckDao dao = new CheckDao();
        long dataCount = 0;
        long dataPassCount = 0;
        long timeCount = 0;
        String addvcd = request.getParameter("addvcd");
        if (addvcd != null && !(addvcd.equals(""))) {

            String addvcdArray[] = addvcd.split(",");
            for (int j = 0; j < addvcdArray.length; j++) {
                String tmpAddvcd = addvcdArray[j];
                tmpAddvcd = FormulaUtil.transAddvcd(tmpAddvcd);
                // tablecode is read again for each region. Without it nothing is counted and the
                // totals stay 0.
                String tablecode = request.getParameter("tablecode");
                String[] tablecodeArray = new String[0];
                if (tablecode != null && !(tablecode.equals(""))) {
                    tablecodeArray = tablecode.split(",");
                    for (int i = 0; i < tablecodeArray.length; i++) {
                        String tableCode = tablecodeArray[i];
                        int formulaCount = dao.queryFormulaCount(tableCode, "", "", "", "0");
                        // Codes beginning with "P" resolve their data table through queryPcTable,
                        // and all others through queryQcTable.
                        String tablename = "";
                        //查询表总的数据量
                        if (tableCode.startsWith("P")) {
                            tablename = dao.queryPcTable(tableCode);
                        } else {
                            tablename = dao.queryQcTable(tableCode);
                        }
                        // The second count passes "1", read as rows already passed, so the
                        // difference is the rows still to check.
                        long tableDataCount = dao.queryTableDataCount(tablename, tmpAddvcd, "");//所有数据量
                        long tablePassDataCount = dao.queryTableDataCount(tablename, tmpAddvcd, "1");//已经校验通过数据
                        dataCount += tableDataCount;
                        dataPassCount += tablePassDataCount;

                        // Time is formula count times unchecked rows divided by 250, at least 1
                        // per table. 10 formulas and 500 unchecked rows give 20, and 0 unchecked
                        // rows still add 1.
                        long tempTime = formulaCount * (tableDataCount - tablePassDataCount) / 250;
                        timeCount = timeCount + (tempTime < 1 ? 1 : tempTime);
                    }
                }
            }
        }
        PrintWriter out = response.getWriter();
        out.println("本业务表中共有 " + dataCount + " 数据，现已校验通过  " + dataPassCount + " 条，待校验数据  " + (dataCount - dataPassCount) + " 条。<br/>此次校验可能需要运行时间  " + timeCount + " 秒，请耐心等候！");
        out.flush();
        return null;
    }

    /**
     * Writes a page that loads ExtJS from the application's context path and shows a progress bar
     * labelled that data is being checked.
     */
    public ActionForward printExtJs(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<SCRIPT LANGUAGE=\"JavaScript\">");

        sb.append("var Form_ContextPath=\"" + request.getContextPath() + "\";");
        sb.append("</SCRIPT>");
        sb.append("<meta http-equiv=\"Content-Language\" content=\"utf-8\"/>");
        sb.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=EmulateIE7\" />");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + request.getContextPath() + "/ExtJS/resources/css/ext-all.css\"/>");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + request.getContextPath() + "/ExtJS/resources/css/mycustom.css\"/>");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + request.getContextPath() + "/ExtJS/resources/css/Ext.ux.ScrollMenu.css\"></link>");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + request.getContextPath() + "/ExtJS/resources/css/datetime.css\"></link>");
        sb.append("<script type=\"text/javascript\" src=\"" + request.getContextPath() + "/ExtJS/adapter/ext/ext-base.js\"></script>");
        sb.append("<script type=\"text/javascript\" src=\"" + request.getContextPath() + "/ExtJS/ext-all.js\"></script>");

        // The content type is set before getWriter so the writer uses the gb2312 charset.
        httpServletResponse.setContentType("text/html;charset=gb2312");
        PrintWriter out = httpServletResponse.getWriter();
        out.println(sb.toString());
        out.println("<SCRIPT>");
        out.println("Ext.onReady(function(){ var pbar2 = new Ext.ProgressBar({     text:'',     id:'pbar2',     width:300 ,     text:'数据正在校验，请等待....'  });  " +
                "var viewport = new Ext.Viewport({" +
                "\t\t \tid:'viewport', " +
                "\tlayout:'border',     items:[pbar2]  }); viewport.doLayout();});");
        out.println("</SCRIPT>");
        out.println("<body> ");
        out.println("</body>");
        out.println("</html>");
        out.flush();
        return null;
    }
    //校验查询出的人员数据及其子表数据
    @SuppressWarnings({ "unchecked", "unused" })
	public ActionForward checkRS(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Checks each person row returned by the request's query, plus the rows of related
        // sub-tables whose sid is that person's ID, streaming progress messages.
        PrintWriter out = response.getWriter();
        PageUtil page = new PageUtil(out);
        page.response(response);
        page.printMeta();

        page.printMessage(">> 开始校验所有数据.....");
        CheckDao dao = new CheckDao();
        BatchCheckStatus batchCheckStatus = new BatchCheckStatus(dao.getDataSource());

        Interpreter interpreter = new Interpreter();
        FormulaUtil.initInterpreter(interpreter);
        interpreter.set("request", request);
        interpreter.set("session", request.getSession());

        // formulas is a semicolon-separated list. Its entries go into a set handed to every
        // checkFormulaStatus call.
        Set inforceFormula = new HashSet();//强制校验公式
        String formulas = request.getParameter("formulas");
        if (formulas != null) {
            String[] fs = formulas.split(";");
            for (int i = 0; i < fs.length; i++) {
                inforceFormula.add(fs[i]);
            }
        }

        String tableCode = request.getParameter("tablecode");//表名称
        String formulaType = "IN";
        //tableCode对应的所有子表名称
        List tableList = dao.queryTableByFormulaRange2(tableCode, formulaType);

        // Deletes a person's earlier statuses for this table where the person's ID is either the
        // data id or the parent id, before that person is checked again.
        String deleteSql = "delete from  sys_check_status   where tablecode = ? and (datafid = ? or dataid = ?)";
        List checkResultList = new ArrayList();
        List paramsValue = new ArrayList();

        // Formulas see the main table name during the whole run.
        interpreter.set("realTableName", tableCode);
        //查询主表数据
        String mainTableSql = getQueryPersonSql(request);
        // The query text comes from getQueryPersonSql and is run without bound parameters.
        List mainDataList = dao.getJdbcTemplate().queryForList(mainTableSql);
        Iterator dataItr = mainDataList.iterator();
        while (dataItr.hasNext()) {
            Map dataRow = (Map) dataItr.next();
            String ID = (String) dataRow.get("ID");
            String NAME = (String) dataRow.get("A0101");
            //给公式表达式赋值，key=表名.字段名
            FormulaUtil.setInterpreterValue(interpreter, tableCode, dataRow);
            // The three delete parameters are rebuilt for each person and cleared afterwards,
            // matching the statement's three placeholders.
            paramsValue.add(tableCode);
            paramsValue.add(ID);
            paramsValue.add(ID);
            //删除该记录原有的校验状态
            dao.getJdbcTemplate().update(deleteSql, paramsValue.toArray());
            paramsValue.clear();
            // checkFormulaStatus returns the accumulated list. The last argument is false for the
            // main row and true for sub-table rows.
            checkResultList = FormulaUtil.checkFormulaStatus(dao, interpreter, tableCode, tableCode, formulaType, checkResultList, inforceFormula, page, dataRow, false);
            for (int i = 0; i < tableList.size(); i++) {

                // Sub-table names come from queryTableByFormulaRange2, and each is joined back to
                // the person through sid.
                String subTableSql = "select * from " + tableList.get(i) + " where sid = ?";
                List subDataList = dao.getJdbcTemplate().queryForList(subTableSql, new Object[]{ID});
                Iterator subDataItr = subDataList.iterator();
                //校验子表的每一行
                while (subDataItr.hasNext()) {
                    Map subDataRow = (Map) subDataItr.next();
                    FormulaUtil.setInterpreterValue(interpreter, (String) tableList.get(i), subDataRow);
                    // Each sub row is loaded under its own table name and checked with the
                    // person's row passed along.
                    checkResultList = FormulaUtil.checkFormulaStatus(dao, interpreter, tableCode, (String) tableList.get(i), formulaType, checkResultList, inforceFormula, page, dataRow, true);
                }
            }
            //批量保存校验结果
            batchCheckStatus.insertCheckStatus(checkResultList);
            // Results are written in one batch per person, then cleared so the next person starts
            // empty.
            checkResultList.clear();
        }

        page.printMessage(">> 数据校验完成.");
        page.printEnded();
        return null;
    }

    /**
     * Builds the SQL that selects person rows, using the same simple or advanced query machinery
     * as the search screen.
     */
    public String getQueryPersonSql(HttpServletRequest request) throws Exception {
        String queryCode = request.getParameter("queryCode");
        // A blank queryCode throws a RuntimeException whose message is the blank value itself.
        if (StringUtils.isBlank(queryCode)) throw new RuntimeException(queryCode);
        String cn = request.getParameter("cn");
        Hashtable operatorH = new Hashtable();
        // For SEARCH_RS_PERSON with cn present, "0" makes NID, MID and KID match with "=", and any
        // other value makes them match with "r-like". Without cn the map stays empty.
        if ("SEARCH_RS_PERSON".equals(queryCode)) {
            if (cn != null) {
                if ("1".equals(cn)) {
                    operatorH.put("NID", "r-like");
                    operatorH.put("MID", "r-like");
                    operatorH.put("KID", "r-like");
                }
                else if ("0".equals(cn)) {
                    operatorH.put("NID", "=");
                    operatorH.put("MID", "=");
                    operatorH.put("KID", "=");
                }
                else {
                    operatorH.put("NID", "r-like");
                    operatorH.put("MID", "r-like");
                    operatorH.put("KID", "r-like");
                }
            }
        }
        // The operator map and export flag are set on the action before the query is built.
        setOperatorH(operatorH);
        setExportkey(true);
        java.util.List ql = null;
        String sqltext = request.getParameter("sqltext");//高级查询的SQL语句
        // A blank sqltext selects the simple query built from form fields, and any other text
        // selects the advanced query.
        if (StringUtils.isBlank(sqltext)) {
            ql = getSimpleQuery(request);
        }
        else {
            ql = getAdvanceQuery(request);
        }
        String sql = null;
        // Elements 3 and 4 of the returned list are appended after FROM, and DISTINCT removes
        // duplicate person rows.
        sql = "select distinct RS_A01.* from " + ql.get(3) + " " + ql.get(4);

        String tempsql = sql;
        JGlobals.getInstance();
        // On Oracle, date syntax in the SQL is converted before filtering.
        if (JGlobals.isOracle())
            tempsql = SqlConvertUtil.ConvertDate2OracleSelect(tempsql);
        // If the filter step fails, the error is logged and the unfiltered text is returned.
        try {
            tempsql = SqlUtil.toFilterSql(tempsql);
        } catch (EvalError e) {
            e.printStackTrace();
        } catch (NotDefinedError e) {
            e.printStackTrace();
        }
        return tempsql;
    }

    /**
     * @param formId
     * @param batch  是否批量
     * @return Collection
     */
    private Collection getQueryFieldCollection(String formId, String batch) {

        // Loads a form's visible fields from targetment_manage in ORDERID order. Column aliases
        // give the key names the clients read, such as INDEXCODE and MO.
        BaseBO bo = new BaseBO();
        List Params = new ArrayList();
        Params.add(formId);
        Collection co = bo
                .output("select t.code INDEXCODE,t.code CNAME,t.name INDEXNAME,t.type INDEXTYPE,t.maxlength INDEXLENGTH,t.tagscale INDEXDECISION,t.formtype CELLTYPE,t.ismultiple ISMULTIPLE,t.aboutcode INDEXCONST,t.format DATEFORMAT,t.dataurl DATAURL,t.isempty MO from targetment_manage t where  isvali = 'true' and fcode = ? AND FORMTYPE!='HIDDEN' ORDER BY ORDERID ASC",
                        Params.toArray());
        Collection filteredCo = null;
        // For RS_A01 the fields A0184, NID, MID, KID and GID are left out, and rows without an
        // INDEXCODE field are dropped too.
        if ("RS_A01".equals(formId)) {
            filteredCo = new ArrayList();
            Iterator itr = co.iterator();
            Set fields = new HashSet();
            fields.add("A0184");
            fields.add("NID");
            fields.add("MID");
            fields.add("KID");
            fields.add("GID");
            DBRow dbRow = null;
            DataField dbField = null;
            while (itr.hasNext()) {
                dbRow = (DBRow) itr.next();
                dbField = dbRow.getField("INDEXCODE");
                if (dbField != null && !fields.contains(dbField.getValue().toString())) {
                    filteredCo.add(dbRow);
                }
            }
        }
        if (filteredCo != null) {
            co = filteredCo;
        }
        // Required fields are marked on whichever collection is returned.
        return markRequired(co, batch);
    }

    /**
     * Doubles each single quote for use inside a quoted SQL literal, e.g. a'b becomes a''b. Null
     * stays null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Allows only letters, digits, underscore and dot, and returns the value unchanged.
     * "FIELDNAME" and "a.ID" pass, "ID;x" throws IllegalArgumentException, and null or empty pass
     * through.
     */
    private static String checkOrderColumn(String sort) {
        if (sort != null && !sort.matches("[A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException(sort);
        }
        return sort;
    }

    /**
     * Allows null, blank, ASC or DESC in any case, and throws IllegalArgumentException otherwise.
     * The original text is returned without trimming.
     */
    private static String checkOrderDirection(String dir) {
        if (dir != null && dir.trim().length() > 0 && !"ASC".equalsIgnoreCase(dir.trim()) && !"DESC".equalsIgnoreCase(dir.trim())) {
            throw new IllegalArgumentException(dir);
        }
        return dir;
    }

    /**
     * Marks rows in place and returns the same collection. A row whose MO value is "false" gets a
     * star after its INDEXNAME.
     */
    private Collection markRequired(Collection co, String batch) {
        Iterator itr = co.iterator();
        //必填字段名称后加*
        DBRow dbRow = null;
        while (itr.hasNext()) {
            dbRow = (DBRow) itr.next();
            // With batch "true" the name becomes plain text such as "Name*". Any other batch value
            // wraps it in a red font tag.
            if ("false".equals(dbRow.getStringValue("MO"))) {
                if ("true".equals(batch)) {
                    dbRow.getField("INDEXNAME").setValue(dbRow.getStringValue("INDEXNAME") + "*");
                } else {
                    dbRow.getField("INDEXNAME").setValue("<font color='red'>" + dbRow.getStringValue("INDEXNAME") + "*</font>");
                }
            }
        }
        return co;
    }
}
