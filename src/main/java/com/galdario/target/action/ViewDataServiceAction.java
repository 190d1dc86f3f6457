/*
 * Serves Struts requests that maintain view definitions and their per-field display and
 * search-condition rows. Each public handler reads request parameters, persists through BaseBO and
 * TargetDAO, and writes the inherited outString template with its TRUE_OR_FALSE and SHOWMSG
 * placeholders filled in. It returns null, so no forward follows. SaveViewService and initView
 * rebuild a view through the private saveView, which syncs targetment_view_manage and
 * TARGETMENT_SERACH_MANAGE against the field list in targetment_manage for a set of FCODE tables.
 * CellSaveService and SaveView mirror edits of a field row into TARGETMENT_SERACH_MANAGE, so the
 * search-condition table follows the view table.
 */
package com.galdario.target.action;

import com.galdario.log.BzLogger;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewDataServiceAction extends BaseServiceAction {


	@Override
	public ActionForward RemoveNodeService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	 		throws Exception {

		
		// The inherited RemoveNode decides whether anything else happens; only when it reports
		// success are the dependent rows keyed by the same nodeId cleared.
		boolean rok = RemoveNode(request);
		
		//删除该视图下的设定数据
		if(rok){
		  BaseBO bo = new BaseBO();
		  String vcode = request.getParameter("nodeId");
	
          DataBaseFactory db  = bo.getDatabase();
		  String deletesql="delete from targetment_view_manage  where VCODE=?";
		  Query query = new Query();
		  query.setQueryText(deletesql);
		  query.setValues(new String[]{vcode}); 		
		  // rok is reassigned by each of the three deletes, so the flag written to the response
		  // reflects the third delete alone.
		  rok = db.executeQuery(query);
		  
		  deletesql="delete from targetment_serach_manage  where VCODE=?";
		  query = new Query();
		  query.setQueryText(deletesql);
		  query.setValues(new String[]{vcode}); 		
		  rok = db.executeQuery(query);
		  
		  deletesql="delete from target_search_config  where VCODE=?";
		  query = new Query();
		  query.setQueryText(deletesql);
		  query.setValues(new String[]{vcode}); 		
		  rok = db.executeQuery(query);		
		}
		
		// The success and failure messages here are literal text, unlike the other handlers, which
		// send message keys.
		PrintWriter out = response.getWriter();
		
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",(rok?"ReMove Successful":"ReMove Failed")));
		
	    out.flush();

		return null;

	}
	@Override
	public ActionForward CellSaveService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String targettable = request.getParameter("tabCode");

		String template = request.getParameter("TEMPLATE_CODE");

		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();

		// The update map comes from the template code, which falls back to tabCode when
		// TEMPLATE_CODE is absent, while the write itself targets tabCode.
		Hashtable h = dao.GetAllUpdate(template);

		BaseBO bo = new BaseBO();

		DBRow newrow = BaseBO.getIdentify(request, template);

		boolean rok = true;
		
		// The cell update result is overwritten below when the edited cell is ISVALI=false or
		// ACODE, so the response then reflects the mirrored update instead.
		rok = bo.UpdateByCell(request, targettable, newrow, h);
		
		// 栏位ISVALI设为false或修改ACODE时，同步更新视图条件设定表TARGETMENT_SERACH_MANAGE
		DBRow newrow_ = BaseBO.getIdentify(request, template);
		// A second identity row is built so that the mirrored update on TARGETMENT_SERACH_MANAGE
		// is keyed by the same identifying fields as the edited row, without the cell data added
		// to the first row.
		String name=WebParamUtil.getChParameter(request, "cellname");
		String value=WebParamUtil.getChParameter(request, "cellvalue");
		// Only disabling is mirrored: setting ISVALI to true on the view row leaves the
		// search-condition row unchanged.
		if( ("ISVALI".equals(name)) && ("false".equals(value)) ){
		  //同时修改视图设定表当该条件设定不可用时
			DataField df = new DataField();
			df.setFieldID("ISVALI");
			df.setValue(value);
			newrow_.add(df);
			TableData td = new TableData("TARGETMENT_SERACH_MANAGE");
			td.addRow(newrow_);
			rok=bo.getDatabase().update(td);
		}
		if( ("ACODE".equals(name)) ){
		  //同时修改视图设定表中该条件的ACODE
			DataField df = new DataField();
			df.setFieldID("ACODE");
			df.setValue(value);
			newrow_.add(df);
			TableData td = new TableData("TARGETMENT_SERACH_MANAGE");
			td.addRow(newrow_);
			rok=bo.getDatabase().update(td);
		}

		
		
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", (rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();

		return null;

	}
	public ActionForward SaveViewIndexService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		boolean rok = SaveView(request);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", (rok ? "Msg.common.success" : "Msg.common.failure")));
        out.flush();
		
		return null;
		
	}
	
	/**
	 * Saves or updates one field row of a view and, when ISCAL is "1", keeps a matching
	 * TARGETMENT_SERACH_MANAGE row in step; the returned flag is the result of the last database
	 * write performed.
	 */
	public boolean SaveView(HttpServletRequest request) throws TargetException {
		String targettable = request.getParameter("tabCode");

		String template = request.getParameter("TEMPLATE_CODE");

		if (template == null) {
			template = targettable;
		}

		TargetDAO dao = new TargetDAO();

		Hashtable h = dao.GetAllUpdate(template);

		BaseBO bo = new BaseBO();

		// isUpdate selects between updating an existing record and inserting a new one, and both
		// branches share the ISCAL follow-up.
		boolean bkey = BaseBO.isUpdate(request);

		DBRow newrow = BaseBO.getIdentify(request, template);

		boolean rok = true;
		if (bkey) {

			rok = bo.Update(request, targettable, newrow, h);

			String iscal = request.getParameter("ISCAL");
			if (rok && "1".equals(iscal)) {

				DBRow newrow_ = BaseBO.getIdentify(request, template);
				// The lookup uses the identity fields, so an existing search-condition row is
				// reused instead of a duplicate being inserted.
				DBRow existingRow = bo.getByIdentify("TARGETMENT_SERACH_MANAGE", newrow_);
				if (existingRow == null) {

					// A new condition row needs its descriptive columns, defaulted to a "like"
					// operator, TEXT form type and order 1, with name, display name and ACODE
					// copied from the request.
					DataField nameField = new DataField();
					nameField.setFieldID("NAME");
					nameField.setValue(WebParamUtil.getChParameter(request, "NAME"));
					newrow_.add(nameField);

					DataField showNameField = new DataField();
					showNameField.setFieldID("SHOWNAME");
					showNameField.setValue(WebParamUtil.getChParameter(request, "SHOWNAME"));
					newrow_.add(showNameField);

					DataField operatorField = new DataField();
					operatorField.setFieldID("OPERATOR");
					operatorField.setValue("like");
					newrow_.add(operatorField);

					DataField formTypeField = new DataField();
					formTypeField.setFieldID("FORMTYPE");
					formTypeField.setValue("TEXT");
					newrow_.add(formTypeField);

					DataField orderIdField = new DataField();
					orderIdField.setFieldID("ORDERID");
					orderIdField.setValue(1);
					newrow_.add(orderIdField);

					DataField acodeField = new DataField();
					acodeField.setFieldID("ACODE");
					acodeField.setValue(WebParamUtil.getChParameter(request, "ACODE"));
					newrow_.add(acodeField);

				}

				if (existingRow == null) {
					DataField df = new DataField();
					df.setFieldID("ISVALI");
					df.setValue(WebParamUtil.getChParameter(request, "ISVALI"));
					newrow_.add(df);

					TableData td = new TableData("TARGETMENT_SERACH_MANAGE");
					td.addRow(newrow_);
					rok = bo.getDatabase().save(td);
				} else {

					// For an existing condition row, ISVALI is copied only when it is "false", so
					// a view row being enabled never re-enables the condition; ACODE is always
					// refreshed.
					if ("false".equals(WebParamUtil.getChParameter(request, "ISVALI"))) {

						DataField df = new DataField();
						df.setFieldID("ISVALI");
						df.setValue(WebParamUtil.getChParameter(request, "ISVALI"));
						newrow_.add(df);

					}
					
					DataField acodeField = new DataField();
					acodeField.setFieldID("ACODE");
					acodeField.setValue(WebParamUtil.getChParameter(request, "ACODE"));
					newrow_.add(acodeField);
					
					TableData td = new TableData("TARGETMENT_SERACH_MANAGE");
					td.addRow(newrow_);
					rok = bo.getDatabase().update(td);
				}
			}
		} else {

			// New rows with ISCAL "1" always insert a condition row without checking for an
			// existing one, and they use the same defaults as the update branch.
			rok = bo.Save(request, targettable, newrow, h);
			String iscal = request.getParameter("ISCAL");
			if (rok && "1".equals(iscal)) {

				DBRow newrow_ = BaseBO.getIdentify(request, template);
				DataField df = new DataField();
				df.setFieldID("ISVALI");
				df.setValue(WebParamUtil.getChParameter(request, "ISVALI"));
				newrow_.add(df);

				DataField nameField = new DataField();
				nameField.setFieldID("NAME");
				nameField.setValue(WebParamUtil.getChParameter(request, "NAME"));
				newrow_.add(nameField);

				DataField showNameField = new DataField();
				showNameField.setFieldID("SHOWNAME");
				showNameField.setValue(WebParamUtil.getChParameter(request, "SHOWNAME"));
				newrow_.add(showNameField);

				DataField operatorField = new DataField();
				operatorField.setFieldID("OPERATOR");
				operatorField.setValue("like");
				newrow_.add(operatorField);

				DataField formTypeField = new DataField();
				formTypeField.setFieldID("FORMTYPE");
				formTypeField.setValue("TEXT");
				newrow_.add(formTypeField);

				DataField orderIdField = new DataField();
				orderIdField.setFieldID("ORDERID");
				orderIdField.setValue(1);
				newrow_.add(orderIdField);
				
				DataField acodeField = new DataField();
				acodeField.setFieldID("ACODE");
				acodeField.setValue(WebParamUtil.getChParameter(request, "ACODE"));
				newrow_.add(acodeField);

				TableData td = new TableData("TARGETMENT_SERACH_MANAGE");
				td.addRow(newrow_);
				rok = bo.getDatabase().save(td);
			}
		}
		
		//日志信息
		BzLogger.info(request, request.getParameter("method"),"表单存储服务，该表为"+targettable);
		
		
		return rok;

	}
	
	
	public ActionForward SaveViewService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String targettable = request.getParameter("tabCode");

		String template = request.getParameter("TEMPLATE_CODE");

		if (template == null) {
			template = targettable;
		}

		TargetDAO dao = new TargetDAO();

		Hashtable h = dao.GetAllUpdate(template);

		BaseBO bo = new BaseBO();

		boolean bkey = BaseBO.isUpdate(request);

		DBRow newrow = BaseBO.getIdentify(request, template);
		// getIdentify must yield a VCODE field holding a String, or this cast and toUpperCase
		// throw; the stored key is upper-cased so saveView and later lookups all use the same
		// form.
		String vcode = ((String) newrow.getField("VCODE").getValue()).toUpperCase();

		newrow.getField("VCODE").setValue(vcode);

		boolean rok = true;
		if (bkey) {

			rok = bo.Update(request, targettable, newrow, h);

		} else {
			rok = bo.Save(request, targettable, newrow, h);

		}
		String vtype = request.getParameter("VTYPE");
		String tables = request.getParameter("TABLES");
		// Only views with VTYPE "1" derive their field rows from TABLES; the table list is
		// upper-cased to match FCODE values, and null passes through for saveView to handle.
		if (rok && "1".equals(vtype)) {
			rok = saveView(tables == null ? null : tables.toUpperCase(), vcode);
		}

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", (rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;

	}

	/**
	 * Rebuilds the field and condition rows for every view whose VCODE starts with VIEW_Q, in
	 * VCODE order, using each view's stored TABLES as given. It ignores each saveView result and
	 * writes no response.
	 */
	public ActionForward initView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		BaseBO bo = new BaseBO();
		
		String sql = "select * from target_view t where vcode like 'VIEW_Q%' order by vcode ";
		Collection co = bo.output(sql);
		Iterator it = co.iterator();
		while (it.hasNext()) {
			DBRow r = (DBRow) it.next();
			String vcode = (String) r.getField("VCODE").getValue();
			String tables = (String) r.getField("TABLES").getValue();
			saveView(tables, vcode);
		}
		
		
		return null;

	}

	// 转义SQL字符串常量中的引号和反斜杠
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes, so a value such as A'B becomes A''B and a lone
		// backslash becomes two, keeping the value inside one SQL string literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Syncs a view's rows with the fields of the listed tables: it inserts fields that are
	 * missing, then deletes rows whose FCODE is no longer listed, first for the view table and
	 * then for the search-condition table. The search phase runs even when the view phase fails,
	 * and the returned flag reflects only the last step.
	 */
	private boolean saveView(String tables, String vcode) {
		BaseBO bo = new BaseBO();
		boolean rok = true;
		// A null list becomes empty so that escapeSql and replaceAll below do not dereference
		// null.
		if (tables == null) {
			tables = "";
		}
		tables = escapeSql(tables);
		// Escaping runs before the commas are expanded, so the quotes added here are not doubled;
		// for example T1,T2 becomes 'T1','T2' for the IN list.
		tables = tables.replaceAll(",", "','");
		tables = "'" + tables + "'";
		String vcodeSql = escapeSql(vcode);
		// Existing rows are matched on CODE_FCODE pairs, so a field already present in this view
		// is not inserted again.
		String viewsql = "select * from  (select * from targetment_manage t where t.fcode in (" + tables + ") ) t1 "
				+ " where CONCAT(t1.code,'_',t1.fcode) not in "
				+ " (select CONCAT(ta.code,'_',ta.fcode) from targetment_view_manage ta  where ta.vcode='" + vcodeSql
				+ "' )";

		Collection co = bo.output(viewsql);

		Iterator it = co.iterator();
		TableData td = new TableData("targetment_view_manage");
		while (it.hasNext()) {
			DBRow _viewrow = new DBRow();
			DBRow row = (DBRow) it.next();

			DataField _tdcode = row.getField("CODE");
			_viewrow.add(_tdcode);

			DataField _tdfcode = row.getField("FCODE");
			// The FCODE field object from the query row is marked as a key and then reused in the
			// new row, so the query row is changed in place.
			_tdfcode.setPrimaryKey(true);
			_viewrow.add(_tdfcode);

			_viewrow.add(row.getField("NAME"));

			DataField df = row.getField("NAME");
			DataField ndf = new DataField(df.getTableID(), "SHOWNAME", "string", false, false, df.getValue());
			_viewrow.add(ndf);

			// 字段所属数据表
			DataField df_c = row.getField("CODE");
			DataField ndf_c = new DataField(df_c.getTableID(), "ACODE", "string", false, false, df_c.getValue());
			_viewrow.add(ndf_c);
			
			_viewrow.add(row.getField("ORDERID"));

			// Newly added fields start with ISVALI "false" and, below, ISORDER "false", whatever
			// the source row holds.
			_viewrow.add(new DataField("", "ISVALI", "string", false, false, "false"));

			_viewrow.add(row.getField("ISDISABLED"));
			_viewrow.add(row.getField("ISREADONLY"));
			
			DataField _tdisorder = row.getField("ISORDER");
			_tdisorder.setValue("false");
			_viewrow.add(_tdisorder);
		
			_viewrow.add(new DataField("", "VCODE", "String", true, true, vcode.toUpperCase()));
			td.addRow(_viewrow);
		}
		rok = bo.getDatabase().save(td);

		if (rok) {
			// Rows with iscal equal to 1 survive the cleanup even when their table is no longer
			// listed, so calculated fields added through SaveView are kept.
			String deletesql = "delete from targetment_view_manage  where vcode=? and fcode not in ("
					+ tables + ") and iscal!=1";
			Query query = new Query();
			query.setQueryText(deletesql);
			query.setValues(new String[] { vcode });
			rok = bo.getDatabase().executeQuery(query);
		}

		String searchViewsql = "select * from  (select * from targetment_manage t where t.fcode in (" + tables
				+ ") ) t1 " + " where CONCAT(t1.code,'_',t1.fcode) not in "
				+ " (select CONCAT(ta.code,'_',ta.fcode) from TARGETMENT_SERACH_MANAGE ta  where ta.vcode='" + vcodeSql
				+ "' )";

		Collection searchCo = bo.output(searchViewsql);

		Iterator searchIt = searchCo.iterator();
		TableData searchTd = new TableData("TARGETMENT_SERACH_MANAGE");
		while (searchIt.hasNext()) {
			DBRow conditionRow = new DBRow();
			DBRow row = (DBRow) searchIt.next();

			DataField _tdcode = row.getField("CODE");
			conditionRow.add(_tdcode);

			DataField _tdfcode = row.getField("FCODE");
			_tdfcode.setPrimaryKey(true);
			conditionRow.add(_tdfcode);

			conditionRow.add(row.getField("NAME"));

			DataField df = row.getField("NAME");
			DataField ndf = new DataField(df.getTableID(), "SHOWNAME", "string", false, false, df.getValue());
			conditionRow.add(ndf);

			DataField acode = row.getField("CODE");
			// The ACODE field takes its table ID from the NAME field but its value from CODE.
			DataField _acode = new DataField(df.getTableID(), "ACODE", "string", false, false, acode.getValue());
			conditionRow.add(_acode);

			conditionRow.add(row.getField("ORDERID"));

			conditionRow.add(row.getField("DEFAULTVALUE"));

			
			conditionRow.add(row.getField("ISDISABLED"));

			conditionRow.add(new DataField("", "ISVALI", "string", false, false, "false"));

			conditionRow.add(row.getField("ISREADONLY"));

			conditionRow.add(row.getField("FORMTYPE"));

			conditionRow.add(new DataField("", "VCODE", "String", true, true, vcode.toUpperCase()));
			// Conditions generated from table fields use the "=" operator, whereas those created
			// through SaveView use "like".
			conditionRow.add(new DataField("", "OPERATOR", "String", true, true, "="));
			searchTd.addRow(conditionRow);
		}
		rok = bo.getDatabase().save(searchTd);

		if (rok) {
			// Unlike the view-table cleanup, this delete has no iscal guard, so conditions from
			// unlisted tables are removed even for calculated fields.
			String deletesql = "delete from TARGETMENT_SERACH_MANAGE  where vcode=? and fcode not in ("
					+ tables + ")";
			Query query = new Query();
			query.setQueryText(deletesql);
			query.setValues(new String[] { vcode });
			rok = bo.getDatabase().executeQuery(query);
		}

		return rok;

	}
	
	
	/*禁用或启用选定记录（设置ISVALI）*/
	public ActionForward InvalidService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");

		if (template == null) {
			template = targettable;
		}

		boolean rok = false;

		try {
			TargetDAO dao = new TargetDAO();
			BaseBO bo = new BaseBO();

			// The key columns of the template drive row construction: each element of the keyvalue
			// JSON array must carry every key as a property. For keys [ID] and keyvalue
			// [{"ID":"7"},{"ID":"9"}], two rows are built, ID=7 and ID=9, each with ISVALI set to
			// the valid parameter.
			List keylist = dao.GetKeys(template);

			String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
			String ISVALI = WebParamUtil.getChParameter(request, "valid");

			JSONArray json = JSONArray.fromObject(keyvalue);
			DBRow row;
			TableData td = new TableData(targettable);
			for (int k = 0; k < json.size(); k++) {
				row = new DBRow();
				for (int i = 0; i < keylist.size(); i++) {
					String pkey = (String) keylist.get(i);
					DataField df = new DataField();
					df.setFieldID(pkey);
					df.setPrimaryKey(true);
					// An element that lacks a key makes get return null, and toString then throws
					// an exception that the TargetException catch below does not handle.
					df.setValue(((JSONObject) json.get(k)).get(pkey).toString());
					row.add(df);
				}
				row.add(new DataField(null, "ISVALI", "String", true, false, ISVALI));
				td.addRow(row);
			}
			rok = bo.getDatabase().update(td);

		} catch (TargetException e) {

			// On a TargetException, rok stays false, so a failure message is still written to the
			// response.
			e.printStackTrace();
		}

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", (rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;
	}

}
