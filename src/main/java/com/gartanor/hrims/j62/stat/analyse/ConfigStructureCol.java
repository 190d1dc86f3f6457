/*
 * Describes one column of a structure: its source and target numbers, the type that picks how its
 * cell value is computed, and the standard column or expression that computation uses.
 */
package com.gartanor.hrims.j62.stat.analyse;

/**
 * 需要解析的列信息
 *
 */
public class ConfigStructureCol {
	/**
	 * 表配置格式中列号
	 */
	private int oldNo= 0;
	/**
	 * 现对应的表中的列号
	 */
	private int newNo= 0;
	/**
	 * 标准列
	 */
	private String stdC= null;
	/**
	 * 该列的数据解析的方式:type="0":常规的列号数据解析如C0到C80
	 *      type="1":使用标准行(常规指标或非常规的指标,如：类似602010101的标准行ID)，标准列的
	 *               数据解析.
	 *      type="2"为表达式的数据值解析如：a0_b0_c0+a1_b1_c1
	 */
	private int type= 0;
	/**
	 * 值为在表达式中的列标识或者是表达式
	 * 当type="0"时其值为空或含有@的表达式
	 * 当type="2"时其值为表达式
	 */
	private String expression= null;

	/**
	 * Used only when type is 0 (may hold @) or type is 2 (a formula).
	 */
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	public int getNewNo() {
		return newNo;
	}
	public void setNewNo(int newNo) {
		this.newNo = newNo;
	}
	/**
	 * oldNo goes into the type 0 parameter name, while newNo becomes the CellProp column.
	 */
	public int getOldNo() {
		return oldNo;
	}
	public void setOldNo(int oldNo) {
		this.oldNo = oldNo;
	}
	public String toString() {
		StringBuffer sb= new StringBuffer();
		sb.append("oldNo=").append(oldNo);
		sb.append(" newNo=").append(newNo);
		sb.append(" stdC=").append(stdC);
		sb.append(" type=").append(type);
		sb.append(" expression=").append(expression);
		return sb.toString();
	}
	/**
	 * Used only when type is 1, as the third argument of the generated F.b call.
	 */
	public String getStdC() {
		return stdC;
	}
	public void setStdC(String stdC) {
		this.stdC = stdC;
	}
	/**
	 * ConfigMappingParse acts only on the values 0, 1 and 2. Any other value drops every cell in
	 * this column.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
