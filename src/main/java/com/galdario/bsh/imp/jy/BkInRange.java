/*
 * Checks whether an amount lies within the bounds listed for a given code in a shared table of
 * rows. The constructor turns the two arguments into a code string and a double. execute then
 * scans the table for the row whose third column equals the code and reads its inclusive bounds
 * from columns 6 and 8. BkInXJRange reads the same table through columns 5 and 7, so editing a row
 * changes both checks.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkInRange extends Formula {
	public static final String NAME = "薪级工资有效范围";
	public static final String NOTE = "@BkInRange(岗位等级,薪级工资)";

	private String postLevel;
	private double salary;

	public Object value = null;

	/**
	 * A null code becomes the empty string, which matches no row. A null amount becomes 0, and any
	 * other amount must parse as a double or the constructor throws NumberFormatException.
	 */
	public BkInRange(Object postLevelValue, Object salaryValue) {
		postLevel = postLevelValue == null ? "" : postLevelValue.toString();
		salary = Double.parseDouble(salaryValue == null ? "0" : salaryValue.toString());
	}

	/**
	 * Each row holds nine strings, but only index 2 (the code) and indices 5 to 8 are read by the
	 * shown code. Codes are unique, so at most one row can match.
	 */
	public static String[][] data = { { "01", "管理岗位", "0101", "一级", "2750", "46", "1334", "65", "2600" },
			{ "01", "管理岗位", "0102", "二级", "2130", "39", "1024", "65", "2600" },
			{ "01", "管理岗位", "0103", "三级", "1640", "31", "735", "65", "2600" },
			{ "01", "管理岗位", "0104", "四级", "1305", "26", "583", "65", "2600" },
			{ "01", "管理岗位", "0105", "五级", "1045", "21", "443", "65", "2600" },
			{ "01", "管理岗位", "0106", "六级", "850", "17", "341", "65", "2600" },
			{ "01", "管理岗位", "0107", "七级", "720", "12", "233", "65", "2600" },
			{ "01", "管理岗位", "0108", "八级", "640", "8", "165", "65", "2600" },
			{ "01", "管理岗位", "0109", "九级", "590", "4", "113", "65", "2600" },
			{ "01", "管理岗位", "0110", "十级", "550", "1", "80", "65", "2600" },

			{ "02", "专业技术岗位", "0201", "一级", "2800", "39", "1024", "65", "2600" },
			{ "02", "专业技术岗位", "0202", "二级", "1900", "25", "555", "65", "2600" },
			{ "02", "专业技术岗位", "0203", "三级", "1630", "25", "555", "65", "2600" },
			{ "02", "专业技术岗位", "0204", "四级", "1420", "25", "555", "65", "2600" },
			{ "02", "专业技术岗位", "0205", "五级", "1180", "16", "317", "65", "2600" },
			{ "02", "专业技术岗位", "0206", "六级", "1040", "16", "317", "65", "2600" },
			{ "02", "专业技术岗位", "0207", "七级", "930", "16", "317", "65", "2600" },
			{ "02", "专业技术岗位", "0208", "八级", "780", "9", "181", "65", "2600" },
			{ "02", "专业技术岗位", "0209", "九级", "730", "9", "181", "65", "2600" },
			{ "02", "专业技术岗位", "0210", "十级", "680", "9", "181", "65", "2600" },
			{ "02", "专业技术岗位", "0211", "十一级", "620", "5", "125", "65", "2600" },
			{ "02", "专业技术岗位", "0212", "十二级", "590", "5", "125", "65", "2600" },
			{ "02", "专业技术岗位", "0213", "十三级", "550", "1", "80", "65", "2600" },

			{ "03", "工勤技能岗位", "0301", "技术工一级", "830", "26", "478", "40", "915" },
			{ "03", "工勤技能岗位", "0302", "技术工二级", "690", "20", "340", "40", "915" },
			{ "03", "工勤技能岗位", "0303", "技术工三级", "615", "14", "232", "40", "915" },
			{ "03", "工勤技能岗位", "0304", "技术工四级", "575", "8", "148", "40", "915" },
			{ "03", "工勤技能岗位", "0305", "技术工五级", "545", "2", "80", "40", "915" },
			{ "03", "工勤技能岗位", "0306", "普通工", "540", "1", "70", "40", "915" },

			{ "04", "初中毕业人员", "0401", "试用期", "570", "0", "0", "0", "0" },
			{ "04", "高中中专毕业人员", "0402", "试用期", "590", "0", "0", "0", "0" },
			{ "04", "大学专科结业人员", "0403", "试用期", "610", "0", "0", "0", "0" },
			{ "04", "大学专科毕业人员", "0404", "试用期", "655", "0", "0", "0", "0" },
			{ "04", "大学本科肄业人员", "0405", "试用期", "655", "0", "0", "0", "0" },
			{ "04", "大学本科结业人员", "0406", "试用期", "655", "0", "0", "0", "0" },
			{ "04", "大学本科毕业人员", "0407", "试用期", "685", "0", "0", "0", "0" },
			{ "04", "获得双学士学位人员", "0408", "试用期", "710", "0", "0", "0", "0" },
			{ "04", "硕士学位业人员", "0409", "试用期", "770", "0", "0", "0", "0" },
			{ "04", "博士学位业人员", "0410", "试用期", "845", "0", "0", "0", "0" } };

	/**
	 * Returns true when the matched row's bounds hold the amount, inclusive at both ends. For
	 * example, code "0105" finds the row with 443 and 2600, so an amount of 500 gives true and 400
	 * gives false.
	 */
	@Override
	public Object execute() {
		// 计算有效范围
		for (String[] data : data) {
			// Codes above 400, such as "0401" (401) through "0410", always pass on the first row.
			// Because of this, the "04" rows are never range-checked. An empty postLevel matches no
			// row; other text must be numeric, otherwise parseInt throws.
			if (!"".equals(postLevel) && Integer.parseInt(postLevel) > 400) {
				return true;
			}
			if (data[2].equals(postLevel)) { // 确定取值范围
				double min = Double.parseDouble(data[6]);
				double max = Double.parseDouble(data[8]);
				if (salary >= min && salary <= max) {
					return true;
				}
			}
		}
		// Reached when no row has the code or when the matching row's bounds exclude the amount.
		return false;
	}

}
