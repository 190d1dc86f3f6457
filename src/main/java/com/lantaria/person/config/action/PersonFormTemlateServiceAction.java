/*
 * Serves Struts requests for form templates. Each handler writes a plain-text or JSON-like reply
 * straight to the response and returns null, so no forward happens. Status replies fill the
 * inherited outString by replacing its TRUE_OR_FALSE and SHOWMSG tokens, while other replies build
 * their own text. Template rows live in BK_SHOW_TEMPLATE keyed by TCODE, and per-cell entries live
 * in BK_SHOW_TEMPLATE_CONFIG keyed by P, X, Y and TCODE. Handlers create their own BaseBO, DAO or
 * JDBC connection per call and share no state beyond outString.
 */
package com.lantaria.person.config.action;

import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.galdario.tb.dao.TbDAO;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.person.config.dao.PerFormDAO;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Every handler returns null after flushing its own output, so the mapping is never used to choose
 * a forward.
 */
public class PersonFormTemlateServiceAction extends BaseServiceAction {
	
	
	/**
	 * 保存模板到后台
	 * */
	public ActionForward SaveTemlateService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Stays false if the key lookup or the update throws TargetException; any other exception
		// leaves the method before a reply is written.
		boolean rok = false;
		try {
			TargetDAO dao = new TargetDAO();
			
			// The one TEMPLATE="true" value is applied to every key returned for the table, so a
			// single call flags all template rows.
			Hashtable h = new Hashtable();
			/*标示此模板已被启用*/
			h.put("TEMPLATE", "true");
			/*显示模板的标识*/
			String tagCode = "BK_SHOW_TEMPLATE";
			BaseBO bo = new BaseBO(true);
			/*获取模板显示表的所有键值*/
			List keylist = dao.GetKeys(tagCode);
			/*更新模板状态*/
			bo.Update(request, tagCode, keylist, h);
			rok = true;
		} catch (TargetException e) {
			e.printStackTrace();
		}

		PrintWriter out = response.getWriter();
		// replaceAll takes a regex, but neither token holds special characters, so both match
		// literally. For rok=true the reply carries "true" and "Msg.common.success".
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/**
	 * 根据ID创建表
	 * */
	public ActionForward CreateTableService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		boolean rok = false;
		// Passed to the DAO without checks; the reply reports only the boolean the DAO returns.
		String TABLEID=request.getParameter("TABLEID");
	
		TbDAO dao=new TbDAO();
		rok = dao.createOrAlterFormTable(TABLEID);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/**
	 * 根据ID删除表
	 * */
	public ActionForward DeleteTableService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		boolean rok = false;
		String TABLEID=request.getParameter("TABLEID");
		TbDAO dao=new TbDAO();
		rok = dao.deleteFormTable(TABLEID);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/**
	 * 获取模板配置
	 * */
	public ActionForward CellTemlateLoadService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Builds a one-field identity row with TCODE as its primary key, so getByIdentify looks up
		// that single template.
		DBRow row=new DBRow();
		DataField df=new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("TCODE");
		df.setValue(request.getParameter("TCODE"));
		row.add(df);
		BaseBO bo=new BaseBO();
		DBRow r_row=bo.getByIdentify("BK_SHOW_TEMPLATE", row);
		

		PrintWriter out = response.getWriter();
		// When no template matches, the reply is the literal "{}" rather than the row text.
		out.println(r_row == null ? "{}" : r_row.toString());
		out.flush();
		return null;
	}
	
	/**
	 * 根据p,x,y获得该坐标内容
	 */
	public ActionForward GetColValue(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// This default reply is sent when no cell matches, or when parsing or the query fails.
		String resStr = "{items:[{EXIST : 'false',TBNAME:'',FNAME:''}]}";
		
		BaseBO bo = new BaseBO();
	    PreparedStatement st = null;
	    ResultSet rs = null;
		Connection con = BaseBO.getDatabaseConn();
		String P = request.getParameter("P");
		String X = request.getParameter("X");
		String Y = request.getParameter("Y");
		String TCODE = request.getParameter("TCODE");
		try {
		 String sql = "select K,TBNAME,FNAME from BK_SHOW_TEMPLATE_CONFIG " +
		 		"where p=? and x=? and y=? and tcode=?";
		 st = con.prepareStatement(sql);
		 // Integer.parseInt throws NumberFormatException on a missing or non-numeric P, X or Y.
		 // The catch below swallows it, and the default reply is sent.
		 st.setInt(1,Integer.parseInt(P));
		 st.setInt(2,Integer.parseInt(X));
		 st.setInt(3,Integer.parseInt(Y));
		 st.setString(4,TCODE);
		 rs = st.executeQuery();
		 // Each matching row overwrites resStr, so the last row returned wins. For example, K=5,
		 // TBNAME T1 and FNAME F1 give {items:[{EXIST : 'true',K:5,TBNAME:'T1',FNAME:'F1'}]}.
		 while (rs.next()) {
			 resStr = "{items:[{EXIST : 'true',K:"+rs.getInt(1)+",TBNAME:'"+rs.getString(2)+"',FNAME:'"+rs.getString(3)+"'}]}"; 
		 }
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (st != null){st.close();}
				if (rs != null){rs.close();}
				if (con != null){con.close();}
			} catch (SQLException e) {e.printStackTrace();}
		}
		PrintWriter out = response.getWriter();
		out.print(resStr);
		out.flush();
		return null;
	}
	
	/**
	 * 检查该坐标是否已有记录
	 */
	public ActionForward CheckSaveService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean flag = false;
		String targettable = request.getParameter("tabCode");
		//获得外键
		String template = request.getParameter("TEMPLATE_CODE");
		// Falls back to tabCode when TEMPLATE_CODE is absent, so the queried table comes from one
		// of two parameters.
		if (template == null) {
			template = targettable;
		}
		BaseBO bo = new BaseBO();
	    PreparedStatement st = null;
	    ResultSet rs = null;
		Connection con = BaseBO.getDatabaseConn();
		String P = request.getParameter("P");
		String X = request.getParameter("X");
		String Y = request.getParameter("Y");
		String TCODE = request.getParameter("TCODE");
		try {
		 // 表名无法参数化，只接受合法的标识符
		 if (template == null || !template.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			 throw new SQLException("Invalid table name: " + template);
		 }
		 String sql = "select * from "+template+" where p=? and x=? and y=? and tcode=?";
		 st = con.prepareStatement(sql);
		 st.setInt(1,Integer.parseInt(P));
		 st.setInt(2,Integer.parseInt(X));
		 st.setInt(3,Integer.parseInt(Y));
		 st.setString(4,TCODE);
		 rs = st.executeQuery();
		 // flag records only whether at least one row matched.
		 while (rs.next()) {
			 flag = true;
		 }
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (st != null){st.close();}
				if (rs != null){rs.close();}
				if (con != null){con.close();}
			} catch (SQLException e) {e.printStackTrace();}
		}
		PrintWriter out = response.getWriter();
		// TRUE_OR_FALSE is always "true" here, and SHOWMSG carries the existence result, so
		// callers must read SHOWMSG to learn whether the cell is already taken.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(true))
				.replaceAll("SHOWMSG",Boolean.toString(flag)));
		out.flush();
		return null;
		
	}

	/**
	 * Saves the form through the inherited Save. For an update, it then writes the stored row of
	 * the target table back, using TABLEID as the update key.
	 */
	@Override
	public ActionForward SaveService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		boolean rok = Save(request);
		String targettable = request.getParameter("tabCode");
		//获得外键
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null) {
			template = targettable;
		}
		
		//更新标准表的数据
		BaseBO bo=new BaseBO();
		/*判断是否为更新操作*/
		boolean bkey=BaseBO.isUpdate(request);
		if (bkey) {
			/*获取外键*/
			DBRow newrow=BaseBO.getIdentify(request,template);
			// Reads the target table's row using the identity fields taken from the request for
			// the template table.
			DBRow storedRow=bo.getByIdentify(targettable, newrow);
			if (storedRow != null) {
			/*后台更新标准表数据*/
			//将其作为更新条件
			storedRow.getField("TABLEID").setPrimaryKey(true);
			TableData td=new TableData(targettable);
			td.addRow(storedRow);
			// Replaces the Save result. If no stored row is found, rok keeps the value Save
			// returned.
			rok= bo.getDatabase().update(td);
			}
		}
		
		PrintWriter out = response.getWriter();
		String s = Boolean.toString(rok);
		// Echoes the result to standard output as well as to the response.
		System.out.println(s);
		out.println(outString.replaceAll("TRUE_OR_FALSE",s)
				.replaceAll("SHOWMSG",rok ? "Msg.common.success" : "Msg.common.failure"));
				
		out.flush();
		return null;
	}
	
	
	/**
	 * Lists dynamic forms as tree leaves. Each list element is an Object[] with the id at index 0
	 * and the name at index 1.
	 */
	public ActionForward FormListService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		PerFormDAO dao=new PerFormDAO();
		
		/*查询动态表单数据*/
		List list=dao.getFormDataUtil();
	
		String json=null;
		if(list!=null)
		{
			json="[";
			for(int i=0;i<list.size();i++)
			{
				Object o[]=(Object[])list.get(i);
				String id=o[0]+"";
				String name=o[1]+"";
				// Only the last element gets no trailing comma. For two forms the output is
				// [{"text":"A","leaf":true,"id":"1"},{"text":"B","leaf":true,"id":"2"}].
				if(i==list.size()-1)
				{
					json+="{\"text\":\""+name+"\",\"leaf\":true,\"id\":\""+id+"\"}";
				}
				else
				{
				  json+="{\"text\":\""+name+"\",\"leaf\":true,\"id\":\""+id+"\"},";
					
				}
				
			}
			json+="]";
		}
		
		
		
		PrintWriter out=response.getWriter();
		// A null list yields "{[]}", while an empty list yields "[]".
		out.println(json!=null?json:"{[]}");
		out.flush();
		return null;
	}

	/**
	 * Removes a template, using the request's nodeId as its TCODE.
	 */
	@Override
	public ActionForward RemoveNodeService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tcode=request.getParameter("nodeId");
		PerFormDAO perFormDAO=new PerFormDAO();
		boolean flag=false;
		// Config cells are deleted first, and the template row is deleted only if that succeeds.
		// flag then reports the result of the second delete.
		if(perFormDAO.deleteData("BK_SHOW_TEMPLATE_CONFIG", "TCODE", tcode))flag=perFormDAO.deleteData("BK_SHOW_TEMPLATE", "tcode", tcode);
		PrintWriter out=response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(flag))
				.replaceAll("SHOWMSG",
						flag ? "ReMove Successful" : "ReMove Failed"));
		out.flush();
		return null;
	}

}
