/*
 * Keeps numeric cell values in a two-level map from table to row key to DBRow, addressed by keys
 * shaped "table_row_column", so subclasses can read with GetV and write with SetV inside eval().
 * SetV creates a row on its first write, filled with key fields from unitid and datadate, and
 * records the row key in rv_i if this object inserted it or in rv_u if the row already existed.
 * Values are stored formatted to their own decimal count, capped at four, and GetV parses them
 * back. tablev must be set through setTablev before SetV or GetV runs, and sumv holds totals read
 * by GetSUMV.
 */
package com.galdario.tb.bo;

import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseF {
	

	private String unitid;
	private String datadate;
	
	//表列对应主要存储信息
	private HashMap<String, Map> tablev;
	
	private HashMap sumv=new HashMap();
	private HashMap rv_i=new HashMap();
	private HashMap rv_u=new HashMap();
	
	public void SetV(String key,double value)
	{		
		// The key needs at least three underscore-separated parts, e.g. "T1_R5_3" gives table T1,
		// row R5 and field J3; fewer parts throw ArrayIndexOutOfBoundsException.
		String[] keys=key.split("_");

		// NaN and both infinities are stored as 0, so stored values always format as plain
		// numbers.
		if(Double.isNaN(value))
			value=0;
		if(Double.isInfinite(value))
			value=0;

		if(tablev.get(keys[0])==null)
		{
			tablev.put(keys[0], new HashMap<String, DBRow>());
		}
		String t_r=keys[0]+"_"+keys[1];
		if(tablev.get(keys[0]).get(keys[1])==null)
		{
			rv_i.put(t_r, true);
			tablev.get(keys[0]).put(keys[1], newDBRow(keys));
		}
		// A row key that is in rv_i is never added to rv_u, so a row inserted here stays an insert
		// however many times it is written.
		if(rv_i.get(t_r)==null)
		{
			rv_u.put(t_r, true);
		}

		DBRow m=(DBRow)tablev.get(keys[0]).get(keys[1]);
		
		String mkey="J"+keys[2];
		
		DataField df=m.getField("J"+keys[2]);
		
		if(df==null){
			m.add(new DataField(keys[0],mkey,"STRING",false,false,getShowValue(value)));
		}else{
			df.setValue(getShowValue(value));
		}
	}

	private DecimalFormat zdecimalFormat=new DecimalFormat("#0.0000");
	
	/**
	 * A value with no fractional digits is returned as the Double itself, other values as a
	 * String: 2.5 gives "2.5" with pattern "#0.0", and 1.23456 has five digits so the fixed
	 * four-place format gives "1.2346".
	 */
	public Object getShowValue(double value){
		int digital=getJingdu(value)[1];
		if(digital==0)
		{
			return value;
		}else if(digital<4){
			String fs="#0.";
			for(int i=0;i<digital;i++){
				fs=fs+"0";
			}
			DecimalFormat _zdecimalFormat=new DecimalFormat(fs);
			return _zdecimalFormat.format(value);
		}else {
			return zdecimalFormat.format(value);
		}
	}
	
	
	/**
	 * 获取数的精度（小数点前面部分，小数点后面部分）
	 * @param dd 数
	 * @return 小数点前面的位数，小数点后面的位数
	 * 
	 * 将double转换成string
	 * 如为科学计数法则转换成正常的数字表示法
	 * 如出现小数点则删除末尾没用的0或小数点
	 * 再统计各部分位数
	 */
	private static int[] getJingdu(double dd){
		// Scientific notation from Double.toString is expanded through BigDecimal before the
		// digits are counted.
		String s = Double.toString(dd);
		if(s.indexOf("E")!=-1)
			{
				BigDecimal bigDecimal = new BigDecimal(dd);
				s = bigDecimal.toString();
			}
		
		if(s.indexOf(".")>0)
		{
			    // Trailing zeros and then a bare trailing dot are removed, so 3.0 becomes "3" and
			    // yields {1,0}, while 12.50 becomes "12.5" and yields {2,1}.
			    s = s.replaceAll("0+?$", "");//去掉多余的0
			    s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
		}
		
		int x = s.indexOf(".")==-1?s.length():s.indexOf(".");
		int y = s.indexOf(".")==-1?0:s.length()-s.indexOf(".")-1;
		return new int[]{x,y};
	}
	
	public DBRow newDBRow(String[] keys){
		DBRow nr=new DBRow();
		// Only these key fields get true as the fifth constructor argument; the J value fields
		// added by SetV get false.
		nr.add(new DataField(keys[0],"ROWSID","STRING",false,true,keys[1]));
		nr.add(new DataField(keys[0],"UNITID","STRING",false,true,unitid));
		nr.add(new DataField(keys[0],"DATADATE","STRING",false,true,datadate));
		return nr;
	}
	
	public double GetV(String key)
	{
		
		String[] keys=key.split("_");
		
		// A missing table or row reads as 0 rather than failing.
		if(tablev.get(keys[0])==null||tablev.get(keys[0]).get(keys[1])==null)
			return 0;
		
		DBRow m=(DBRow)tablev.get(keys[0]).get(keys[1]);
		
		Object v=m.getValue("J"+keys[2]);
		
		if(v==null)
		{
			return 0;
		}
		double dv=0;
		try {
			// Integer-valued cells were stored by getShowValue as Double, the rest as String.
			if(v instanceof Double){
				return (Double)v;
			}
			dv=Double.parseDouble((String)v);
		} catch (Exception e) {
			System.out.println(v);
		}

		return dv;
		
	}

	public static boolean isNumber(String str){      
		// Accepts an optional minus, digits and an optional dot with optional digits, so "12."
		// matches but ".5" and "1e3" do not.
		Pattern pattern = Pattern.compile("^-?[0-9]+(\\.[0-9]*)?$"); 

		Matcher match = pattern.matcher(str);      
		return match.matches();   
	} 

	public double GetSUMV(String key)
	{
		// A missing total reads as 0; a stored value that is not a Double throws
		// ClassCastException.
		if(sumv.get(key)==null)return 0;
		
		return (Double)sumv.get(key);
		
	}
	
	
	public abstract void eval();

	public HashMap getSumv() {
		return sumv;
	}

	public void setSumv(HashMap sumv) {
		this.sumv = sumv;
	}

	public HashMap getTablev() {
		return tablev;
	}
	public HashMap getRv_i() {
		return rv_i;
	}

	public void setRv_i(HashMap rvI) {
		rv_i = rvI;
	}

	public HashMap getRv_u() {
		return rv_u;
	}

	public void setRv_u(HashMap rvU) {
		rv_u = rvU;
	}

	public void setTablev(HashMap<String, Map> tablev) {
		this.tablev = tablev;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	public String getDatadate() {
		return datadate;
	}

	public void setDatadate(String datadate) {
		this.datadate = datadate;
	}
}
