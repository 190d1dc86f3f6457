/*
 * Serves tree node lists for three request variants. Each handler reads the node id and options
 * from request parameters, builds its own BZTreeLoad, attaches the request, and asks either for
 * synced sub-nodes or plain sub-nodes. It then writes the toJsonString text straight to the
 * response writer. No state is shared between calls, and returning null tells Struts the response
 * is already complete, so no forward follows.
 */
package com.galdario.tree.action;

import com.galdario.tree.BZTreeLoad;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BZTreeDataServiceAction extends BaseServiceAction {
    
  
    @Override
    public ActionForward TreeDataService(ActionMapping mapping, ActionForm form, HttpServletRequest rq, HttpServletResponse rsp) throws Exception {
    
		String node = rq.getParameter("node");
		String nodechecked = rq.getParameter("nodechecked");
        String treeconfig = rq.getParameter("treeconfig");
        String Sync = rq.getParameter("Sync");
        String treeormenu = rq.getParameter("tm");
        String bzType = rq.getParameter("bzType");
        String personType = rq.getParameter("personType");
        
        BZTreeLoad treeload = new BZTreeLoad();
        // Only a missing tm or exactly "tree" gets the loader built from treeconfig and bzType;
        // any other value, such as "menu", keeps the no-argument loader.
        if(treeormenu==null||treeormenu.equals("tree"))
        {
            treeload= new BZTreeLoad(treeconfig,bzType);
        }
        // setRequest must come after the constructor choice, because replacing treeload would drop
        // a request attached earlier.
        treeload.setRequest(rq);
        List nodes = null;
        // Sync must equal "true" exactly (case-sensitive); null, "TRUE" or "false" all fall
        // through to getSubNodes.
        if(Sync!=null&&Sync.equals("true"))
        {
	        // The value is trimmed and parsed case-insensitively, so " True " gives true while "1"
	        // or "yes" give false; a blank value uses the overload without the checked flag or
	        // BOXSHOW.
	        if(nodechecked != null && !"".equals(nodechecked.trim())){
	            nodes = treeload.getSyncSubNodes(node, bzType,personType, new Boolean(nodechecked.trim()).booleanValue(), rq.getParameter("BOXSHOW"));
	        }
	        else{
	            nodes = treeload.getSyncSubNodes(node, bzType,personType);
	        }
        }
        else
        {
			nodes = treeload.getSubNodes(node);
        }
        String strNodes = null;
        
        PrintWriter out = rsp.getWriter();
        strNodes = treeload.toJsonString(nodes);
        out.println(strNodes);
        out.flush();
        return null;
    }
  
    @SuppressWarnings("unchecked")
    public ActionForward TreeUnmkgDataService(ActionMapping mapping, ActionForm form, HttpServletRequest rq, HttpServletResponse rsp) throws Exception {
    
		String node = rq.getParameter("node");
		String nodechecked = rq.getParameter("nodechecked");
        String treeconfig = rq.getParameter("treeconfig");
        String Sync = rq.getParameter("Sync");
        String treeormenu = rq.getParameter("tm");
        String bzType = rq.getParameter("bzType");
        BZTreeLoad treeload = new BZTreeLoad();
        if(treeormenu==null||treeormenu.equals("tree"))
        {
            treeload= new BZTreeLoad(treeconfig,bzType);
        }
        treeload.setRequest(rq);
        List nodes = null;
        if(Sync!=null&&Sync.equals("true"))    
        {
	        // Unlike TreeDataService, a blank nodechecked passes false explicitly, and neither
	        // personType nor BOXSHOW is sent.
	        if(nodechecked != null && !"".equals(nodechecked.trim())){
	                nodes = treeload.getSyncSubNodes(node, bzType,new Boolean(nodechecked.trim()).booleanValue());
	        }
	        else{
                nodes = treeload.getSyncSubNodes(node, bzType,false);
	        }
        }
        else
        {
			nodes = treeload.getSubNodes(node);
        }
        String strNodes = null;
        
        PrintWriter out = rsp.getWriter();
        strNodes = treeload.toJsonString(nodes);
        out.println(strNodes);
        out.flush();
        return null;
    }
  
    @SuppressWarnings("unchecked")
    public ActionForward PersonTreeDataService(ActionMapping mapping, ActionForm form, HttpServletRequest rq, HttpServletResponse rsp) throws Exception {
		String node = rq.getParameter("node");
        String treeconfig = rq.getParameter("treeconfig");
        String Sync = rq.getParameter("Sync");
        String treeormenu = rq.getParameter("tm");
        String bzType = rq.getParameter("bzType");
        String personType = rq.getParameter("personType");
        BZTreeLoad treeload = new BZTreeLoad();
        if(treeormenu==null||treeormenu.equals("tree"))
        {
            treeload= new BZTreeLoad(treeconfig,bzType);
        }
        treeload.setRequest(rq);
        List nodes = null;
        // The sync path ignores nodechecked entirely and loads through the person-specific call
        // with personType.
        if(Sync!=null&&Sync.equals("true"))  
        {
            nodes = treeload.getPersonSyncSubNodes(node, bzType,personType);
        }
        else
        {
			nodes = treeload.getSubNodes(node);
        }
        String strNodes = null;
        
        PrintWriter out = rsp.getWriter();
        strNodes = treeload.toJsonString(nodes);
        out.println(strNodes);
        out.flush();
        return null;
}

}
