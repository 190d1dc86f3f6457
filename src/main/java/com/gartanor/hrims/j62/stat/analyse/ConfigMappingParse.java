/*
 * Turns a ConfigMapping into CellProp entries, one for each row and column pair of each structure
 * whose column type is 0, 1 or 2. getCellProps walks the structures and hands each one to
 * parseStructure, along with the report and table IDs from the description. The expression built
 * depends on the column type. StatAnalyseUtil later evaluates it and reads parameter names of the
 * form table_row_col_unit.
 */
package com.gartanor.hrims.j62.stat.analyse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析ConfigMapping，得到每个cell的CellProp(计算表达式)
 *
 */
public class ConfigMappingParse {
	/**
	 * 取得报表解析需要的记录的集合.
	 * @param mapping ConfigMapping
	 */
	public List getCellProps(ConfigMapping mapping){
		List propList= new ArrayList();
		List structures= mapping.getConfigStructures();
		Iterator structureIt= structures.iterator();
		while(structureIt.hasNext()){
			ConfigStructure cs= (ConfigStructure) structureIt.next();
			// The description is dereferenced for every structure, so a mapping that has
			// structures but no description throws NullPointerException.
			parseStructure(propList, mapping.getDescription().getRptID(), mapping.getDescription().getTableID(),cs );
		}
		return propList;
	}
	private void parseStructure(List props,String rptID, String rptTableID,ConfigStructure cs){
		List rowList= cs.getStructureRows();
		List colList= cs.getStructureCols();

		Iterator rowIt= rowList.iterator();
		// Rows form the outer loop, so props come out row by row. Each row supplies the source
		// table and unit, and each column supplies the type and expression.
		while(rowIt.hasNext()){
			ConfigStructureRow row= (ConfigStructureRow) rowIt.next();
			Iterator colIt= colList.iterator();
				while(colIt.hasNext()){
					ConfigStructureCol col= (ConfigStructureCol) colIt.next();
					String unitID= row.getUnitID();
					String tableID= row.getTableID();
					int oldRowNo= row.getOldNo();
					int oldColNo= col.getOldNo();
					int newRowNo= row.getNewNo();
					int newColNo= col.getNewNo();
					int type= col.getType();
					// A type outside 0..2 produces no CellProp for that cell.
					if(type<0||type>=3)continue;
					CellProp prop= new CellProp();
					prop.setUnitID(unitID);
					prop.setRptID(rptID);
					prop.setRptTableID(rptTableID);
					prop.setRowID(newRowNo);
					prop.setColID(newColNo);
					if(type==0){
						String ex= col.getExpression();
						// A null expression is treated as empty.
						ex= ex!=null?ex.trim():"";
						StringBuffer sb=new StringBuffer();
						sb.append(tableID);
						//得到的表达式参数前缀应为资料表ID+"_"+原表行ID+"_"+原表列ID+"_"+单位ID
						sb.append("_").append(oldRowNo).append("_");
						sb.append(oldColNo).append("_").append(unitID);
						// Example: tableID T1, oldRowNo 3, oldColNo 5 and unitID U9 give
						// T1_3_5_U9. An empty expression uses that name as is, and @*2 becomes
						// T1_3_5_U9*2.
						if(ex.length()==0){
							prop.setExpression(sb.toString());
						}else if(ex.indexOf("@")!=-1){
							prop.setExpression(ex.replaceAll("@", sb.toString()));
						}
					}
					if(type==1){
						StringBuffer sb= new StringBuffer();
						// Builds a call such as F.b("601","R2","C4") from the row's stdID and stdR
						// and the column's stdC. ScriptAbacus evaluates it later.
						sb.append("F.b(").append("\"");
						sb.append(row.getStdID()).append("\",\"");
						sb.append(row.getStdR()).append("\"");
						sb.append(",").append("\"").append(col.getStdC());
						sb.append("\"").append(")");
						prop.setExpression(sb.toString());
					}
					
					if(type==2){
						// With no unitID the formula is kept as written, so its parameter names
						// must already carry a unit part.
						if(unitID!=null){
							prop.setExpression(this.getNewExpression(unitID, col.getExpression()));
						}else{
							prop.setExpression(col.getExpression());
						}
					}
					props.add(prop);
				}//end while(colIt.hasNext())
		}//end while(rowIt.hasNext())	
	}
	/**
	 * 使用正则表达式在expression中的每个参数后加上"_"+单位ID.
	 * @param unitID 单位ID
	 * @param expression 表达式
	 * @return String
	 */
	private String getNewExpression(String unitID,String expression){
		// Matches three-part names and appends the unit. For unit U9, a0_b0_c0+a1_b1_c1 becomes
		// a0_b0_c0_U9+a1_b1_c1_U9.
		String patternText="\\w+_\\w+_[A-Za-z]*\\d+";
		Pattern pattern= Pattern.compile(patternText);
		Matcher matcher= pattern.matcher(expression);
		StringBuffer sb= new StringBuffer();
		while(matcher.find()){
			matcher.appendReplacement(sb, matcher.group()+"_"+unitID);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
	public static void main(String[] args) {
	}
}
