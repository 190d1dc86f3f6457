/*
 * Handles Struts requests for a year-grouped report tree stored in bk_rp_report, and answers each
 * one with hand-built JSON-like text written to the response, returning a null forward. The
 * select-box methods list fixed boolean choices or the distinct years that getRpYear gathers. The
 * tree methods choose a loader from the tm and treeconfig parameters and ask TreeLoadUtil for year
 * or child nodes. saveRpForm sets the uploadPath field to a reportFiles folder under the web root,
 * then calls addRpData or updateRpData. Those save the .raq upload through saveFiletoServer before
 * writing the row, and the saved file name reaches the SQL through the request attribute
 * uploadName.
 */
package com.lantaria.rp.action;

import com.galdario.dbutil.UUID;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.util.TargetException;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.MenuTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.rp.TreeLoadUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RPServiceAction extends BaseServiceAction{
	/**
	 * 100 * 1024 * 1024 = 104857600 bytes, passed to setSizeMax as the limit for the whole
	 * multipart request, not for each file.
	 */
	private int maxPostSize = 100*1024*1024; 
	/**
	 * Default only: saveRpForm overwrites this field with the web-root reportFiles folder before
	 * any file is written.
	 */
	private String uploadPath = "D:\\my\\temp\\";
	/**
	 * Pattern.matches needs the whole name to match, with at least one character before a final
	 * ".raq" in any letter case. "a.RaQ" matches, while ".raq" and "a.raq.bak" do not.
	 */
	private String raqRegex = ".+\\.[rR][aA][qQ]";
	
	/**
	 * Read once, when this action object is created, not on each request.
	 */
	private int c_year = Calendar.getInstance().get(Calendar.YEAR);
	
	/**
	 * 获取是</br>、否</br>
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward trueOrFalse(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request, HttpServletResponse httpServletResponse ) throws Exception {
		PrintWriter out = httpServletResponse.getWriter();
		// The response is fixed and does not depend on the request.
		out.println("{items:[{id:'false',flag:'FALSE'},{id:'true',flag:'TRUE'}]}");
		out.flush();
		return null;
	}
	
	/**
	 * 获取年Select内容 降序   
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadYearSelect(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request, HttpServletResponse httpServletResponse ) throws Exception {
		// The list starts with a catch-all entry whose id is -1, ahead of the real years.
		String years = "{id:-1,year:'全部'},";
		List list = getRpYear();
		String year = null;
		for (int i = 0; i < list.size(); i++) {
			year = list.get(i).toString();
			// Year values are written unquoted for both id and year, so they appear in the output
			// exactly as stored. With years X and Y the output is
			// {items:[{id:-1,...},{id:X,year:X},{id:Y,year:Y}]}.
			years += "{id:"+year+",year:"+year+"},";
		}
		// Strips the trailing comma. The string always ends with one here, because the seed entry
		// already carries a comma.
		if(years.endsWith(",")){
			years = years.substring(0, years.lastIndexOf(","));
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{items:["+years+"]}");
		out.flush();
		return null;
	}
	
	/**
	 * 获取年Select内容 ,当前年  
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCurrentYearSelect(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request, HttpServletResponse httpServletResponse ) throws Exception {
		
		// The current year leads the list. Years from getRpYear are appended without checking
		// against it, so a year already in the table appears twice.
		String years = "{id:"+c_year+",year:"+c_year+"},";
		List list = getRpYear();
		String year = null;
		for (int i = 0; i < list.size(); i++) {
			year = list.get(i).toString();
			years += "{id:"+year+",year:"+year+"},";
		}
		if(years.endsWith(",")){
			years = years.substring(0, years.lastIndexOf(","));
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{items:["+years+"]}");
		out.flush();
		return null;
	}
	
	@Override
	public ActionForward TreeDataService(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request, HttpServletResponse httpServletResponse ) throws Exception {
		String node = request.getParameter("node");
		//获取树的xml配置文件
		String treeconfig = request.getParameter("treeconfig");
		//获取树的类型 如果参数tm=tree或为空 则为DefaultTreeLoad类型。如果参数tm=menu 则为MenuTreeLoad类型
		String treeormenu = request.getParameter("tm");
		//根据树类型 获得树载入对象
		TreeLoadInterface treeload = null ;
		// A null tm or "tree" selects DefaultTreeLoad, and every other tm value selects
		// MenuTreeLoad. A null treeconfig uses the no-argument constructor.
		if(treeormenu==null||treeormenu.equals("tree")){
			if(treeconfig==null)
				treeload = new DefaultTreeLoad();
			else
				treeload = new DefaultTreeLoad(treeconfig);
		}else{
			if(treeconfig==null)
				treeload = new MenuTreeLoad();
			else
				treeload = new MenuTreeLoad(treeconfig);
		}
		// The loader is given the request before toJsonString is called on it.
		treeload.setRequest(request);
		//定义树载入 数据集合
		List list = null;
		
		//声明树载入工具类对象
		TreeLoadUtil tlu = new TreeLoadUtil();
		// When opyear is "true", when refurbish is "true", or when node is BK_ROOT, the year
		// parameter selects year nodes. Otherwise the node's children are loaded.
		String opyear = request.getParameter("opyear");
		if(opyear!=null){
			String year = request.getParameter("year");
			if("true".equals(opyear)){
				list = tlu.getSyncSubYearNodes(year);
			}else{
				if("true".equals(request.getParameter("refurbish"))){
					list = tlu.getSyncSubYearNodes(year);
				}else{
					if("BK_ROOT".equals(node)){
						list = tlu.getSyncSubYearNodes(year);
					}else{
						list = tlu.getSyncSubNodes(node);
					}
				}
			}
		}else{
			// Without opyear, the node id itself is used as the year.
			list = tlu.getSyncSubYearNodes(node);
		}

		//PrintWriter 打印数据集合 
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	
	/**
	 * 年-报表 多级树查询
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward YearTreeDataService(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request, HttpServletResponse httpServletResponse ) throws Exception {
		String node = request.getParameter("node");
		//获取树的xml配置文件
		String treeconfig = request.getParameter("treeconfig");
		//获取树的类型 如果参数tm=tree或为空 则为DefaultTreeLoad类型。如果参数tm=menu 则为MenuTreeLoad类型
		String treeormenu = request.getParameter("tm");
		//根据树类型 获得树载入对象
		TreeLoadInterface treeload = null ;
		if(treeormenu==null||treeormenu.equals("tree")){
			if(treeconfig==null)
				treeload = new DefaultTreeLoad();
			else
				treeload = new DefaultTreeLoad(treeconfig);
		}else{
			if(treeconfig==null)
				treeload = new MenuTreeLoad();
			else
				treeload = new MenuTreeLoad(treeconfig);
		}
		treeload.setRequest(request);
		//定义树载入 数据集合
		List list = null;
		
		//声明树载入工具类对象
		TreeLoadUtil tlu = new TreeLoadUtil();
		String znode = request.getParameter("znode");
		// When znode is "true", the children of node are loaded. Any other non-null znode value is
		// used as the year, and an absent znode falls back to node as the year.
		if(znode!=null){
			if("true".equals(znode)){
				list = tlu.getSyncSubNodes(node);
			}else{
				list = tlu.getSyncSubYearNodes(znode);
			}
		}else{
			list = tlu.getSyncSubYearNodes(node);
		}
		//PrintWriter 打印数据集合 
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	
	/**
	 * 保存上传消息
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveRpForm(ActionMapping actionMapping, ActionForm actionForm ,HttpServletRequest request , HttpServletResponse response ) throws Exception {
		// Three headers are set so that browsers and proxies do not cache the result message.
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setHeader("Pragma","No-cache");
		
		int flag = -1;
		// Stored in the shared field so that addRpData and updateRpData pass it on to
		// saveFiletoServer.
		uploadPath = request.getSession().getServletContext().getRealPath("/").toString()+"/reportFiles/";
		// makeDir returns false only when an exception is thrown, so flag 3 is reached only in
		// that case.
		if(makeDir(uploadPath)){
			// An op other than create or edit leaves flag at -1, which produces the generic
			// failure message.
			if("create".equals(request.getParameter("op"))){
				System.out.println("create");
				flag=addRpData(request,response);
			}else if("edit".equals(request.getParameter("op"))){
				System.out.println("edit");
				flag=updateRpData(request,response);
			}
		}else{
			flag = 3;
		}
		PrintWriter pw = null;
		try {
			
			pw = response.getWriter();
			System.out.println("result:"+flag);
			// 0 means success and asks the client to refresh, and 1 means a wrong file type. Every
			// other code (-1, 2, 3) gives the generic failure. success stays true in all cases,
			// and refurbish carries the outcome.
			if(flag==0){
				pw.print("{success:true,msg:'表单提交成功！',refurbish:true}");
			}else if(flag==1){
				pw.print("{success:true,msg:'提交失败,上传文件不是 raq 格式文件。！',refurbish:false}");
			}else{
				pw.print("{success:true,msg:'表单提交失败！',refurbish:false}");
			}
		} catch (IOException e) {
			pw.print("{success:true,msg:'表单提交失败！',refurbish:false}");
			e.printStackTrace();
		}finally{
			// The writer is closed here, so nothing more can be written to this response.
			if(pw!=null){
				pw.close();
				pw = null;
			}
		}
		return null;
	}
	
	/**
	 * Loads the TARGET_MANAGE rows for one fcode whose isvali is the text "true", ordered by code.
	 * Because the query uses select *, columns 1 to 8 are mapped by position, so they depend on
	 * the table's column order. Returns an empty list when nothing matches and null on
	 * SQLException.
	 */
	private List TagFindByFCode(String FCode) throws TargetException{
		List list = new ArrayList();
		TargetManage mana = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			String sql = "select * from TARGET_MANAGE where fcode=? and isvali=? order by code ASC";
			st = con.prepareStatement(sql);
			st.setString(1, FCode);
			st.setString(2, "true");
			rs = st.executeQuery();
			while(rs.next()){
				mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				// Integer columns are read with getInt and widened to long for the setters.
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				list.add(mana);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{
			try {
				if(st!=null){
					st.close();
					st = null;
				}
				if(rs!=null){
					rs.close();
					rs=null;
				}
				if(con!=null){
					con.close();
					con=null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得数据库实例
	 * @return
	 */
	private DataBaseFactory getDatabase() {
		//数据库管理类
		 DataBaseFactory db = null;
		try {
			// Connects under an admin authorization. When authorization fails, the exception is
			// printed and null is returned.
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	/**
	 * 将上传文件保存到本地
	 * @param request
	 * @param response
	 * @param uploadPath
	 * @return
	 * @throws FileUploadException
	 */
	private int saveFiletoServer(HttpServletRequest request,HttpServletResponse response,String uploadPath) throws FileUploadException{
		response.setContentType("text/html; charset=UTF-8");
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Parts up to 4096 bytes stay in memory, and larger parts are buffered to temporary files.
		factory.setSizeThreshold(4096);
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setSizeMax(maxPostSize);
		List fileItems = null;
		// If the request exceeds maxPostSize, this throws a FileUploadException subtype, which the
		// callers turn into -1.
		fileItems = upload.parseRequest(request);
		Iterator iter = fileItems.iterator();
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			String name = null;
			// Plain form fields are skipped here. The callers read their values with getParameter.
			if (item.isFormField()) {
			} else {
			  name = item.getName();
			  System.out.println("上传的文件名 = " + name);
			  // The first file part that fails the check returns 1 at once, and files written
			  // before it stay on disk. A file input left empty has an empty name, so it also
			  // yields 1.
			  if(checkRaqType(name)){
				  try {
					  //只保留文件名, 去掉客户端路径
					  name = name.substring(Math.max(name.lastIndexOf("\\"), name.lastIndexOf("/"))+1);
					  item.write(new File(uploadPath+name));
					  // With several file parts, the last saved name is the one that remains in
					  // the attribute.
					  request.setAttribute("uploadName", name); 
				} catch (Exception e1) { 
						System.out.println(e1.getMessage());
						return 2;
				}
			  }else{
				  //文件上传类型 错误
				  return 1;
			  }
			}
		}
		// Also returned when the request has no file parts at all.
		return 0;
	}
	
	/**
	 * 创建文件目录
	 * @param uploadPath
	 * @return
	 */
	private boolean makeDir(String uploadPath){
		// The boolean result of mkdirs, which is false for an existing or uncreatable folder, is
		// not checked. Only a thrown exception yields false.
		boolean isOK = false ;
		try {
			File file = new File(uploadPath);
			file.mkdirs();
			isOK = true;
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;
	}
	
	/** 
     * 上传文件类型不区分大小写 【.raq】 
     * @param fileName 
     * @return 
     */  
    private boolean checkRaqType(String fileName) {  
            if (null == fileName || "".equals(fileName))  
                return false;  
            return Pattern.matches(raqRegex, fileName);  
    } 
	
    /**
     * 增添报表 数据
     * @param request
     * @param response
     * @return
     */
	private int addRpData(HttpServletRequest request,HttpServletResponse response){
		new BaseBO();
		//返回结果 0 成功 1 文件类型错误 2 文件上传失败 3 文件夹生成失败
		int flag = -1;
		// New row key; the insert always creates a fresh report rather than replacing one.
		String id = UUID.randomUUID().toString();
		String bbmc = null;
		try {
			// bbmc must be present, because URLDecoder.decode throws NullPointerException on null
			// and that exception is not caught here.
			bbmc = URLDecoder.decode(request.getParameter("bbmc"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			bbmc = "报表名称转义错误";
		}
		String fjjd = request.getParameter("fjjd");
		
		String tjpx = request.getParameter("tjpx");
		String isleaf = request.getParameter("isleaf");
		
		String ssnd = request.getParameter("ssnd");
		
		try {
			// The file is saved before the insert. Any nonzero code, or -1 after a
			// FileUploadException, is returned without touching the table.
			flag = saveFiletoServer(request,response,uploadPath);
		} catch (FileUploadException e1) {
			e1.printStackTrace();
			return flag;
		}
		if(flag!=0){
			return flag;
		}
		
		Connection bconn = BaseBO.getDatabaseConn(); 
		PreparedStatement ps = null;
		try{
			String sql = "insert into bk_rp_report(reportid,reportname,freportid,orderid,reportpath,tableyear,isleaf) values (?,?,?,?,?,?,?)";
			ps = bconn.prepareStatement(sql);
			ps.setString(1, id);
			ps.setString(2, bbmc);
			ps.setString(3, fjjd);
			// tjpx must be an integer. A NumberFormatException is not caught and propagates out of
			// saveRpForm.
			ps.setInt(4, Integer.parseInt(tjpx));
			// reportpath holds only the bare file name, not the folder.
			ps.setString(5, (String) request.getAttribute("uploadName"));
			ps.setString(6, ssnd.toString());
			ps.setString(7, isleaf);
			ps.execute();
			flag = 0;
			System.out.println("flag:"+flag);
		}catch(SQLException e){
			e.printStackTrace();
			flag = -1;
		}finally{
			try{
				if(ps!=null){
					ps.close();
				}
				if(bconn!=null){
					bconn.close();
					bconn = null;
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 修改报表数据
	 * @param request
	 * @param response
	 * @return
	 */
	private int updateRpData(HttpServletRequest request,HttpServletResponse response){
		new BaseBO();
		//返回结果 0 成功 其它 失败
		int flag = -1 ;
		boolean raq = false;
		String id = request.getParameter("id");
		// Without a report id nothing is updated and -1 is returned.
		if(id==null||"".equals(id)){
			return flag;
		}
		
		String bbmc = null;
		try {
			bbmc = URLDecoder.decode(request.getParameter("bbmc"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			bbmc = "报表名称转义错误";
		}
		String fjjd = request.getParameter("fjjd");
		String tjpx = request.getParameter("tjpx");
		
		String ssnd = request.getParameter("ssnd");
		String isleaf = request.getParameter("isleaf");
		String raqop = request.getParameter("raqop");
		
		String sql = "update bk_rp_report set reportname=? , freportid=? , orderid=? , tableyear=? ,isleaf=? where reportid=?";
		// When raqop is "true", the seven-parameter statement inserts reportpath at position 4 and
		// shifts the later parameters. The raq flag makes the binding below follow the matching
		// order.
		if("true".equals(raqop)){
			try {
				// Any nonzero upload result collapses to -1, so saveRpForm shows the generic
				// failure and not the wrong-type message on edits.
				if(saveFiletoServer(request,response,uploadPath)!=0){
					return flag;
				}
			} catch (FileUploadException e1) {
				e1.printStackTrace();
				return flag;
			}
			sql = "update bk_rp_report set reportname=? , freportid=? , orderid=? , reportpath=? , tableyear=? ,isleaf=? where reportid=?";
			raq = true;
		}
		
		Connection bconn = BaseBO.getDatabaseConn(); 
		PreparedStatement ps = null;
		try{
			
			ps = bconn.prepareStatement(sql);
			ps.setString(1,bbmc);
			ps.setString(2, fjjd);
			// orderid is bound as text here, while addRpData binds it as an integer.
			ps.setString(3, tjpx);
			if(!raq){
				ps.setString(4, ssnd);
				ps.setString(5, isleaf);
				ps.setString(6, id);
			}else{
				ps.setString(4, (String) request.getAttribute("uploadName"));
				ps.setString(5, ssnd);
				ps.setString(6, isleaf);
				ps.setString(7, id);
			}
			ps.execute();
			flag = 0;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				if(ps!=null){
					ps.close();
				}
				if(bconn!=null){
					bconn.close();
					bconn = null;
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	
	/**
	 * 获得所有报表年份
	 * @return
	 */
	private List getRpYear(){
		new BaseBO();
		boolean flag = false;
		Connection bconn = BaseBO.getDatabaseConn(); 
		List list = new ArrayList();
		Set yearSet = new HashSet<String>();
		Statement stmt = null;
	    ResultSet rs = null;
		try {
			stmt = bconn.createStatement();
			// tableyear may hold several comma-separated years. A row with "A,B" adds both A and
			// B, and the set drops repeats across rows.
			rs = stmt.executeQuery("select tableyear from bk_rp_report");
			String y = "";
			while(rs.next()){
				y = rs.getString(1);
				if(y.indexOf(",")>-1){
					// Parts are not trimmed, so "A, B" yields "A" and " B", and " B" counts as a
					// different year from "B".
					String[] ys = y.split(",");
					for (int i = 0; i < ys.length; i++) {
						yearSet.add(ys[i].toString());
					}
					continue;
				}
				yearSet.add(y.toString());
			}
			// A HashSet has no defined order, so the list is sorted descending afterwards.
			Iterator it = yearSet.iterator();
			while(it.hasNext()){
				list.add(it.next());
			}
			
			//倒序排列
			if (!list.isEmpty()) {
				ListComparator listComparator = new ListComparator();
				Collections.sort(list, listComparator);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (bconn != null) {
					bconn.close();
					bconn = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Empty when the table has no rows or the query fails.
		return list;
	}
	
	
	
}
