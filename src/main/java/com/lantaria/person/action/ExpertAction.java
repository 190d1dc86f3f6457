/*
 * Saves a batch of expert status records sent as a JSON array in the keyvalue parameter, writing
 * one row per array element into TB_EXPERT_DATABASE. All writes happen inside a single DBDataUtil
 * transaction. Each element becomes a DBDataRow of named DBDataField values handed to
 * buildExpertDBOperate. The rows are committed together or rolled back together, and the client
 * gets success:true or success:false as text.
 */
package com.lantaria.person.action;

import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;

import java.io.PrintWriter;
import java.sql.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ExpertAction extends DispatchAction {
	public String outString="{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
	public ActionForward insertApply(ActionMapping actionMapping,
			ActionForm actionForm, 
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		return null;
}
	public ActionForward insertExpert(ActionMapping actionMapping,
			ActionForm actionForm, 
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter pw=response.getWriter();
		DBDataUtil dBDataUtil=new DBDataUtil();
		DBDataRow dBDataRow=null;
		// One server timestamp is taken before the loop, so every row in the batch gets the same
		// C_OPERATETIME.
		java.sql.Date C_OPERATETIME=new Date(new java.util.Date().getTime());
		String keyvalue=request.getParameter("keyvalue");
		// Parsing happens before the try block, so malformed keyvalue text throws out of the
		// method and no reply is written.
		JSONArray jArray=JSONArray.fromObject(keyvalue);
		JSONObject obj=null;
		boolean flag=true;
		try{
			dBDataUtil.openTransaction();
			// An empty array commits an empty transaction and still reports success.
			for(int i=0;i<jArray.size();i++){
				dBDataRow=new DBDataRow();
				obj=(JSONObject)jArray.get(i);
				obj.names();     //获得当前JSONObject所有属性
				DBDataField statusTypeField=new DBDataField();
				statusTypeField.setIsKey(false);
				statusTypeField.setKey("C_EXPERTSTATUSTYPE");
				// Each element must carry C_EXPERTSTATUSTYPE, C_OPERATOR, C_STATUS and
				// C_EXPERTOID; if one is missing, get returns null, toString throws, and the whole
				// batch is rolled back.
				statusTypeField.setValue(obj.get("C_EXPERTSTATUSTYPE").toString());
				DBDataField operateTimeField=new DBDataField();
				operateTimeField.setIsKey(false);
				operateTimeField.setKey("C_OPERATETIME");
				operateTimeField.setValue(C_OPERATETIME);
				DBDataField operatorField=new DBDataField();
				operatorField.setIsKey(false);
				operatorField.setKey("C_OPERATOR");
				operatorField.setValue(obj.get("C_OPERATOR").toString());
				DBDataField statusField=new DBDataField();
				statusField.setIsKey(false);
				statusField.setKey("C_STATUS");
				statusField.setValue(obj.get("C_STATUS").toString());
				DBDataField expertOidField=new DBDataField();
				expertOidField.setIsKey(false);
				expertOidField.setKey("C_EXPERTOID");
				expertOidField.setValue(obj.get("C_EXPERTOID").toString());
				// This is the only field marked as a key; its value is left empty.
				DBDataField keyField=new DBDataField();
				keyField.setIsKey(true);
				keyField.setKey("C_OID_DATEBASE");
				keyField.setValue("");	
				dBDataRow.add(statusTypeField);
				dBDataRow.add(operateTimeField);
				dBDataRow.add(operatorField);
				dBDataRow.add(statusField);
				dBDataRow.add(expertOidField);
				dBDataRow.add(keyField);
				dBDataUtil.buildExpertDBOperate("TB_EXPERT_DATABASE", dBDataRow);
			}
			if(flag){
				dBDataUtil.commitTransaction();
				pw.print("{success:true,data:'yes'}");
			}else{
				dBDataUtil.rollbackTransaction();
				pw.print("{success:false,data:'no'}");
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			if(dBDataUtil!=null){
				dBDataUtil.rollbackTransaction();
			}
			pw.print("{success:false,data:'no'}");
		}
		pw.flush();
		return null;
}
}
