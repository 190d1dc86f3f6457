/*
 * Handles Struts requests that maintain target definitions, their columns and rows keyed by a
 * template's primary keys, plus XML import and export of target data. Each handler builds its own
 * TargetDAO or BaseBO, reads request parameters, and either writes a short reply of the form
 * {success:...,tips:'...'} and returns null, or returns the named forward "success" or "failed".
 * Schema changes such as creating tables and adding or altering columns go through TargetDAO,
 * while row inserts and updates go through BaseBO or its database. The class declares no fields,
 * so no state is shared between calls.
 */
package com.galdario.target.action;

import com.galdario.dbutil.InitHibernateDataStore;
import com.galdario.dbutil.UUID;
import com.galdario.target.model.ExportTarget;
import com.galdario.target.model.LoadTatget;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.model.job.ReadSaveXml;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.TargetException;
import com.galdario.util.AgentLogger;
import com.galdario.util.Calhelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.util.WebParamUtil;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TargetAction extends BaseServiceAction {

	/**
	 * Saves a target and replies with the outcome. A null or "create" new_or_edit selects create
	 * mode; "edit" or any other value selects edit mode, which saves directly. The CODE parameter
	 * is required, since toUpperCase throws on null, and it is upper-cased before every lookup.
	 */
	public ActionForward AddTag(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception

	{
		TargetDAO dao = new TargetDAO();
		boolean bkey = true; // 是否是编辑操作
		String new_or_edit = request.getParameter("new_or_edit");
		if (new_or_edit == null || new_or_edit.equals("create")) {
			bkey = false;
		} else if (new_or_edit.equals("edit")) {
			bkey = true;
		}
		LoadTatget loadt = new LoadTatget();
		String code = request.getParameter("CODE").toUpperCase();
		// Checked before any table is created, so it reflects whether the tag existed when the
		// request arrived.
		boolean isExit = dao.TagIsExit(code);
		boolean rok = false;
		if (bkey) {
			rok = Save(request);
		} else {
			String type = request.getParameter("TYPE");
			boolean tableisExit = dao.isExist(code);
			// 如果表不存在则创建表
			if (!tableisExit && type.equals("1")) {
				dao.CreateTable(code, "orcal");
			}
			// An existing code in create mode is refused, and the reply reports failure without
			// saving.
			if (!isExit) {
				rok = Save(request);
				if (rok) {
					// 如果是计算指标
					if (type.equals("1") && dao.isExist(code)) {
						String fcode = request.getParameter("FCODE");
						loadt.loadTableName(code, fcode);
					}
				}
			} else {
				rok = false;
			}
		}
		DBRow newrow = null;
		if (rok) {
			// Taken from the request attribute "newrow"; it is appended to the reply only when
			// present and the save succeeded.
			newrow = (DBRow) request.getAttribute("newrow");
		}

		PrintWriter out = httpServletResponse.getWriter();
		out.println("{success:" + Boolean.toString(rok));
		out.println(",tips:'" + (rok ? "Msg.common.success" : "Msg.common.failure") + "'");

		if (newrow != null)
			out.println(",newrow:" + newrow.toString() + "");
		out.println("}");
		out.flush();

		return null;
	}
	
	/**
	 * Removes the tag entries for the upper-cased CODE and always replies success, since any
	 * exception from the DAO propagates instead of being reported.
	 */
	public ActionForward DropTag(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{
		TargetDAO dao = new TargetDAO();
		boolean bkey = true; //是否是编辑操作
		String new_or_edit = request.getParameter("new_or_edit");
		if(new_or_edit == null||new_or_edit.equals("create")){
			bkey = false;
		}else if(new_or_edit.equals("edit")){
			bkey = true;
		}
		LoadTatget loadt = new LoadTatget();
		String code = request.getParameter("CODE").toUpperCase();
		boolean rok = false;
		rok = true;
		dao.RemoveTagMents(code);
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{success:" + Boolean.toString(rok));
		out.println(",tips:'" + (rok ? "Msg.common.success" : "Msg.common.failure") + "'");
		
		out.println("}");
		out.flush();

		return null;
	}
	
	/**
	 * Sets IS_SEARCH on a batch of rows in table tabCode. Rows are identified by the primary-key
	 * columns of TEMPLATE_CODE, falling back to tabCode when that parameter is absent.
	 */
	public ActionForward TargetASearchCancle(ActionMapping actionMapping,ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception
	{
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if(template ==null) template = targettable;
		boolean rok = false;
		try
		{
		   TargetDAO dao = new TargetDAO();
		   BaseBO bo = new BaseBO();
	       List keylist = dao.GetKeys(template);
	       String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
	       String ISVALI = WebParamUtil.getChParameter(request, "valid");
	       JSONArray json = JSONArray.fromObject(keyvalue);
	       TableData td = new TableData(targettable);
	       // keyvalue must be a JSON array of objects that each carry every key column. For keys
	       // [ID], keyvalue [{"ID":"a"},{"ID":"b"}] and valid "1", two rows are built and
	       // IS_SEARCH becomes "1" where ID is "a" and where ID is "b".
	       for(int k = 0;k<json.size();k++)
	        {
	    	     DBRow row = new DBRow();
	    	     for(int i=0;i<keylist.size();i++)
			     {
			        String pkey = (String)keylist.get(i);
			        DataField df = new DataField();
			        df.setFieldID(pkey);
			        df.setPrimaryKey(true);
			        df.setValue(((JSONObject)json.get(k)).get(pkey).toString());
			        row.add(df);
			     }
			     row.add(new DataField(null, "IS_SEARCH", "String", true, false, ISVALI));
	    	     td.addRow(row);
	        }
	        // All rows go to the database in a single update call, and its result becomes the
	        // reported outcome.
	        rok = bo.getDatabase().update(td);
		}catch(TargetException e)
		{
			e.printStackTrace();
		}
		PrintWriter out = httpServletResponse.getWriter();		
		// Fills the TRUE_OR_FALSE and SHOWMSG placeholders of the inherited outString template.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", (rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;		
	}
	
	/**
	 * Deletes a target node unless its TARGET_MANAGE row has IMPORTANCE null or "1", in which case
	 * the reply reports failure.
	 */
	@Override
	public ActionForward RemoveNodeService(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{   TargetDAO dao = new TargetDAO();
		String nodeId = request.getParameter("nodeId");
		BaseBO bo = new BaseBO();
		DBRow row = new DBRow();
		row.add(new DataField("TARGET_MANAGE", "CODE", "String", true, true, nodeId));
        DBRow result = bo.getByIdentify("TARGET_MANAGE", row);
        String isDelete = result.getStringValue("IMPORTANCE");
		boolean rok = false;
		try {
           if((isDelete==null)||isDelete.equals("1"))
           {
        	   rok = false;
           }else{
            // Tag entries are removed only after RemoveNode succeeds, and any exception in either
            // step turns the reply into failure.
            rok = RemoveNode(request);
            if(rok)
        	  dao.RemoveTagMents(nodeId);
           }
		} catch (Exception e) {
			rok = false;
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", (rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();

		return null;
	}

	/**
	 * Adds a column to the target table tabCode, or alters an existing one, and records it through
	 * BaseBO.
	 */
	public ActionForward AddTagMent(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		String targetcode = request.getParameter("tabCode");
		AgentLogger.info(request.getRequestURI()
				+ " get param (tabCode) is : " + targetcode);

		Long length = null;// 长度, NUMBER 类型为22
		Long maxvalue = null;// 精度
		Long minvalue = null;// 小数位数

		// NUMBER uses a fixed length of 22 with precision and scale, while every other type,
		// VARCHAR2 included, takes its length from TAGLENGTH. For example, TYPE "number" with
		// TAGPRECISION 10 and TAGSCALE 2 gives length 22, maxvalue 10 and minvalue 2. A missing or
		// non-numeric value makes new Long throw.
		String type = request.getParameter("TYPE").toUpperCase();
		if (type.equals("VARCHAR2")) {
			String taglength = request.getParameter("TAGLENGTH");
			length = new Long(taglength);
		}
		if (type.equals("NUMBER")) {
			String tagprecision = request.getParameter("TAGPRECISION");
			String tagscale = request.getParameter("TAGSCALE");
			String taglength = "22";

			maxvalue = new Long(tagprecision);
			minvalue = new Long(tagscale);
			length = new Long(taglength);
		} else {
			String taglength = request.getParameter("TAGLENGTH");
			length = new Long(taglength);
		}
		String minlength = request.getParameter("MINLENGTH");
		String maxlength = request.getParameter("MAXLENGTH");
		if (minlength == null || minlength.equals(""))
			minlength = "1";
		if (maxlength == null || maxlength.equals(""))
			maxlength = "30";
		TargetDAO dao = new TargetDAO();

		List list = dao.GetAllTargetMent(targetcode);

		// Maps the code of each column already recorded for this target to "true" and passes the
		// map to Save or Update.
		Hashtable h = new Hashtable();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				TargetmentManage mana = ((TargetmentManage) list.get(i));
				h.put(mana.getId().getCode(), "true");
			}
		}

		BaseBO bo = new BaseBO();
		boolean bkey = true; // 是否是编辑操作
		String new_or_edit = request.getParameter("new_or_edit");
		if (new_or_edit == null || new_or_edit.equals("create")) {
			bkey = false;
		} else if (new_or_edit.equals("edit")) {
			bkey = true;
		}
		// Fills each key field from the request parameter named by its upper-cased field ID. A
		// DATE field is parsed as yyyy-MM-dd into a java.sql.Date, and an empty or missing value
		// gets a random UUID. For example, key "id" with no parameter becomes a fresh UUID string.
		DBRow row = dao.GetKeysForLoad(targetcode);
		DBRow newrow = new DBRow();
		for (int i = 0; i < row.size(); i++) {
			Object obj = row.get(i);
			DataField df = (DataField) obj;
			String v = request.getParameter(df.getFieldID().toUpperCase());
			boolean hasvalue = true;
			if (v == null || v.equals(""))
				hasvalue = false;
			else
				hasvalue = true;
			if (hasvalue && df.getType().equals("DATE"))
				df.setValue(new Date(Calhelper.CovertStringToDate(v,
						"yyyy-MM-dd").getTime()));
			else if (hasvalue && (!df.getType().equals("DATE")))
				df.setValue(v);
			else
				df.setValue(UUID.randomUUID().toString());
			newrow.add(df);
		}
		// Create mode fails if the column code and FCODE pair is already recorded or the target
		// table does not exist.
		if (!bkey) {
			LoadTatget loadt = new LoadTatget();

			String code = request.getParameter("CODE");
			String fcode = request.getParameter("FCODE");

			boolean isExit = dao.TagMentIsExit(code, fcode);
			
			if (isExit)
				return actionMapping.findForward("failed");
			if(!dao.isExist(targetcode))
				return actionMapping.findForward("failed");
			try {

				try {
					// The column is added to the database before the row is saved, so a failed
					// save can leave the column in place without a record. Any exception here ends
					// in the "failed" forward.
					boolean isadd = dao.AddColumn(code, type, length,
							maxvalue, minvalue, fcode);
					if (isadd) {
						if (!bo.Save(request, targetcode, newrow, h))
							return actionMapping.findForward("failed");
					} else
						return actionMapping.findForward("failed");
				} catch (Exception e) {
					e.printStackTrace();
					return actionMapping.findForward("failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			String code = request.getParameter("CODE");
			String fcode = request.getParameter("FCODE");
			
			TargetmentManage mana = dao.TagMentFindByCode(code, fcode);
			String typedate = mana.getType();
			// The column is altered only when the requested type differs from the stored one.
			// Update then runs in all cases, and its result does not affect the forward.
			if (!type.equals(typedate)) {
				try {
					try {
						boolean isadd = dao.UpdateColumn(code, type, length,
								maxvalue, minvalue, fcode);
						if (!isadd) {
							return actionMapping.findForward("failed");
						}

					} catch (Exception e) {
						e.printStackTrace();
						return actionMapping.findForward("failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bo.Update(request, targetcode, newrow, h);
		}

		return actionMapping.findForward("success");

	}

	/**
	 * Removes each column listed in the keyvalue JSON array, where each element needs CODE and
	 * FCODE. The loop stops at the first exception and reports failure, and elements before that
	 * point have already been passed to RemoveTagMent.
	 */
	public ActionForward delTagMent(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String targetcode = request.getParameter("tabCode");
		AgentLogger.info(request.getRequestURI()
				+ " get param (tabCode) is : " + targetcode);

		boolean rok = true;
		try {
			TargetDAO dao = new TargetDAO();
			String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
			JSONArray json = JSONArray.fromObject(keyvalue);
			for (int k = 0; k < json.size(); k++) {
				String code = ((JSONObject) json.get(k)).get("CODE").toString();
				String fcode = ((JSONObject) json.get(k)).get("FCODE")
						.toString();
				dao.RemoveTagMent(code, fcode);
			}

		} catch (Exception ex) {
			rok = false;
		}

		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",	Boolean.toString(rok)).replaceAll("SHOWMSG",
										(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();

		return null;
	}


	/**
	 * Clears groupid to an empty string on each row of table TEMPLATE_G_CODE, upper-cased, with
	 * rows identified by that table's key columns taken from the keyvalue objects.
	 */
	public ActionForward TargetGroupCancle(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
		JSONArray keyjson = JSONArray.fromObject(keyvalue);
		TargetDAO dao = new TargetDAO();
		String targettable = request.getParameter("TEMPLATE_G_CODE");
		List keylist = dao.GetKeys(targettable.toUpperCase());
		BaseBO bo = new BaseBO();
		boolean rok = false;
		if (keyvalue != null) {
			TableData td = new TableData();
			td.setTableID(targettable.toUpperCase());
			for (int k = 0; k < keyjson.size(); k++) {
				DBRow row = new DBRow();
				for (int i = 0; i < keylist.size(); i++) {
					String pkey = (String) keylist.get(i);
					DataField df = new DataField();
					df.setFieldID(pkey);
					df.setPrimaryKey(true);
					df.setValue(((JSONObject) keyjson.get(k)).get(pkey)
							.toString());
					row.add(df);
				}
				DataField df2 = new DataField();
				df2.setFieldID("groupid");
				df2.setPrimaryKey(false);
				df2.setValue("");
				row.add(df2);
				td.addRow(row);
			}
			rok = bo.getDatabase().update(td);
		}
		// The no-cache headers and the UTF-8 HTML content type are set before the writer is
		// obtained, because the content type must be set first for the charset to apply.
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		httpServletResponse.setContentType("text/html; charset=utf-8");

		// This local template shadows the inherited outString field for this method only.
		String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;

	}

	/**
	 * Assigns one group to a batch of rows in table TEMPLATE_G_CODE, identified by its key
	 * columns.
	 */
	public ActionForward TargetGroupAcc(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
		// The first and last characters of keyvalue are dropped before parsing, so a value such as
		// [[{"ID":"7"}]] is parsed as [{"ID":"7"}].
		JSONArray keyjson = JSONArray.fromObject(keyvalue.substring(1,
				keyvalue.length() - 1));
		String groupid = WebParamUtil
				.getChParameter(request, "SELECT_GROUP");
		JSONArray groupjson = JSONArray.fromObject(groupid);
		TargetDAO dao = new TargetDAO();
		String targettable = request.getParameter("TEMPLATE_G_CODE");
		List keylist = dao.GetKeys(targettable.toUpperCase());
		BaseBO bo = new BaseBO();
		boolean rok = false;
		if (keyvalue != null && groupid != null) {
			TableData td = new TableData();
			td.setTableID(targettable.toUpperCase());
			for (int k = 0; k < keyjson.size(); k++) {
				DBRow row = new DBRow();
				for (int i = 0; i < keylist.size(); i++) {
					String pkey = (String) keylist.get(i);
					DataField df = new DataField();
					df.setFieldID(pkey);
					df.setPrimaryKey(true);
					df.setValue(((JSONObject) keyjson.get(k)).get(pkey)
							.toString());
					row.add(df);
				}
				DataField df2 = new DataField();
				df2.setFieldID("groupid");
				df2.setPrimaryKey(false);
				// Every row receives the GROUPID of the first element of the SELECT_GROUP array,
				// and any further elements are ignored.
				df2.setValue(((JSONObject) groupjson.get(0)).getString("GROUPID"));
				row.add(df2);
				td.addRow(row);
			}
			rok = bo.getDatabase().update(td);
		}
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		httpServletResponse.setContentType("text/html; charset=utf-8");

		String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;

	}

	/**
	 * Imports a target XML file named by uplfile from the savenews folder under the system path.
	 */
	public ActionForward Import(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		String filename=httpServletRequest.getParameter("uplfile");
		try {
			// the file is read only from the folder of the target files
			File path=new File(InitHibernateDataStore.cec_systemPath+File.separator+"savenews").getCanonicalFile();
			// Both paths are made canonical, so ".." segments and links are resolved before the
			// prefix check. Appending the separator keeps a sibling folder from passing:
			// savenews2/x.xml does not start with "savenews/", while savenews/a.xml does. Names
			// that point outside the folder get the "failed" forward.
			File file=path.toPath().resolve(filename).toFile().getCanonicalFile();
			if(!file.getPath().startsWith(path.getPath()+File.separator)){
				return actionMapping.findForward("failed");
			}
			ReadSaveXml reader=new ReadSaveXml();
			// Any exception while importing is printed and turned into the "failed" forward.
			reader.importXML(file.getPath());
			return actionMapping.findForward("success");
		} catch (Exception e) {
			e.printStackTrace();
			return actionMapping.findForward("failed");
		}	
	}

	/**
	 * Streams the file whose path GetAllData returns as an XML download named with today's date in
	 * yyyy-MM-dd form.
	 */
	public ActionForward Export(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		ExportTarget export=new ExportTarget();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		java.util.Date currentTime = new java.util.Date();
		String dateStr = formatter.format(currentTime);
		String path=InitHibernateDataStore.cec_systemPath+File.separator+"savenews";
		String filename=path+File.separator+dateStr+".xml";
		File file=new File(export.GetAllData());
		httpServletResponse.setContentType("text/xml");
		httpServletResponse.setHeader("Content-Disposition", "attachment; filename="+dateStr+".xml");
		// Copies the file straight into the response output stream and returns null, so Struts
		// performs no forward after the download.
		FileUtils.copyFile(file, httpServletResponse.getOutputStream());
		return null;
	}
}
