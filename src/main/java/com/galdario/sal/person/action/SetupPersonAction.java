/*
 * Struts actions behind a two-list person selector for a report: getLeftDatas returns candidates,
 * getRightDatas returns those already chosen, and saveRightsDatas stores the chosen list.
 * Membership lives in js_sal_change, where sign holds the report id and nid the node. The left
 * query excludes, and the right query includes, RS_A01 ids recorded there under the node prefix.
 * Both reads write {"data":[{"CODE":...,"NAME":...}]} to the response and return null, so no
 * forward follows. bo and outString come from QuerySeriveceAction.
 */
package com.galdario.sal.person.action;

import com.galdario.sal.person.model.SetupPersonDao;
import com.galdario.target.action.QuerySeriveceAction;
import com.altedor.software.waf.database.DBRow;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetupPersonAction extends QuerySeriveceAction {


    /**
     * 待选人员列表
     */
    public ActionForward getLeftDatas(ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	    throws Exception {

	String nid = request.getParameter("NID");
	String mid = request.getParameter("MID");
	String kid = request.getParameter("KID");
	String reportid =  request.getParameter("reportid");	
	String STATE =  request.getParameter("STATE");	//人员状态

	// Only an empty NID falls back to MID. A missing NID stays null, and the like pattern built
	// from it becomes "null%".
	if("".equals(nid))nid=mid;
	StringBuffer rbuf = null;

	ArrayList<String> params = new ArrayList<String>();
	
	// Candidates are people in the given state whose ID is not yet recorded in js_sal_change
	// for this report and node prefix.
	String psqlw = "SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 RS_A01 WHERE RS_A01.A0186 = ? and  RS_A01.ID not in (select tt.id from js_sal_change tt where  tt.sign = ? and tt.nid like ?) ";
	// String.valueOf turns a missing STATE or reportid into the text "null" rather than a null
	// bind value.
	params.add(String.valueOf(STATE));
	params.add(String.valueOf(reportid));
	params.add(nid + "%");
		// Only the most specific non-empty unit filter is applied: KID over MID over NID, e.g.
		// KID=0102 adds KID like '0102%'. Parameters are added in the same order as their
		// placeholders.
		if (kid != null && !"".equals(kid)) {
		    psqlw += " AND RS_A01.KID like ? ";
		    params.add(kid + "%");
		} else if (mid != null && !"".equals(mid)) {
		    psqlw += " AND RS_A01.MID like ? ";
		    params.add(mid + "%");
		} else {
		    psqlw += " AND RS_A01.NID like ? ";
		    params.add(nid + "%");
		}
		psqlw += " order by RS_A01.aorder ";
	    Collection pco = bo.output(psqlw, params.toArray());

	    if (pco != null && !pco.isEmpty()) {
		rbuf = new StringBuffer("[");
		DBRow dbRow = null;
		Iterator itr = pco.iterator();
		JSONObject jObj = null;
		while (itr.hasNext()) {
		    dbRow = (DBRow) itr.next();
		    rbuf.append("{\"CODE\":\"").append(dbRow.getValue("ID")).append("\",\"NAME\":\"")
			    .append(dbRow.getValue("A0101")).append("\"},");
		}
		// Removes the comma after the last object, so "[{..},{..}," becomes "[{..},{..}" before
		// the closing bracket.
		if (rbuf.length() > 1)
		    rbuf = rbuf.deleteCharAt(rbuf.length() - 1);
		rbuf.append("]");
	    }
	

	PrintWriter out = response.getWriter();

	out.println("{\"data\":");
	// rbuf stays null when the query returns no rows, so an empty array is written instead.
	out.println((rbuf != null) ? rbuf.toString() : "[]");
	out.println("}");
	out.flush();
	return null;
    }
    /**
     * 已选人员列表
     */
    public ActionForward getRightDatas(ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	    throws Exception {

        String nid = request.getParameter("NID");
    	String mid = request.getParameter("MID");
    	String reportid =  request.getParameter("reportid");    
    	String STATE =  request.getParameter("STATE");  //人员状态
    	
    	
    	if("".equals(nid))nid=mid;
	StringBuffer rbuf = null;

	// Same selection as the left list, but with IN and without the KID/MID/NID unit filter. It
	// lists everyone in the state who is already recorded for this report under the node prefix.
	String sql = "SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 RS_A01  where  RS_A01.A0186 = ? and  RS_A01.ID   in (select tt.id from js_sal_change tt where  tt.sign = ? and tt.nid like ?)  order by RS_A01.Aorder ";
	
	Collection pco =bo.output(sql, new Object[]{String.valueOf(STATE), String.valueOf(reportid), nid + "%"});

	if (pco != null && !pco.isEmpty()) {
	    rbuf = new StringBuffer("[");
	    DBRow dbRow = null;
	    Iterator itr = pco.iterator();

	    while (itr.hasNext()) {
		dbRow = (DBRow) itr.next();
		rbuf.append("{\"CODE\":\"").append(dbRow.getValue("ID")).append("\",\"NAME\":\"")
			.append(dbRow.getValue("A0101")).append("\"},");
	    }
	    if (rbuf.length() > 1)
		rbuf =rbuf.deleteCharAt(rbuf.length() - 1);
	    rbuf.append("]");
	}

	PrintWriter out = response.getWriter();

	out.println("{\"data\":");
	out.println((rbuf != null) ? rbuf.toString() : "[]");
	out.println("}");
	out.flush();
	return null;
    }

    /**
     * 保存已选列表
     */
    public ActionForward saveRightsDatas(ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	    throws Exception {
	String itemselector = request.getParameter("itemselector");
	String nid = request.getParameter("nodeid");
	String reportid =  request.getParameter("reportid");
	
	
	// A null itemselector gives no items. Empty entries from doubled commas are skipped below, but
	// they still advance i.
	String[] arrItem = itemselector==null?new String[0]:itemselector.split(",");
	boolean flag = true;
	PrintWriter out = response.getWriter();
	try{
	    SetupPersonDao dao = new SetupPersonDao();
	    // Every row of this report under this node is deleted before the selection is written again, so the posted
	    // list replaces the old one completely.
	    String delsql = "delete from js_sal_change where sign = ? and nid like ? ";
	    dao.getJdbcTemplate().update(delsql, new Object[]{String.valueOf(reportid), nid + "%"});
	    for(int i=0;i<arrItem.length;i++){
		if(arrItem[i]==null || arrItem[i].equals(""))continue;
		String acode = arrItem[i];
		String sql = "INSERT INTO js_sal_change(id,nid,valid,ord,sign) VALUES(?,?,'false',?,?)";
		// ord is the 1-based position in the posted list, e.g. "a,,b" stores a with 1 and b with
		// 3. valid is written as 'false' for every inserted row.
		dao.getJdbcTemplate().update(sql, new Object[]{acode,nid,(i+1),reportid});
	    }	    
	}catch(Exception ex){
	    ex.printStackTrace();
	    flag = false;
	}
	// outString is a template from the parent class: TRUE_OR_FALSE becomes true or false, and
	// SHOWMSG becomes the save-succeeded or save-failed message.
	out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(flag)).replaceAll("SHOWMSG", flag?"保存成功":"保存失败"));
	out.flush();
	return null;
    }

    


}
