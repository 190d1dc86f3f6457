package com.lantaria.formtemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.lantaria.templateapi.DBDataUtil;

/**
 * Data access of the form templates (designer, fill-in, examination), with the members
 * CertificateServiceAction and FormTemplateAction call.
 */
public class FormDAO {
    public String DeleteFormColOrRow(String p0, int p1, int p2, String p3) {
        throw new UnsupportedOperationException("DeleteFormColOrRow");
    }

    public boolean DeleteSheet(String p0, int p1) {
        throw new UnsupportedOperationException("DeleteSheet");
    }

    public String FormMergeCell(Object[] p0) {
        throw new UnsupportedOperationException("FormMergeCell");
    }

    public boolean FormTemplateDataDeleteService(String p0, Set p1) {
        throw new UnsupportedOperationException("FormTemplateDataDeleteService");
    }

    public boolean FormTemplateDataSaveOrEditService(String p0, String p1, String p2, String p3, boolean p4, String p5, String p6) {
        throw new UnsupportedOperationException("FormTemplateDataSaveOrEditService");
    }

    public String InsertFormColOrRow(String p0, int p1, int p2, String p3) {
        throw new UnsupportedOperationException("InsertFormColOrRow");
    }

    public boolean InsertSheet(String p0, int p1) {
        throw new UnsupportedOperationException("InsertSheet");
    }

    public JSONObject JudgeUser(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("JudgeUser");
    }

    public String LoadTmpBusinessData(String p0, String p1) {
        throw new UnsupportedOperationException("LoadTmpBusinessData");
    }

    public String LoadTmpBusinessRelaData(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("LoadTmpBusinessRelaData");
    }

    public String LoadUserInfo(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("LoadUserInfo");
    }

    public boolean SaveTmpBusinessData(boolean p0, String p1, String p2, String p3, String p4, JSONObject p5, String p6) {
        throw new UnsupportedOperationException("SaveTmpBusinessData");
    }

    public String SizeCutFormColAndRow(String p0, int p1, int p2, int p3) {
        throw new UnsupportedOperationException("SizeCutFormColAndRow");
    }

    public boolean checkFormById(String p0) {
        throw new UnsupportedOperationException("checkFormById");
    }

    public boolean checkFormConfigFlag(String p0) {
        throw new UnsupportedOperationException("checkFormConfigFlag");
    }

    public Object checkFormTypeById(String p0) {
        throw new UnsupportedOperationException("checkFormTypeById");
    }

    public boolean createOrAlterFormConfigTable(String p0) {
        throw new UnsupportedOperationException("createOrAlterFormConfigTable");
    }

    public String createSaveColumn(String p0) {
        throw new UnsupportedOperationException("createSaveColumn");
    }

    public boolean deleteFormTemlate(String p0, boolean p1) {
        throw new UnsupportedOperationException("deleteFormTemlate");
    }

    public boolean deleteFormTemlateType(String p0) {
        throw new UnsupportedOperationException("deleteFormTemlateType");
    }

    public boolean fbOrNfbFormToEss(String p0, String p1) {
        throw new UnsupportedOperationException("fbOrNfbFormToEss");
    }

    public Collection formIndexData(String p0, String p1) {
        throw new UnsupportedOperationException("formIndexData");
    }

    public boolean formTemplateClearService(int p0, int p1, int p2, int p3, int p4, String p5) {
        throw new UnsupportedOperationException("formTemplateClearService");
    }

    public boolean formTemplateDataQRService(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("formTemplateDataQRService");
    }

    public Boolean formTypeRelationSaveOrDel(String p0, String p1) {
        throw new UnsupportedOperationException("formTypeRelationSaveOrDel");
    }

    public Collection getBottomTreeData(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getBottomTreeData");
    }

    public Collection getBottomTreeData(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getBottomTreeData");
    }

    public String getCfgByTcode(String p0) {
        throw new UnsupportedOperationException("getCfgByTcode");
    }

    public String getCreateFormId(String p0) {
        throw new UnsupportedOperationException("getCreateFormId");
    }

    public JSONObject getDropDownListData(String p0, boolean p1) {
        throw new UnsupportedOperationException("getDropDownListData");
    }

    public Set getFormIcodeCanSaveDataByTcode(String p0) {
        throw new UnsupportedOperationException("getFormIcodeCanSaveDataByTcode");
    }

    public Collection getFormTcodeSaveConfig(String p0) {
        throw new UnsupportedOperationException("getFormTcodeSaveConfig");
    }

    public Set getFormTemplateAllOpDataPxy(String p0) {
        throw new UnsupportedOperationException("getFormTemplateAllOpDataPxy");
    }

    public Set getFormTemplateAllPxy(String p0) {
        throw new UnsupportedOperationException("getFormTemplateAllPxy");
    }

    public Collection getFormTemplateColValue(String[] p0) {
        throw new UnsupportedOperationException("getFormTemplateColValue");
    }

    public void getFormTemplateData(String p0, Collection p1, Collection p2) {
        throw new UnsupportedOperationException("getFormTemplateData");
    }

    public Set getFormTemplateExamineData(String p0, String p1) {
        throw new UnsupportedOperationException("getFormTemplateExamineData");
    }

    public Collection getFormTemplateExamineDataInfo(String p0, String p1) {
        throw new UnsupportedOperationException("getFormTemplateExamineDataInfo");
    }

    public String getFormTemplateExamineState(String p0, String p1) {
        throw new UnsupportedOperationException("getFormTemplateExamineState");
    }

    public Collection getFormTemplateGridData(String p0, String p1, String p2, String p3, String p4, int p5, int p6) {
        throw new UnsupportedOperationException("getFormTemplateGridData");
    }

    public Collection getFormTemplateGridData(String p0, String p1, String p2, String p3, int p4, int p5) {
        throw new UnsupportedOperationException("getFormTemplateGridData");
    }

    public long getFormTemplateGridDataSize(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getFormTemplateGridDataSize");
    }

    public long getFormTemplateGridDataSize(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getFormTemplateGridDataSize");
    }

    public Collection getFormTemplateLeftGridData(String p0, String p1, String p2, String p3, int p4, int p5) {
        throw new UnsupportedOperationException("getFormTemplateLeftGridData");
    }

    public long getFormTemplateLeftGridDataSize(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getFormTemplateLeftGridDataSize");
    }

    public JSONArray[] getFormTemplateLoadData(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getFormTemplateLoadData");
    }

    public Collection getFormTemplateSearchTargetData(Object[] p0) {
        throw new UnsupportedOperationException("getFormTemplateSearchTargetData");
    }

    public static String getNewFormIndentId() {
        throw new UnsupportedOperationException("getNewFormIndentId");
    }

    public boolean getOpEmptyByTcode(String p0) {
        throw new UnsupportedOperationException("getOpEmptyByTcode");
    }

    public String getPreferencesEssIcode(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getPreferencesEssIcode");
    }

    public String getPreferencesIcode(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getPreferencesIcode");
    }

    public ArrayList<String> getPreferencesIcodes(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getPreferencesIcodes");
    }

    public String[] getPxyArrayByTcode(String p0) {
        throw new UnsupportedOperationException("getPxyArrayByTcode");
    }

    public Collection getTbusinessList(String p0) {
        throw new UnsupportedOperationException("getTbusinessList");
    }

    public String getTdataByTcode(String p0) {
        throw new UnsupportedOperationException("getTdataByTcode");
    }

    public Collection getTopTreeData(String p0, String p1) {
        throw new UnsupportedOperationException("getTopTreeData");
    }

    public String getTreeCellConfig(HttpServletRequest p0) {
        throw new UnsupportedOperationException("getTreeCellConfig");
    }

    public String getTuserDBByTcode(String p0) {
        throw new UnsupportedOperationException("getTuserDBByTcode");
    }

    public String getUUID(String p0, String p1) {
        throw new UnsupportedOperationException("getUUID");
    }

    public String loadFormTemplatePrintDataService(String p0, String p1) {
        throw new UnsupportedOperationException("loadFormTemplatePrintDataService");
    }

    public String loadFormTemplateSetData(String p0) {
        throw new UnsupportedOperationException("loadFormTemplateSetData");
    }

    public String loadFormTemplateUnmkgDataService(String p0, String p1) {
        throw new UnsupportedOperationException("loadFormTemplateUnmkgDataService");
    }

    public Hashtable loadFromCodeConfig(String p0) {
        throw new UnsupportedOperationException("loadFromCodeConfig");
    }

    public Collection loadSelfInputTemplateTree(String p0) {
        throw new UnsupportedOperationException("loadSelfInputTemplateTree");
    }

    public boolean saveCustomViewData(String p0, int p1, String p2, Set p3) {
        throw new UnsupportedOperationException("saveCustomViewData");
    }

    public JSONObject saveFormDataIntoDB(DBDataUtil p0, String p1, String p2, String p3, String p4, String p5) {
        throw new UnsupportedOperationException("saveFormDataIntoDB");
    }

    public JSONObject saveOrUpdateFormDataIntoDB(DBDataUtil p0, String p1, String p2, String p3, String p4) {
        throw new UnsupportedOperationException("saveOrUpdateFormDataIntoDB");
    }

    public boolean startOrStopFormApp(String p0, String p1) {
        throw new UnsupportedOperationException("startOrStopFormApp");
    }

    public int validIdCard(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("validIdCard");
    }

    public JSONArray validateFormData(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("validateFormData");
    }
}
