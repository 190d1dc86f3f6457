/*
 * Struts service actions over BK_UP_TBB: one deletes several rows by ID, one saves a row through
 * the inherited Save and echoes it back, and one gives the next order number within a menu code.
 * Each writes its reply to the response writer and returns null.
 */
package com.galdario.udgrpm.action;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TbbDataServiceAction extends BaseServiceAction
{
	public TbbDataServiceAction()
	{
	}

	/**
	 * 删除多条TBB数据表信息。
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteMutiTbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		String targetcode = request.getParameter("tabCode").toUpperCase();

		String lines =request.getParameter("lines");
		// lines is a JSON array of objects that each carry a string ID. For example,
		// [{"ID":"a"},{"ID":"b"}] runs two separate deletes, each in its own executeQuery call.
		JSONArray jsonArray = JSONArray.fromObject(lines);
		
		BaseBO bo = BaseBO.getInstance();
		DataBaseFactory db = bo.getDatabase();
		
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String nodeId = (String) jsonObject.get("ID");
			
			String deletesql = "delete from BK_UP_TBB  where ID=?";
			Query query = new Query();
			query.setQueryText(deletesql);
			query.setValues(new String[]{nodeId});
			db.executeQuery(query);
			
		}
		// The reply reports success whatever the deletes returned, since flag is fixed to true.
		boolean flag = true;
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(flag))
						.replaceAll("SHOWMSG", ("Msg.common.success")));

		out.flush();
		return null;
	}

	/**
	 * 保存TBB数据表信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward SaveTbbService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		// On success the row is taken from the request attribute "newrow". The reply is assembled
		// line by line as {success:...,tips:'...',newrow:...}, and the newrow part is left out
		// when rok is false or the attribute is absent.
		boolean rok = Save(request);
		DBRow newrow = null;

		if (rok)
		{
			newrow = (DBRow) request.getAttribute("newrow");

		}
		PrintWriter out = response.getWriter();
		out.println("{success:" + Boolean.toString(rok));
		out.println(",tips:'"
				+ ((rok == true) ? "Msg.common.success" : "Msg.common.failure")
				+ "'");
		
		if(newrow != null)
		out.println(",newrow:" + newrow.toString());
		
		out.println("}");
		out.flush();
		return null;
	}


	/**
	 * 自动获得下一个order的数字
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getNextOrderNum(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException

	{
		int nextNum = 0;
		PreparedStatement st = null;
		ResultSet rs = null;
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		BaseBO bo = BaseBO.getInstance();
		// 当前选中项代码。
		String rootstr = request.getParameter("MENUCODE");
		Connection con = bo.getDatabase().getConnection();
		try
		{
			// An aggregate without GROUP BY returns one row. If the menu code has no rows, max is
			// SQL NULL, which getInt reads as 0, giving 1. A max of 7 gives {nextorder:8}.
			String sqlstr = "select max(t.ordernum) orderNum from bk_up_tbb t where t.menucode=?";
			st = con.prepareStatement(sqlstr);
			st.setString(1, rootstr);
			rs = st.executeQuery();
			if (rs.next())
			{
				nextNum = Integer.valueOf(rs.getInt(1)) + 1;
			}
			else
			{
				nextNum = 1;
			}

			PrintWriter out = response.getWriter();
			out.println("{nextorder:" + nextNum + "}");
			out.flush();
		}
		catch (SQLException e)
		{
			// On an SQL error the trace is printed and nothing is written to the response.
			e.printStackTrace();
			return null;
		}
		finally
		{
			// The result set and connection are closed here whether or not the query succeeded.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (con != null)
				{
					con.close();
				}

			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

}
