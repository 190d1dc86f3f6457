/*
 * Holds one employee's part of a salary change: identity and unit fields, the calculated,
 * submitted and dealt flags, and the index list and variable map taken from the EmpInfo map. Index
 * values come in through setSubmitValue or Update, calValue then fills the adjusted ("IO_A")
 * indexes from standard tables and template formulas, and the save methods persist the header row
 * and the index data. ConfirmSalChang finally writes the adjusted values into a target table.
 * setEmpInfo (or setNindex and setVarH) must run before any method that reads the index list, and
 * calValue also needs setSaltmp because calIndexValue reads template variables from it.
 */
package com.galdario.sal.change.bean;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.translate.ShowTranslate;
import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpF;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpVar;
import com.galdario.sal.util.TableUtil;
import com.galdario.util.Calhelper;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.util.SubTarget;

import java.io.Serializable;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings(value={"unchecked"})
public class SalChangEMP implements Serializable,Cloneable{

	// Same key that setEmpInfo reads the variable map from.
	public static  String VARNAMEH ="emp_vars";
	private HashMap  EmpInfo=null;
	// Shared, mutable index list; the calculation and input methods overwrite each index's values
	// in place, so later steps see earlier results.
	ArrayList<SalTmpIndex> nindex;
	HashMap varH=null;
	private SalTmp saltmp=null;
	
	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}

	public String getEmpid() {
		return empid;
	}

	public void setEmpid(String empid) {
		this.empid = empid;
	}

	public String getOp_un_id() {
		return op_un_id;
	}

	public void setOp_un_id(String op_un_id) {
		this.op_un_id = op_un_id;
	}

	public String getEmpname() {
		return empname;
	}

	public void setEmpname(String empname) {
		this.empname = empname;
	}

	public String getUn_id() {
		return un_id;
	}

	public void setUn_id(String un_id) {
		this.un_id = un_id;
	}

	public String getUn_name() {
		return un_name;
	}

	public void setUn_name(String un_name) {
		this.un_name = un_name;
	}

	public String getUm_id() {
		return um_id;
	}

	public void setUm_id(String um_id) {
		this.um_id = um_id;
	}

	public String getUm_name() {
		return um_name;
	}

	public void setUm_name(String um_name) {
		this.um_name = um_name;
	}

	public Date getCtime() {
		return ctime;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public String getIs_cal() {
		return is_cal;
	}

	public void setIs_cal(String is_cal) {
		this.is_cal = is_cal;
	}

	public Date getCal_time() {
		return cal_time;
	}

	public void setCal_time(Date cal_time) {
		this.cal_time = cal_time;
	}

	public String getIs_submit() {
		return is_submit;
	}

	public void setIs_submit(String is_submit) {
		this.is_submit = is_submit;
	}

	public Date getSubmit_time() {
		return submit_time;
	}

	public void setSubmit_time(Date submit_time) {
		this.submit_time = submit_time;
	}

	public String getChang_deal() {
		return chang_deal;
	}

	public void setChang_deal(String chang_deal) {
		this.chang_deal = chang_deal;
	}

	public String getChangid() {
		return changid;
	}

	public void setChangid(String changid) {
		this.changid = changid;
	}

    
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public HashMap getEmpInfo() {
		return EmpInfo;
	}
	// Caches the "emp_vars" map and the "emp_dataIndex" list out of Info; a null Info throws
	// NullPointerException.
	public void setEmpInfo(HashMap Info) {
		this.EmpInfo = Info;
		this.varH =(HashMap)EmpInfo.get("emp_vars");
		this.nindex = (ArrayList<SalTmpIndex>)EmpInfo.get("emp_dataIndex");
	}
	
	// Each JSON entry is matched against every index with the same p, x and y, and the raw "v" is
	// converted by the index type. An index whose type is none of TEXT, NUMBER or DATE still gets
	// an array holding null.
	public void setSubmitValue(JSONArray vjsons){
		ArrayList<SalTmpIndex> dataIndex = getNindex();
		for(Object o:vjsons){
			JSONObject jo=(JSONObject)o;
			for(SalTmpIndex si:dataIndex){
				if(si.getP()==(Integer)jo.get("p") && si.getX()==(Integer)jo.get("x") && si.getY()==(Integer)jo.get("y")){
					Object[] values=new Object[1];
					Object _o =jo.get("v");
					if("TEXT".equals(si.getIndextype())){
						values[0]= (String)_o;
						
					}else if("NUMBER".equals(si.getIndextype())){
						String _v = _o.toString();
						// Strips the index's npre prefix before parsing, e.g. npre "¥" and v
						// "¥12.5" gives 12.5; a value that is empty after stripping is stored as
						// 0.
						if(!StringUtils.isBlank(si.getNpre())&&_v.startsWith(si.getNpre())){
							_v =_v.substring(si.getNpre().length());
						}
						if(StringUtils.isBlank(_v)){
							_v = "0";
						}
						
						values[0]= Double.parseDouble(_v);
					}else if("DATE".equals(si.getIndextype())){
						
						String _v = (String)_o;
						// A blank date clears the value; otherwise it is parsed with the index's
						// own data_format.
						if(StringUtils.isBlank(_v)){
							values[0]=null;
						}else{
							java.util.Date _value=Calhelper.CovertStringToDate(_v, si.getData_format()) ;
							
							values[0]= new java.sql.Date(_value.getTime());
							
						}
					}
					si.setValues(values);
				}
				
			}
		}
	}
	
	public boolean removeEmpSalChange(SalTmp saltmp,String empid,String changid){
		return TableUtil.removeData(saltmp.getTbname(),empid,changid);
	}
	
	// Batched form of saveSelEmp: looks up the BK_SAL_CHANG_EMP row by CHANGID and EMPID, queues a
	// full insert row in Itd or a status update in Utd, and flushes a queue only once it exceeds
	// 100 rows, so any rows still queued stay in Itd or Utd for the caller.
	public boolean saveSelEmp(SalChang change,TableData Itd,TableData Utd ){
		
		String tbname="BK_SAL_CHANG_EMP";
		DBRow row =new DBRow();
		row.add(new DataField(tbname,"CHANGID","string",true,true,change.getChangid()));
		row.add(new DataField(tbname,"EMPID","string",true,true,this.getEmpid()));
		row.add(new DataField(tbname,"TMPID","string",true,false,change.getTmpid()));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){
			row.add(new DataField(tbname,"EMPNAME","string",true,false,this.getEmpname()));
			row.add(new DataField(tbname,"OP_UN_ID","string",true,false,this.getOp_un_id()));
			row.add(new DataField(tbname,"UN_ID","string",true,false,this.getUn_id()));
			row.add(new DataField(tbname,"UN_NAME","string",true,false,this.getUn_name()));
			row.add(new DataField(tbname,"UM_ID","string",true,false,this.getUm_id()));
			row.add(new DataField(tbname,"UM_NAME","string",true,false,this.getUm_name()));
			row.add(new DataField(tbname,"IS_CAL","string",true,false,this.getIs_cal()));
			row.add(new DataField(tbname,"IS_SUBMIT","string",true,false,this.getIs_submit()));
			row.add(new DataField(tbname,"CHANG_DEAL","string",true,false,this.getChang_deal()));
			// CTIME is stored as epoch milliseconds; a null ctime throws NullPointerException
			// here.
			row.add(new DataField(tbname,"CTIME","string",true,false,this.getCtime().getTime()));
			row.add(new DataField(tbname,"STATE","string",true,false,this.getState()));
			Itd.addRow(row);
			if(Itd.size()>100){
				BaseBO.getInstance().getDatabase().save(Itd);
				Itd.clear();
			}
		}else{
			// Marks the key columns so the update targets this row; only the status columns
			// change, and CAL_TIME and SUBMIT_TIME keep their stored value when this object holds
			// null.
			orow.getField("CHANGID").setPrimaryKey(true);
			orow.getField("EMPID").setPrimaryKey(true);
			orow.getField("IS_CAL").setValue(this.getIs_cal());
			if(this.getCal_time()!=null)
				orow.getField("CAL_TIME").setValue(this.getCal_time());
			orow.getField("IS_SUBMIT").setValue(this.getIs_submit());
			if(this.getSubmit_time()!=null)
				orow.getField("SUBMIT_TIME").setValue(this.getSubmit_time());
			orow.getField("CHANG_DEAL").setValue(this.getChang_deal());
			Utd.addRow(orow);
			if(Utd.size()>100){
				BaseBO.getInstance().getDatabase().update(Utd);
				Utd.clear();
			}
		}
		
		return true;
	}
	// Same insert-or-update decision as the batched form, but saves or updates the single row at
	// once.
	public boolean saveSelEmp(SalChang change){
		
		String tbname="BK_SAL_CHANG_EMP";
		DBRow row =new DBRow();
		row.add(new DataField(tbname,"CHANGID","string",true,true,change.getChangid()));
		row.add(new DataField(tbname,"EMPID","string",true,true,this.getEmpid()));
		row.add(new DataField(tbname,"TMPID","string",true,false,change.getTmpid()));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){
			TableData td = new TableData(tbname);
			td.addRow(row);
			row.add(new DataField(tbname,"EMPNAME","string",true,false,this.getEmpname()));
			row.add(new DataField(tbname,"OP_UN_ID","string",true,false,this.getOp_un_id()));
			row.add(new DataField(tbname,"UN_ID","string",true,false,this.getUn_id()));
			row.add(new DataField(tbname,"UN_NAME","string",true,false,this.getUn_name()));
			row.add(new DataField(tbname,"UM_ID","string",true,false,this.getUm_id()));
			row.add(new DataField(tbname,"UM_NAME","string",true,false,this.getUm_name()));
			row.add(new DataField(tbname,"IS_CAL","string",true,false,this.getIs_cal()));
			row.add(new DataField(tbname,"IS_SUBMIT","string",true,false,this.getIs_submit()));
			row.add(new DataField(tbname,"CHANG_DEAL","string",true,false,this.getChang_deal()));
			row.add(new DataField(tbname,"CTIME","string",true,false,this.getCtime().getTime()));
			row.add(new DataField(tbname,"STATE","string",true,false,this.getState()));
			BaseBO.getInstance().getDatabase().save(td);
		}else{
			TableData td = new TableData(tbname);
			td.addRow(orow);
			orow.getField("CHANGID").setPrimaryKey(true);
			orow.getField("EMPID").setPrimaryKey(true);
			orow.getField("IS_CAL").setValue(this.getIs_cal());
			if(this.getCal_time()!=null)
				orow.getField("CAL_TIME").setValue(this.getCal_time());
			orow.getField("IS_SUBMIT").setValue(this.getIs_submit());
			if(this.getSubmit_time()!=null)
				orow.getField("SUBMIT_TIME").setValue(this.getSubmit_time());
			orow.getField("CHANG_DEAL").setValue(this.getChang_deal());
			BaseBO.getInstance().getDatabase().update(td);
		}
		
		return true;
	}
	
	
	// Hands the index list and variable map to TableUtil together with the caller's insert and
	// update queues.
	public boolean batchSaveEmpSalChange(SalTmp saltmp,String changid,TableData  Itd,TableData  Utd){
		ArrayList<SalTmpIndex> dataIndex = getNindex();
		return TableUtil.batchSaveData(saltmp.getTbname(),this.empid, changid, dataIndex, this.varH,Itd,Utd);
	}
	public boolean saveEmpSalChange(SalTmp saltmp,String changid){
		ArrayList<SalTmpIndex> dataIndex = getNindex();
		return TableUtil.SaveData(saltmp.getTbname(),this.empid, changid, dataIndex, this.varH);
	}
	
	
	// Loads into the dataIndex and varl passed in, not into this object's own index list.
	public boolean loadEmpSalChange(SalTmp saltmp,ArrayList<SalTmpIndex> dataIndex,String changid,ArrayList varl)
	throws ParseException{
		return TableUtil.LoadData(saltmp.getTbname(), this.empid, changid, dataIndex, varl);
	}
	// For each standard bean, finds the horizontal and vertical lookup values among the indexes by
	// code, asks the bean for the standard value, and writes it into an adjusted index.
	public boolean calStdValue(SalTmp saltmp,SalChang chang) throws EvalError, NotDefinedError{
		ArrayList<stdBean> stdbeans= chang.getStdBeans();
		for(stdBean stdbean:stdbeans){
			Object hvalue=null;
			Object vvalue=null;
		
			ArrayList<SalTmpIndex> nindexs = getNindex();
			if(!StringUtils.isBlank(stdbean.getStd_h_index())){
				Object hvalue0=null;
				Object hvalue1=null;
				for(SalTmpIndex _tmpindex :nindexs){
						if(stdbean.getStd_h_index().equals(_tmpindex.getIndex_code())){
							if("IO_A".equals(_tmpindex.getIndex_io())){
								hvalue1 = (_tmpindex.getValues()==null?"":_tmpindex.getValues()[0]);
								
							}else{
								hvalue0 =(_tmpindex.getValues()==null?"":_tmpindex.getValues()[0]);
							}
							// An IO_A match wins and ends the scan; otherwise the last non-IO_A
							// match is kept, e.g. a base value 10 followed by an adjusted 12 gives
							// 12. An index with no values contributes "".
							hvalue = (hvalue1!=null?hvalue1:hvalue0);
							
							if(hvalue1!=null)
								break;
						}
					
				}
			}
			if(!StringUtils.isBlank(stdbean.getStd_v_index())){
				
				Object vvalue0=null;
				Object vvalue1=null;
				for(SalTmpIndex _tmpindex :nindexs){
					if(stdbean.getStd_v_index().equals(_tmpindex.getIndex_code())){
						if("IO_A".equals(_tmpindex.getIndex_io())){
							vvalue1 = (_tmpindex.getValues()==null?"":_tmpindex.getValues()[0]);
							
						}else{
							vvalue0 =(_tmpindex.getValues()==null?"":_tmpindex.getValues()[0]);
						}
						vvalue = (vvalue1!=null?vvalue1:vvalue0);
						
						if(vvalue1!=null)
							break;
					}
				}
			}
			double std_val = stdbean.getStdVal(
					(hvalue==null?null:(String)hvalue),
					(vvalue==null?null:(String)vvalue)
				);
			
			// only the first matching adjusted index receives the standard value
			for(SalTmpIndex _tmpindex :nindexs){
				
				if("IO_A".equals(_tmpindex.getIndex_io())){
					if(stdbean.getStd_index().equals(_tmpindex.getIndex_code())){
						_tmpindex.setValues(new Object[]{std_val});
						break;
					}
				}
			}
			
		}
		return true;
	}
	// Standard values are applied first, only when the template flag is "1" and the change has
	// standard beans, so formulas can read them. Valid formulas then run in template order, and
	// each one sees the results of earlier ones because calIndexValue rebuilds its variables from
	// the current index values.
	public boolean calValue(SalTmp saltmp,SalChang chang) 
		throws EvalError, NotDefinedError, FormulaEvalError{
		
		ArrayList<SalTmpF> tmpfs =saltmp.getTmpfs();
		
		if("1".equals(saltmp.getIf_use_std()) && chang.getStdBeans()!=null && chang.getStdBeans().size()>0){
			calStdValue(saltmp,chang);
		}
		
		for(SalTmpF f:tmpfs){
			String f_formula = f.getF_formula();
			if(StringUtils.isBlank(f_formula))continue;
			if("1".equals(f.getF_valid())){
				setCalValue(f,calIndexValue(f_formula));
			}
			
		}
		// Marks the employee as calculated with today's date, whatever the formulas produced.
		this.is_cal="1";
		this.cal_time=new java.sql.Date(new java.util.Date().getTime());
		
		return true;
	}
	
	// NUMBER indexes always yield a Double, with a null array, null entry or blank text giving
	// 0.0; other types yield the first value, or "" when there is no array.
	public Object getValue(SalTmpIndex _tmpindex,Object[] values){
		if(_tmpindex.getIndextype().equals("NUMBER")){
			if(values==null)return new Double(0D);
			if(values[0]==null)return new Double(0D);
			return (StringUtils.isBlank(values[0].toString())?new Double(0D).doubleValue():Double.parseDouble(values[0].toString()));
		}else if(_tmpindex.getIndextype().equals("DATE")){
			return values==null?"":values[0];
		}else{
			return values==null?"":values[0];
		}
	}
	private ShowTranslate  translate=new ShowTranslate();
	
	// Works on a clone of varH, so the names added for one formula never end up in the shared map;
	// a null varH throws NullPointerException.
	private Object calIndexValue(String f_formula) throws EvalError, NotDefinedError, FormulaEvalError{
		
			HashMap calVarH =(HashMap)getVarH().clone();
			
			 ArrayList<SalTmpIndex> _nindexs = getNindex();
			 for(SalTmpIndex _tmpindex:_nindexs){
				 if(_tmpindex.isK())
					 continue;
				 // adjusted indexes are exposed to formulas with the "拟" prefix
				 String vname= "IO_A".equals(_tmpindex.getIndex_io())?"拟":"";
				 vname+= _tmpindex.getIndex_name();
				 	 Object[] values = _tmpindex.getValues();
					 Object ov =getValue(_tmpindex,values);
					 calVarH.put(vname, (ov==null?"":ov));
			 }
			
			// Only template variables with a blank formula are added, and only when isvalid is "1"
			// or "0"; both cases store the same value. They are added after the indexes, so a
			// variable overrides an index of the same name.
			ArrayList<SalTmpVar> tmpvars =this.getSaltmp().getTmpvars();
			for(SalTmpVar saltmpvar:tmpvars){
				// var_formula must be non-null here because trim is called on it before the blank
				// check.
				if(StringUtils.isBlank(saltmpvar.getVar_formula().trim())&&"1".equals(saltmpvar.getIsvalid())){
					
					calVarH.put(saltmpvar.getVar_name(), getVarValue(saltmpvar));
				}else if(StringUtils.isBlank(saltmpvar.getVar_formula().trim())&&"0".equals(saltmpvar.getIsvalid())){
					
					calVarH.put(saltmpvar.getVar_name(), getVarValue(saltmpvar));
				}
			}
			
			return translate.explain(f_formula, calVarH);
	}
	
	// NUMBER is matched ignoring case; a blank or non-numeric var_value throws
	// NumberFormatException.
	public Object getVarValue(SalTmpVar itemsvar){
		if("NUMBER".equalsIgnoreCase(itemsvar.getVar_type())){
			return Double.parseDouble(itemsvar.getVar_value());
		}else{
			return (itemsvar.getVar_value());
		}
	}
	// Writes the formula result into every non-K adjusted index whose uuid equals the formula's
	// uuid, not only the first one.
	public void setCalValue(SalTmpF  f,Object o){
		
		ArrayList<SalTmpIndex> _nindexs = getNindex();
		for(SalTmpIndex _tmpindex:_nindexs){
			if(!"IO_A".equals(_tmpindex.getIndex_io()))continue;
			if(!_tmpindex.isK()&&_tmpindex.getUuid().equals(f.getUuid())){
				 _tmpindex.setValues(new Object[]{o});
			}
		}
	}
	private String tmpid;
	private String empid;
	private String op_un_id;
	private String empname;
	private String un_id;
	private String un_name;
	private String um_id;
	private String um_name;
	private String state;
	
	private Date ctime;
	private String is_cal="0";
	private Date cal_time;
	private String is_submit="0";
	private Date submit_time;
	private String chang_deal="0";
	private String changid;
	
	
	public ArrayList<SalTmpIndex> getNindex() {
		return nindex;
	}
	public void setNindex(ArrayList<SalTmpIndex> nindex) {
		this.nindex = nindex;
	}
	public HashMap getVarH() {
		return varH;
	}
	public void setVarH(HashMap varH) {
		this.varH = varH;
	}
	
	private SimpleDateFormat stimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	// Sets the value of each non-K adjusted index whose prefixed column name (TableUtil.TPRE plus
	// col_name) equals name. NUMBER is parsed as a double and DATE with the fixed yyyy-MM-dd
	// pattern; other types get an array holding null.
	public void Update(String name,String value){
		ArrayList<SalTmpIndex> _nindexs = getNindex();
		for(SalTmpIndex _tmpindex:_nindexs){
			if(!"IO_A".equals(_tmpindex.getIndex_io()))continue;
			if(!_tmpindex.isK()){
				String colname =TableUtil.TPRE+_tmpindex.getCol_name();
				 if(colname.equals(name)){
					 Object[] values =new Object[1];
					 
					 if("TEXT".equals(_tmpindex.getIndextype())){
						 values[0]=value;
						 
					 }else if("NUMBER".equals(_tmpindex.getIndextype())){
						values[0]= Double.parseDouble(value.toString());
					 }else if("DATE".equals(_tmpindex.getIndextype())){
						
							java.util.Date _value=Calhelper.CovertStringToDate(value, "yyyy-MM-dd") ;
							values[0]= new java.sql.Date(_value.getTime());
					 }
					 _tmpindex.setValues(values);
				 }
			}
		}
		
	}
	
	// Returns the row for this SID with the highest SYS002, asking the query for one row from
	// position 0, or null when there is none.
	public DBRow getLastInfo(String  fcode,String empid ){
		String selectQuery ="SELECT * FROM "+fcode+" WHERE SID=? ORDER BY SYS002 DESC ";
		Collection subinfo = BaseBO.getInstance().output(selectQuery,new String[]{empid},0,1);
		if(subinfo==null || subinfo.size()==0){
			return null;
		}else{
			return (DBRow)((ArrayList)subinfo).get(0);
		}
	}
	
	public boolean ConfirmSalChang(Hashtable h,String fcode,String operator){
		BaseBO bo = BaseBO.getInstance();
		DBRow newrow = null;
		// Rows for this employee with SYS001=1, newest SYS002 first.
		ArrayList  col = (ArrayList)bo.output("select * from "+fcode+" where SID=? "+" and SYS001=1 order by  SYS002 desc",new String[]{empid});
		boolean add = false;
		
		String ID = com.galdario.dbutil.UUID.randomUUID().toString();
		// Inserts when the operator is ADD or no SYS001=1 row exists. The newest row of any kind
		// is copied under the new ID, or a fresh row is started with only SID and ID. Otherwise
		// the newest SYS001=1 row is updated.
		if(operator.equals(SalChang.ADD)||col.size()==0){
			add = true;
			newrow = getLastInfo(fcode,empid);
			if(newrow==null){
				newrow =new DBRow();
				DataField df = new DataField();
				df.setPrimaryKey(true);
				df.setFieldID("SID");
				df.setValue(empid);
				newrow.add(df);
				DataField df1 = new DataField();
				df1.setPrimaryKey(true);
				df1.setFieldID("ID");
				df1.setValue(ID);
				newrow.add(df1);
			}else{
				 
				 DataField _df = newrow.getField("ROWNUM_");
				 
				 if(_df!=null){
					 // ROWNUM_ comes back with the query result, not from the table, so it is
					 // dropped before the row is saved.
					 newrow.remove(_df);
				 }
				 
				 DataField df1 = newrow.getField("ID");
				 df1.setPrimaryKey(true);
				 df1.setValue(ID);
				
			}
		}else if(operator.equals(SalChang.UPDATE)){
			add= false;
			newrow = (DBRow)col.get(0);
			newrow.getField("SID").setPrimaryKey(true);
			newrow.getField("ID").setPrimaryKey(true);
		}
		
		ArrayList<SalTmpIndex> _nindexs = getNindex();
		for(SalTmpIndex _tmpindex:_nindexs){
			if(!"IO_A".equals(_tmpindex.getIndex_io()))continue;
			if(_tmpindex.isK())continue;
			
			// Only adjusted indexes that belong to fcode are written. The column is the part after
			// the first dot of index_code, e.g. "T1.SAL" gives SAL, so a code without a dot throws
			// ArrayIndexOutOfBoundsException.
			if(fcode.equals(_tmpindex.getF_index_code())){
				 String index_code = _tmpindex.getIndex_code();
				 String[] indexcode= index_code.split("\\.");
				 
				 DataField df1 = newrow.getField(indexcode[1]);
				 if(df1==null){
					 df1 = new DataField();
					 df1.setFieldID(indexcode[1]);
					 // A column not yet in the row is appended so the copied or fresh row carries
					 // it.
					 newrow.add(df1);
				 }
				
					 Object[] values = _tmpindex.getValues();
					 Object ov =getValue(_tmpindex,values);
					 df1.setValue(ov);
				
				 
			}
		}
		
		TableData td =new TableData(fcode);
		td.addRow(newrow);
		boolean rok=false;
		if(add){
			rok =bo.getDatabase().save(td);
		}else{
			rok= bo.getDatabase().update(td);
		}
		
		
	
		String targettable = fcode;
		String sid = empid;
		// AddSub runs only when a new row was actually saved. Every other case, including a failed
		// insert, goes through UpdateSub, and the value returned is true only when both the row
		// save and that sub-table step succeed.
		if(rok && add){
			String id=ID;
			rok = SubTarget.AddSub(targettable,sid,id);
		}else{
			rok = SubTarget.UpdateSub(targettable, sid) && rok;
		}
		
		// The flags and the submit date are set even when the save or the sub-table step failed.
		this.chang_deal="1";
		
		this.is_submit="1";
		this.submit_time =new java.sql.Date(new java.util.Date().getTime());
		return rok;
	}

	public SalTmp getSaltmp() {
		return saltmp;
	}
	public void setSaltmp(SalTmp saltmp) {
		this.saltmp = saltmp;
	}
}
