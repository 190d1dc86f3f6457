/*
 * Builds the approval form configuration by passing field definitions to the inherited AddConfig
 * in a fixed order: selected person fields from RS_A01, then the caller's list, then the
 * BK_RS_APPROVE_RESULT fields, then two derived fields. The derived PASSNAME and APPID entries are
 * copies of the A0101 and ID definitions under new codes, so they keep the same type, length,
 * validation and display settings. These codes match the passname and APPID column aliases
 * selected in ApproveSqlGenerate. A failed metadata load is printed and that group is skipped,
 * while the later groups are still added.
 */
package com.lantaria.approve;

import com.galdario.extjs.config.FormConfigs;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApproveFormConfigs extends FormConfigs {
	/**
	 * One DAO per instance, created when the object is built and used for both metadata loads.
	 */
	TargetDAO dao = new TargetDAO();
    @Override
    public void AddConfig(List list) {
        List passerList = new ArrayList();
        try {
            List appList = new ArrayList();
            List targetmentList = dao.GetAllTargetMent("RS_A01");
            Iterator it=targetmentList.iterator();
            while (it.hasNext()) {
                TargetmentManage tm=(TargetmentManage) it.next();
                TargetmentManageId tmid=tm.getId();
                String codeName=tmid.getCode();
                // Only these five person codes go into the form; a row with code A0102, for
                // example, is dropped.
                if (codeName.equals("ID") || codeName.equals("A0101")||codeName.equals("NID")
     				   || codeName.equals("MID") || codeName.equals("KID") ) {
     			    appList.add(tm);
     			    // The A0101 definition is also copied as a PASSNAME field labelled 审批人.
     			    if(codeName.equals("A0101")){
                	 // 拷贝一份 审批人
                	 TargetmentManageId passerNameId=new TargetmentManageId("PASSNAME",tmid.getFcode());
                	 TargetmentManage passerManage=new TargetmentManage(passerNameId,
                			 "审批人",tm.getType(),tm.getTdesc(), tm.getTaglength(), tm.getTagprecision(), tm.getTagscale(),
     						tm.getOrderid(), tm.getIsvali(), tm.getFormtype(), tm.getAboutcode(), tm.getVtype(), tm.getFormat(),
     						tm.getMinlength(), tm.getMaxlength(), tm.getIsempty(), tm.getDefaultvalue(), tm.getIsdisabled(),
     						tm.getIsreadonly(), tm.getIsmultiple(), tm.getGroupid(), tm.getIskey(), tm.getIsorder(),
     						tm.getGridwidth(), tm.getRege(), tm.getRegexText(), tm.getDataUrl());
                	 passerList.add(passerManage);
                 }
                 // The ID definition is copied as APPID and keeps its own name, so the approval
                 // record id gets a field shaped like the person id.
                 if(codeName.equals("ID")){
                	 
                	 TargetmentManageId passerNameId=new TargetmentManageId("APPID",tmid.getFcode());
                	 TargetmentManage passerManage=new TargetmentManage(passerNameId,
                			 tm.getName(),tm.getType(), tm.getTdesc(), tm.getTaglength(), tm.getTagprecision(), 
                			 tm.getTagscale(),
      						tm.getOrderid(), tm.getIsvali(), tm.getFormtype(), 
      						tm.getAboutcode(), tm.getVtype(), tm.getFormat(),
      						tm.getMinlength(), tm.getMaxlength(), tm.getIsempty(), 
      						tm.getDefaultvalue(), tm.getIsdisabled(),
      						tm.getIsreadonly(), tm.getIsmultiple(), tm.getGroupid(),
      						tm.getIskey(), tm.getIsorder(),
      						tm.getGridwidth(), tm.getRege(), tm.getRegexText(), tm.getDataUrl());
                	 passerList.add(passerManage);
                 }
     		   }              
            }
            // Person fields are added first, ahead of the caller's list.
            super.AddConfig(appList);
            
        } catch (TargetException e) {
            // If loading fails, no person fields and no derived copies are produced; the steps
            // below still run.
            e.printStackTrace();
        }
        //append principal configuration
        super.AddConfig(list);
        //append auditing configuration
        try {
            List appList = dao.GetAllTargetMent("BK_RS_APPROVE_RESULT");
            super.AddConfig(appList);
        } catch (TargetException e) {
            e.printStackTrace();
        }   
        // The derived fields go last and are an empty list if the person load failed.
        super.AddConfig(passerList);
    }

   
}
