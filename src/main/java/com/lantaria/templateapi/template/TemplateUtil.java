/*
 * Builds Excel import templates for one business table. It reads that table's valid column rules
 * from TARGETMENT_MANAGE and passes hidden columns, per-position cell types and the locked column
 * to the wrapped template. It then drives a three-sheet export: data or an empty header, the rule
 * rows, and dictionary texts. initTemplateRules must run before ExportTemplateData, because its
 * rule query also fills tabCodeTargetCo, which sheets 2 and 3 read. getTableRule is a separate
 * path that re-queries the rules with ISKEY and returns them with code-to-name maps for each
 * referenced dictionary.
 */
package com.lantaria.templateapi.template;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.templateapi.DicModel;
import com.lantaria.templateapi.RuleModel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class TemplateUtil extends BaseBO{
	/**
	 * Receives every export call; the no-argument constructor leaves it null, so any delegating
	 * method needs an instance built with the one-argument constructor.
	 */
	private TemplateAbstract template;
	/**
	 * Rule rows of the last tabCode queried by templateExcelRule, read by the sheet 2 and sheet 3
	 * exports and by interfixDictionary.
	 */
	private Collection tabCodeTargetCo;
	
	public TemplateUtil() {
		
	}
	
	public TemplateUtil(TemplateAbstract template){
		this.template = template;
	}
	
	public void initTemplateRules(String tabCode,String lockedCol) throws Exception{
		Object obj = null;
		String value = null;
		DBRow dbrow = null;
		DataField outField = null;
		Set hideSet = new HashSet();
		Map cellStyleMap = new HashMap(); 
		
		// Starts the template export for tabCode; the hidden columns, cell styles and locked
		// column are set on the template only after the rules are read below.
		template.Export(true,tabCode);
		
		// Besides returning the rows, this call stores them in tabCodeTargetCo for the later
		// ExportTemplateData.
		Collection tabCodeRules=templateExcelRule(tabCode);
		
		Iterator tabCodeRulesIt = tabCodeRules.iterator();
		// 1-based position of the rule in ORDERID, NAME order, used as the cellStyleMap key; the
		// third rule's TYPE is stored under key 3.
		int num = 1;
		while(tabCodeRulesIt.hasNext()){
			value = null;
			dbrow = (DBRow)tabCodeRulesIt.next();
			cellStyleMap.put(num, dbrow.getValue("TYPE").toString());
			
			// Scans the row's fields for FORMTYPE equal to HIDDEN, ignoring case, and stops at the
			// first match. A matching row with a null CODE adds nothing. Codes are upper-cased, so
			// "emp_no" is stored as "EMP_NO".
			for(int i=0;i<dbrow.size();i++){
				obj = dbrow.get(i);
				outField = (DataField)obj;
				// Each field value is cast to String, so a non-string value here throws
				// ClassCastException.
				value = (String)outField.getValue();
				if("HIDDEN".equalsIgnoreCase(value) && "FORMTYPE".equalsIgnoreCase(outField.getFieldID())){
					if(dbrow.getValue("CODE")!=null)
						hideSet.add(dbrow.getValue("CODE").toString().toUpperCase());
					break;
				}
			}
			++num;
		}
		
		template.setHideCols(hideSet);
		template.setCellStyleMap(cellStyleMap);
		template.setLockedCol(lockedCol);
	}
	
	public void ExportTemplateData(OutputStream out,Collection co,HttpServletRequest request) throws Exception{
		// A missing parameter falls back to the fixed title text; an empty-string parameter is
		// kept as given.
		String title1 = request.getParameter("title1")!=null ? request.getParameter("title1") : "标题";
		String title2 = request.getParameter("title2")!=null ? request.getParameter("title2") : "标题";
		String title3 = request.getParameter("title3")!=null ? request.getParameter("title3") : "标题";
		
		// Only sheet 1 differs: it is written from co when there is data, otherwise it gets
		// headers built from the rule rows. Sheets 2 and 3 are always built from tabCodeTargetCo.
		if(co!=null && !co.isEmpty()){
			template.ExportSheet1TitleAndHead(out, co, title1);
			template.ExportSheet2TitleAndHead(out, tabCodeTargetCo, title2);
			template.ContinueSheet2Export(tabCodeTargetCo);
			template.ExportSheet3TitleAndHeadAndData(out, this.interfixDictionary(), title3);
		}else{
			template.ExportSheet1NoDataTitleAndHead(out, tabCodeTargetCo, title1);
			template.ExportSheet2TitleAndHead(out, tabCodeTargetCo, title2);
			template.ContinueSheet2Export(tabCodeTargetCo);
			template.ExportSheet3TitleAndHeadAndData(out, this.interfixDictionary(), title3);
		}
		
	}
	
	public Collection getTabCodeTargetCo(){
		return tabCodeTargetCo;
	}
	
	public void setTabCodeTargetCo(Collection tabCodeTargetCo){
		this.tabCodeTargetCo = tabCodeTargetCo;
	}
	
	/**
	 * Plain pass-throughs to the template for writing further rows to sheets 1 and 2 and closing
	 * the export.
	 */
	public void ContinueSheet1Export(Collection co) throws Exception{
		template.ContinueSheet1Export(co);
	}
	
	public void ContinueSheet2Export(Collection co) throws Exception{
		template.ContinueSheet2Export(co);
	}
	
	public void EndExport() throws Exception{
		template.EndExport();
	}
	
	/**
	 * 根据业务表TableCode查询TARGETMENT_MANAGE中的有效指标规则
	 * 
	 * @param tabCode 业务表
	 * **/
	private Collection templateExcelRule(String tabCode){
		// A null or empty tabCode returns null and leaves tabCodeTargetCo unchanged.
		if(tabCode!=null && !"".equals(tabCode)){
			String sql = "SELECT T.CODE,T.NAME,T.TYPE,T.FORMTYPE,T.ISEMPTY,T.MINLENGTH,T.MAXLENGTH,T.ABOUTCODE FROM TARGETMENT_MANAGE T WHERE T.FCODE=? and T.ISVALI='true' order by T.ORDERID,T.NAME";
			String sz[]=new String[1];
			sz[0]=tabCode;
			Collection cols = this.getDatabase().output(sql, sz);
			// Cleared before assignment, so a null query result does not leave the previous
			// table's rows in place.
			tabCodeTargetCo = null;
			if(cols!=null)	this.tabCodeTargetCo = cols;
			return cols;
		}else{
			return null;
		}
	}
	
	
	/**
	 * Excel底部注释信息
	 * **/
	public Map bottomRemark(){
		// Two groups keyed by heading text, each mapping a note number to its text; these are
		// HashMaps, so iteration order is not guaranteed and a caller wanting notes in number
		// order must sort.
		HashMap map = new HashMap();
		Map c1Map = new HashMap();
		c1Map.put("1004", "本sheet页含有在数据库中不存在的列,请下载最新的模版后,再导入.");
		
		c1Map.put("1003", "该条数据不能成功导入，请填写所以必填字段，并检查字段类型、长度、精度、常数代码值、引用值是否合法.");
		
		c1Map.put("1002", "该条数据不能成功导入，可能的原因是模版与数据库结构不符，缺少必添字段或数据字典设置的类型与实际表结构不符。");
		
		c1Map.put("1001", "员工编号，或者是填写的组织单位、部门、职位、岗位编码实际并不存在，请检查.");
		map.put("错误代码注释: ", c1Map);
		
		
		Map c2Map = new HashMap();
		
		c2Map.put("4", "单位、部门、职位、岗位名称字段需填写对应编码（参考：“机构管理”->“机构编码浏览”）.");
		c2Map.put("3", "删除不导入的数据时，不要只删除其中的数据，请直接删除该行，否则可能会有该行导入不成功的提示.");
		c2Map.put("2", "导入失败的行将作为结果，以excel的形式返回.");
		c2Map.put("1", "带有（*）的列为必填列.");
		map.put("其他说明:", c2Map);
		return map;
	}
	
	
	/**
	 * 生成导出字典数据
	 * */
	private ArrayList interfixDictionary(){
		// The first entry is a fixed header model for the dictionary sheet, followed by at most
		// one model per distinct ABOUTCODE in the rule rows.
		ArrayList cList = new ArrayList();
		
		Set cValSet = new HashSet();
		
		DicModel dicBO = null;
		
		dicBO = new DicModel();
		dicBO.setDicID("ID");
		dicBO.setDicName("相关代码（字典）");
		dicBO.setDicText("相关字典项");
		cList.add(dicBO);
		
		if(tabCodeTargetCo!=null){
			Iterator dicIt = tabCodeTargetCo.iterator();
			DBRow dbrow = null;
			Object obj = null;
			DataField outField = null;
			while(dicIt.hasNext()){
				dbrow = (DBRow)dicIt.next();
				for(int i=0;i<dbrow.size();i++){
					obj = dbrow.get(i);
					outField = (DataField)obj;
					if(outField.getFieldID().equals("ROWNUM_")) continue;
					
					// cValSet makes each code queried once: two rules with the same ABOUTCODE give
					// one entry. The code is recorded even when the lookup returns null, so it is
					// not retried.
					if("ABOUTCODE".equals(outField.getFieldID()) && outField.getValue()!=null && !cValSet.contains(outField.getValue().toString())){
						dicBO = this.tabCodeDicCollection(outField.getValue().toString());
						if(dicBO!=null)
							cList.add(dicBO);
						
						cValSet.add(outField.getValue().toString());
					}
				}
				
			}
			return cList;
		}else
			return cList;
	}
	
	/**
	 * 根据模版编号查询是否有必填、检查条件
	 * 
	 * @param tabCode 业务表
	 * **/
	public Map getTableRule(String tabCode){
		// Returns "RULE" (Integer index to RuleModel) and "DIC" (ABOUTCODE to DicModel); a null or
		// empty tabCode gives an empty map without either key.
		Map map = new HashMap();
		if(tabCode!=null && !"".equals(tabCode)){
			String sql = "SELECT T.CODE,T.ISKEY,T.TYPE,T.ISEMPTY,T.MINLENGTH,T.MAXLENGTH,T.ABOUTCODE FROM TARGETMENT_MANAGE T WHERE T.FCODE=? and T.ISVALI='true' order by T.ORDERID,T.NAME";
			String sz[]=new String[1];
			sz[0]=tabCode;
			Collection cols = this.getDatabase().output(sql, sz);
			Map ruleMap = new HashMap();
			Map dicMap = new HashMap();
			if(cols!=null){
				Iterator it = cols.iterator();
				DBRow dbrow = null;
				DataField outField = null;
				// Rules are numbered from 0 in query order, and the number is both the map key and
				// the id; the third rule has key 2 and id "2".
				int j = 0;
				String fieldValue = "";
				String fieldId = "";
				Object obj = null;
				DicModel dicModel = null;
				while(it.hasNext()){
					dbrow = (DBRow)it.next();
					RuleModel ruleModel = new RuleModel();
					for (int i = 0; i < dbrow.size(); i++) {
						obj = dbrow.get(i);
						// An empty MINLENGTH or MAXLENGTH is skipped and leaves the rule's default
						// length.
						outField = (DataField) obj;
						if (outField.getFieldID().equals("ROWNUM_"))
							continue;
						fieldValue = (String)outField.getValue();
						fieldId = outField.getFieldID();
						if("CODE".equals(fieldId)){
							ruleModel.setName(fieldValue);
						}else if("ISKEY".equals(fieldId)){
							ruleModel.setIsKey(fieldValue);
						}else if("TYPE".equals(fieldId)){
							ruleModel.setType(fieldValue);
						}else if("MINLENGTH".equals(fieldId)){
							// Integer.parseInt throws NumberFormatException if the stored length
							// is not numeric text.
							if(fieldValue!=null && fieldValue.trim().length()>0) ruleModel.setMinLength(Integer.parseInt(fieldValue.trim()));
						}else if("MAXLENGTH".equals(fieldId)){
							if(fieldValue!=null && fieldValue.trim().length()>0) ruleModel.setMaxLength(Integer.parseInt(fieldValue.trim()));
						}else if("ISEMPTY".equals(fieldId)){
							ruleModel.setIsEmpty(fieldValue);
						}else if("ABOUTCODE".equals(fieldId)){
							ruleModel.setDicCode(fieldValue);
							// A repeated ABOUTCODE is queried again and its entry in dicMap is
							// replaced.
							if(fieldValue!=null){
								dicModel = this.tabCodeDicMapCollection(fieldValue);
								dicMap.put(fieldValue, dicModel);
							}
								
						}
					}
					ruleModel.setId(j+"");
					ruleMap.put(j, ruleModel);
					j++;
				}
			}
			map.put("RULE", ruleMap);
			map.put("DIC", dicMap);
			return map;
		}else{
			return map;
		}
	}
	
	
	/**
	* 功能描述:根据字典编码查询对应字典并生成字典项文本
	* @return 返回类型:DicModel
	* @param  dicCode String
	*/
	private DicModel tabCodeDicCollection(String dicCode){
		// Builds the text for each DIC_MANAGE row as "CODE:NAME;" pairs, chosen by TABLETYPE: 4
		// reads code items filtered by FILTER, 0 and 1 read the table named in TABLECODE, and 3
		// reads RS_UNMK except ID '0'. Items "01"/A and "02"/B give "01:A;02:B;". Only the last
		// row's model is returned, and the result is null when the query returns no rows.
		String fsql = "select t.TABLENAME,t.TABLEDESC,t.TABLECODE,t.TABLETYPE,t.ISLEAF,t.FILTER from DIC_MANAGE t where t.TABLECODE=? order by t.MORDER asc";
		String csql1 = "select t.c_code CODE,t.c_name CNAME from tb_sys_codeitem t where t.c_typecode=? order by t.c_code";
		String csql2 = "select SA.CODE,SA.NAME from TEMPTABLE SA order by SA.ORDERID ASC";
		String csql3 = "select SA.ID,SA.NAME from RS_UNMK SA where SA.ID!='0' order by SA.ID  ASC";
		String[] fstr = new String[1];
		fstr[0] = dicCode;
		DicModel dicBO =null;
		Collection cols = this.getDatabase().output(fsql, fstr);
		if (cols != null) {
			Iterator<DBRow> its = cols.iterator();
			DBRow tmpRow = null;
			String zdx = "";
			
			while (its.hasNext()) {
				tmpRow = its.next();
				zdx="";

				String TABLENAME = tmpRow.getStringValue("TABLENAME");
				String TABLETYPE = tmpRow.getStringValue("TABLETYPE");
				if ("4".equals(TABLETYPE)) {//常数字典表
					String FILTER = tmpRow.getStringValue("FILTER");
					Collection ccols = this.getDatabase().output(csql1, new String[]{FILTER});
					Iterator<DBRow> cits = null;
					DBRow ctmpRow = null;
					if(ccols!=null){
						cits = ccols.iterator();
						while(cits.hasNext()){
							ctmpRow = cits.next();
							String CODE = ctmpRow.getStringValue("CODE");
							String CNAME =ctmpRow.getStringValue("CNAME");
							zdx+=CODE + ":" +CNAME +";";
						}
					}
					
				}else if("0".equals(TABLETYPE) || "1".equals(TABLETYPE)){//普通表、普通树形表
					String TTABLECODE = tmpRow.getStringValue("TABLECODE");
					// The TEMPTABLE placeholder is replaced with the TABLECODE value, so the query
					// reads CODE and NAME from that table.
					String scsql2 = csql2.replace("TEMPTABLE", TTABLECODE);
					Collection ccols = this.getDatabase().output(scsql2,null);
					Iterator<DBRow> cits = null;
					DBRow ctmpRow = null;
					if(ccols!=null){
						cits = ccols.iterator();
						while(cits.hasNext()){
							ctmpRow = cits.next();
							String CODE = ctmpRow.getStringValue("CODE");
							String CNAME =ctmpRow.getStringValue("NAME");
							zdx+=CODE + ":" + CNAME +";";
						}
						// Text longer than 6380 characters is replaced by a fixed notice; types 0,
						// 1 and 3 are capped this way, type 4 is not.
						if(zdx.length()>6380){
							zdx="该字典项数过多,已经超出单元格存储范围！请参考大字典文档！";
						}
					}
				}else if("3".equals(TABLETYPE)){
					Collection ccols = this.getDatabase().output(csql3,null);
					Iterator<DBRow> cits = null;
					DBRow ctmpRow = null;
					if(ccols!=null){
						cits = ccols.iterator();
						while(cits.hasNext()){
							ctmpRow = cits.next();
							String CODE = ctmpRow.getStringValue("ID");
							String CNAME =ctmpRow.getStringValue("NAME");
							zdx+=CODE + ":" + CNAME +";";
						}
						if(zdx.length()>6380){
							zdx="该字典项数过多,已经超出单元格存储范围！请参考大字典文档！";
						}
					}
				}else{
					// Unrecognised table types get a fixed message text instead of items.
					zdx="数据结构未能读取！";
				}
				dicBO = new DicModel();
				dicBO.setDicID(dicCode);
				dicBO.setDicName(TABLENAME);
				dicBO.setDicText(zdx);
				
			}
			return dicBO;
		} else {
			return dicBO;
		} 
	}
	
	/**
	* 功能描述:根据字典编码查询对应字典并生成字典 Map
	* @return 返回类型:DicModel
	* @param  dicCode String
	*/
	private DicModel tabCodeDicMapCollection(String dicCode){
		String fsql = "select t.TABLENAME,t.TABLEDESC,t.TABLECODE,t.TABLETYPE,t.ISLEAF,t.FILTER from DIC_MANAGE t where t.TABLECODE=? order by t.MORDER asc";
		String csql1 = "select t.c_code CODE,t.c_name CNAME from tb_sys_codeitem t where t.c_typecode=? order by t.c_code";
		String csql2 = "select SA.CODE,SA.NAME from TEMPTABLE SA order by SA.ORDERID ASC";
		String[] fstr = new String[1];
		fstr[0] = dicCode;
		// Created up front, so a non-null model is returned even when no dictionary row is found;
		// its ID and name are then left unset.
		DicModel dicBO =new DicModel();
		Collection cols = this.getDatabase().output(fsql, fstr);
		if (cols != null) {

			Iterator<DBRow> its = cols.iterator();
			DBRow tmpRow = null;
			String zdx = "";
			
			while (its.hasNext()) {
				tmpRow = its.next();
				zdx="";

				String TABLENAME = tmpRow.getStringValue("TABLENAME");
				String TABLETYPE = tmpRow.getStringValue("TABLETYPE");
				if ("4".equals(TABLETYPE)) {//常数字典表
					String FILTER = tmpRow.getStringValue("FILTER");
					Collection ccols = this.getDatabase().output(csql1, new String[]{FILTER});
					// A null result from the database layer is read as no code items.
					Iterator<DBRow> cits = ccols!=null ? ccols.iterator() : new ArrayList().iterator();
					DBRow ctmpRow = null;
					while(cits.hasNext()){
						ctmpRow = cits.next();
						String CODE = ctmpRow.getStringValue("CODE");
						String CNAME =ctmpRow.getStringValue("CNAME");
						zdx+=CODE + ":" +CNAME +";";
						
						// Each item is added as a code-to-name pair. When several DIC_MANAGE rows
						// match, their pairs accumulate in one model, and the ID and name come
						// from the last row.
						dicBO.setDicMapText(CODE,CNAME);
					}
				}else if("0".equals(TABLETYPE) || "1".equals(TABLETYPE)){//普通表、普通树形表
					String TTABLECODE = tmpRow.getStringValue("TABLECODE");
					String scsql2 = csql2.replace("TEMPTABLE", TTABLECODE);
					Collection ccols = this.getDatabase().output(scsql2,null);
					Iterator<DBRow> cits = ccols!=null ? ccols.iterator() : new ArrayList().iterator();
					DBRow ctmpRow = null;
					while(cits.hasNext()){
						ctmpRow = cits.next();
						String CODE = ctmpRow.getStringValue("CODE");
						String CNAME =ctmpRow.getStringValue("NAME");
						zdx+=CODE + ":" + CNAME +";";
						
						dicBO.setDicMapText(CODE,CNAME);
					}
				}
				dicBO.setDicID(dicCode);
				dicBO.setDicName(TABLENAME);
				
			}
			return dicBO;
		} else {
			return dicBO;
		} 
		
	}
	
	/**
	 * Looks up the upper-cased FieldID in the SYSTARDIC dictionary to find which dictionary names
	 * its codes, then translates value through that dictionary. A code with no name is kept as is.
	 * An empty value returns "", and a missing dictionary name or dictionary returns value
	 * unchanged.
	 */
	private String loadDicValue(String value,String FieldID){
        BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
        // dictionary is used before any null check, so a missing SYSTARDIC dictionary throws
        // here.
        String dicname = dictionary.getName(FieldID.toUpperCase());
        if(value ==null || value.equals("")) return "";
        if(dicname ==null || dicname.equals("")) return value;
        dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
        if(dictionary==null) return value;
        // A comma-separated value is translated piece by piece; "A,B" with only A known gives
        // "nameA,B".
        if(value.indexOf(",")>=0){
            String rs = "";
            String params[] = value.split(",");
            // String.split drops trailing empty strings, so a value of "," yields no pieces and
            // returns "", and "A," is treated as "A".
            if(params.length>0){
                for(int i=0;i<params.length;i++){
                	if(i>0) rs+=",";
                	String param =params[i];
                	String vs = dictionary.getName(param);
                	rs+=vs==null?param:vs;
                }
                return rs;
            }else{
                return rs;
            }
        }else {
        	String vs = dictionary.getName(value);
        	return vs==null?value:vs;
        }
	}
}
