/*
 * Builds the field rules and dictionary data for an import/export template, and passes the
 * workbook-writing calls on to the wrapped UnmkTemplateAbstract. Field rules are read from
 * TARGETMENT_MANAGE for a table code, in ORDERID order. Each rule's ABOUTCODE names a dictionary
 * whose entries are read from DIC_MANAGE, and its items then come from tb_sys_codeitem or from a
 * table named by that entry. getTableRule returns the rules and code-to-name dictionaries
 * together. templateExcelRule caches its rows in tabCodeTargetCo, which interfixDictionary reads,
 * so templateExcelRule must run first on the same instance.
 */
package com.lantaria.unmk;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class UnmkTemplateUtil extends BaseBO {
	/**
	 * The template that every export method calls; the no-argument constructor leaves it null, and
	 * those methods then throw NullPointerException.
	 */
	private UnmkTemplateAbstract template;
	/**
	 * Rows from the last templateExcelRule call; null before any call or when that query returned
	 * null.
	 */
	private Collection tabCodeTargetCo;//表格字段项

	public UnmkTemplateUtil(){}
	public UnmkTemplateUtil(UnmkTemplateAbstract template){
		this.template = template;
	}
	/**
	 * 导出样例格式
	 * @param tabCode
	 * @throws Exception
	 */
	public void initTemplateRules(String tabCode) throws Exception {
		template.Export(true,tabCode);
	}
	/**
	 * 模板导出
	 * @param out
	 * @param co
	 * @param request
	 * @throws Exception 
	 */
	public void ExportTemplateData(OutputStream out,Collection co,HttpServletRequest request) throws Exception{
		// The sheet title comes from the request's "title" parameter, so a request without it
		// passes null to the template.
		template.ExportSheetTitleAndHead(out,co, request.getParameter("title"));
	}
	
	/**
	 * 模板导出(先导字典sheet)
	 * @param out
	 * @param co 实体数据[对应列属性]
	 * @param list 字典数据
	 * @param request
	 * @throws Exception
	 */
	public void ExportTemplateData(OutputStream out,Collection co,List list,HttpServletRequest request) throws Exception{
		// Same title source as the other overload; the dictionary list goes to the template
		// unchanged.
		template.ExportSheetTitleAndHeadAndData(out, co,list, request.getParameter("title"));
	}
	
	public void EndExport() throws Exception{
		template.EndExport();
	}
	
	/**
	 * Returns the valid rules for tabCode and also stores them in tabCodeTargetCo; a null or empty
	 * code returns null and leaves the cache as it was.
	 */
	private Collection templateExcelRule(String tabCode){
		if(tabCode==null||"".equals(tabCode)){return null;}
		//取table判定规则
		String sql = "SELECT T.CODE,T.NAME,T.TYPE,T.FORMTYPE,T.ISEMPTY,T.MINLENGTH," +
				"T.MAXLENGTH,T.ABOUTCODE FROM TARGETMENT_MANAGE T WHERE T.FCODE=? and T.ISVALI='true' order by T.ORDERID";
		String[] sz={tabCode};
		Collection cols = this.getDatabase().output(sql, sz);
		// The net effect is tabCodeTargetCo = cols, null included, so a lookup that returns null
		// does not leave rows from an earlier call cached.
		tabCodeTargetCo = null;
		if(cols!=null){
			tabCodeTargetCo = cols;
		}
		return cols;
	}
	/**
	 * 复合字典分拣（带有代码项的字典列）
	 * @return
	 */
	private ArrayList interfixDictionary(){
		ArrayList cList = new ArrayList();
		// Holds ABOUTCODE values already looked up, so a dictionary shared by several fields is
		// fetched and listed once; e.g. codes A, B, A give entries header, A, B.
		Set cValSet = new HashSet();
		DicModel dicBO = null;
		// 添加固定字段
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
					outField = (DataField) obj;
					// Rows can carry a ROWNUM_ column besides the selected ones; it is skipped
					// before any other check.
					if(outField.getFieldID().equals("ROWNUM_")){
						continue;
					}
					if("ABOUTCODE".equals(outField.getFieldID())){
						if(outField.getValue()!=null){
							if(!cValSet.contains(outField.getValue().toString())){
								// A code whose lookup returns null still goes into cValSet, so it
								// is not queried again and adds no entry.
								dicBO = this.tabCodeDicCollection(outField.getValue().toString());
								if(dicBO!=null){
									cList.add(dicBO);
								}
								cValSet.add(outField.getValue().toString());
							}
						}
					}
				}
			}
			return cList;
		}
		return cList;
	}
	/**
	 * 取表格字段规则及相关字典
	 * @param tabCode
	 * @return RULE: 规则表, DIC: 字典表
	 */
	public Map getTableRule(String tabCode){
		Map map = new HashMap();
		if(tabCode==null||"".equals(tabCode)){return map;}
		//取table判定规则
		String sql = "SELECT T.CODE,T.ISKEY,T.TYPE,T.ISEMPTY,T.MINLENGTH," +
				"T.MAXLENGTH,T.ABOUTCODE FROM TARGETMENT_MANAGE T WHERE T.FCODE=? and T.ISVALI='true' order by T.ORDERID";
		String[] sz={tabCode};
		Collection cols = this.getDatabase().output(sql, sz);
		Map ruleMap = new HashMap();
		Map dicMap = new HashMap();
		if(cols!=null){
			Iterator it = cols.iterator();
			DBRow dbrow = null;
			DataField outField = null;
			// j counts rows across the whole loop and becomes each rule's key and id; i is reused
			// for the field index.
			int i = 0,j=0;
			String fieldValue = "";
			String fieldId = "";
			Object obj = null;
			DicModel dicModel = null;
			while(it.hasNext()){
				dbrow = (DBRow) it.next();
				RuleModel ruleModel = new RuleModel();
				for(i=0;i<dbrow.size();i++){
					obj = dbrow.get(i);
					outField = (DataField) obj;
					if(outField.getFieldID().equals("ROWNUM_")){
						continue;
					}
					// Every selected column's value is cast to String, so the rule columns must
					// come back as strings or null.
					fieldValue = (String) outField.getValue();
					fieldId = outField.getFieldID();
					if("CODE".equals(fieldId)){
						ruleModel.setName(fieldValue);
					}else if("ISKEY".equals(fieldId)){
						ruleModel.setIsKey(fieldValue);
					}
					//数据类型
					else if("TYPE".equals(fieldId)){
						ruleModel.setType(fieldValue);
					}
					//最小长度
					else if("MINLENGTH".equals(fieldId)){
						// An empty MINLENGTH or MAXLENGTH is skipped and leaves the rule's default
						// length.
						if(fieldValue!=null && fieldValue.trim().length()>0) ruleModel.setMinLength(Integer.parseInt(fieldValue.trim()));
					}
					//最大长度
					else if("MAXLENGTH".equals(fieldId)){
						// As with MINLENGTH, a non-numeric value here throws NumberFormatException
						// out of getTableRule.
						if(fieldValue!=null && fieldValue.trim().length()>0) ruleModel.setMaxLength(Integer.parseInt(fieldValue.trim()));
					}
					//是否为空
					else if("ISEMPTY".equals(fieldId)){
						ruleModel.setIsEmpty(fieldValue);
					}
					else if("ABOUTCODE".equals(fieldId)){
						ruleModel.setDicCode(fieldValue);
						// A null ABOUTCODE still sets dicCode to null but adds nothing to dicMap;
						// a code repeated across fields is looked up again and overwrites the same
						// key.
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
		map.put("RULE",ruleMap);
		map.put("DIC",dicMap);
		return map;
	}
	
	/**取字典项，拼成“代码:名称;”文本
	 * @return DicModel
	 * */
	private DicModel tabCodeDicCollection(String dicCode){
		StringBuffer fsqlbuf = new StringBuffer();
		fsqlbuf.append("select t.TABLENAME,t.TABLEDESC,t.TABLECODE,t.TABLETYPE,t.ISLEAF,t.FILTER");
		fsqlbuf.append(" from DIC_MANAGE t where t.TABLECODE=? order by t.MORDER asc");
		String csql1 = "select t.c_code CODE,t.c_name CNAME from tb_sys_codeitem t where t.c_typecode=? order by t.c_code";
		String csql2 = "select SA.CODE,SA.NAME from TEMPTABLE SA order by SA.ORDERID ASC";
		String[] fstr = {dicCode};
		DicModel dicBO = null;
		Collection cols = this.getDatabase().output(fsqlbuf.toString(), fstr);
		if(cols!=null){
			Iterator<DBRow> its = cols.iterator();
			DBRow tmpRow = null;
			Collection ccols=null;
			Iterator<DBRow> cits = null;
			String zdx = "",CODE="",CNAME="",TABLENAME="",TABLETYPE="",TTABLECODE="";
			DBRow ctmpRow = null;
			while(its.hasNext()){
				tmpRow = its.next();
				zdx = "";
				TABLENAME = tmpRow.getStringValue("TABLENAME");
				// 类型4：FILTER 为 codeitem 表的类型码
				TABLETYPE = tmpRow.getStringValue("TABLETYPE");
				// Type 4 reads items from tb_sys_codeitem with FILTER as the type code; a null
				// item result counts as empty and gives empty text.
				if("4".equals(TABLETYPE)){
					String FILTER = tmpRow.getStringValue("FILTER");
					ccols = this.getDatabase().output(csql1, new String[]{FILTER});
					if(ccols==null){ccols = new ArrayList();}
					cits = ccols.iterator();
					while(cits.hasNext()){
						ctmpRow = cits.next();
						CODE = ctmpRow.getStringValue("CODE");
						CNAME = ctmpRow.getStringValue("CNAME");
						zdx += CODE+":"+CNAME+";";
					}
				}
				else if("0".equals(TABLETYPE)||"1".equals(TABLETYPE)) {
					TTABLECODE = tmpRow.getStringValue("TABLECODE");
					// For types 0 and 1 the item table is TABLECODE itself, put into the SQL text
					// in place of TEMPTABLE because a table name cannot be a bound parameter; that
					// table needs CODE, NAME and ORDERID columns.
					String scsql2 = csql2.replace("TEMPTABLE", TTABLECODE);
					ccols = this.getDatabase().output(scsql2,null);
					if(ccols==null){ccols = new ArrayList();}
					cits = ccols.iterator();
					while(cits.hasNext()){
						ctmpRow = cits.next();
						CODE = ctmpRow.getStringValue("CODE");
						CNAME = ctmpRow.getStringValue("NAME");
						zdx += CODE+":"+CNAME+";";
					}
					// The 6380-character cap applies only in this branch, so type 4 text is never
					// cut; text over the cap is replaced whole by a notice, not truncated.
					if(zdx.length()>6380){	//控制大字典最大不超过6380字符
						zdx = "该字典项数过多,已经超出单元格保存范围！请参考大字典文档！";
					}
				}
				else{ //数据结构未能读取
					// Any other TABLETYPE, null included, gets a fixed notice as its text.
					zdx = "数据结构未能读取！";
				}
				dicBO = new DicModel();
				dicBO.setDicID(dicCode);
				dicBO.setDicName(TABLENAME);
				dicBO.setDicText(zdx);
			}
			return dicBO;
		}
		return dicBO;
	}
	/**
	 * 取字典项，放入代码-名称对照
	 * @param dicCode
	 * @return
	 */
	private DicModel tabCodeDicMapCollection(String dicCode){
		StringBuffer fsqlbuf = new StringBuffer();
		fsqlbuf.append("select t.TABLENAME,t.TABLEDESC,t.TABLECODE,t.TABLETYPE,t.ISLEAF,t.FILTER");
		fsqlbuf.append(" from DIC_MANAGE t where t.TABLECODE=? order by t.MORDER asc");
		String csql1 = "select t.c_code CODE,t.c_name CNAME from tb_sys_codeitem t where t.c_typecode=? order by t.c_code";
		String csql2 = "select SA.CODE,SA.NAME from TEMPTABLE SA order by SA.ORDERID ASC";
		String[] fstr = {dicCode};
		DicModel dicBO = new DicModel();
		Collection cols = this.getDatabase().output(fsqlbuf.toString(), fstr);
		if(cols!=null){
			Iterator<DBRow> its = cols.iterator();
			DBRow tmpRow = null;
			Collection ccols=null;
			Iterator<DBRow> cits = null;
			String zdx = "",CODE="",CNAME="",TABLENAME="",TABLETYPE="",TTABLECODE="";
			DBRow ctmpRow = null;
			while(its.hasNext()){
				tmpRow = its.next();
				zdx = "";
				TABLENAME = tmpRow.getStringValue("TABLENAME");
				// 类型4：FILTER 为 codeitem 表的类型码
				TABLETYPE = tmpRow.getStringValue("TABLETYPE");
				if("4".equals(TABLETYPE)){
					String FILTER = tmpRow.getStringValue("FILTER");
					ccols = this.getDatabase().output(csql1, new String[]{FILTER});
					if(ccols==null){ccols = new ArrayList();}
					cits = ccols.iterator();
					while(cits.hasNext()){
						ctmpRow = cits.next();
						CODE = ctmpRow.getStringValue("CODE");
						CNAME = ctmpRow.getStringValue("CNAME");
						zdx += CODE+":"+CNAME+";";
						dicBO.setDicMapText(CODE, CNAME);
					}
				}
				else if("0".equals(TABLETYPE)||"1".equals(TABLETYPE)){
					TTABLECODE = tmpRow.getStringValue("TABLECODE");
					String scsql2 = csql2.replace("TEMPTABLE", TTABLECODE);
					ccols = this.getDatabase().output(scsql2,null);
					if(ccols==null){ccols = new ArrayList();}
					cits = ccols.iterator();
					while(cits.hasNext()){
						ctmpRow = cits.next();
						CODE = ctmpRow.getStringValue("CODE");
						CNAME = ctmpRow.getStringValue("NAME");
						zdx += CODE+":"+CNAME+";";
						dicBO.setDicMapText(CODE, CNAME);
					}

				}
				dicBO.setDicID(dicCode);
				dicBO.setDicName(TABLENAME);
			}
			return dicBO;
		}
		return dicBO;
	}
	
	/**
	 * Turns a stored code value into display names: SYSTARDIC maps the upper-cased field ID to a
	 * dictionary name, and that dictionary maps each code. A comma-separated value is mapped part
	 * by part and joined again with commas; e.g. "1,9", with 1→A and 9 unknown, gives "A,9". Codes
	 * with no name, and fields with no dictionary, keep the raw value; a null or empty value gives
	 * "".
	 */
	private String loadDicValue(String value,String FieldID){
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase());
		if(value==null||value.equals("")){
			return "";
		}if(dicname==null||dicname.equals("")){
			return value;
		}
		dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
		if(dictionary==null){
			return value;
		}
		if(value.indexOf(",")>=0){
			String rs = "";
			String[] params = value.split(",");
			if(params.length>0){
				String param;
				for(int i=0;i<params.length;i++){
					if(i>0){
						rs += ",";
					}
					param = params[i];
					String vs = dictionary.getName(param);
					rs += vs==null?param:vs;
				}
			}
			return rs;
		}else{
			String vs = dictionary.getName(value);
			return vs==null?value:vs;
		}
	}
	

}
