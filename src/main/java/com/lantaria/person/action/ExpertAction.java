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
		java.sql.Date C_OPERATETIME=new Date(new java.util.Date().getTime());
		String keyvalue=request.getParameter("keyvalue");
		JSONArray jArray=JSONArray.fromObject(keyvalue);
		JSONObject obj=null;
		boolean flag=true;
		try{
			dBDataUtil.openTransaction();
			for(int i=0;i<jArray.size();i++){
				dBDataRow=new DBDataRow();
				obj=(JSONObject)jArray.get(i);
				obj.names();     //获得当前JSONObject所有属性
				DBDataField f1=new DBDataField();
				f1.setIsKey(false);
				f1.setKey("C_EXPERTSTATUSTYPE");
				f1.setValue(obj.get("C_EXPERTSTATUSTYPE").toString());
				DBDataField f2=new DBDataField();
				f2.setIsKey(false);
				f2.setKey("C_OPERATETIME");
				f2.setValue(C_OPERATETIME);
				DBDataField f3=new DBDataField();
				f3.setIsKey(false);
				f3.setKey("C_OPERATOR");
				f3.setValue(obj.get("C_OPERATOR").toString());
				DBDataField f4=new DBDataField();
				f4.setIsKey(false);
				f4.setKey("C_STATUS");
				f4.setValue(obj.get("C_STATUS").toString());
				DBDataField f5=new DBDataField();
				f5.setIsKey(false);
				f5.setKey("C_EXPERTOID");
				f5.setValue(obj.get("C_EXPERTOID").toString());
				DBDataField f6=new DBDataField();
				f6.setIsKey(true);
				f6.setKey("C_OID_DATEBASE");
				f6.setValue("");	
				dBDataRow.add(f1);
				dBDataRow.add(f2);
				dBDataRow.add(f3);
				dBDataRow.add(f4);
				dBDataRow.add(f5);
				dBDataRow.add(f6);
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
