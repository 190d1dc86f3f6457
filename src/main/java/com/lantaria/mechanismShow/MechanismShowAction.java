/*
 * Struts action that holds a MechanismShowDao for each action instance; its one handler reads the
 * unitId request parameter and returns a null forward.
 */
package com.lantaria.mechanismShow;

import com.altedor.base.BaseServiceAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 机构展示
 * 
 */
public class MechanismShowAction extends BaseServiceAction {

    private MechanismShowDao dao = new MechanismShowDao();

    /**
     * 多个机构多个岗位的下级岗位
     */
    public ActionForward manyLowerPosintion(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String parentUnitId = request.getParameter("unitId");
        

        return null;

    }
    

}
