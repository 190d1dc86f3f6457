/*
 * Holds one indicator placed on a template and turns its stored history rows into display text.
 * setIndex_code splits the dotted code and builds index_key from its first two parts, then looks
 * up dictionary and column data for that key. loadValue takes the row list stored under
 * f_index_code and picks rows by his_rec_ctr and ctr_style. dealValue puts each raw value into
 * values, and the text from getShowValue into the same slot of showvalues. getShowValue reads
 * hasdic, indextype, precision and data_format, so set those before loadValue or setValues runs.
 */
package com.galdario.sal.tmp.bean;

import com.galdario.dbutil.UUID;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.export.Column;
import com.galdario.util.Calhelper;
import com.altedor.software.waf.database.DBRow;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;

public class SalTmpIndex implements Serializable,Cloneable{

	//历史记录的显示模式
	static public String LAST_REC = "LAST_REC";
	/**
	 * The four ctr_style values loadValue branches on: the two _NUM styles fill up to ctr_num
	 * slots, and the other two fill one slot picked by position.
	 */
	static public String LAST_REC_NUM = "LAST_REC_NUM";
	static public String FIRST_REC = "FIRST_REC";
	static public String FIRST_REC_NUM = "FIRST_REC_NUM";
	
	//历史记录控制
	static public String CTR_ONE = "ONE";
	/**
	 * Values of his_rec_ctr; CTR_ONE makes loadValue put the first row into a single slot whatever
	 * ctr_style says, and any other value, CTR_MORE included, goes by ctr_style.
	 */
	static public String CTR_MORE = "MORE";
	
	/**
	 * values and showvalues run in parallel: loadValue and setValues give them the same length,
	 * and slot i of showvalues is the text of values[i].
	 */
	private Object[] values;//当前指标的全部值，如对于往年需要呈现
	private String[] showvalues;//显示值，他与存储值不一定一致
	
	/**
	 * InfoH must map f_index_code to an ArrayList of DBRow; a missing key leaves infos null, and
	 * the first size() call then throws NullPointerException.
	 */
	public void loadValue(HashMap InfoH){
		ArrayList infos = (ArrayList) InfoH.get(f_index_code);
		// indexcode[1] is the column read from each row; it is only evaluated when a row is taken,
		// so an index_code without a dot fails only then.
		String[] indexcode = index_code.split("\\.");
		//生成当前指标值列表
		if(CTR_ONE.equals(his_rec_ctr)){
			values = new Object[1];
			showvalues = new String[1];

			int size = infos.size();
			if(1<= size){
				DBRow dr = (DBRow)infos.get(0);
				dealValue(dr,indexcode[1],0);
			}
		}else{
			if(FIRST_REC_NUM.equals(ctr_style)){
				// Reads from the end backwards: size 5 and ctr_num 3 put rows 4, 3, 2 into slots
				// 0, 1, 2. With fewer rows the last slots stay null, and ctr_num 0 leaves one null
				// slot.
				values = new Object[ctr_num==0?1:ctr_num];
				showvalues = new String[ctr_num==0?1:ctr_num];

				int size = infos.size();
				for(int i=0;i<ctr_num&&i<size;i++){
					DBRow dr = (DBRow)infos.get(size-1-i);
					dealValue(dr,indexcode[1],i);
				}
			}else if(FIRST_REC.equals(ctr_style)){
				values = new Object[1];
				showvalues = new String[1];

				int size = infos.size();
				// One row counted from the end, 1-based like LAST_REC: size 5, ctr_num 1 takes row 4;
				// ctr_num 0 (left blank) takes row 4 too.
				int n = ctr_num==0?1:ctr_num;
				if(n <= size){
					DBRow dr = (DBRow)infos.get(size-n);
					dealValue(dr,indexcode[1],0);
				}
			}else if(LAST_REC_NUM.equals(ctr_style)){
				// Reads from the start forwards: size 5 and ctr_num 3 put rows 0, 1, 2 into slots
				// 0, 1, 2; short lists and ctr_num 0 behave as in FIRST_REC_NUM.
				values = new Object[ctr_num==0?1:ctr_num];
				showvalues = new String[ctr_num==0?1:ctr_num];

				int size = infos.size();
				for(int i=0;i<ctr_num&&i<size;i++){
					DBRow dr = (DBRow)infos.get(i);
					dealValue(dr,indexcode[1],i);
				}
			}else if(LAST_REC.equals(ctr_style)){
				values = new Object[1];
				showvalues = new String[1];

				int size = infos.size();
				// One row counted from the start, 1-based: ctr_num 2 takes row 1; ctr_num 0 takes
				// none.
				if(0 < ctr_num && ctr_num <= size){
					DBRow dr = (DBRow)infos.get(ctr_num-1);
					dealValue(dr,indexcode[1],0);
				}
			}else{//默认是取1
				// A null or unknown ctr_style falls back to the first row, the same as CTR_ONE.
				values = new Object[1];
				showvalues = new String[1];

				int size = infos.size();
				if(1<= size){
					DBRow dr = (DBRow)infos.get(0);
					dealValue(dr,indexcode[1],0);
				}
			}
		}
	}
	
	/**
	 * Callers size both arrays first and pass an i inside them, so the raw value and its display
	 * text always land in the same slot.
	 */
	private void dealValue(DBRow dr,String code,int i){
		Object o = dr.getValue(code);
		values[i] = o;
		
		showvalues[i] = getShowValue(o);
		
	}
	
	/**
	 * Null gives an empty string. When hasdic is set, the dictionary wins over indextype;
	 * otherwise TEXT, NUMBER and DATE are formatted by type, and anything else uses toString.
	 */
	private String getShowValue(Object o){
		
		if(o == null)
			return "";

		if(hasdic){//如果有字典，显示字典值
			return NrpUtils.loadDicValue(o.toString(), index_key);
		}else if("TEXT".equals(indextype)){//文本值
			return o==null?"":o.toString();
		}else if("NUMBER".equals(indextype)){
			// The formatter is built once, with the default locale and the precision current at
			// that moment, and then reused; e.g. precision 2 turns 1234.567 into 1,234.57 under an
			// English locale.
			if(nFormat == null)
			{
				nFormat = NumberFormat.getNumberInstance();
				nFormat.setMaximumFractionDigits(precision);
			}
			if(o instanceof String){
				// A blank string counts as 0; a non-numeric string makes parseDouble throw
				// NumberFormatException.
				String so = StringUtils.isBlank((String)o)?"0":(String)o;
				Double d = Double.parseDouble(so);
				return Null(this.npre)+nFormat.format(d);
			}else{
				return o==null?"":(Null(this.npre)+nFormat.format(o));
			}
			
		}else if("DATE".equals(indextype)){
			String _v =null;
			// Timestamp and java.sql.Date values are formatted by Calhelper with data_format, by
			// default yyyy.MM.dd; any other non-null value is cast to String, so a non-String
			// throws ClassCastException.
			if(o!=null && o instanceof java.sql.Timestamp){
				_v = Calhelper.CovertDateToString(new Date(((java.sql.Timestamp) o).getTime()), data_format);
			}else if(o!=null && o instanceof java.sql.Date){
				_v = Calhelper.CovertDateToString(new Date(((java.sql.Date) o).getTime()), data_format);
			}else if(o!=null){
				_v = (String)o;
			}
			
			return o==null?"":(Null(this.dpre)+_v);
		}else{
			return o==null?"":o.toString();
		}
	}

	//前缀当前不参与显示，始终返回空串
	private String Null(String v){
		return "";
	}
	
	private String uuid;
	private String tmpid;//模板ID
	
	/**
	 * f_index_code is the key of the row list in loadValue's map; index_code is the dotted code
	 * whose second part names the column read from each row.
	 */
	private String f_index_code;
	private String index_code;
	private boolean hasdic = false;
	private String index_key;
	private String aboutcode = "";
	private boolean ismultiple = false;
	
	private String type;
	private String formtype;
	
	private String index_name;
	private String ori_index_name;
	private String indextype;
	private String data_format = "yyyy.MM.dd";
	private String dpre = "";
	private String npre = "";
	/**
	 * Cached on first NUMBER use, so a later setPrecision does not change the cached formatter.
	 */
	private NumberFormat nFormat = null;
	private int precision;
	
	private String is_main;
	private String index_io;// 指标属性：输入输出'I' 为输入指标，'O' 为输出指标。
	
	private String his_rec_ctr;// 历史记录呈现控制：'ONE' 仅显示一次，'MORE' 显示多次。
	private String ctr_style;// 控制方式：LAST_REC：前{$数量}次记录；   LAST_REC_NUM：后{$数量}个记录；  FIRST_REC：后{$数量}次纪录；  FIRST_REC_NUM：前{$数量}个记录。
	/**
	 * A count for the two _NUM styles, and a 1-based position for FIRST_REC and LAST_REC.
	 */
	private int ctr_num;// 数量
	private String ctl_dir;// 历史纪录呈现的方向：'TM' 往上，'BM' 往下，'LM' 往左，'RM' 往右。
	private int p;// (Position )模板上的位置
	
	private int x = 0;
	private int endx = 0;
	private int y = 0;
	private int endy = 0;
	
	private String col_name;
	
	/**
	 * True only for the two styles whose loadValue branch fills up to ctr_num slots instead of
	 * one.
	 */
	public boolean isK()
	{
		if(FIRST_REC_NUM.equals(ctr_style) ||LAST_REC_NUM.equals(ctr_style) )
			return true;
		else
			return false;
	}
	
	public SalTmpIndex(){
		this.uuid = UUID.randomUUID().toString();
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}

	public String getF_index_code() {
		return f_index_code;
	}

	public void setF_index_code(String f_index_code) {
		this.f_index_code = f_index_code;
	}

	public String getIndex_code() {
		return index_code;
	}

	/**
	 * Needs at least one dot, else indexcode[1] throws ArrayIndexOutOfBoundsException. E.g.
	 * "emp.age" gives index_key "AGE_EMP", which drives the dictionary check and the column
	 * lookup; aboutcode and ismultiple are copied only when a dictionary exists, and otherwise
	 * keep their previous values.
	 */
	public void setIndex_code(String index_code) {
		this.index_code = index_code;
		
		String[] indexcode = this.index_code.split("\\.");
		index_key = indexcode[1].toUpperCase()+"_"+indexcode[0].toUpperCase();
		this.hasdic = NrpUtils.hasDic("", this.index_key);
		Column c = NrpUtils.getColumn(index_key);
        this.type = c.getType();
        this.formtype = c.getFormtype();
		if(this.hasdic){
        	 
        	 this.aboutcode = c.getAboutcode();
        	 this.ismultiple = c.isIsmultiple();
             
		}
			
	}

	public String getIndextype() {
		return indextype;
	}

	public void setIndextype(String indextype) {
		this.indextype = indextype;
	}

	public String getData_format() {
		return data_format;
	}

	public void setData_format(String data_format) {
		this.data_format = data_format;
	}

	public String getDpre() {
		return dpre;
	}

	public void setDpre(String dpre) {
		this.dpre = dpre;
	}

	public String getNpre() {
		return npre;
	}

	public void setNpre(String npre) {
		this.npre = npre;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getIs_main() {
		return is_main;
	}

	public void setIs_main(String is_main) {
		this.is_main = is_main;
	}

	public String getIndex_io() {
		return index_io;
	}

	public void setIndex_io(String index_io) {
		this.index_io = index_io;
	}

	public String getHis_rec_ctr() {
		return his_rec_ctr;
	}

	public void setHis_rec_ctr(String his_rec_ctr) {
		this.his_rec_ctr = his_rec_ctr;
	}

	public String getCtr_style() {
		return ctr_style;
	}

	public void setCtr_style(String ctr_style) {
		this.ctr_style = ctr_style;
	}

	public int getCtr_num() {
		return ctr_num;
	}

	public void setCtr_num(int ctr_num) {
		this.ctr_num = ctr_num;
	}

	public String getCtl_dir() {
		return ctl_dir;
	}

	public void setCtl_dir(String ctl_dir) {
		this.ctl_dir = ctl_dir;
	}

	public int getP() {
		return p;
	}

	public void setP(int p) {
		this.p = p;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getEndx() {
		return endx;
	}

	public void setEndx(int endx) {
		this.endx = endx;
	}

	public int getEndy() {
		return endy;
	}

	public void setEndy(int endy) {
		this.endy = endy;
	}

	public String getIndex_name() {
		return index_name;
	}

	public void setIndex_name(String index_name) {
		this.index_name = index_name;
	}
	
	/**
	 * Serializes the bean's properties to JSON with json-lib, with properties filtered by
	 * IndexPropertyFilterImp.
	 */
	@Override
	public String toString() {
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new IndexPropertyFilterImp());
		
		return JSONObject.fromObject(this, jsonConfig).toString();	
	}
	
	public Object[] getValues() {
		return values;
	}

	/**
	 * Rebuilds showvalues from the current formatting settings, so set index_code, indextype,
	 * precision and data_format first; a null array throws NullPointerException.
	 */
	public void setValues(Object[] values) {
		this.values = values;
		this.showvalues=new String[this.values.length];
		int i =0;
		for(Object o:this.values){
			this.showvalues[i] = getShowValue(o);
			i++;
		}
	}

	public String[] getShowvalues() {
		return showvalues;
	}

	public void setShowvalues(String[] showvalues) {
		this.showvalues = showvalues;
	}

	public boolean isHasdic() {
		return hasdic;
	}

	public void setHasdic(boolean hasdic) {
		this.hasdic = hasdic;
	}

	public String getIndex_key() {
		return index_key;
	}

	public void setIndex_key(String index_key) {
		this.index_key = index_key;
	}

	public String getAboutcode() {
		return aboutcode;
	}

	public void setAboutcode(String aboutcode) {
		this.aboutcode = aboutcode;
	}

	public String getFormtype() {
		return formtype;
	}

	public void setFormtype(String formtype) {
		this.formtype = formtype;
	}

	public boolean isIsmultiple() {
		return ismultiple;
	}

	public void setIsmultiple(boolean ismultiple) {
		this.ismultiple = ismultiple;
	}

	public String getCol_name() {
		return col_name;
	}

	public void setCol_name(String col_name) {
		this.col_name = col_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOri_index_name() {
		return ori_index_name;
	}

	public void setOri_index_name(String ori_index_name) {
		this.ori_index_name = ori_index_name;
	}

	
	
}
