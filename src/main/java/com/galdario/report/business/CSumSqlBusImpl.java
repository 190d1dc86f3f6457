/*
 * Turns a report's row and column menus into one aggregate SQL statement per cell. For each row
 * node array it gathers condition formulas (type "2"), region codes (type "0") and the @-prefixed
 * tables those conditions use. For each column node array it adds the selection formula (type "1")
 * and more conditions. Each cell is checked for exactly one selection, some condition or region
 * and at least one table. The SQL is then assembled with region, parent and join clauses, and
 * @table names are swapped for aliases T1, T2. Running the built statements is delegated to the
 * summary-SQL DAO from the facade.
 */
package com.galdario.report.business;

import com.galdario.report.domain.CMenuInfo;
import com.galdario.report.domain.CNodeInfo;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.domain.NodeArrayInfo;
import com.galdario.report.domain.SumSqlInfo;
import com.galdario.report.exception.SumSqlException;
import com.galdario.report.facade.CDaoFacadeSupportImpl;
import com.galdario.report.face.business.ICSumSqlBus;
import com.galdario.report.face.dao.ICSumSqlDAO;
import com.galdario.report.face.facade.ICDaoFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSumSqlBusImpl extends CDaoFacadeSupportImpl implements ICSumSqlBus {
	
	/**
	 * Region code meaning the top level; it turns into an empty prefix, so the like clause matches
	 * every code.
	 */
	public static String GjADDVCD="0";
	
	/**
	 * Prefix for table aliases, numbered from 1.
	 */
	public static String ALIAS="T";
	
	/**
	 * <p>创建表的SQL对象信息</p>
	 * 行母体列表
	 * -行节点列表
	 *  -列节点列表
	 *   -创建全部sql
	 * @param tableInfo
	 * @param xzqhdm
	 * @return
	 * @throws SumSqlException 
	 */
	public List createCTableSqlInfoList(CTableInfo tableInfo,String xzqhdm)throws SumSqlException{
		
		// One SumSqlInfo per row-array and column-array pair, row-major. The first invalid cell
		// throws and no list is returned.
		List sumSqlInfoList=new ArrayList();
		
		
		CMenuInfo rowMenuInfo=tableInfo.getRowMenuInfo();
		
		CMenuInfo colMenuInfo=tableInfo.getColMenuInfo();
		
		List rowRowList=rowMenuInfo.getAxisNodeList(CMenuBusImpl.INDEXROW);
		
		Iterator rowRowIt=rowRowList.iterator();
		while(rowRowIt.hasNext()){
			NodeArrayInfo rowRowArrayInfo=(NodeArrayInfo)rowRowIt.next();
			List rowRowArray=rowRowArrayInfo.getNodeList();
			String rowIndexStr=rowRowArrayInfo.getIndexStr();
			int rowIndex=rowRowArrayInfo.getIndex();
			
			//行的条件SET
			Set conSet=new HashSet();
			//行的行政区华SET
			Set xzqhSet=new HashSet();
			//主表ID
			Set tableIdRowSet=new HashSet();
			// Row-level sets are computed once per row array and reused for every column.
			this.createConSqlSet(rowRowArray,conSet,xzqhSet,tableIdRowSet);
			
			List colColList=colMenuInfo.getAxisNodeList(CMenuBusImpl.INDEXCOL);
			
			Iterator colColNodeArrayIt=colColList.iterator();
			while(colColNodeArrayIt.hasNext()){
				NodeArrayInfo colColArrayInfo=(NodeArrayInfo)colColNodeArrayIt.next();
				List colColArray=colColArrayInfo.getNodeList();
				String colIndexStr=colColArrayInfo.getIndexStr();
				int colIndex=colColArrayInfo.getIndex();
				
				//列的选择SET
				Set selSet=new HashSet();
				//创建Table主表SET并把上面的行主表放入
				Set tableIdColSet=new HashSet();
				// Tables and conditions are copied per column so that one column's additions never
				// leak into the next cell of the row.
				tableIdColSet.addAll(tableIdRowSet);
				//列的条件SQL
				Set colConSet=new HashSet();
				colConSet.addAll(conSet);
				// Only selection formulas add tables here; column conditions are added without
				// scanning them for tables.
				this.createSelSqlSet(colColArray,selSet,colConSet,tableIdColSet);
				
				SumSqlInfo sumSqlInfo=new SumSqlInfo(rowIndex,colIndex,tableInfo.getCursheet());
				sumSqlInfo.setRowIndexStr(rowIndexStr);
				sumSqlInfo.setColIndexStr(colIndexStr);
				// Validation order is selection, then conditions, then tables, so the exception
				// names the first missing part.
				this.addSelSqlSet(sumSqlInfo,selSet);
				this.addConSqlSet(sumSqlInfo,colConSet,xzqhSet);
				this.addTableIdSet(sumSqlInfo,tableIdColSet);
				// Needs the three sets filled by the calls just above.
				this.addSumSqlString(sumSqlInfo,xzqhdm);
				
				sumSqlInfoList.add(sumSqlInfo);
			}
		}
		
		
		return sumSqlInfoList;
	}
	
	/**
	 * <p>执行全表的所有单元格的sql,并把执行结果放入Map集合</p>
	 * 
	 */
	public Map exeCellSql(List list){
		// Delegates straight to the DAO; what the map holds is decided there.
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICSumSqlDAO sumSqlDao=daoFacade.getSumSqlDao();
		return sumSqlDao.exeCellSql(list);
		
	}
	
	
	/**
	 * <p>根据单元的表达式找出单元格的所有表</p>
	 * 
	 * @param sqlStr 表达所使用的sql字符串
	 * @param tableIdSet 所有表ID的记录集合,用于记录表对象的Id
	 */
	private void addTableIdSet(String sqlStr,Set tableIdSet) {
		Set tempSet=new HashSet();
		// Matches a table reference such as "@rs_a01." and drops the trailing dot, giving
		// "@rs_a01" with the @ kept.
		String regex="@\\w+\\.";
		Pattern pattern=Pattern.compile(regex);
		Matcher m=pattern.matcher(sqlStr);
		while(m.find()){
			String str=m.group();
			tableIdSet.add(str.substring(0,str.length()-1));
		}
	}
	
	/**
	 * <p>创建全部的条件SQL表达式集合</p>
	 * 
	 * @param rowArray 行对象
	 * @param conSet   行对象的条件表达式集合
	 * @param xzqhSet  行的行政区划集合
	 * @param tableIdSet
	 */
	private void createConSqlSet(List rowArray, Set conSet, Set xzqhSet,Set tableIdSet) {
		Iterator it=rowArray.iterator();
		while(it.hasNext()){
			CNodeInfo info=(CNodeInfo)it.next();
			// Nodes without a formula are skipped; other node types are ignored.
			if(info.getFormulaStr()==null){
				continue;
			}
			if(info.getNodeType().equals("2")){
				conSet.add(info.getFormulaStr());
				
				//根据当前条件的表达式找出所有表ID
				this.addTableIdSet(info.getFormulaStr(),tableIdSet);
				
			}else if(info.getNodeType().equals("0")){
				xzqhSet.add(info.getFormulaStr());
			}
		}
	}
	
	private void createSelSqlSet(List colArray, Set selSet, Set conSet,Set tableIdSet) {
		Iterator it=colArray.iterator();
		while(it.hasNext()){
			CNodeInfo info=(CNodeInfo)it.next();
			if(info.getNodeType().equals("1")){
				selSet.add(info.getFormulaStr());
				
				//根据当前选择的表达式找出所有表ID
				this.addTableIdSet(info.getFormulaStr(),tableIdSet);
			}
			if(info.getNodeType().equals("2")){
				conSet.add(info.getFormulaStr());
			}
		}
	}
	
	
	
	/**
	 * 
	 * 把选择的集合装入SumSqlInfo
	 * 
	 * @param sqlInfo 
	 * @param selSet
	 * @throws SumSqlException 
	 */
	private void addSelSqlSet(SumSqlInfo sqlInfo,Set selSet) throws SumSqlException{
		// Exactly one selection formula is allowed per column array; zero or several throw.
		if(selSet==null||selSet.isEmpty()){
			throw new SumSqlException(sqlInfo.getRowIndex(),sqlInfo.getColIndex(),"汇总公式错误，当前列没有汇总指标表达式!");
		}else if(selSet.size()>1){
			throw new SumSqlException(sqlInfo.getRowIndex(),sqlInfo.getColIndex(),"汇总公式错误，当前列只能有一个单元格为汇总指标表达式!");
		}else{
			sqlInfo.getIndictSet().addAll(selSet);
		}
	}
	
	/**
	 * <p>把条件集合装入SumSqlInfo</p>
	 * 
	 * @param sqlInfo
	 * @param conSet
	 * @param xzqhSet
	 * @throws SumSqlException 
	 */
	private void addConSqlSet(SumSqlInfo sqlInfo,Set conSet,Set xzqhSet) throws SumSqlException{
		// A cell is accepted with only conditions, only region codes, or both.
		if((conSet==null||conSet.isEmpty())&&(xzqhSet==null||xzqhSet.isEmpty())){
			throw new SumSqlException(sqlInfo.getRowIndex(),sqlInfo.getColIndex(),"汇总公式错误，当前行没有分组条件表达式!");
		}else{
			sqlInfo.getGroupSet().addAll(conSet);
			sqlInfo.getXzqhGroupSet().addAll(xzqhSet);
		}
	}
	
	/**
	 * <p>把主表装入SumSqlInfo</p>
	 * 
	 * @param sqlInfo
	 * @param tableIdSet
	 * @throws SumSqlException 
	 */
	private void addTableIdSet(SumSqlInfo sqlInfo,Set tableIdSet) throws SumSqlException{
		// A cell with no referenced table would have no FROM clause and throws here.
		if(tableIdSet==null||tableIdSet.isEmpty()){
			throw new SumSqlException(sqlInfo.getRowIndex(),sqlInfo.getColIndex(),"汇总公式错误，当前单元格没有要汇总的报表!");
		}else{
			sqlInfo.getTableSet().addAll(tableIdSet);
		}
	}
	
	private Map createTableAliasMap(Set TableSet){
		Map aliasMap=new HashMap();
		Iterator it=TableSet.iterator();
		int i=1;
		while(it.hasNext()){
			String name=(String)it.next();
			// Aliases follow the set's iteration order, so with two tables one gets T1 and the
			// other T2, in no fixed order.
			aliasMap.put(name,ALIAS+i);
			i++;
		}
		return aliasMap;
	}
	
	/**
	 * <p>生成选择SQL</p>
	 * 
	 * @param selSet
	 * @return
	 */
	private String createSelSql(Set selSet){
		StringBuffer selSql=new StringBuffer();
		Iterator it=selSet.iterator();
		while(it.hasNext()){
			// Each item gets a leading space and a trailing comma; the last comma is cut below.
			selSql.append(" "+(String)it.next()+",");
		}
		if(selSql.length()>0){
			selSql=new StringBuffer(selSql.substring(0, selSql.length()-1));
		}
		return selSql.toString();
	}
	
	private String createConSql(Set conSet){
		StringBuffer conSql=new StringBuffer();
		Iterator it=conSet.iterator();
		while(it.hasNext()){
			conSql.append((String)it.next()+" and ");
		}
		if(conSql.length()>0){
			// Cutting four characters removes "and " but keeps a space, so {"a=1","b=2"} gives
			// "a=1 and b=2 " in set order.
			conSql=new StringBuffer(conSql.substring(0, conSql.length()-4));
		}
		return conSql.toString();
	}
	
	private String createXzqhConSql(Set xzqhSet,Set tableSet){
		StringBuffer conSql=new StringBuffer();
		Iterator it=xzqhSet.iterator();
		while(it.hasNext()){
			String formula=(String)it.next();
			// Each region code is crossed with every table, so two codes and two tables give four
			// like clauses joined by and.
			if(formula.equals(GjADDVCD)){
				formula="";
			}
			//转义单引号,防止拼接进SQL字符串时被截断
			formula=formula.replace("'","''");
			Iterator it2=tableSet.iterator();
			while(it2.hasNext()){
				String tableName=(String)it2.next();
				// The table name keeps its @ here; replaceTableName later turns it into the alias.
				conSql.append(tableName+".addvcd like '"+formula+"%' and ");
			}
			
		}
		if(conSql.length()>0){
			conSql=new StringBuffer(conSql.substring(0, conSql.length()-4));
		}
		return conSql.toString();
	}
	
	private String createAddvcdSql(Set tableSet,String xzqhdm){
		StringBuffer sql=new StringBuffer();
		String tempAdd=xzqhdm;
		// The caller's region code restricts every table by the nid prefix and always opens the
		// WHERE clause.
		if(xzqhdm.equals(GjADDVCD)){
			tempAdd="";
		}
		//转义单引号,防止拼接进SQL字符串时被截断
		tempAdd=tempAdd.replace("'","''");
		Iterator it=tableSet.iterator();
		while(it.hasNext()){
			String tname=(String)it.next();
			sql.append(tname+".nid like '"+tempAdd+"%' and ");
		}
		if(sql.length()>0){
			sql=new StringBuffer(sql.substring(0, sql.length()-4));
		}
		return sql.toString();
	}
	
	private String createUninSql(Set tableSet){
		// Join clauses are only built for two or more tables; otherwise null, which
		// addSumSqlString skips.
		if(tableSet.size()>1){
			StringBuffer unSql=new StringBuffer();
			Iterator it=tableSet.iterator();
			while(it.hasNext()){
				String tableName=(String)it.next();
				//检查名称的长度
				if(tableName.length()>6){
					// Names include the leading @, so "@rs_b03" gives the prefix "rs_b" and the
					// number "03"; the length check keeps substring(5,7) in range.
					String tableHand=tableName.substring(1,5);
					String tableMid=tableName.substring(5,7);
					if(tableHand.equalsIgnoreCase("rs_a")){
						//01表不用关联
						if(!tableMid.equals("01")){
							unSql.append(tableName+".sid = @rs_a01.id and ");
						}
					}else if(tableHand.equalsIgnoreCase("rs_b")){
						//01表直接关联rs_a01,其他表通过rs_b01关联
						if(tableMid.equals("01")){
							unSql.append(tableName+".sid = @rs_a01.nid and ");
						}else{
							unSql.append("("+tableName+".sid = @rs_b01.id and @rs_a01.nid like @rs_b01.sid||'%') and ");
						}
					}else if(tableHand.equalsIgnoreCase("rs_k")){
						//01表直接关联rs_a01,其他表通过rs_k01关联
						if(tableMid.equals("01")){
							unSql.append(tableName+".kid = @rs_a01.nid and ");
						}else{
							unSql.append("("+tableName+".sid = @rs_k01.id and @rs_a01.nid like @rs_k01.kid||'%') and ");
						}
					}
				}
			}
			// Null also comes back when no table matched any of the three prefixes.
			if(unSql.length()>0){
				unSql=new StringBuffer(unSql.substring(0, unSql.length()-4));
				return unSql.toString();
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	private String createFromSql(Map tableAliasMap){
		StringBuffer sqlBuf=new StringBuffer();
		Iterator it=tableAliasMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry=(Map.Entry)it.next();
			String tableName=(String)entry.getKey();
			String aliasName=(String)entry.getValue();
			// The @ is dropped here, so FROM holds "rs_a01 T1" and the later @name replacement
			// leaves it alone.
			tableName=tableName.substring(1);
			sqlBuf.append(tableName+" "+ aliasName+",");
		}
		if(sqlBuf.length()>0){
			return sqlBuf.substring(0,sqlBuf.length()-1);
		}else{
			return sqlBuf.toString();
		}
	}
	
	private String replaceTableName(String sql,Map aliasMap){
		String returnSql=sql;
		Iterator it=aliasMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry=(Map.Entry)it.next();
			String tableName=(String)entry.getKey();
			String another=(String)entry.getValue();
			// Each @name is used as a case-insensitive pattern and is replaced by its alias
			// everywhere in the statement.
			returnSql=returnSql.replaceAll("(?i)"+tableName,another);
		}
		return returnSql;
	}
	
	private void addSumSqlString(SumSqlInfo sqlInfo,String xzqhdm){
		Set selSet=sqlInfo.getIndictSet();
		Set conSet=sqlInfo.getGroupSet();
		Set xzqhSet=sqlInfo.getXzqhGroupSet();
		Set tableSet=sqlInfo.getTableSet();
		
		// Every fragment is built with @names first; the aliasing happens in a single pass at the
		// end.
		String selSqlStr=this.createSelSql(selSet);
		
		String conSqlStr=this.createConSql(conSet);
		
		String xzqhSqlStr=this.createXzqhConSql(xzqhSet,tableSet);
		
		String addvcdSqlStr=this.createAddvcdSql(tableSet,xzqhdm);
		
		String uninSqlStr=this.createUninSql(tableSet);
		
		Map aliasMap=this.createTableAliasMap(tableSet);
		
		String fromSqlStr=this.createFromSql(aliasMap);
		
					
		StringBuffer stb=new StringBuffer();
		
		stb.append(" select "+selSqlStr);
		stb.append(" from "+fromSqlStr);
		// The nid clause is always first in WHERE, and the optional fragments follow, each joined
		// with and.
		stb.append(" where "+addvcdSqlStr);
		
		if(xzqhSqlStr!=null&&xzqhSqlStr.length()>0){
			stb.append(" and "+xzqhSqlStr);
		}
		
		if(conSqlStr!=null&&conSqlStr.length()>0){
			stb.append(" and "+conSqlStr);
		}
		
		if(uninSqlStr!=null&&uninSqlStr.length()>0){
			stb.append(" and "+uninSqlStr);
		}
		String sql=stb.toString();
			
		// Runs after all fragments are joined, so select, region, condition and join clauses all
		// get aliases.
		sql=this.replaceTableName(sql,aliasMap);
		
		sqlInfo.setReturnSql(sql);
		
	}

	/**
	 * Same inputs as exeCellSql; the DAO returns the results as a JSON string instead of a map.
	 */
	public String exeCellSqlToJson(List list) {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICSumSqlDAO sumSqlDao=daoFacade.getSumSqlDao();
		return sumSqlDao.exeCellSqlToJson(list);
	}
	
}
