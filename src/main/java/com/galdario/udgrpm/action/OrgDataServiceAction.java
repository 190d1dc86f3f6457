/*
 * Struts service actions for department records: one saves a department row built from request
 * parameters, one deletes a department together with its linked users and permission rows, and two
 * answer lookups on bk_up_d. Each handler writes its reply straight to the response writer and
 * returns null, so Struts forwards nowhere. Saving and deleting fill the inherited outString by
 * replacing its TRUE_OR_FALSE and SHOWMSG markers. The two lookups print a small {result:...}
 * object.
 */
package com.galdario.udgrpm.action;

import com.galdario.dbutil.UUID;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.util.AgentLogger;
import com.galdario.util.CnToSpell;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OrgDataServiceAction extends BaseServiceAction
{
	public OrgDataServiceAction()
	{
	}

	public ActionForward SaveOrgService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		// tabCode names the table that is written. TEMPLATE_CODE falls back to it when missing and
		// only chooses which field definitions count as user-defined.
		String targetcode = request.getParameter("tabCode");
		String targettable = request.getParameter("TEMPLATE_CODE");
		if(targettable==null){
			targettable = targetcode;
		}
		AgentLogger.info(request.getRequestURI() + " get param (tabCode) is : "+ targetcode);

		TargetDAO dao = new TargetDAO();
		List list = ((dao.GetAllTargetMent(targettable)));

		// 先看看哪些字段是用户自己定义的,通过条件,用Hashtable装起来
		Hashtable codes = new Hashtable();

		if (list.size() > 0)
			for (int i = 0; i < list.size(); i++)
			{
				// Each definition's code becomes a key. The value "true" only marks presence,
				// because the parameter loop below tests for null.
				TargetmentManage mana = (TargetmentManage) list.get(i);
				codes.put(mana.getId().getCode(), "true");
			}

		BaseBO bo = new BaseBO();

		boolean bkey = true;

		// Missing or "create" means save (insert), and "edit" means update. Any other value leaves
		// bkey true, so it also updates.
		String new_or_edit = request.getParameter("new_or_edit");
		if (new_or_edit == null || new_or_edit.equals("create"))
			bkey = false;
		else if (new_or_edit.equals("edit"))
			bkey = true;
		DBRow newrow = new DBRow();
		
		DataField df = new DataField();
		String dcodeValue = request.getParameter("DCODE");
		df.setFieldID("DCODE");
		boolean hasvalue = true;
		// A missing or blank DCODE gets a fresh random UUID as a plain field. A supplied DCODE is
		// kept and marked as the primary key.
		if (dcodeValue == null || dcodeValue.equals("")) {
			df.setValue(com.galdario.dbutil.UUID.randomUUID().toString());
			hasvalue = false;
		} else {
			df.setValue(dcodeValue);
			df.setPrimaryKey(true);
			hasvalue = true;
		}
		newrow.add(df);
		// A parameter becomes a field only if its name exactly matches a user-defined code. The
		// Hashtable lookup is case-sensitive, so with a code DNAME a parameter named "dname" is
		// dropped. DCODE is skipped in any case since it was added above.
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements())
		{
			String paraName = (String) paraNames.nextElement();
			// skip DCODE and fields that are not user-defined
			if (paraName.equalsIgnoreCase("DCODE")
					|| codes.get(paraName) == null)
				continue;
			String paraValue = WebParamUtil.getChParameter(request, paraName);

			DataField df1 = new DataField();
			df1.setFieldID(paraName);
			df1.setValue(paraValue);
			newrow.add(df1);
		}
		String name = WebParamUtil.getChParameter(request, "DNAME");
		//向数据库中插入新的记录，但是无法判断对应的字段是否存在，需要修改数据库后再进行
		newrow.getField("FULLSPELL").setValue(CnToSpell.getFullSpell(name));
		newrow.getField("FIRSTSPELL").setValue(CnToSpell.getFirstSpell(name));
		newrow.getField("FIRSTGBALPHA").setValue(CnToSpell.getFirstGBAlpha(name));
		// One row is written to the tabCode table, by update or save as chosen from new_or_edit.
		TableData td = new TableData(targetcode);
		td.addRow(newrow);
		boolean rok = false;
		if (bkey)
		{
			rok = bo.getDatabase().update(td);
		}
		else
		{
			rok = bo.getDatabase().save(td);
		}

		PrintWriter out = response.getWriter();

		// Example reply on success: TRUE_OR_FALSE becomes "true" and SHOWMSG becomes
		// Msg.orgtips.success.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", (rok == true) ? "Msg.orgtips.success"
						: "Msg.orgtips.failure"));

		out.flush();
		return null;
	}

	public ActionForward deleteOrgNodeService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		// If RemoveNode reports failure, nothing is written and the response body stays empty.
		boolean rok = RemoveNode(request);
		Query[] querys = null;

		if (rok)
		{

			BaseBO bo = BaseBO.getInstance();
			DataBaseFactory db = bo.getDatabase();
			String dcode = request.getParameter("nodeId");
			String querysql = "select ucode,dcode  from bk_up_u_d where dcode = ?";
			Collection co = db.output(querysql, new String[]
			{ dcode });
			Iterator its = co.iterator();

			// The array is sized exactly: two deletes per linked user plus two for the department.
			// For example, 3 users give 8 queries. For each user the bk_up_p_u permissions come
			// before the bk_up_u row, followed by the bk_up_u_d links and the bk_up_p_d
			// permissions.
			int len = co.size() * 2 + 2;// 2代表,一个部门自身多少删除,一个部门下挂的人所对应的权限删除
			querys = new Query[len];
			int i = 0;
			while (its.hasNext())
			{
				DBRow row = (DBRow) its.next();
				String ucode = (String) row.getValue("UCODE");
				String deluserpri = "delete from bk_up_p_u where ucode=?";
				Query query = new Query();
				query.setQueryText(deluserpri);
				query.setValues(new String[]
				{ ucode });
				querys[i] = query;
				i++;
				String deluser = "delete from bk_up_u where ucode=?";
				Query userQuery = new Query();
				userQuery.setQueryText(deluser);
				userQuery.setValues(new String[]
				{ ucode });
				querys[i] = userQuery;
				i++;
			}
			String sqlud = "delete from bk_up_u_d where dcode=?";
			Query query = new Query();
			query.setQueryText(sqlud);
			query.setValues(new String[]
			{ dcode });
			querys[i] = query;
			i++;
			String sqlprid = "delete from bk_up_p_d where dcode=?";
			Query primaryQuery = new Query();
			primaryQuery.setQueryText(sqlprid);
			primaryQuery.setValues(new String[]
			{ dcode });
			querys[i] = primaryQuery;
			i++;

			BaseBO executeBo = BaseBO.getInstance();
			DataBaseFactory executeDb = executeBo.getDatabase();
			// All deletes go to a single executeQuery call, and its result alone decides the
			// reply.
			boolean bok = executeDb.executeQuery(querys);
			PrintWriter out = response.getWriter();
			out.println(outString.replaceAll("TRUE_OR_FALSE",
					Boolean.toString(bok)).replaceAll("SHOWMSG",
					(bok == true) ? "ReMove Successful" : "ReMove Failed"));

			out.flush();

		}
		return null;

	}

	public ActionForward checkDcode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{

		// The result is true when no bk_up_d row has this DCODE and false when one exists. A null
		// collection also counts as true.
		String dcode = request.getParameter("DCODE");

		BaseBO bo = BaseBO.getInstance();
		DataBaseFactory db = bo.getDatabase();
		String querysql = "select *  from bk_up_d where dcode = ?";
		Collection co = db.output(querysql, new String[]
		{ dcode });
		boolean flag = true;
		if (co != null && co.size() != 0)
		{
			flag = false;
		}
		PrintWriter out = response.getWriter();
		out.println("{result:" + flag + "}");
		out.flush();
		return null;

	}

	public ActionForward getNextDcode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{

		// This returns the number of bk_up_d rows whose FDCODE is the given parent, or 0 when
		// there are none. For example, a parent with 4 children yields {result:4}.
		String fdcode = request.getParameter("FDCODE");

		BaseBO bo = BaseBO.getInstance();
		DataBaseFactory db = bo.getDatabase();
		String querysql = "select *  from bk_up_d where fdcode = ?";
		Collection co = db.output(querysql, new String[]
		{ fdcode });
		int ord = 0;
		if (co != null && co.size() != 0)
		{
			ord = co.size();
		}
		PrintWriter out = response.getWriter();
		out.println("{result:" + ord + "}");
		out.flush();
		return null;

	}
}
