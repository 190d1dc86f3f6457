/*
 * Serves Struts actions that read and write form cell data for a person or a statistics table. The
 * two load actions read TCODE and PERID from the request and get a JSON string from a reader. They
 * wrap that string in an object with a fixed total of 1 and the string under data. The save action
 * turns the packed cells parameter into a map of rows via getCellValues, then passes it with the
 * table, unit and year to CellDataSave. It answers with a message built from outString. Each
 * action writes directly to the response and returns null, so Struts performs no forward.
 */
package com.lantaria.person.config.action;

import com.galdario.tb.statistic.CellDataSave;
import com.altedor.base.BaseServiceAction;
import com.lantaria.person.config.util.ExpertFormCellDataReader;
import com.lantaria.person.config.util.FormCellDataReader;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PersonFormDataServiceAction extends BaseServiceAction {
	/*
	基础表
	
	 */
	public ActionForward loaddataService(ActionMapping actionMapping,ActionForm actionForm,
            HttpServletRequest request,HttpServletResponse httpServletResponse)throws Exception{
    	String tcode = request.getParameter("TCODE");
    	String perId = request.getParameter("PERID");
    	System.out.println(tcode + "   "+ perId );
    	new JSONArray();
    	FormCellDataReader formCellDataReader = new FormCellDataReader();
    	String rStr=formCellDataReader.getValuesToJson(perId,tcode);
    	PrintWriter out = httpServletResponse.getWriter();
		// The keys use single quotes, which strict JSON does not allow; rStr is inserted unquoted
		// as the data value.
		out.print("{'totalPorperty':'");
		out.print(1);
		out.print("', 'data':");
		out.print(rStr);
		out.print("}");
		out.flush(); 
    	return null;
    }
	public ActionForward loadExpertDataService(ActionMapping actionMapping,ActionForm actionForm,
            HttpServletRequest request,HttpServletResponse httpServletResponse)throws Exception{
    	String tcode = request.getParameter("TCODE");
    	String perId = request.getParameter("PERID");
    	// Uses the same envelope as loaddataService and differs only in using
    	// ExpertFormCellDataReader.
    	ExpertFormCellDataReader formCellDataReader = new ExpertFormCellDataReader();
    	String rStr=formCellDataReader.getValuesToJson(perId,tcode);
    	PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(1);
		out.print("', 'data':");
		out.print(rStr);
		out.print("}");
		out.flush(); 
    	return null;
    }
	
	public ActionForward loadRqDataService(ActionMapping actionMapping,ActionForm actionForm,
            HttpServletRequest request,HttpServletResponse httpServletResponse)throws Exception{
    	String tbyear = request.getParameter("TABLEYEAR");
    	String tbid = request.getParameter("TABLEID");
    	String uid = request.getParameter("UNITID");
    	String rid = request.getParameter("RPTID");
    	String rptid = "J0801";
    	String unitId = "001";
    	int year = 2009;
    	String tabid = "J0801001",datatablename ="j0801001";
    	// Each request parameter overrides its default only when it is present and non-empty;
    	// TABLEID sets both the table id and the data table name.
    	if(null!=rid&&!"".equals(rid)){ rptid=rid;}
    	if(null!=uid&&!"".equals(uid)){unitId=uid;}
    	if(null!=tbyear&&!"".equals(tbyear)){year = Integer.parseInt(tbyear);}
    	if(null!=tbid&&!"".equals(tbid)){datatablename=tbid ; tabid=tbid; }
    	
    	return null;
    }
	
	public ActionForward savedataService(ActionMapping actionMapping,ActionForm actionForm,
            HttpServletRequest request,HttpServletResponse httpServletResponse)throws Exception{
		
		String unitId = "001";
    	int year = 2009;
    	String datatablename ="j0801001";
		String tbyear = request.getParameter("TABLEYEAR");
		String tbid = request.getParameter("TABLEID");
		String uid = request.getParameter("UNITID");
		if(null!=uid&&!"".equals(uid)){unitId=uid;}
		// A non-numeric TABLEYEAR throws NumberFormatException out of the action before anything
		// is saved.
		if(null!=tbyear&&!"".equals(tbyear)){year = Integer.parseInt(tbyear);}
		if(null!=tbid&&!"".equals(tbid)){datatablename=tbid;}
		// rok stays false if save throws, because the exception is caught and discarded; that
		// selects the failure message below.
		boolean rok = false;
		String cells = request.getParameter("cells");
		Map rows = this.getCellValues(request.getParameter("cells"));
		CellDataSave dataSave = new CellDataSave();
		try{
			dataSave.save(datatablename, unitId, year, rows);
			rok = true;
		}catch(Exception e){
		}
		PrintWriter out = httpServletResponse.getWriter();
		
		// replaceAll takes a regex as its first argument, and these placeholder words contain no
		// special characters, so they match literally.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "Msg.common.success"
				: "Msg.common.failure"));
		out.flush();
		return null;
		
}
	private Map getCellValues(String cells) {
		Map rows = new HashMap();
		// Tokens are separated by '@' and each has the form row_column_value; tokens without '_'
		// are skipped. Example: "r1_A_5@r1_B_6@x" gives {r1={A=5, B=6}}.
		String[] info = cells.split("@");
		for(int i = 0; i < info.length; i++){
			if (info[i].indexOf("_") == -1)
				continue;
			// Limit -1 keeps a trailing empty value, so "r1_A_" stores A as ""; any text after a
			// third '_' is dropped.
			String[] tmp = info[i].split("_", -1);
			// A later token for the same row and column overwrites the earlier value.
			if (rows.containsKey(tmp[0])) {
				Map row = (HashMap) rows.get(tmp[0]);
				row.put(tmp[1], tmp[2]);
				rows.put(tmp[0], row);
			} else {
				Map row = new HashMap();
				row.put(tmp[1], tmp[2]);
				rows.put(tmp[0], row);
			}
		}
		
		return rows;
	}

}
