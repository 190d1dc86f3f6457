/*
 * Runs validation checks for one report table by handing the stored report, table, year,
 * department and mtype values to a formula DAO and returning that DAO's result array. Each Valid
 * method builds a fresh DAO, passes the writer on only when one was given, switches it to VALID
 * mode, then runs its check. The variants differ in which DAO class they use, whether the year is
 * passed, and an extra true flag for cross-report checks.
 */
package com.galdario.tb.bo;

import com.galdario.tb.formula.dao.TableLogicRelationDao;
import com.galdario.tb.formula.dao.TablesLogicRelationDao;
import com.galdario.util.StringHelper;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 校验逻辑 BO类
 */
public class LogicValidBO  {

	/**
	 * 报表年度
	 */
	private String rptYear;
    /**
	 * 报表id
	 */
	private String rptId;

	/**
	 * 子表id
	 */
	private String tableId;
	
	/**
	 * Passed unchanged to every DAO constructor; it has no getter or setter.
	 */
	private String mtype;
	/**
	 * 单位ID +行政级别
	 */
	private String deptId;

	/**
	 * 打印流
	 */
	private PrintWriter out = null;


	/**
	 * Leaves out null, so no Valid method calls setOut on its DAO.
	 */
	public LogicValidBO(String rptId,String tableId,String rptYear,String deptId,String mtype)
	{
		this.rptYear = rptYear;
		this.rptId = rptId;
		this.tableId = tableId;
		this.deptId = deptId;
		this.mtype = mtype;
	}
	/**
	 * Same as above, but each Valid method then hands this writer to its DAO.
	 */
	public LogicValidBO(String rptId,String tableId,String rptYear,String deptId, String mtype,PrintWriter out)
	{
		this.rptYear = rptYear;
		this.rptId = rptId;
		this.tableId = tableId;
		this.deptId = deptId;
		this.mtype = mtype;
		this.out = out;
	}
	
	/**
	 * 子表校验 （数值等），不限定年度
	 * @param values
	 */
    public Object[] ValidNrpTableService(Collection values)throws Exception
    {
        // The year is passed as null, and the caller's values go to tableNrpCheck instead of being
        // read by tableCheck.
        TableLogicRelationDao tdao = new TableLogicRelationDao(rptId,tableId,null,deptId,mtype);
        // The null guard keeps any writer the DAO already has when none was given here.
        if(out != null)tdao.setOut(out);
        tdao.setValid(TableLogicRelationDao.VALID);
        return tdao.tableNrpCheck(values);
    }

	/**
	 * 子表校验 （数值等）
	 */
	public Object[] ValidTableService()throws Exception
	{
		
		
		TableLogicRelationDao tdao = new TableLogicRelationDao(rptId,tableId,rptYear,deptId,mtype);	
		
		if(out != null)tdao.setOut(out);
		tdao.setValid(TableLogicRelationDao.VALID);
		return tdao.tableCheck();
	}
	
	/**
	 * 子表校验 （数值等）根据子表的id,子表可以二次跨表引用，就是一个父子表平级的引用关系
	 */
	public Object[] ValidTablesService()throws Exception
	{
		
		
		TablesLogicRelationDao tdao = new TablesLogicRelationDao(rptId,tableId,rptYear,deptId,mtype);
		
		if(out != null)tdao.setOut(out);
		tdao.setValid(TablesLogicRelationDao.VALID);
		return tdao.tableCheck();
	}
	/**
	 * 表校验 （数值等）
	 * 根据报表id,此效验一般是要跨表引用 如企业财务报表总资产=资产负债表大类总资产
	 */
	public Object[] ValidRptsService()throws Exception
	{
        //关联报表效验，第6个参数值为true
		TablesLogicRelationDao tdao = new TablesLogicRelationDao(rptId,tableId,rptYear,deptId,mtype,true);

		// The extra true flag is what makes this a cross-report check rather than the plain
		// cross-table check above.
		if(out != null)tdao.setOut(out);
		tdao.setValid(TablesLogicRelationDao.VALID);
		return tdao.tableCheck();
	}

	public String getRptYear() {
		return rptYear;
	}
	/**
	 * Setters only take effect at the next Valid call, since each call builds its DAO from the
	 * current fields.
	 */
	public void setRptYear(String rptYear) {
		this.rptYear = rptYear;
	}
	public String getRptId() {
		return rptId;
	}
	public void setRptId(String rptId) {
		this.rptId = rptId;
	}
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getDeptId() {
		return deptId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public PrintWriter getOut() {
		return out;
	}
	public void setOut(PrintWriter out) {
		this.out = out;
	}

    /**
     * Demo only: the map keeps insertion order, so the key set prints as [0, 1, 2, 3, 4].
     */
    public static void main(String[] args) {
        Map units = new LinkedHashMap();
        for (int i=0; i<5; i++)
        {
           String id = Integer.toString(i);
           String name = Integer.toString(i);
           units.put(id, name);
        }
        String us[] = { "1","2","3","4"};
        System.out.println(units.keySet().toString());
        System.out.println(StringHelper.join(",",us));
    }

}
