/*
 * Holds one salary-change batch: an id, a pay template, and the employees it covers, keyed by
 * employee id in insertion order. It computes the template's index values for those employees and
 * writes the results to BK_SAL_CHANG_EMP and to the template's own table. setSaltmp must run
 * before adding or computing, because it also builds the reader that loads employee info. Batch
 * computation runs standards and formulas twice, marks each employee as computed, then saves
 * through buffered inserts and updates. ConfirmSalChang turns the results into per-code
 * adjustments, marks every employee submitted and sets the batch status to "1".
 */
package com.galdario.sal.change.bean;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.translate.ShowTranslate;
import com.galdario.dbutil.UUID;
import com.galdario.sal.change.model.ChangDAO;
import com.galdario.sal.change.model.SalTmpRead;
import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpF;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpVar;
import com.galdario.sal.util.TableUtil;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.TargetException;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SalChang implements Serializable, Cloneable { 
	//工资变动子集配置：名称、信息集代码及相关字段
	public static String[][] GZBDCONFIG={
		{"工资变动子集","RS_ABK04","ABK0401","ABK0426"},
		{"事业单位工资变动情况子集","RS_A89","A8942","A8936"},
		{"机关/参公单位工资变动情况子集","RS_A55","A5545","A5505"}
	};
	/**
	 * Matches fcode against column 1 (the info-set code) of each row and returns the whole row, or
	 * null when no row matches; fcode must not be null because equals is called on it.
	 */
	public static String[] getGzbdConfig(String fcode){
		for(String[] config:GZBDCONFIG){
			if(fcode.equals(config[1])){
				return config;
			}
		}
		return null;
	}
	
	public static String SESSION_NAME = "BK_SAL_CHNAGE_SESSION";
	public static String SESSION_BIND_NAME = "BK_SAL_CHNAGE_BIND_SESSION";
	public static String ROOT_NAME = "BK_ROOT";
	/**
	 * ConfirmSalChang skips any code whose OPERATOR equals NONE and passes every other operator
	 * string on to each employee unchanged.
	 */
	public static String ADD="ADD";
	public static String UPDATE="UPDATE";
	public static String NONE="NONE";

	private String tmpid;
	private String changid;
	private String title;
	private String unid;
	private Date ctime;
	/**
	 * Replaced together with saltmpread by setSaltmp, so the reader always wraps the template it
	 * was last given unless setSaltmp is followed by setSaltmpread.
	 */
	SalTmp saltmp = null;
	SalTmpRead saltmpread = null;
//	0:未提交；
//	1:已提交
	private String status="0";
	/**
	 * Keyed by empid; the batch methods pair formula results with employees by iteration position,
	 * so insertion order matters and the map must not change during a calculation.
	 */
	private LinkedHashMap<String,SalChangEMP> selEmps = new LinkedHashMap<String,SalChangEMP>();
	
	private ArrayList<stdBean> stdBeans;
	
	
	public void ClearEmp(){
		// Deletes the stored rows first from the batch's employee table and then from the
		// template's table (prefix plus upper-cased template table name), both by CHANGID, before
		// dropping the in-memory entries.
		String deleteEmpSql="delete from BK_SAL_CHANG_EMP where CHANGID=?";
		Object[] cond = new String[] { changid };
		BaseBO.getInstance().getDatabase().executeQuery(new Query(deleteEmpSql.toString(), cond));
		
		String realtbname = TableUtil.TBPRE+getSaltmp().getTbname().toUpperCase();
		String deleteTmpSql="delete from "+realtbname+" where CHANGID=?";
		cond = new String[] { changid };
		BaseBO.getInstance().getDatabase().executeQuery(new Query(deleteTmpSql.toString(), cond));
		
		selEmps.clear();
	}
	
	/**
	 * Computes and saves each employee one at a time and counts successful saves; returns true
	 * only when every save succeeded, which includes an empty map (0 equals 0).
	 */
	public boolean oldcalAllValue() throws EvalError, NotDefinedError, FormulaEvalError{
		int i=0;
		Collection<SalChangEMP> _cs=selEmps.values();
		Iterator<SalChangEMP> _iter=_cs.iterator();
		SalChangEMP cemp=null;
		while(_iter.hasNext()){
			cemp=_iter.next();
			cemp.calValue(getSaltmp(),this);
			boolean bok=saveValue(cemp.getEmpid());
			if(bok){
				i++;
			}
		}
		
		if(selEmps.size()==i){
			return true;
		}else return false;
	}
	
	//计算单个人员的值
	public boolean calValue(String empid) throws EvalError, NotDefinedError, FormulaEvalError{
		// Returns false without computing when empid is not in the batch; otherwise the result is
		// whatever the single-employee save reports.
		SalChangEMP _cemp=selEmps.get(empid);
		if(_cemp!=null){
			_cemp.calValue(getSaltmp(),this);
			return saveValue(empid);
		}else return false;
	}
	
	//计算全部人员的值
	public boolean batchCalAllValue() throws EvalError, NotDefinedError, FormulaEvalError{
		// Both passes of standards and formulas run over all employees; the second pass starts
		// from the values the first one wrote, so a standard or formula that reads an index filled
		// later in the tmpfs order gets the fresh value on this call.
		long startl=System.currentTimeMillis();
		Collection<SalChangEMP> _cs=selEmps.values();
		Iterator<SalChangEMP> _iter=null;
		
		SalChangEMP _cemp=null;
		_iter=_cs.iterator();
		while(_iter.hasNext()){
			_cemp=_iter.next();
			// Standards run only when the template's if_use_std is "1" and at least one standard
			// bean is set.
			if("1".equals(saltmp.getIf_use_std())
					&&getStdBeans()!=null&&getStdBeans().size()>0){//执行数值标准
				_cemp.calStdValue(saltmp,this);
			}
		}
		ArrayList<SalTmpF> tmpfs=saltmp.getTmpfs();
		// Formulas run in template order, one batch evaluation per formula; blank formulas and
		// those whose f_valid is not "1" are skipped.
		for(SalTmpF f:tmpfs){
			String f_formula=f.getF_formula();
			if(!StringUtils.isBlank(f_formula)
					&&"1".equals(f.getF_valid())){
				batchCalAllIndexValue(f);
			}
		}
		
		 _iter=_cs.iterator();
			while(_iter.hasNext()){
				_cemp=_iter.next();
				if("1".equals(saltmp.getIf_use_std())
						&&getStdBeans()!=null&&getStdBeans().size()>0){//执行数值标准
					_cemp.calStdValue(saltmp,this);
				}
			}
			for(SalTmpF f:tmpfs){
				String f_formula=f.getF_formula();
				if(!StringUtils.isBlank(f_formula)
						&&"1".equals(f.getF_valid())){
					batchCalAllIndexValue(f);
				}
			}
		
		//修改是否计算标识为1
		_iter=_cs.iterator();
		while(_iter.hasNext()){
			_cemp=_iter.next();
			_cemp.setIs_cal("1");
			_cemp.setCal_time(new java.sql.Date(new Date().getTime()));
		}
		saveAllValues();
		long endl=System.currentTimeMillis();
		AgentLogger.info("batchCalAllValue 01:-->"+(endl-startl));
		return true;
	}
	
	public boolean saveAllValues(){
		String tbname = "BK_SAL_CHANG_EMP";
		// Four buffers: insert and update rows for the batch's employee table and for the template
		// table; each employee decides which buffer its row goes into, and only buffers that are
		// not empty are written.
		TableData Itd = new TableData(tbname);
		TableData Utd = new TableData(tbname);
		String tbname01 = saltmp.getTbname();
		String realtbname = TableUtil.TBPRE+tbname01.toUpperCase();
		TableData ItdReal = new TableData(realtbname);
		TableData UtdReal = new TableData(realtbname);
		Collection<SalChangEMP> _cs=selEmps.values();
		Iterator<SalChangEMP> _iter=_cs.iterator();
		SalChangEMP _cemp=null;
		while(_iter.hasNext()){
			_cemp=_iter.next();
			_cemp.saveSelEmp(this,Itd,Utd);
			_cemp.batchSaveEmpSalChange(saltmp,changid,ItdReal,UtdReal);
		}
		if(Itd.size()>0){
			BaseBO.getInstance().getDatabase().save(Itd);
			Itd.clear();
		}
		if(Utd.size()>0){
			BaseBO.getInstance().getDatabase().update(Utd);
			Utd.clear();
		}
		if(ItdReal.size()>0){
			BaseBO.getInstance().getDatabase().save(ItdReal);
			ItdReal.clear();
		}
		if(UtdReal.size()>0){
			BaseBO.getInstance().getDatabase().update(UtdReal);
			UtdReal.clear();
		}
		
		// Returns true whatever the database calls did.
		return true;
	}

	public void batchCalAllIndexValue(SalTmpF f) throws EvalError, NotDefinedError, FormulaEvalError{
		Collection<SalChangEMP> _cs=selEmps.values();
		Iterator<SalChangEMP> _iter=null;

		String f_formula=f.getF_formula();
		
		// One variable map per employee, in the same order as selEmps, so that batchExplain's
		// result array lines up with the employees.
		ArrayList VarsHs=new ArrayList();
		SalChangEMP _cemp=null;
		_iter=_cs.iterator();
		while(_iter.hasNext()){
			_cemp=_iter.next();
			
			// Starts from a copy of the employee's constant map, so adding variables here leaves
			// the employee's own map unchanged.
			HashMap calVarH=(HashMap)_cemp.getVarH().clone();//将常量的值放到变量内
			
			ArrayList<SalTmpIndex> _nindexs=_cemp.getNindex();
			for(SalTmpIndex _tmpindex:_nindexs){
				if(!_tmpindex.isK()){
					// Variable name is the index name, prefixed with 拟 for IO_A (proposed)
					// indexes; for example an IO_A index named 基本工资 becomes 拟基本工资. A null value is
					// passed as an empty string.
					String vname = ("IO_A".equals(_tmpindex.getIndex_io())?"拟":"");
					vname += _tmpindex.getIndex_name();
					Object[] values = _tmpindex.getValues();
					Object ov = _cemp.getValue(_tmpindex, values);
					calVarH.put(vname, (ov==null?"":ov));
				}
			}
			
			ArrayList<SalTmpVar> tmpvars = getSaltmp().getTmpvars();
			// Template variables with a blank formula are added when isvalid is "1" or "0"; the
			// two branches do the same thing, and any other isvalid value is left out.
			// getVar_formula must not return null, because trim runs before the blank check.
			for(SalTmpVar saltmpvar:tmpvars){
				if(StringUtils.isBlank(saltmpvar.getVar_formula().trim())
						&&"1".equals(saltmpvar.getIsvalid())){
					calVarH.put(saltmpvar.getVar_name(), _cemp.getVarValue(saltmpvar));
				}else if(StringUtils.isBlank(saltmpvar.getVar_formula().trim())
						&&"0".equals(saltmpvar.getIsvalid())){
					calVarH.put(saltmpvar.getVar_name(), _cemp.getVarValue(saltmpvar));
				}
			}
			VarsHs.add(calVarH);
		}
		
		// rvs holds one result per map in VarsHs; with employees A then B, rvs[0] belongs to A and
		// rvs[1] to B.
		Object[] rvs=translate.batchExplain(f_formula,VarsHs);
		int i=0;
		_iter=_cs.iterator();
		while(_iter.hasNext()){
			_cemp=_iter.next();
			ArrayList<SalTmpIndex> _nindexs=_cemp.getNindex();
			for(SalTmpIndex _tmpindex:_nindexs){
				// The result goes only into the employee's non-K IO_A index whose uuid equals the
				// formula's uuid; i advances once per employee whether or not such an index
				// exists.
				if("IO_A".equals(_tmpindex.getIndex_io())
						&&!_tmpindex.isK()
						&&_tmpindex.getUuid().equals(f.getUuid())){
					_tmpindex.setValues(new Object[]{rvs[i]});
				}
			}
			i++;
		}
	}
	
	/**
	 * Same two-pass order as batchCalAllValue, limited to the given ids. Blank ids are dropped
	 * first, so batchCalIndexValue and saveValues get only the others. Each id must be a key of
	 * selEmps, or the lookup yields null.
	 */
	public boolean batchCalValues(String[] empids) throws EvalError, NotDefinedError, FormulaEvalError{
		// Since blank ids are removed here, the isBlank checks in the loops below never skip
		// anything.
		ArrayList<String> _ids=new ArrayList<String>();
		for(String _id:empids){
			if(!StringUtils.isBlank(_id)) _ids.add(_id);
		}
		empids=_ids.toArray(new String[0]);
		SalChangEMP _cemp=null;
		for(String _empid:empids){
			if(StringUtils.isBlank(_empid)){
				continue;
			}
			_cemp = selEmps.get(_empid);
			if("1".equals(saltmp.getIf_use_std())
					&&getStdBeans()!=null&&getStdBeans().size()>0){//执行数值标准
				// Throws NullPointerException if an id is not a key of selEmps.
				_cemp.calStdValue(saltmp,this);
			}
		}
		ArrayList<SalTmpF> tmpfs=saltmp.getTmpfs();
		for(SalTmpF f:tmpfs){
			String f_formula=f.getF_formula();
			if(!StringUtils.isBlank(f_formula)
					&&"1".equals(f.getF_valid())){
				batchCalIndexValue(f,empids);
			}
		}
		
		for(String _empid:empids){
			if(StringUtils.isBlank(_empid)){
				continue;
			}
			_cemp = selEmps.get(_empid);
			if("1".equals(saltmp.getIf_use_std())
					&&getStdBeans()!=null&&getStdBeans().size()>0){//执行数值标准
				_cemp.calStdValue(saltmp,this);
			}
		}
		for(SalTmpF f:tmpfs){
			String f_formula=f.getF_formula();
			if(!StringUtils.isBlank(f_formula)
					&&"1".equals(f.getF_valid())){
				batchCalIndexValue(f,empids);
			}
		}
		
		//修改是否计算标识为1
		for(String _empid:empids){
			if(StringUtils.isBlank(_empid)){
				continue;
			}
			_cemp = selEmps.get(_empid);
			_cemp.setIs_cal("1");
			_cemp.setCal_time(new java.sql.Date(new Date().getTime()));
		}
		// Saves only the listed employees; the others keep their stored rows.
		saveValues(empids);

		return true;
	}

	/**
	 * One evaluator shared by both batch formula methods.
	 */
	private ShowTranslate translate = new ShowTranslate();
	/**
	 * Same as batchCalAllIndexValue but over empids in array order, so rvs[i] belongs to
	 * empids[i]; every id must be in selEmps.
	 */
	public void batchCalIndexValue(SalTmpF f,String[] empids) throws EvalError, NotDefinedError, FormulaEvalError{
		String f_formula=f.getF_formula();
		ArrayList VarsHs=new ArrayList();
		SalChangEMP _cemp=null;
		for(String _empid:empids){
			_cemp = selEmps.get(_empid);
			HashMap calVarH=(HashMap)_cemp.getVarH().clone();//将常量的值放到变量内
			ArrayList<SalTmpIndex> _nindexs=_cemp.getNindex();
			for(SalTmpIndex _tmpindex:_nindexs){
				if(!_tmpindex.isK()){
					String vname = ("IO_A".equals(_tmpindex.getIndex_io())?"拟":"");
					vname += _tmpindex.getIndex_name();
					Object[] values = _tmpindex.getValues();
					Object ov = _cemp.getValue(_tmpindex, values);
					calVarH.put(vname, (ov==null?"":ov));
				}				
			}
			
			ArrayList<SalTmpVar> tmpvars = getSaltmp().getTmpvars();
			for(SalTmpVar saltmpvar:tmpvars){
				if(StringUtils.isBlank(saltmpvar.getVar_formula().trim())
						&&"1".equals(saltmpvar.getIsvalid())){
					calVarH.put(saltmpvar.getVar_name(), _cemp.getVarValue(saltmpvar));
				}else if(StringUtils.isBlank(saltmpvar.getVar_formula().trim())
						&&"0".equals(saltmpvar.getIsvalid())){
					calVarH.put(saltmpvar.getVar_name(), _cemp.getVarValue(saltmpvar));
				}
			}
			VarsHs.add(calVarH);
		}
		
		Object[] rvs=translate.batchExplain(f_formula,VarsHs);
		int i=0;
		for(String _empid:empids){
			_cemp = selEmps.get(_empid);
			ArrayList<SalTmpIndex> _nindexs=_cemp.getNindex();
			for(SalTmpIndex _tmpindex:_nindexs){
				if("IO_A".equals(_tmpindex.getIndex_io())
						&&!_tmpindex.isK()
						&&_tmpindex.getUuid().equals(f.getUuid())){
					_tmpindex.setValues(new Object[]{rvs[i]});
				}
			}
			i++;
		}
	}

	
	/**
	 * Same buffered insert and update flow as saveAllValues, limited to the given ids; always
	 * returns true.
	 */
	public boolean saveValues(String[] empids){
		String tbname = "BK_SAL_CHANG_EMP";
		SalChangEMP _cemp = null;
		TableData Itd = new TableData(tbname);
		TableData Utd = new TableData(tbname);
		String tbname01 = saltmp.getTbname();
		String realtbname = TableUtil.TBPRE+tbname01.toUpperCase();
		TableData ItdReal = new TableData(realtbname);
		TableData UtdReal = new TableData(realtbname);
		for(String _empid:empids){
			_cemp = selEmps.get(_empid);
			_cemp.saveSelEmp(this,Itd,Utd);
			_cemp.batchSaveEmpSalChange(saltmp,changid,ItdReal,UtdReal);
		}
		if(Itd.size()>0){
			BaseBO.getInstance().getDatabase().save(Itd);
			Itd.clear();
		}
		if(Utd.size()>0){
			BaseBO.getInstance().getDatabase().update(Utd);
			Utd.clear();
		}
		if(ItdReal.size()>0){
			BaseBO.getInstance().getDatabase().save(ItdReal);
			ItdReal.clear();
		}
		if(UtdReal.size()>0){
			BaseBO.getInstance().getDatabase().update(UtdReal);
			UtdReal.clear();
		}
		
		return true;
	}
	
	
	
	//手工调整数据 保存人员计算值
	public boolean saveValue(String empid){
		// Writes the employee row and then the template row straight away; returns false when
		// empid is not in the batch, otherwise the template save's result.
		SalChangEMP _cemp = selEmps.get(empid);
		if(_cemp!=null){
			_cemp.saveSelEmp(this);
			return _cemp.saveEmpSalChange(saltmp,changid);
		}else return false;
	}
	
	//手工调整数据 保存人员计算值
	public boolean saveValue(String empid,String sv){
		// Takes manual values as a JSON array string; only the template row is saved, not the
		// employee row.
		SalChangEMP _cemp = setValue(empid,sv);
		if(_cemp!=null){
			return _cemp.saveEmpSalChange(saltmp,changid);
		}else return false;
	}
	
	public SalChangEMP setValue(String empid,String sv){
		// Returns null when empid is not in the batch, and then sv is not parsed.
		SalChangEMP _cemp = selEmps.get(empid);
		if(_cemp!=null){
			JSONArray vjsons=JSONArray.fromObject(sv);
			_cemp.setSubmitValue(vjsons);
			return _cemp;
		}else return _cemp;
	}
	
	public boolean deleteAll() throws EvalError, NotDefinedError{
		// Always returns true; any database failure comes from ClearEmp.
		ClearEmp();
		return true;
	}
	
	public void deleteEmp(String empid){
		SalChangEMP _cemp = selEmps.get(empid);
		if(_cemp!=null){
			// Removes the in-memory entry before deleting the employee's stored template row for
			// this batch.
			selEmps.remove(_cemp.getEmpid());
			_cemp.removeEmpSalChange(getSaltmp(),_cemp.getEmpid(),changid);
		}else return;
	}
	
	public SalChangEMP getEmp(String empid){
		// Scans values and compares each employee's own empid rather than using the map key;
		// returns the first match or null.
		Collection<SalChangEMP> _cs=selEmps.values();
		Iterator<SalChangEMP> _iter=_cs.iterator();
		SalChangEMP cemp=null;
		while(_iter.hasNext()){
			cemp=_iter.next();
			if(cemp.getEmpid().equals(empid)){
				return cemp;
			}
		}
		return null;
	}
	
	public void AddEmps(ArrayList<SalChangEMP> emps) throws IOException, ClassNotFoundException, EvalError, NotDefinedError, FormulaEvalError{
		// Needs setSaltmp first: it uses the template table name and the reader that loads
		// employee info.
		String tbname01 = saltmp.getTbname();
		String realtbname = TableUtil.TBPRE+tbname01.toUpperCase();
		TableData ItdReal = new TableData(realtbname);
		TableData UtdReal = new TableData(realtbname);
		
		for (SalChangEMP emp:emps) {
			// Employees already in the batch are skipped; a repeated id inside emps is skipped
			// too, since the first copy is put into selEmps before the next is checked.
			if(selEmps.get(emp.getEmpid())!=null) continue;
			HashMap InfoH=saltmpread.LoadEmpInfo(emp.getEmpid());
			emp.setEmpInfo(InfoH);
			emp.setSaltmp(saltmp);
			
			// Template rows are buffered and written once after the loop, rather than one save per
			// employee as in AddEmp.
			emp.batchSaveEmpSalChange(saltmp, changid,ItdReal,UtdReal);
			selEmps.put(emp.getEmpid(), emp);
		}
		
		if(ItdReal.size()>0){
			BaseBO.getInstance().getDatabase().save(ItdReal);
			ItdReal.clear();
		}
		if(UtdReal.size()>0){
			BaseBO.getInstance().getDatabase().update(UtdReal);
			UtdReal.clear();
		}
	}
	
	public void AddEmp(SalChangEMP emp) throws IOException, ClassNotFoundException, EvalError, NotDefinedError, FormulaEvalError{
		// Ignored when the employee is already in the batch; otherwise info is loaded and the
		// template row saved immediately before the employee is added.
		if(selEmps.get(emp.getEmpid())!=null) return;
		HashMap InfoH=saltmpread.LoadEmpInfo(emp.getEmpid());
		emp.setEmpInfo(InfoH);
		emp.setSaltmp(saltmp);
		emp.saveEmpSalChange(saltmp, changid);
		selEmps.put(emp.getEmpid(), emp);
	}
	
	public SalChang() {
		// Each new batch gets a random changid; setChangid replaces it when loading an existing
		// batch.
		changid=UUID.randomUUID().toString();
	}

	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}

	public String getChangid() {
		return changid;
	}

	public void setChangid(String changid) {
		this.changid = changid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public Date getCtime() {
		return ctime;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public LinkedHashMap<String, SalChangEMP> getSelEmps() {
		// Returns the live map, so callers' changes affect the batch directly.
		return selEmps;
	}

	public void setSelEmps(LinkedHashMap<String, SalChangEMP> selEmps) {
		this.selEmps = selEmps;
	}

	public SalTmp getSaltmp() {
		return saltmp;
	}

	public void setSaltmp(SalTmp saltmp) {
		this.saltmp = saltmp;
		// Rebuilds the reader from the new template, replacing any reader set earlier with
		// setSaltmpread.
		this.saltmpread = new SalTmpRead(this.saltmp);
	}
	
	

	public SalTmpRead getSaltmpread() {
		return saltmpread;
	}

	public void setSaltmpread(SalTmpRead saltmpread) {
		this.saltmpread = saltmpread;
	}

	public ArrayList<stdBean> getStdBeans() {
		return stdBeans;
	}

	public void setStdBeans(ArrayList<stdBean> stdBeans) {
		this.stdBeans = stdBeans;
	}
	
	public void dealInputList(List<TargetmentManage> list){
		//将非拟的字段标记为readonly
		ArrayList<SalTmpIndex> tmpindexs = saltmp.getTmpindexs();
		for (TargetmentManage mana:list) {
			mana.setIsreadonly("true");
			for(SalTmpIndex tmpindex:tmpindexs){
				String fieldName = TableUtil.TPRE+tmpindex.getCol_name();
				if("IO_A".equals(tmpindex.getIndex_io())
						&&mana.getId().getCode().equals(fieldName)){
					mana.setIsreadonly("false");
				}
			}
		}
	}
	
	public void Update(String empid,String name,String value){
		Collection<SalChangEMP> _cs=selEmps.values();
		// Passes the update to each employee whose empid matches, not only the map entry under
		// that key.
		for(SalChangEMP salchangemp:_cs){
			if(salchangemp.getEmpid().equals(empid))
			salchangemp.Update(name, value);
		}
	}

	/**
	 * 获取信息集
	 */

	public Hashtable queryTargetInfo(){
		// Collects the distinct f_index_code values of IO_A indexes, each stored as both key and
		// value.
		Hashtable fcodeH = new Hashtable();
		ArrayList<SalTmpIndex> tmpindexs = saltmp.getTmpindexs();
		for (SalTmpIndex tmpindex:tmpindexs){
			if("IO_A".equals(tmpindex.getIndex_io())){
				String fcode = tmpindex.getF_index_code();
				if(fcodeH.get(fcode)==null){
					fcodeH.put(fcode, fcode);
				}
			}
		}
		return fcodeH;
	}
	
	private ChangDAO changdao = new ChangDAO();
	
	public void ConfirmSalChang(String changcode) throws TargetException{
		//生成调整数据
		Hashtable codeConfig=new Hashtable();
		TargetDAO dao = new TargetDAO();
		// changcode must be a JSON array of objects, each with FCODE and OPERATOR entries; a
		// missing entry makes toString throw.
		JSONArray sortjson=JSONArray.fromObject(changcode);
		for(int k=0;k<sortjson.size();k++){
			String fcode =((JSONObject)sortjson.get(k)).get("FCODE").toString();
			String operator =((JSONObject)sortjson.get(k)).get("OPERATOR").toString();
			if(!NONE.equals(operator)){
				// Fetches the field settings for this code once and applies them to every employee
				// in the batch with the given operator.
				Hashtable h = dao.GetAllUpdate(fcode);
				codeConfig.put(fcode+"F", h);
				Collection<SalChangEMP> _cs=selEmps.values();
				for(SalChangEMP salchangemp:_cs){
					salchangemp.ConfirmSalChang(h,fcode,operator);
				}
			}
		}
		//修改调整标识为1
		Collection<SalChangEMP> _cs=selEmps.values();
		for(SalChangEMP salchangemp:_cs){
			// After all codes are applied, every employee is marked submitted and handled and its
			// row saved one at a time; the batch status is set to "1" only after these saves.
			salchangemp.setIs_submit("1");
			salchangemp.setChang_deal("1");
			salchangemp.setSubmit_time(new java.sql.Date(new Date().getTime()));
			salchangemp.saveSelEmp(this);
		}
		
		status="1";
		//修改调整状态为1
		changdao.saveChangStatus(this);
	}

	public boolean hasEmptyVars() {
		ArrayList<SalTmpVar> tmpvars = getSaltmp().getTmpvars();
		for (SalTmpVar saltmpvar:tmpvars) {
			// True as soon as one template variable with isvalid "1" has a blank formula, meaning
			// its value comes from the employee rather than from a formula.
			if(StringUtils.isBlank(saltmpvar.getVar_formula().trim())
					&&"1".equals(saltmpvar.getIsvalid())){
				return true;
			}	
		}

		return false;
	}
	
	
}
