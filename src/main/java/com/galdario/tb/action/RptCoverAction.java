/*
 * Loads and saves a cover template kept per report id and unit id in table xsstatisticrptcover.
 * The print handler resolves the ids from the request or the session and stores them back in the
 * session. It then reads the template, retrying with unit Jcell01 when none is found, and forwards
 * to an edit or show page with a PrintCoverBean. The save handler takes the ids from the session,
 * so it relies on an earlier print call in the same session. It replaces the row, writes the
 * template through RptFileDAO using the call for the configured database, and then reruns the
 * print handler.
 */
package com.galdario.tb.action;

import com.galdario.tb.dao.RptFileDAO;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.query.Query;
import com.gartanor.hrims.j52.browsedata.PrintCoverBean;
import com.gartanor.hrims.j52.statistic.StatisticManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RptCoverAction   extends BaseServiceAction{
    /**
     * Also exposes StatisticManager's report set as request attribute statisticRpts for the page.
     */
    public ActionForward PrintRptFileCoverHandler(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception
    {
      StatisticManager smg = StatisticManager.getInstance();
      Set rptsset = smg.readRpts();
      request.setAttribute("statisticRpts", rptsset);
      String rptID = request.getParameter("rptID");
      String unitID = request.getParameter("unit_id");
      HttpSession session = request.getSession();
      // When rptID is absent, both ids come from the session, and any unit_id parameter is
      // ignored.
      if(rptID == null)
      {
	rptID = (String) session.getAttribute("exp_rptId");
	unitID = (String) session.getAttribute("exp_unit");
      }
      // 保存在Session
      session.setAttribute("exp_rptId", rptID);
      session.setAttribute("exp_unit", unitID);
      String collect_rptID ="";
      if (collect_rptID.equals(""))
	collect_rptID = request.getParameter("collect_rptID");
      if (collect_rptID == null || collect_rptID.equals(""))
      {
	collect_rptID = rptID;
      }
      if (collect_rptID == null || collect_rptID.equals(""))
      {
	collect_rptID = "Jcell01";
      }

      String collect_unitID = "Jcell01";
      // The unit id ends up as unitID, which may be null.
      collect_unitID= unitID;
      String selectsql = "select template from xsstatisticrptcover where rptID = ? and UNITID=?";
      String[] values = { collect_rptID, collect_unitID };
      String template = null;
      BaseBO bo = new BaseBO();
      Collection coll = bo.getDatabase().output(selectsql,values);
      // Only the unit falls back to Jcell01; the report id stays the same, and the bean keeps it
      // either way.
      if (coll.isEmpty())
      {
	collect_unitID = "Jcell01";
	coll = bo.getDatabase().output(selectsql,new String[] { collect_rptID, collect_unitID });
      }
      Iterator it = coll.iterator();
      PrintCoverBean pcbean = new PrintCoverBean();
      pcbean.setRptID(collect_rptID);

      // Only the first matching row is read. With no row, the bean's template is left unset.
      if (it.hasNext())
      {
	DBRow dbrow = (DBRow) it.next();
	template = (String) dbrow.getField("template").getValue();
	pcbean.setTempLate(template);
      }
      request.setAttribute("printcoverbean", pcbean);
      String curFlow = request.getParameter("curFlow");
      // Only curFlow edit_cover opens the edit page. Any other value, or none, opens the show
      // page.
      if ("edit_cover".equals(curFlow))
	return new ActionForward("/bkcomp/tb/tbsearch/print_cover_edit.jsp");
      else
	return new ActionForward("/bkcomp/tb/tbsearch/print_cover_show.jsp");
    }

        /**
         * Saves the celltemplate parameter as the cover for the ids resolved the same way as in
         * the print handler, except that the ids come from the session.
         */
        public ActionForward SaveRptFileCoverHandler(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception
        {
          HttpSession session = request.getSession();
          String rptID = (String) session.getAttribute("exp_rptId");
          String unitID = (String) session.getAttribute("exp_unit");
          String collect_rptID = "";
          if (collect_rptID.equals(""))
                    collect_rptID = request.getParameter("collect_rptID");
          if (collect_rptID == null || collect_rptID.equals(""))
          {
                    collect_rptID = rptID;
          }
          if (collect_rptID == null || collect_rptID.equals(""))
          {
                    collect_rptID = "Jcell01";
          }
          String collect_unitID = "Jcell01";
          collect_unitID= unitID;
    
          String[] values = { collect_rptID, collect_unitID };
    
                    RptFileDAO dao = new RptFileDAO();
         String celltemp = request.getParameter("celltemplate");
         // The row is inserted with an empty template so that the CLOB update that follows has a
         // row to write into.
         String insertsql = "insert into xsstatisticrptcover(rptID,UNITID,template,datatableName) values(?,?,'','Jcell01')";
         String delesql ="delete from xsstatisticrptcover  where rptID=? and UNITID=? ";
         Query delquery = new Query();
         delquery.setQueryText(delesql);
         delquery.setValues(values);
         BaseBO bo = new BaseBO();
         // Deleting first leaves at most one row per report and unit pair once the insert runs.
         bo.getDatabase().executeQuery(delquery);
    
         Query query = new Query();
         query.setQueryText(insertsql);
         query.setValues(values);
         bo.getDatabase().executeQuery(query);
         try
         {
                 // Oracle quotes the ids without doubling backslashes, while MySQL doubles them.
                 // Any other database skips the template write, so the row keeps its empty
                 // template.
                 if (JGlobals.isOracle())
                    {
                            //数据库设置为oracle时候处理
                            if (!dao.updateClob("xsstatisticrptcover", "template",new StringBuilder("'").append(celltemp).append("'").toString(), new StringBuilder(" where rptID=").append(sqlQuote(values[0], false)).append(" and UNITID=").append(sqlQuote(values[1], false)).toString(), null))
                              throw new Exception("cover template not saved");
                    }
                    else if (JGlobals.isMysql())
                    {
                            if (!dao.updateMysqlClob("xsstatisticrptcover", "template",new StringBuilder("'").append(celltemp).append("'").toString(), new StringBuilder(" where rptID=").append(sqlQuote(values[0], true)).append(" and UNITID=").append(sqlQuote(values[1], true)).toString(), null))
                              throw new Exception("cover template not saved");
                    }
          }
          catch (Exception e)
          {
          	// The error is printed and then rethrown, so Struts still sees the failure.
          	e.printStackTrace();
          	throw e;
          }
          
          // The print handler reads the rptID parameter first and otherwise falls back to the
          // session ids set before this save.
          return this.PrintRptFileCoverHandler(actionMapping, actionForm, request, httpServletResponse);
        }

        /**
         * Returns s as an SQL string literal with embedded single quotes doubled. For MySQL it
         * first doubles backslashes. For example, it's becomes 'it''s', and a\b becomes 'a\\b' for
         * MySQL. A null s becomes 'null' through String.valueOf.
         */
        private static String sqlQuote(String s, boolean mysql)
        {
          String v = String.valueOf(s);
          if (mysql)
            v = v.replace("\\", "\\\\");
          return "'" + v.replace("'", "''") + "'";
        }

}
