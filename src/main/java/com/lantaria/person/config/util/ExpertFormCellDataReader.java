/*
 * Builds a JSON array of form cells, each holding X, Y, P and a display value, for one person and
 * one template code. getValuesToJson runs the K=0 reader and then the K=2 reader, and both append
 * to the same array, so the single-value cells come before the stacked ones. Each reader first
 * lists the distinct tables named in BK_SHOW_TEMPLATE_CONFIG for its K. It queries each table for
 * the person's rows, using a key column chosen from the table name, and gathers the results into
 * one JSON object keyed by table name. It then walks the configuration rows for that K and turns
 * each configured field into a display string, either through loadDicValue or as a photo path.
 */
package com.lantaria.person.config.util;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Has no fields, so each call works only from its arguments and from what the database returns.
 */
public class ExpertFormCellDataReader {

	 /**
     * 获取专家具体信息值
     * @param perId
     * @param tcode
     * @return String
     */
	public String getValuesToJson(String perId,String tcode){
		// The readers append their cells to this array in place, and the returned string is its
		// JSON text; with no configuration rows it is [].
		JSONArray jArray = new JSONArray();
		getDataNoK(perId,tcode,jArray);//无K值配置显示
		getDataPortrait(perId,tcode,jArray);//竖向配置显示
		return jArray.toString();
	}
	
	
	
	/**
	 * @param perId
	 * @param tcode
	 */
	private void getDataNoK(String perId ,String tcode, JSONArray jArray) {
		// GROUP BY lists each table once, and ORDER BY fixes the order in which the tables are
		// queried and written into the JSON text.
		String sql="select TBNAME from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=0 group by TBNAME order by TBNAME";
		// TNAME and CONDITION are filled in by plain text substitution; only the person id is
		// passed as a bound parameter.
		String dynamicSQL="select * from TNAME where CONDITION";
		StringBuffer sBuf=new StringBuffer();
		String condition=""; String dsql="";
		String[] values = new String[] { tcode };
		// The table data is built by hand as JSON text, one 'TABLE':{row} entry per table, and is
		// parsed only after every table has been read.
		sBuf.append("{");
		String tname=null;
		Collection coll = getDatabase().output(sql, values);
		for (Iterator it = coll.iterator(); it.hasNext();) {
		    DBRow row = (DBRow) it.next();
		    tname=row.getField("TBNAME").getValue().toString();
	        // A table whose name ends in 01 is matched on ID, the two photo tables on USERSID, the
	        // two named expert tables on their own columns, and any other table on SID; so a name
	        // ending in 01 yields select * from that table where ID = ?.
	        if(tname.endsWith("01")){
	        	condition=" ID = ?";
	        }else if("rs_a01_userpic".toUpperCase().equals(tname.toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(tname.toUpperCase())){
	        	condition=" USERSID = ?";
	        }else if("TB_EXPERT_DATABASE".toUpperCase().equals(tname.toUpperCase())){
	        		condition=" C_EXPERTOID = ?";
	        }else  if("TB_EXPERT_OUTSIDE".toUpperCase().equals(tname.toUpperCase())){
	        		condition=" C_OID_OUTSIDE = ?";
	        }else {
	        	condition=" SID = ?";
	        }
	        dsql=dynamicSQL.replace("TNAME", tname).replace("CONDITION", condition);
			Collection collz = getDatabase().output(dsql, new String[] {perId});
			// An empty result still writes an empty object, so the later lookup by table name
			// finds the key.
			if(collz.isEmpty()){
				sBuf.append("'"+tname+"':{},");
			}else{
				// only the first row of each table is used
				Iterator itz = collz.iterator();
				if (itz.hasNext()) {
			    	DBRow rowz = (DBRow) itz.next();
					// The row's toString output is spliced in as object text, so the parse below
					// needs it to be valid JSON.
					sBuf.append("'"+tname+"':"+ rowz.toString()+",");
				}
			}
		}
		// Drops the comma after the last table; with no tables the buffer is just { and the
		// closing brace makes it {}.
		if(sBuf.toString().endsWith(",")){
			sBuf.replace(0,sBuf.length(), sBuf.substring(0, sBuf.length()-1));
		}
		sBuf.append("}");
		String data = sBuf.toString();
		JSONObject json=JSONObject.fromObject(data);
		// The configuration rows for K=0 arrive as JSON array text, and each row becomes exactly
		// one cell.
		JSONArray jsonArray = JSONArray.fromObject(getFormConfigure(tcode,"0"));
		for (int i = 0; i < jsonArray.size(); i++) {
			// 暂无 stays as the value when the row names no table or no field.
			String val="暂无"; 
			JSONObject jsonNew=new JSONObject();
			JSONObject obj = jsonArray.getJSONObject(i);
			if(obj.get("TBNAME")!=null){
				// Gives that table's single row, or an empty object when the table returned
				// nothing.
				JSONObject jtable= JSONObject.fromObject(json.get(obj.get("TBNAME")));
				if(obj.get("FNAME")!=null){
					if(jtable.get(obj.get("FNAME"))!=null){
						// Photo tables give a path made by putting / in front of the stored value;
						// all other tables go through the dictionary lookup.
						if("rs_a01_userpic".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())){
							val="/"+jtable.get(obj.get("FNAME")).toString();
						}else{
							val=loadDicValue(jtable.get(obj.get("FNAME")).toString(), obj.get("FNAME").toString(),obj.get("TBNAME").toString().toUpperCase());
						}
					}else{
						if("rs_a01_userpic".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())){
							val="/bkrs/person/images/userPhoto/defult.jpg";
						}else{
							val="暂无";
						}
					}
				}
			}
			// A missing X, Y or P becomes "0" here, while the K=1 and K=2 readers use "-1".
			jsonNew.accumulate("X",obj.get("X")!=null?obj.get("X"):"0");
			jsonNew.accumulate("Y",obj.get("Y")!=null?obj.get("Y"):"0");
			jsonNew.accumulate("P",obj.get("P")!=null?obj.get("P"):"0");
			jsonNew.accumulate("val", val);
			jArray.add(jsonNew);
		}
	}



	/**
	 * @param perId
	 * @param tcode
	 */
	private void getDataDiatropic(String perId ,String tcode, JSONArray jArray) {
		// Gathers tables the same way as the K=0 reader but for K=1, and keeps every matching row
		// of each table as an array.
		String sql="select TBNAME from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=1 group by TBNAME order by TBNAME";
		String dynamicSQL="select * from TNAME where CONDITION";
		StringBuffer sBuf=new StringBuffer();
		String condition=""; String dsql="";
		String[] values = new String[] { tcode };
		sBuf.append("{");
		String tname=null;
		Collection coll = getDatabase().output(sql, values);
		for (Iterator it = coll.iterator(); it.hasNext();) {
		    DBRow row = (DBRow) it.next();
		    tname=row.getField("TBNAME").getValue().toString();
	        if(tname.endsWith("01")){
	        	condition=" ID = ?";
	        }else if("rs_a01_userpic".toUpperCase().equals(tname.toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(tname.toUpperCase())){
	        	condition=" USERSID = ?";
	        }else if("TB_EXPERT_DATABASE".toUpperCase().equals(tname.toUpperCase())){
        		// No branch matches TB_EXPERT_OUTSIDE here, so that table falls through to SID.
        		condition=" C_OID_DATEBASE = ?";
	        }else {
	        	condition=" SID = ?";
	        }
	        dsql=dynamicSQL.replace("TNAME", tname).replace("CONDITION", condition);
			Collection collz = getDatabase().output(dsql, new String[] {perId});
			if(collz.isEmpty()){
				sBuf.append("'"+tname+"':[],");
			}else{
				Iterator itz = collz.iterator();
				sBuf.append("'"+tname+"':[");
				for (;itz.hasNext();) {
			    	DBRow rowz = (DBRow) itz.next();
					sBuf.append(rowz.toString()+",");
				}
				// Removes the comma after the last row before the array is closed; the check after
				// the loop removes the comma after the last table.
				if(sBuf.toString().endsWith(",")){
					sBuf.replace(0,sBuf.length(), sBuf.substring(0, sBuf.length()-1));
				}
				sBuf.append("],");
			}
		}
		if(sBuf.toString().endsWith(",")){
			sBuf.replace(0,sBuf.length(), sBuf.substring(0, sBuf.length()-1));
		}
		sBuf.append("}");
		String data = sBuf.toString();
		JSONObject json=JSONObject.fromObject(data);
		JSONArray jsonArray = JSONArray.fromObject(getFormConfigure(tcode,"1"));
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			// -1 marks a coordinate the configuration leaves empty.
			String x=obj.get("X")!=null?obj.get("X").toString():"-1";
			String y=obj.get("Y")!=null?obj.get("Y").toString():"-1";
			String p=obj.get("P")!=null?obj.get("P").toString():"-1";
			String val="暂无";
			if(obj.get("TBNAME")==null){
				continue;
			}else{
				// Holds every row returned for the table, and each row produces one output cell.
				JSONArray jtables= JSONArray.fromObject(json.get(obj.get("TBNAME")));
				boolean flag=true;
				int offset=0;
				for(int j=0;j<jtables.size();j++){
					// xv stays -1 unless X is configured and this row has a value for the field.
					int xv=-1;
					JSONObject jsonNew=new JSONObject();
					JSONObject zobj = jtables.getJSONObject(j);
					if(obj.get("FNAME")!=null){
						if(zobj.get(obj.get("FNAME"))!=null){
							// For each value found, X is the configured column; each later row
							// that has the field gets the next X. With X=3 and three matching
							// rows, the cells get 3, 4, 5. Rows that lack the field keep X at -1.
							if(!"-1".equals(x)){
								if(flag){
									xv=Integer.parseInt(x);
								}else{
									xv=Integer.parseInt(x)+(++offset);
								}
								flag=false;
							}
							if("rs_a01_userpic".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())){
								val="/"+zobj.get(obj.get("FNAME")).toString();
							}else{
								val=loadDicValue(zobj.get(obj.get("FNAME")).toString(), obj.get("FNAME").toString(),obj.get("TBNAME").toString().toUpperCase());
							}
						}else{
							if("rs_a01_userpic".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())){
								val="/bkrs/person/images/userPhoto/defult.jpg";
							}else{
								val="暂无";
							}
						}
					}
					// Only X is computed per row; Y and P are passed through as configured
					// strings.
					jsonNew.accumulate("X", xv);
					jsonNew.accumulate("Y", y);
					jsonNew.accumulate("P", p);
					jsonNew.accumulate("val", val);
					jArray.add(jsonNew);
				}
			}
		}
	}



	/**
	 * @param perId
	 * @param tcode
	 */
	private void getDataPortrait(String perId ,String tcode, JSONArray jArray) {
		// Works like the K=1 reader, but there are only three key-column cases, so both expert
		// tables are matched on SID.
		String sql="select TBNAME from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=2 group by TBNAME order by TBNAME";
		String dynamicSQL="select * from TNAME where CONDITION";
		StringBuffer sBuf=new StringBuffer();
		String condition=""; String dsql="";
		String[] values = new String[] { tcode };
		sBuf.append("{");
		String tname=null;
		Collection coll = getDatabase().output(sql, values);
		for (Iterator it = coll.iterator(); it.hasNext();) {
		    DBRow row = (DBRow) it.next();
		    tname=row.getField("TBNAME").getValue().toString();
	        if(tname.endsWith("01")){
	        	condition=" ID = ?";
	        }else if("rs_a01_userpic".toUpperCase().equals(tname.toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(tname.toUpperCase())){
	        	condition=" USERSID = ?";
	        }else {
	        	condition=" SID = ?";
	        }
	        dsql=dynamicSQL.replace("TNAME", tname).replace("CONDITION", condition);
			Collection collz = getDatabase().output(dsql, new String[] {perId});
			if(collz.isEmpty()){
				sBuf.append("'"+tname+"':[],");
			}else{
				Iterator itz = collz.iterator();
				sBuf.append("'"+tname+"':[");
				for (;itz.hasNext();) {
			    	DBRow rowz = (DBRow) itz.next();
					sBuf.append(rowz.toString()+",");
				}
				if(sBuf.toString().endsWith(",")){
					sBuf.replace(0,sBuf.length(), sBuf.substring(0, sBuf.length()-1));
				}
				sBuf.append("],");
			}
		}
		if(sBuf.toString().endsWith(",")){
			sBuf.replace(0,sBuf.length(), sBuf.substring(0, sBuf.length()-1));
		}
		sBuf.append("}");
		String data = sBuf.toString();
		JSONObject json=JSONObject.fromObject(data);
		JSONArray jsonArray = JSONArray.fromObject(getFormConfigure(tcode,"2"));
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			String x=obj.get("X")!=null?obj.get("X").toString():"-1";
			String y=obj.get("Y")!=null?obj.get("Y").toString():"-1";
			String p=obj.get("P")!=null?obj.get("P").toString():"-1";
			String val="暂无";
			if(obj.get("TBNAME")==null){
				continue;
			}else{
				JSONArray jtables= JSONArray.fromObject(json.get(obj.get("TBNAME")));
				boolean flag=true;
				int offset=0;
				for(int j=0;j<jtables.size();j++){
					// yv stays -1 unless Y is configured and this row has a value for the field.
					int yv=-1;
					JSONObject jsonNew=new JSONObject();
					JSONObject zobj = jtables.getJSONObject(j);
					if(obj.get("FNAME")!=null){
						if(zobj.get(obj.get("FNAME"))!=null){
							// Each later row that has the field gets the next Y. With Y=2 and rows
							// r0, r1, r2 all having the field, the cells get Y values 2, 3, 4. X
							// and P are passed through unchanged.
							if(!"-1".equals(y)){
								if(flag){
									yv=Integer.parseInt(y);
								}else{
									yv=Integer.parseInt(y)+(++offset);
								}
								flag=false;
							}
							if("rs_a01_userpic".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())){
								val="/"+zobj.get(obj.get("FNAME")).toString();
							}else{
								val=loadDicValue(zobj.get(obj.get("FNAME")).toString(), obj.get("FNAME").toString(),obj.get("TBNAME").toString().toUpperCase());
							}
						}else{
							if("rs_a01_userpic".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())||"TB_EXPERT_USERPIC".toUpperCase().equals(obj.get("TBNAME").toString().toUpperCase())){
								val="/bkrs/person/images/userPhoto/defult.jpg";
							}else{
								val="暂无";
							}
						}
					}
					// X is passed through as the configured string, while Y is the computed int.
					jsonNew.accumulate("X", x);
					jsonNew.accumulate("Y", yv);
					jsonNew.accumulate("P", p);
					jsonNew.accumulate("val", val);
					jArray.add(jsonNew);
				}
			}
		}
	}



    /**
     * Returns every configuration row for the template and K as JSON array text, produced by
     * BaseBO.outJsonString from the query result.
     */
    private String getFormConfigure(String tcode, String k) {
		String sql="select * from BK_SHOW_TEMPLATE_CONFIG where TCODE=? and K=?";
		String[] values = new String[] { tcode,k };
		Collection coll=getDatabase().output(sql, values);
		BaseBO bo=new BaseBO();	
		return bo.outJsonString(coll);
	}

	
	/**
	 * @param value
	 * @param FieldID
	 * @param tabCode
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String loadDicValue(String value, String FieldID, String tabCode){
		// SYSTARDIC maps a FIELD_TABLE key, with both parts uppercased, to the name of the code
		// dictionary for that column.
		BaseDictionary dictionary=(BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase()+"_"+tabCode.toUpperCase());
		// The dictionary name is looked up before this check, but a null or empty value still
		// returns an empty string.
		if (value==null||value.equals("")) {
			return "";
		}
		
		if(dicname==null||dicname.equals("")){      //如果没有字典,直接返回值
			return value;
		}else{
		   dictionary=(BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
			if(dictionary==null){
				return value;
			}
			// Comma-separated codes are translated one by one and joined again, and a code with no
			// name is kept as it is; for example A,B, where only A has the name N, gives N,B.
			if(value.indexOf(",")>=0){
				String rs="";
				String[] params = value.split(",");
				if(params.length>0){
					for (int i = 0; i < params.length; i++) {
						if(i>0){
							rs += ",";
						}
						String param =  params[i];
						String vs = dictionary.getName(param);
						rs += (vs==null?param:vs);
					}
					return rs;
				}
				return rs;
			}else{
				String vs = dictionary.getName(value);
				return vs == null? value : vs;
			}
		}
	}
	
	
	/**
	 * If the admin authorization throws UnauthorizedException, the stack trace is printed and null
	 * is returned to the caller.
	 */
	private DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(
					DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
