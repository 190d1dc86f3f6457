/*
 * Looks up a position code in a fixed reference table and checks that the given amount equals one
 * of that row's two numeric columns, with tp choosing which column is compared; the result is
 * Boolean true or false.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 参考表三
 * 
 */
public class BkIC3 extends Formula {
	public static final String NAME = "参考表三";
	public static final String NOTE = "@BkIC3(退休费正常计发比例,退休费应提高比例)";

	private String posCode;
	private double amount;
	/**
	 * Column selector: 1 compares index 3 of the row, 2 compares index 4; the constructor always
	 * overwrites the default.
	 */
	private int tp = 1;

	public Object value = null;

	/**
	 * 构造方法
	 */
	public BkIC3(String posCode, double _value, int _tp) {
		this.posCode  = posCode;
		amount = _value;
		tp = _tp;
	}

	/**
	 * 公式数据
	 */
	public static String[][] data_03 = { //
			{ "0101", "管理岗位", "一级", "0", "27" }, { "0102", "管理岗位", "二级", "0", "27" }, //
			{ "0103", "管理岗位", "三级", "3810", "27" }, { "0104", "管理岗位", "四级", "3635", "27" }, //
			{ "0105", "管理岗位", "五级", "2940", "27" }, { "0106", "管理岗位", "六级", "2800", "27" },//
			{ "0107", "管理岗位", "七级", "2200", "25" }, { "0108", "管理岗位", "八级", "2085", "25" },//
			{ "0109", "管理岗位", "九级", "1690", "25" }, { "0110", "管理岗位", "十级", "1690", "25" },//
			{ "0201", "专业技术岗位", "一级", "3705", "27" }, { "0202", "专业技术岗位", "二级", "3705", "27" },//
			{ "0203", "专业技术岗位", "三级", "3705", "27" }, { "0204", "专业技术岗位", "四级", "3705", "27" },//
			{ "0205", "专业技术岗位", "五级", "2940", "27" }, { "0206", "专业技术岗位", "六级", "2940", "27" },//
			{ "0207", "专业技术岗位", "七级", "2940", "27" }, { "0208", "专业技术岗位", "八级", "2200", "27" },//
			{ "0209", "专业技术岗位", "九级", "2200", "27" }, { "0210", "专业技术岗位", "十级", "2200", "27" },//
			{ "0211", "专业技术岗位", "十一级", "1690", "25" }, { "0212", "专业技术岗位", "十二级", "1690", "25" },//
			{ "0213", "专业技术岗位", "十三级", "1690", "25" }, { "0301", "工勤技能岗位", "技术工一级", "1870", "23" },//
			{ "0302", "工勤技能岗位", "技术工二级", "1870", "23" }, { "0303", "工勤技能岗位", "技术工三级", "1780", "23" },//
			{ "0304", "工勤技能岗位", "技术工四级", "1670", "23" }, { "0305", "工勤技能岗位", "技术工五级", "1670", "23" },//
			{ "0306", "工勤技能岗位", "普通工", "1670", "23" }//
	};

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {
		// Rows hold a code, a category, a level, then two integer strings. Each code appears once,
		// so at most one row matches, and the static table is shared by every instance.
		for (String[] item : data_03) {
			if (item[0].equals(posCode)) {
				if(tp == 1){
					// parseInt gives an int that is widened to double for the comparison, so
					// posCode "0103" with tp 1 and amount 3810 returns true, while 3810.5 returns
					// false.
					if (Integer.parseInt(item[3]) == amount) {
						return true;
					} else {
						return false;
					}
				}else if(tp == 2){
					if (Integer.parseInt(item[4]) == amount) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		// Reached when no row has this posCode, which includes a null posCode, or when tp is
		// neither 1 nor 2.
		return false;
	}
}
