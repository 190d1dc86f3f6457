/*
 * Struts action handlers that serve JSON for configuring how person-record subsets are sorted. The
 * two tree handlers list the valid subsets under a parent code and keep only those the login user
 * may access. Each tree node is tagged with a count of configured rows from BK_EXCEL_SUBSET or
 * BK_RS_SUBSORT. The list handlers return grid rows wrapped as {'totalPorperty', 'data'}. The
 * save, generate, existence, field-config and index handlers delegate to the pservice and pdao
 * fields. Every handler returns null, so Struts takes no forward, and all but saveSubSort write
 * their reply straight to the response writer.
 */
package com.lantaria.person.action;

import com.galdario.passport.UserSession;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.person.PersonSortService;
import com.lantaria.person.dao.PersonSortDao;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PersonSortAction extends BaseServiceAction
{
	/**
	 * Service used by saveSubSort, setSubSort and getMetaCfgJson; one instance per action object.
	 */
	public PersonSortService pservice = new PersonSortService();
	/**
	 * DAO used by judgeIsExist and getTargetMentIndex.
	 */
	public PersonSortDao pdao = new PersonSortDao();
	/**
	 * 人员信息子集排序树
	 */
	public ActionForward subExcelTreeService(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
		UserSession USession = UserSession.getUserSession(request);
	    String maincode = request.getParameter("maincode");
	    String isdefault = request.getParameter("isdefault");
	    // A missing or empty isdefault falls back to "N", so counts come from the non-default
	    // rows.
	    if(isdefault==null || "".equals(isdefault)){
	    	isdefault = "N";
	    }
	    StringBuffer sb = new StringBuffer();
	    // Lists valid TARGET_MANAGE rows under maincode, each with FID fixed to 'RS_A01'. Each row
	    // is left-joined to its per-TABLECODE row count in BK_EXCEL_SUBSET for the given
	    // ISDEFAULT. COU is null for a subset with no rows, and ICON then becomes px_cancel_cls; a
	    // count above zero gives px_agree_cls.
	    sb.append("SELECT T.CODE ID, T.NAME TEXT, 'RS_A01' FID,TT.COU,");
	    sb.append("(CASE WHEN TT.COU > 0 THEN 'px_agree_cls' ELSE 'px_cancel_cls' END) ICON ");
	    sb.append(" FROM (SELECT T1.CODE, T1.NAME FROM TARGET_MANAGE T1 WHERE T1.FCODE = ? AND T1.ISVALI = 'true' ");
	    sb.append(" ORDER BY T1.ISVALI DESC, T1.ORDERID) T ");
	    sb.append(" LEFT JOIN ( ");
	    sb.append(" SELECT COU,TABLECODE FROM( ");
	    sb.append(" SELECT COUNT(*) COU,TABLECODE FROM ");
	    sb.append(" BK_EXCEL_SUBSET ");
	    sb.append(" WHERE ISDEFAULT = ? GROUP BY TABLECODE ) A ");
	    sb.append(" ) TT ON TT.TABLECODE = T.CODE");
		 TreeNode node = null;
		 ArrayList<TreeNode> tree = null;
		 BaseBO bo = new BaseBO();
		 // Placeholders bind in order: maincode to FCODE, then isdefault to ISDEFAULT.
		 Collection co = bo.output(sb.toString(), new String[]{maincode,isdefault});
		 for (Iterator<DBRow> its = co.iterator(); its.hasNext();)
		 {
		        // The list is created only once a row arrives, so an empty result passes a null
		        // tree to toJsonString, while rows that are all filtered out give an empty list.
		        if (tree == null)
		          tree = new ArrayList<TreeNode>();
		        DBRow tmpRow = its.next();
		        String code = tmpRow.getStringValue("ID");
		        // Rows whose code the login user lacks INDEX_PRI permission for under
		        // "INDEX_PRI_TreeConfig" are skipped and never reach the tree.
		        boolean haspri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI, code);
		        if(!haspri)
		        	continue;
		        node = new TreeNode();
		        node.setId(code);
		        String text_ = tmpRow.getStringValue("TEXT");
		        String cou = tmpRow.getStringValue("COU");
		        String text = "";
		        // With COU "3" a subset named Education shows as Education<font
		        // color='#660099'><b>(3)</b></font>; with no joined count the plain name is used.
		        if(cou!=null && !"".equals(cou)){
		        	text = text_ + "<font color='#660099'><b>("+cou+")</b></font>";
		        }else{
		        	text = text_;
		        }
		  
		        node.setText(text);
		        node.setIconCls(tmpRow.getStringValue("ICON"));
		        node.setFid(tmpRow.getStringValue("FID"));
		        
		        // Every node is a leaf, so the tree is one flat level.
		        node.setLeaf(true);
		        tree.add(node);
		       
		 }
		 
		 DefaultTreeLoad treeload = new DefaultTreeLoad();
		 PrintWriter out = response.getWriter();
		 out.println(treeload.toJsonString(tree));
		 out.flush();
    		 
        // The JSON has already been written to the response, so no forward is needed.
        return null;
	}
    /**
     * 人员信息子集排序树
     */
    public ActionForward subOrderCfgTreeService(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // Same flow as subExcelTreeService, except the counts come from BK_RS_SUBSORT, so the
        // marks show which subsets already have sort rows.
        UserSession USession = UserSession.getUserSession(request);
        String maincode = request.getParameter("maincode");
        String isdefault = request.getParameter("isdefault");
        if(isdefault==null || "".equals(isdefault)){
        	isdefault = "N";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT T.CODE ID, T.NAME TEXT, 'RS_A01' FID,TT.COU,");
	    sb.append("(CASE WHEN TT.COU > 0 THEN 'px_agree_cls' ELSE 'px_cancel_cls' END) ICON ");
	    sb.append(" FROM (SELECT T1.CODE, T1.NAME FROM TARGET_MANAGE T1 WHERE T1.FCODE = ? AND T1.ISVALI = 'true' ");
	    sb.append(" ORDER BY T1.ISVALI DESC, T1.ORDERID) T ");
	    sb.append(" LEFT JOIN ( ");
	    sb.append(" SELECT COU,TABLECODE FROM( ");
	    sb.append(" SELECT COUNT(*) COU,TABLECODE FROM ");
	    sb.append(" BK_RS_SUBSORT ");
	    sb.append(" WHERE ISDEFAULT = ? GROUP BY TABLECODE ) A ");
	    sb.append(" ) TT ON TT.TABLECODE = T.CODE");
		 TreeNode node = null;
		 ArrayList<TreeNode> tree = null;
		 BaseBO bo = new BaseBO();
		 Collection co = bo.output(sb.toString(), new String[]{maincode,isdefault});
		 for (Iterator<DBRow> its = co.iterator(); its.hasNext();)
		 {
		        if (tree == null)
		          tree = new ArrayList<TreeNode>();
		        DBRow tmpRow = its.next();
		        String code = tmpRow.getStringValue("ID");
		        boolean haspri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI, code);
		        if(!haspri)
		        	continue;
		        node = new TreeNode();
		        node.setId(code);
		        String text_ = tmpRow.getStringValue("TEXT");
		        String cou = tmpRow.getStringValue("COU");
		        String text = "";
		        if(cou!=null && !"".equals(cou)){
		        	text = text_ + "<font color='#660099'><b>("+cou+")</b></font>";
		        }else{
		        	text = text_;
		        }
		  
		        node.setText(text);
		        node.setFid(tmpRow.getStringValue("FID"));
		        node.setIconCls(tmpRow.getStringValue("ICON"));
		        
		        node.setLeaf(true);
		        tree.add(node);
		       
		 }
		 
		 DefaultTreeLoad treeload = new DefaultTreeLoad();
		 PrintWriter out = response.getWriter();
		 out.println(treeload.toJsonString(tree));
		 out.flush();
		 
        return null;
	}
    
  
    /**
	 * 获取子类排序表部分数据 
     * @throws Exception 
	 */
	public ActionForward getSubSortList(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response) throws Exception
	{    
		// Unlike the tree handlers, only a null isdefault falls back to "N"; an empty string is
		// bound as it is.
		String isdefault = request.getParameter("isdefault");
		if(isdefault==null){
	    	isdefault = "N";
	    }
	    StringBuffer sb = new StringBuffer();
	    
	    // Each BK_RS_SUBSORT row gets its field name from TARGETMENT_MANAGE and its subset name
	    // from TARGET_MANAGE. The left joins keep sort rows with no matching code, leaving those
	    // names null.
	    sb.append("SELECT M.NAME METANAME,TM.NAME SUBTABLE,T.ID,T.TABLECODE,T.METACODE,T.SORTMODE,T.ISDEFAULT ");
	    sb.append(" FROM BK_RS_SUBSORT T");
	    sb.append(" LEFT JOIN TARGETMENT_MANAGE M ON M.CODE = T.METACODE ");
	    sb.append(" LEFT JOIN TARGET_MANAGE TM ON TM.CODE = T.TABLECODE ");
	    sb.append(" WHERE T.ISDEFAULT = ? ");
	    sb.append(" ORDER BY T.TABLECODE,T.METACODE");
		BaseBO bo = new BaseBO();
		Collection co = bo.output(sb.toString(), new String[]{isdefault});
		PrintWriter out = response.getWriter();
		if(co!=null)
		{
			// totalPorperty is written as 0 whatever the number of rows.
			out.print("{'totalPorperty':" + 0 + ", 'data':" + bo.outJsonString(co) + "}");
		}
		else
		{
			out.print("{'totalPorperty':0, 'data':[]}");
		}
			
		out.flush();	
		return null;
	}
	/**
     * 所有子集
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
	 public ActionForward subSortList(ActionMapping actionMapping,ActionForm actionForm,
	            HttpServletRequest request,HttpServletResponse response) 
	 throws Exception{
		 UserSession USession = UserSession.getUserSession(request);
		 StringBuffer sb = new StringBuffer();
		 // The parent code is fixed to 'RS_A01' here rather than taken from the request.
		 sb.append("SELECT T.CODE,T.NAME FROM TARGET_MANAGE T ");
		 sb.append(" WHERE T.FCODE='RS_A01' AND T.ISVALI = 'true' ORDER BY T.ISVALI DESC,T.ORDERID");
		 BaseBO bo = new BaseBO();
		 Collection co = bo.output(sb.toString());
		 List<DBRow> list;
		 list = new ArrayList<DBRow>(); 
		 for (Iterator<DBRow> its = co.iterator(); its.hasNext();)
	        {
	            DBRow tmpRow = its.next();
        String code = tmpRow.getStringValue("CODE");
        // Same permission filter as the tree handlers; list keeps only the rows the user may
        // access.
        boolean haspri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI, code);
        if(!haspri)
        	continue;
		      list.add(tmpRow);
	        }
		 PrintWriter out = response.getWriter();
		 if(co!=null){
			 out.print("{'totalPorperty':" + 0 + ", 'data':" + bo.outJsonString(list) + "}");
		 }
		 out.flush();
		 return null;
	 }
	 
	/**
	 * 保存数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	 
	 public String saveSubSort(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
	    // arrs is read as a multi-valued parameter and handed with subid to operate. No reply body
	    // is written.
	    String[] arrs = request.getParameterValues("arrs");
	    String subid = request.getParameter("subid");
	    pservice.operate(arrs,subid);
	    return null;
    }
	 /**
		 * 生成子集排序表
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 * @throws IOException 
		 */
     public String setSubSort(ActionMapping mapping, ActionForm form,
             HttpServletRequest request, HttpServletResponse response) throws IOException
     {
		 UserSession USession = UserSession.getUserSession(request);
		 // The session's root unit id is passed with subid to executeSubsSort. {success:true} is
		 // printed only after that call returns.
		 String nid = USession.getRootunitid();
		 String subid = request.getParameter("subid");
		 PrintWriter out = response.getWriter();
		 pservice.executeSubsSort(subid,nid);
		 out.print("{success:true}");
		 out.flush();
	     return null;
     }
	 /**
		 * 取得字段配置信息
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 * @throws IOException 
		 */
     public String getMetaCfgJson(ActionMapping mapping, ActionForm form,
             HttpServletRequest request, HttpServletResponse response) throws IOException{
    	 String isdefault = request.getParameter("isdefault");
    	 // As in getSubSortList, only a null isdefault is defaulted; the service builds the whole
    	 // reply text.
    	 if(isdefault==null){
    		 isdefault="N";
    	 }
    	 String data = pservice.assemData(isdefault);
		 PrintWriter out = response.getWriter();
		 out.print(data);
		 out.flush();
       	 return null;
     }
   
     
     /**
      * 判断是否存在
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws IOException 
      */
     public String judgeIsExist(ActionMapping mapping,ActionForm form,
             HttpServletRequest request, HttpServletResponse response) throws IOException{
	     String subid = request.getParameter("subid");
	     // Prints {flag:true} or {flag:false} with an unquoted key.
	     boolean flag = pdao.judgeIsExist(subid);
		 PrintWriter out = response.getWriter();
		 out.print("{flag:"+flag+"}");
		 out.flush();
       	 return null;
     }
	/*
	生成的 表结构的json
	 */
	
	 public ActionForward getTargetMentIndex(ActionMapping actionMapping,ActionForm actionForm,
	            HttpServletRequest request,HttpServletResponse httpServletResponse)throws Exception{
	    	String node = request.getParameter("node");
	    	String isdefault = request.getParameter("isdefault");
	    	// A null, empty or whitespace-only node aborts with a RuntimeException whose message
	    	// is that node value. isdefault is passed on unchecked and may be null.
	    	if(StringUtils.isBlank(node)){
	    		throw new RuntimeException(node);
	    	}
	    	PrintWriter out = httpServletResponse.getWriter();
	    	String buf = pdao.GetTargetMentIndexJson(node,isdefault);
	    	out.print(buf);
	    	out.flush();
	        return null;
	    }
	 
	 
	 
	 
}
