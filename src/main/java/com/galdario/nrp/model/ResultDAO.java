/*
 * Stores, deletes and reads NRP calculation results in two tables. BK_NRP_RESULT holds one header
 * per table id, date and unit, and BK_NRP_RESULT_LIST holds detail rows that add a column node id
 * and a row node id. The batch methods take a connection from BaseBO, switch auto-commit off and
 * run the single-row steps on it. They commit only if every step succeeded, then restore
 * auto-commit and close the connection. Single-row saves choose between insert and update by first
 * looking the row up, and the load methods rebuild beans from a found row.
 */
package com.galdario.nrp.model;

import com.galdario.nrp.bean.ResultBean;
import com.galdario.nrp.bean.ResultListBean;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultDAO {
	/**
	 * Writes the header first, then each list bean in iteration order, all on one connection with
	 * auto-commit off. The first failed step stops the loop and the whole batch is rolled back. An
	 * empty list commits the header alone, and true is returned only after a commit.
	 */
	public boolean SaveResult(ResultBean rt,ArrayList<ResultListBean> rst){
    	Connection con = null;
		boolean oldStatu = true;
		boolean bok = false;
		try{
			con = BaseBO.getInstance().getDatabase().getConnection();
	    	// The previous auto-commit setting is kept so it can be restored before the connection
	    	// is closed.
	    	oldStatu = con.getAutoCommit();
	    	con.setAutoCommit(false);
	    	
	        bok = this.SaveResult(rt,con);
	        if(bok){
	        	Iterator iterator = rst.iterator();
	        	while(iterator.hasNext()){
	        		ResultListBean rlb = (ResultListBean) iterator.next();
	        		bok = this.SaveResultList(rlb,con);
	        		if(!bok){break;}
	        	}
	        }
			if(bok){
				con.commit();
			}else{
				con.rollback();
			}
			con.setAutoCommit(oldStatu);
			
			return bok;
		}catch(Exception e){
			// No connection was obtained, so there is nothing to roll back.
			if(con==null) return false;
			try {
				// After a successful rollback, control falls through the finally block to the
				// closing return false.
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		}finally {
			try {
				// Runs on every return path, including the early ones, so closing is attempted
				// whatever happened above.
				if(con!=null) con.close();
					con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
    /**
     * Deletes the detail rows before the header for the same table id, date and unit, in one
     * transaction; conSelID is matched against DATADATE. If the detail delete reports false, the
     * header delete is skipped and nothing is committed.
     */
    public boolean ResultRemove(String RPTABLEID,String conSelID,String UNITCODE){
    	Connection con = null;
		boolean oldStatu = true;
		boolean rok = false;
		try{
			con = BaseBO.getInstance().getDatabase().getConnection();
	    	oldStatu = con.getAutoCommit();
	    	con.setAutoCommit(false);
	    	DBRow rowlist=new DBRow();
	        String tbname="BK_NRP_RESULT_LIST";
	        rowlist.add( new DataField(tbname,"DATADATE","string",true,true, conSelID ));
	        rowlist.add( new DataField(tbname,"RPTABLEID","string",true,true, RPTABLEID ));
	        rowlist.add( new DataField(tbname,"UNITCODE","string",true,true, UNITCODE ));
	        TableData tdlist=new TableData(tbname);
	        tdlist.addRow(rowlist);
	
	        rok = BaseBO.getInstance().getDatabase().delete(tdlist,con); //remove the old list 
			if(rok){
				DBRow row = new DBRow();
				tbname="BK_NRP_RESULT";
				row.add( new DataField(tbname,"DATADATE","string",true,true, conSelID ));
				row.add( new DataField(tbname,"RPTABLEID","string",true,true, RPTABLEID ));
				row.add( new DataField(tbname,"UNITCODE","string",true,true, UNITCODE ));
				TableData td=new TableData(tbname);
				td.addRow(row);
				rok = BaseBO.getInstance().getDatabase().delete(td,con);
			}
			if(rok){
				con.commit();
			}else{
				con.rollback();
			}
			con.setAutoCommit(oldStatu);
			return rok;
		}catch(Exception e){
			if(con==null) return false;
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		}finally {
			try {
				if(con!=null) con.close();
					con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Upserts one header row on the caller's connection without committing. getByIdentify looks
	 * for an existing row from the same fields, and its result picks save or update. RPTABLEID,
	 * DATADATE and UNITCODE carry true in the last flag, while RPTNAME and RESULT carry false. The
	 * date is stored as a Long.
	 */
	public boolean SaveResult(ResultBean rt,Connection con){
		String tbname="BK_NRP_RESULT";
		DBRow row = new DBRow();
		row.add( new DataField(tbname,"RPTABLEID","string",true,true,rt.getRptableid())  );
		row.add( new DataField(tbname,"DATADATE","string",true,true,Long.valueOf(rt.getDatadate()))  );
		row.add( new DataField(tbname,"UNITCODE","string",true,true,rt.getUnitcode())  );
		row.add( new DataField(tbname,"RPTNAME","string",true,false,rt.getRptname())  );
		row.add( new DataField(tbname,"RESULT","string",true,false,rt.getResult())  );
		TableData td=new TableData(tbname); 
		td.addRow(row);
		
		boolean bok = false;
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){ //新增记录
			bok = BaseBO.getInstance().getDatabase().save(td,con);
		}else{		//更新
			bok = BaseBO.getInstance().getDatabase().update(td,con);
		}
       
        return bok;
	}
	/**
	 * Works the same way for a detail row, which also carries CNODEID and RNODEID with the last
	 * flag true. The bean's sql text goes into the NLSQL column.
	 */
	public boolean SaveResultList(ResultListBean rt,Connection con){
		String tbname="BK_NRP_RESULT_LIST";
		DBRow row = new DBRow();
		row.add( new DataField(tbname,"RPTABLEID","string",true,true,rt.getRptableid())  );
		row.add( new DataField(tbname,"DATADATE","string",true,true,Long.valueOf(rt.getDatadate()))  );
		row.add( new DataField(tbname,"UNITCODE","string",true,true,rt.getUnitcode())  );
		row.add( new DataField(tbname,"CNODEID","string",true,true,rt.getCnodeid())  );
		row.add( new DataField(tbname,"RNODEID","string",true,true,rt.getRnodeid())  );
		row.add( new DataField(tbname,"CMSTR","string",true,false,rt.getCmstr())  );
		row.add( new DataField(tbname,"FILTERSTR","string",true,false,rt.getFilterstr())  );
		row.add( new DataField(tbname,"NLSQL","string",true,false,rt.getSql())  );
		row.add( new DataField(tbname,"RESULT","string",true,false,rt.getResult())  );
		TableData td=new TableData(tbname);
		td.addRow(row);
		boolean bok = false;
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){ //新增记录
			bok = BaseBO.getInstance().getDatabase().save(td,con);
		}else{		//更新
			bok = BaseBO.getInstance().getDatabase().update(td,con);
		}
       
        return bok;
	} 
	//计算返回条数
	String  nrp_result_sizesql="select count(*) count from BK_NRP_RESULT t where "+
      " UNITCODE=? and RPTABLEID=?";
	/**
	 * Counts rows in the header table BK_NRP_RESULT for one unit and table id. The parameters are
	 * added UNITCODE first to match the placeholder order in the query.
	 */
	public long getNrpResultListSize( String rptableid,String UNITCODE){
			List Params = new ArrayList();
			Params.add(UNITCODE);
			Params.add(rptableid);
			return BaseBO.getInstance().getSize( nrp_result_sizesql, Params.toArray());
	}
	/**
	 * Returns null when no row matches the five key values.
	 */
	public ResultListBean LoadNrpResultList(String rptableid,String  UNITCODE,String DATADATE,String cid,String rid){
		ResultListBean rt = null;
        
        String tbname = "BK_NRP_RESULT_LIST";
        DBRow row=new DBRow();
        row.add( new DataField(tbname,"RPTABLEID","string",true,true,rptableid)  );
        row.add( new DataField(tbname,"UNITCODE","string",true,true,UNITCODE)  );
        row.add( new DataField(tbname,"DATADATE","string",true,true,DATADATE)  );
        row.add( new DataField(tbname,"CNODEID","string",true,true,cid)  );
        row.add( new DataField(tbname,"RNODEID","string",true,true,rid)  );
        DBRow orow = BaseBO.getInstance().getByIdentify( tbname, row);
        if(orow!=null){
        	rt = new ResultListBean();
        	rt.setRptableid(orow.getStringValue("RPTABLEID"));
        	rt.setDatadate(Long.parseLong(orow.getStringValue("DATADATE")));
        	rt.setUnitcode(orow.getStringValue("UNITCODE"));
        	rt.setCnodeid(orow.getStringValue("CNODEID"));
        	rt.setRnodeid(orow.getStringValue("RNODEID"));
        	rt.setCmstr(orow.getStringValue("CMSTR"));
        	rt.setFilterstr(orow.getStringValue("FILTERSTR"));
        	rt.setSql(orow.getStringValue("NLSQL"));
        	rt.setResult(orow.getStringValue("RESULT"));
        }
        return rt;
	}
	/**
	 * Header counterpart of LoadNrpResultList: it matches on table id, unit and date and returns
	 * null when no row exists.
	 */
	public ResultBean LoadNrpResult(String  rptableid,String  UNITCODE,String  DATADATE){
		ResultBean rt = null;
        
        String tbname = "BK_NRP_RESULT";
        DBRow row=new DBRow();
        row.add( new DataField(tbname,"RPTABLEID","string",true,true,rptableid)  );
        row.add( new DataField(tbname,"UNITCODE","string",true,true,UNITCODE)  );
        row.add( new DataField(tbname,"DATADATE","string",true,true,DATADATE)  );
        DBRow orow = BaseBO.getInstance().getByIdentify( tbname, row);
        if(orow!=null){
        	rt = new ResultBean();
        	rt.setRptableid(orow.getStringValue("RPTABLEID"));
        	rt.setDatadate(Long.parseLong(orow.getStringValue("DATADATE")));
        	rt.setUnitcode(orow.getStringValue("UNITCODE"));
        	rt.setRptname(orow.getStringValue("RPTNAME"));
        	rt.setResult(orow.getStringValue("RESULT"));
        }
        return rt;
	}
}
