/*
 * Renumbers the SYS002 ordering column of subset tables whose rows belong to one parent record
 * through SID, and in most paths also sets the SYS001 flag on the last row. Each renumbering
 * method reads ID and SYS002 (plus SYS001) for one SID in a chosen order. It writes 1..n back
 * through a TableData keyed on ID and returns the update result, or true when there are no rows.
 * UpdateSub and AddSub pick the method: tables listed in TabCONFIG are ordered by their configured
 * column, and other tables keep their SYS002 order. SubWork walks every parent id and calls
 * UpdateSub for each active subset code read from TARGET_MANAGE.
 */
package com.lantaria.util;

import com.galdario.sal.change.bean.SalChang;
import com.galdario.sal.ff.bean.Offer;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SubTarget {
	/**
	 * Cache of the TabCONFIG rows keyed by table name (index 1 of each row), filled lazily by
	 * LoadTabH; an empty map means it has not been loaded yet.
	 */
	public static Hashtable TabH=new Hashtable();
	/**
	 * Each row holds a label, a table name, a sort column and the sort column's data type;
	 * RS_COMM_AddSub reads index 2 and index 3. Every row here uses DATE, which selects the
	 * bkToNum(bkYearMonth(...)) ordering.
	 */
	public static String [][] TabCONFIG={
		    {"职务子集","RS_A02","A0243","DATE"},
			{"专业技术任职资格信息子集","RS_A06","A0604","DATE"},
			{"培训信息子集","RS_A11","A1107","DATE"},
			{"奖惩信息子集","RS_A14","A1407","DATE"},
			{"进入管理信息子集","RS_A29","A2907","DATE"},
			{"退出管理信息子集","RS_A30","A3004","DATE"},
			{"政治面貌子集","RS_A59","A0144","DATE"},
	};
	/**
	 * 1.职务子集
	 * 2.专业技术任职资格信息子集
	 * 3.培训信息子集
	 * 4.奖惩信息子集
	 * 5.进入管理信息子集
	 * 6.退出管理信息子集
	 * 7.政治面貌子集
	 * */
	public synchronized static void LoadTabH(){
		// The method is synchronized, so two first callers cannot both fill the map; once any row
		// is present, later calls return at once.
		if(TabH.size()==0){
			int i=0;
			for (String[] cs : TabCONFIG) {
				//存储数组
				TabH.put(cs[1], cs);
				i++;
			}
		}
		else{
			return;
		}		
	}
	
	/**
	 * Orders by the configured column: NUMBER sorts the raw column, VARCHAR wraps it in bkToNum,
	 * and anything else wraps it in bkToNum(bkYearMonth(...)). Rows then get SYS002 = 1..n, and
	 * SYS001 = 1 only on the last row; for example, three rows give SYS002 1,2,3 and SYS001 0,0,1.
	 * cs must hold at least four entries.
	 */
	public static boolean RS_COMM_AddSub(String targettable,String sid,String[] cs){
		String datatype=cs[3];
		String sName=cs[2];
		String ordersql="";
		if("NUMBER".equals(datatype)){
			ordersql=sName+" asc";
		}else if("VARCHAR".equals(datatype)){
			ordersql="bkToNum("+sName+") asc";
		}else{
			ordersql="bkToNum(bkYearMonth("+sName+")) asc";
		}
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by "+ordersql,new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			// A fresh row carrying only ID (marked as primary key), SYS002 and SYS001 keeps the
			// update to those fields, matched on ID.
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			// size==i is true only for the last row of the ordered result.
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		// With no rows, nothing is written and true is returned.
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	public static boolean UpdateSub(String targettable,String sid){
		if("RS_A08".equals(targettable)){
		}
		// Configured tables go to RS_COMM_AddSub; any other table keeps its present SYS002 order
		// and is only renumbered 1..n by SortSub, with SYS001 untouched.
		LoadTabH();
		if(TabH.get(targettable)!=null){
			String []cs=(String [])TabH.get(targettable);						
			return RS_COMM_AddSub(targettable, sid,cs);
		}
		return SubTarget.SortSub(targettable, sid);
	}
	/**
	 * 对一个子集重新排序
	 * **/
	public static boolean AddSub(String targettable,String sid,String id){
		if("RS_A08".equals(targettable)){
		}
		// For a configured table the id is not used: the whole subset is reordered by its
		// configured column, and the last row in that order gets the flag.
		LoadTabH();
		if(TabH.get(targettable)!=null){
			String []cs=(String [])TabH.get(targettable);						
			return RS_COMM_AddSub(targettable, sid,cs);
		}
		// Otherwise id becomes the flagged row and is moved to the end; query_1 clears SYS001 on
		// every other row of the SID and query_2 sets it on id.
		BaseBO bo=BaseBO.getInstance();
		Query query_1=new Query();
		query_1.setQueryText("update "+targettable+" set SYS001=0 where SID=? and ID!=?");
		query_1.setValues(new String[]{sid,id});
		Query query_2=new Query();
		query_2.setQueryText("update "+targettable+" set SYS001 = 1 where SID=? and ID=?");
		query_2.setValues(new String[]{sid,id});
		
		Query query_4=new Query();
		// Null or empty SYS002 values become 0, so every row has a numeric value before the count
		// step and the renumbering sort.
		query_4.setQueryText("update "+targettable+" set SYS002 =0 where (SYS002 is null or SYS002='') and SID=?");
		query_4.setValues(new String[]{sid});
		
        Query query_3 = new Query();
        // count(*)+1 counts every row of the SID, id included. When the others are numbered
        // 1..n-1, this puts id last; for example, rows 1 and 2 plus id give id 4, which SortSub
        // then renumbers to 3.
        query_3.setQueryText("update "+targettable+" set SYS002 = "
		+"(select count(*)+1 from "+targettable+" where SID=?) "
		+"where SID=? and ID=?");
		query_3.setValues(new String[] { sid,sid,id});
		DataBaseFactory db = bo.getDatabase();
		
		// The four updates run in this order, so query_4 precedes query_3; SortSub runs only if
		// the call reports success.
		boolean rok=db.executeQuery(new Query[]{query_1,query_2,query_4,query_3});
		if(rok){
			SortSub(targettable,sid);
		}
		return rok;
	}
	/**
     * 对一个子集重新排序
     * */
	public static boolean SortSub(String targettable,String sid){
		// Reads the SID's rows by current SYS002 and rewrites SYS002 as 1..n in that order, so
		// gaps close and duplicate values get distinct numbers; SYS001 is neither read nor
		// changed.
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002 from "+targettable
				+" where SID=? "
				+"order by SYS002 asc",new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok; 
	}
	/**
	 * 传入相应的工资表代码,对此工资表里的数据进行重排序<br>
	 * */
	public static boolean RS_CWGZBD_AddSub(String targettable,String sid){
		// Orders by bkToNum of three fixed columns, with the current SYS002 as the last tiebreak,
		// then numbers the rows and flags the last one as RS_COMM_AddSub does.
		String[] cs=SalChang.getGzbdConfig(targettable);
		String px1Name="ABK0417";//配置1
		String px2Name="ABK0439";//配置2
		String px3Name="ABK0443";//配置3
		String ordersql01="bkToNum("+px1Name+") asc";
		String ordersql02="bkToNum("+px2Name+") asc";
		String ordersql03="bkToNum("+px3Name+") asc";
		String ordersql04="SYS002 asc";
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by "+ordersql01+","+ordersql02+","+ordersql03+","+ordersql04,new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	/**
	 * 传入相应的工资表代码(工资表代码用于读取配置),对此工资表里的数据进行重排序<br>
	 * */
	public static boolean RS_GZBD_AddSub(String targettable,String sid){
		String[] cs=SalChang.getGzbdConfig(targettable);
		// Sort keys come from the SalChang.getGzbdConfig row: index 3 first, then index 2, both
		// through bkToNum(bkYearMonth(...)), then the current SYS002; the row needs at least four
		// entries.
		String pzName=cs[3];//配置1
		String txName=cs[2];//配置2
		String ordersql01="bkToNum(bkYearMonth("+pzName+")) asc";
		String ordersql02="bkToNum(bkYearMonth("+txName+")) asc";
		String ordersql03="SYS002 asc";
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by "+ordersql01+","+ordersql02+","+ordersql03,new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	/**
	 * 传入相应的工资表代码(工资表代码用于读取配置),对此工资表里的数据进行重排序<br>
	 * */
	public static boolean RS_GZ_AddSub(String targettable,String sid){
		String[] cs=Offer.getGzConfig(targettable);
		// Index 4 of the Offer.getGzConfig row picks how the index-2 column sorts: NUMBER sorts it
		// raw, and anything else sorts it through bkToNum(bkYearMonth(...)). Index 3 through
		// bkToNum is the second key, so the row needs at least five entries.
		String datatype=cs[4];
		String cishuName=cs[3];//配置1
		String nyName=cs[2];//配置2
		String ordersql="";
		if("NUMBER".equals(datatype)){
			ordersql=nyName+" asc";
		}else{
			ordersql="bkToNum(bkYearMonth("+nyName+")) asc";
		}
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by "+ordersql+",bkToNum("+cishuName+") asc",new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	/**
	 * 对RS_A04表的数据进行重排序<br>
	 * */
	public static boolean RS_A04_AddSub(String targettable,String sid){
		// Rows are ordered by higher bkToNum(a0405) first, with ties broken by A0430 ascending, so
		// the flagged last row has one of the lowest a0405 values.
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by bkToNum(a0405) desc,A0430 asc",new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	/**
	 * 对RS_A13表的数据进行重排序<br>
	 * */
	public static boolean RS_A13_AddSub(String targettable,String sid){
		// Same pattern as RS_A04_AddSub, with bkToNum(a1305) descending, then a1304 ascending.
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by bkToNum(a1305) desc,a1304 asc",new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	/**
	 * 对RS_A10表的数据进行重排序<br>
	 * */
	public static boolean RS_A10_AddSub(String targettable,String sid){
		// The first key is bkToNum(BkRight(a1005,1)) descending, then a1015 and A1025 ascending.
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by bkToNum(BkRight(a1005,1)) desc,a1015 asc,A1025 asc",new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	/**
	 * 对RS_A08表的数据进行重排序<br>
	 * */
	public static boolean RS_A08_AddSub(String targettable,String sid){
		// Single key a0807 ascending, compared as stored with no conversion.
		BaseBO bo=BaseBO.getInstance();
		Collection co=bo.output("select ID,SYS002,SYS001 from "+targettable
				+" where SID=? "
				+" order by a0807 asc",new String[]{sid});
		Iterator it=co.iterator();
		int size=co.size();
		int i=0;
		TableData td1=new TableData(targettable);
		while(it.hasNext()){		
			i++;
			DBRow orow=(DBRow)it.next();
			DBRow nrow=new DBRow();
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			orow.getField("SYS001").setValue(size==i?1:0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td1.addRow(nrow);
		}//end wile
		boolean rok=true;
		if(td1.size()>0){
			 rok=bo.getDatabase().update(td1);
		}
		return rok;
	}
	/**
	 * 对数据库里所有数据进行重新排序(TARGET_MANAGE表里isvali为true的子集)
	 */
	public static void SubWork(){
		// Code lists for the four parent tables are read once, before any scan. Each parent id
		// then has every listed subset code renumbered by one UpdateSub call per pair, so the work
		// grows as ids times codes.
		List<String> RA_A01=SubTarget.TagFindByFCode("RS_A01");
		List<String> RA_B01=SubTarget.TagFindByFCode("RS_B01");
		List<String> RA_K01=SubTarget.TagFindByFCode("RS_K01");
		List<String> RA_G01=SubTarget.TagFindByFCode("RS_G01");
		
		PreparedStatement st = null;
		ResultSet rs = null;
		// Each parent table gets its own direct connection, closed in finally; a SQLException is
		// logged, and the next parent table is still processed.
		Connection con=BaseBO.getDirectDBConn();
		try {
			String sql = "select t.id from rs_a01 t";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			int ri=0;
			while (rs.next()) {
				ri++;
				String  id=rs.getString("id");
				for(String code:RA_A01){
					SubTarget.UpdateSub(code, id);
				}
			}//end while		
			
		} catch (SQLException e) {
			AgentLogger.error(e);
		}finally{
			closeResource(con, st, rs);
		}
		
		
		// st and rs are reassigned in this block, so this block's closeResource closes only what
		// this block opened.
		con=BaseBO.getDirectDBConn();
		try {
			String sql = "select t.id from rs_b01 t";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			int ri=0;
			while (rs.next()) {
				ri++;
				String  id=rs.getString("id");
				// A null list, returned when TagFindByFCode hit a SQLException, skips the codes
				// for this table.
				if(RA_B01!=null){
					for(String code:RA_B01){
						SubTarget.UpdateSub(code, id);
					}
				}
			}//end while		
			
		} catch (SQLException e) {
			AgentLogger.error(e);
		}finally{
			closeResource(con, st, rs);
		}
		
		con=BaseBO.getDirectDBConn();
		try {
			String sql = "select t.id from rs_k01 t";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			int ri=0;
			while (rs.next()) {
				ri++;
				String  id=rs.getString("id");
				if(RA_K01!=null){
					for(String code:RA_K01){
						SubTarget.UpdateSub(code, id);
					}
				}
			}//end while		
			
		} catch (SQLException e) {
			AgentLogger.error(e);
		}finally{
			closeResource(con, st, rs);
		}
		
		con=BaseBO.getDirectDBConn();
		try {
			String sql = "select t.id from rs_g01 t";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			int ri=0;
			while (rs.next()) {
				ri++;
				String  id=rs.getString("id");
				if(RA_G01!=null){
					for(String code:RA_G01){
						SubTarget.UpdateSub(code, id);
					}
				}
			}//end while		
			
		} catch (SQLException e) {
			AgentLogger.error(e);
		}finally{
			closeResource(con, st, rs);
		}
	}

	/**
	 * 对人员表rs_a01的指定子集进行重新排序<br>
	 * @param codes like '(1,2,3)',要排序的子集<br>
	 * */
	public static void SubWork(String codes){
		// Same scan of rs_a01 as SubWork(), limited to the given codes that are also active under
		// RS_A01 in TARGET_MANAGE.
		List<String> RA_A01=SubTarget.TagFindByFCode("RS_A01",codes);
		
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con=BaseBO.getDirectDBConn();
		try {
			String sql = "select t.id from rs_a01 t";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			int ri=0;
			while (rs.next()) {
				ri++;
				String  id=rs.getString("id");
				for(String code:RA_A01){
					SubTarget.UpdateSub(code, id);
				}
			}//end while		
			
		} catch (SQLException e) {
			AgentLogger.error(e);
		}finally{
			closeResource(con, st, rs);
		}
						
	}
	
	/**
	 * 将 '(1,2,3)' 形式的子集代码拆分为单个代码
	 * */
	private static List<String> splitCodes(String codes){
		// Example: " ('A','B''C', ) " trims and drops the outer brackets to "'A','B''C', ", then
		// splits into "'A'", "'B''C'" and " ", yielding A and B'C; the blank part is dropped.
		// Unquoted parts are kept trimmed, and null gives an empty list.
		List<String> items=new ArrayList<String>();
		if(codes==null){
			return items;
		}
		String s=codes.trim();
		if(s.startsWith("(")&&s.endsWith(")")){
			s=s.substring(1,s.length()-1);
		}
		for(String part:s.split(",")){
			String v=part.trim();
			if(v.length()>=2&&v.startsWith("'")&&v.endsWith("'")){
				v=v.substring(1,v.length()-1).replace("''","'");
			}
			if(v.length()>0){
				items.add(v);
			}
		}
		return items;
	}

	/**
	 * Closes the result set, then the statement, then the connection, each in its own try, so a
	 * failure closing one still lets the others close; errors are only printed.
	 */
	private static void closeResource(Connection conn, Statement pstmt, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 从TARGET_MANAGE里面读取子集表
	 * **/
	private static List TagFindByFCode(String FCode){
		// Returns the first column of every TARGET_MANAGE row with this fcode and isvali equal to
		// the string "true", in orderid order; callers use these values as subset table names. On
		// SQLException the trace is printed and null is returned.
		BaseBO bo=BaseBO.getInstance();
		List<String> list = new ArrayList<String>();
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con=bo.getDatabase().getConnection();
		try {
			String sql = "select * from TARGET_MANAGE where fcode=? and isvali=? order by orderid ASC";
			st = con.prepareStatement(sql);
			st.setString(1, FCode);
			st.setString(2, "true");
			rs = st.executeQuery();
			while (rs.next()) {
				String code=rs.getString(1);
				list.add(code);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if (st != null) {
					st.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 从TARGET_MANAGE里面读取子集表<br>
	 * @param FCode 父表标记 RS_A01<br>
	 * @param codes like '(1,2,3)'要更新的子集表代码
	 * **/
	private static List TagFindByFCode(String FCode, String codes) {
		BaseBO bo=BaseBO.getInstance();
		List<String> list = new ArrayList<String>();
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con=bo.getDatabase().getConnection();
		try {
			// One placeholder per code from splitCodes, so codes are bound rather than joined into
			// the SQL; for example, ('RS_A02','RS_A06') gives "in (?,?)" with the codes at
			// parameters 3 and 4.
			List<String> codeList=splitCodes(codes);
			StringBuilder marks=new StringBuilder();
			for(int k=0;k<codeList.size();k++){
				marks.append(k==0?"?":",?");
			}
			String sql = "select * from TARGET_MANAGE where fcode=? "
					+"and isvali=? and code in ("+marks+") order by orderid ASC";
			st = con.prepareStatement(sql);
			st.setString(1, FCode);
			st.setString(2, "true");
			for(int k=0;k<codeList.size();k++){
				// Parameters 1 and 2 hold fcode and isvali, so the codes start at index 3.
				st.setString(3+k, codeList.get(k));
			}
			rs = st.executeQuery();
			while (rs.next()) {
				String code=rs.getString(1);
				list.add(code);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if (st != null) {
					st.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
