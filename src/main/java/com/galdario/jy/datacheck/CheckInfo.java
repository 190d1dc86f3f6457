/*
 * Holds data-check rule tables as public static string arrays, one per record group, with no
 * methods, so callers read the arrays and constants directly. Most tables use seven-column rows:
 * field code, column type, a first expression or "O" when there is none, a label, a second flag
 * ("M", "O" or blank), a second expression, and a message. The two CAL tables use four columns
 * instead.
 */
package com.galdario.jy.datacheck;

public class CheckInfo {
	/**
	 * Mandatory_CHECK and MUST_CHECK both hold "M", and Rationality_CHECK and OPTION_CHECK both
	 * hold "O", so comparing a flag cell against either name of a pair gives the same result.
	 */
	public static String Mandatory_CHECK="M";
	public static String Rationality_CHECK="O";
	public static String MUST_CHECK="M";
	public static String OPTION_CHECK="O";
	/**
	 * In the B0227 row the first expression column is "O" while the second flag is "M", with one
	 * expression over B0227, B0232 and B0233. A single row can therefore carry its check in the
	 * second stage only.
	 */
	public static String[][] RS_UNMK ={
			{"B0124","VARCHAR","@BkIMust(B0124)","单位隶属关系","","",""},
			{"B0127","VARCHAR","@BkIMust(B0127)","机构级别","","",""},
			{"NAME","VARCHAR","@BkIMust(NAME)","机构名称","","",""},
			{"B0227"," VARCHAR","O","行政编制数","M","@BkIDWJGXZCGQT(B0227,B0232,B0233)","行政编制数、参照公务员法管理事业单位编制数、其他事业编制数同时为空"},
			{"B0198","VARCHAR","@BkIMust(B0198)","单位性质类别","","",""},
			{"B0183","NUMBER","O","正职领导职数","O","@BkIMust(B0183)","为空"},
			{"B0121","VARCHAR","@BkIMust(B0121)","组织机构编码","","",""},
			{"B0185","NUMBER","O","副职领导职数","O","@BkIMust(B0185)","为空"},
			{"B0188","NUMBER","O","正职非领导职数","O","@BkIMust(B0188)","为空"},
			{"B0189","NUMBER","O","副职非领导职数","O","@BkIMust(B0189)","为空"},
			{"B0190","NUMBER","O","内设机构应配领导正职职数","O","@BkIMust(B0190)","为空"},
			{"B0191A","NUMBER","O","内设机构应配领导副职职数","O","@BkIMust(B0191A)","为空"},
			{"B0192","NUMBER","O","内设机构应配正职非领导职数","O","@BkIMust(B0192)","为空"},
			{"B0193","NUMBER","O","内设机构应配副职非领导职数","O","@BkIMust(B0193)","为空"}};
	/**
	 * Each row has four cells: the target field, its type, an expression whose argument is A0184,
	 * and a label; both rows take their expression input from the same A0184 field.
	 */
	public static String[][] RS_A01_CAL = {
		{"A0107","TIMESTAMP","@BkI_CAL_CARD2CS(A0184)","出生日期"},
		{"A0104","VARCHAR","@BkI_CAL_CARD2Sex(A0184)","性别"}
	};
	/**
	 * It has no rows, so any loop over it does nothing.
	 */
	public static String[][] RS_A02_CAL = {
	};
	/**
	 * A field code can repeat: A0134 has a must row and a later "O" row that checks A0134 against
	 * A0107. A lookup that stops at the first match sees only the first row.
	 */
	public static String[][] RS_A01 ={
			{"A0184","VARCHAR","@BkIMust(A0184)","身份证号","","",""},
			{"NID","VARCHAR","@BkIMust(NID)","单位编码","","",""},
			{"A0192","VARCHAR","@BkIMust(A0192)","工作单位及职务(简称)","","",""},
			{"A0101","VARCHAR","@BkIMust(A0101)","姓名","","",""},
			{"A0104","VARCHAR","@BkIMust(A0104)","性别","M","@BkInDic(A0104,\"DIC_RS_GBT2261\")","男、女"},
			{"A0117","VARCHAR","@BkIMust(A0117)","民族","","",""},
			{"A0192A","VARCHAR","@BkIMust(A0192A)","工作单位及职务(全称)","","",""},
			{"A0107","TIMESTAMP","@BkIMust(A0107)","出生日期","O","@BkISREqIDCARD(A0184,A0107)","与身份证不一致"},
			{"A0134","TIMESTAMP","@BkIMust(A0134)","参加工作时间","","",""},
			{"A0127","VARCHAR","@BkIMust(A0127)","健康状况","","",""},
			{"A0165","VARCHAR","@BkIMust(A0165)","管理类别代码","","",""},
			{"A0160","VARCHAR","@BkIMust(A0160)","人员类别","","",""},
			{"A0111","VARCHAR","@BkIMust(A0111)","籍贯","M","@BkInDic(A0111,\"DIC_RS_ZB01\")","小于两个汉字或非汉字的"},
			{"A0114","VARCHAR","@BkIMust(A0114)","出生地","M","@BkInDic(A0114,\"DIC_RS_ZB01\")","小于两个汉字或非汉字的"},
			{"A0134","TIMESTAMP","O","参加工作日期","O","@BkIWORKDAY(A0134,A0107)","小于16周岁参加工作的"}
	};
	/**
	 * A0222 appears twice with the same expression and different labels. Quoted arguments such as
	 * \"01\" are escaped literals kept inside the expression text.
	 */
	public static String[][] RS_A02 ={
			{"A0284","VARCHAR","O","交流标识","M","@BkIJLJH(A0284,A4904,A4907,A4901)","交流标识不为空时，交流方式、交流原因、交流去向中任意一项为空的"},
			{"A0265","VARCHAR","O","决定或批准免职的时间","M","@BkIJDMZSJ(A0265,A0255,A0222,\"01\",\"2\")","任职状态为已免时，决定或批准免职的时间为空的"},
			{"A0222","VARCHAR","@BkIMust(A0222)","岗位类型","","",""},
			{"A0501","VARCHAR","@BkIMust(A0501)","职务层次","","",""},
			{"A02B1","VARCHAR","@BkIMust(A02B1)","任职方式","","",""},
			{"A0222","VARCHAR","@BkIMust(A0222)","岗位类别","","",""},
			{"A0288","VARCHAR","@BkIMust(A0288)","任现职务层次时间","M","@BkIRXZWCCSJ(A0288,A0243,A0222)","任现职务层次时间大于决定或批准任职的时间的"},
			{"A0201D","VARCHAR","O","是否班子成员","O","@BkIMust(A0201D)","空"},
			{"A0219","VARCHAR","@BkIMust(A0219)","领导职务","","",""},
			{"A0201","VARCHAR","O","任职机构","O","@BkIMust(A0201)","任职机构代码为空或其他单位"},
			{"A0251","VARCHAR","O","是否破格提拔","O","@BkISFBGTS(A0251,A0222,\"1\",\"01\")","职动类型为逐级晋升的"}
	};
	/**
	 * Several expressions take one quoted, comma-separated list as a single argument, and the same
	 * list is repeated in three rows.
	 */
	public static String[][] RS_A08 ={
			{"A0804","TIMESTAMP","O","入学日期","M","@BkIRXRQ(A0804,A0801,A0107,\"11,14,21,31,41,47\")","学历名称为中专或中技及以上时，入学日期为空的；如不为空，入学日期小于等于出生年月的"},
			{"A0801","VARCHAR","@BkIMust(A0801)","学历名称","","",""},
			{"A0807","TIMESTAMP","O","毕(肄)业日期","M","@BkIBYRQ(A0804,A0807)","毕业日期不为空时，毕业日期小于等于入学日期的"},
			{"A0904","TIMESTAMP","O","学位授予日期","M","@BkIXWSYRQ(A0804,A0901,A0904)","学位名称不为空时，学位授予日期为空的；学位授予日期不为空时，早于入学日期的"},
			{"A0814","VARCHAR","O","学校(单位)名称","M","@BkIXXMC(A0801,A0814,\"11,14,21,31,41,47\")","学历名称为中专或中技及以上时，学校（单位）名称为空的"},
			{"A0827B","VARCHAR","O","所学专业名称","O","@BkISXZYMC(A0801,A0827B,\"11,14,21,31,41,47\")","学历名称为中专或中技及以上时，所学专业名称为空的"}
	};
	public static String[][] RS_A29 ={
			{"A2949","TIMESTAMP","O","公务员登记时间","M","@BkIGWYDJSJ(A2949,A2947)","不为空时，公务员登记时间小于进入公务员队伍时间的；不为空时，公务员登记时间早于20060701的"},
			{"A2947","TIMESTAMP","O","进入公务员队伍时间","M","@BkIJRGWYDWSJ(A2947,A0160,A0134,\"11,12,3\")","人员类别为公务员、参照群团人员或参照事业人员时，进入公务员队伍时间为空的；进入公务员队伍时间小于参加工作时间的"},
			{"A2911","VARCHAR","@BkIMust(A2911)","进入公务员队伍时间","","",""}
	};
	/**
	 * The A3001 row has flag "M" but an empty expression and message, so code that runs the second
	 * expression must accept a blank one.
	 */
	public static String[][] RS_A30 ={
			{"A3001","VARCHAR","@BkIMust(A3001)","调出本单位变动类别","M","",""},
			{"A3004","TIMESTAMP","@BkIMust(A3004)","调出本单位日期","M","@BkIDCBDWRQ(A3004,A2907)","不能为空；调出本单位日期早于进入本单位日期的"}
	};
	/**
	 * The A3607 and A3627 rows have "O" and blank trailing cells, so they carry no expression at
	 * all.
	 */
	public static String[][] RS_A36 ={
			{"A3601","VARCHAR","@BkIMust(A3601)","人员姓名","","",""},
			{"A3604","VARCHAR","@BkIMust(A3604)","人员与该人关系","","",""},
			{"A3607","VARCHAR","O","人员出生日期","","",""},
			{"A3611","VARCHAR","@BkIMust(A3611)","人员工作单位及职务","","",""},
			{"A3627","VARCHAR","O","人员政治面貌","","",""}
	};
	/**
	 * Both rows have "O" in the first expression column, so their only checks are the second-stage
	 * expressions.
	 */
	public static String[][] RS_A39 ={
			{"A0144","TIMESTAMP","O","入党时间","O","@BkIRDSJ(A0141,A0144,A0107)","小于18周岁加入中国共产党的"},
			{"A0141","VARCHAR","O","政治面貌","M","@BkIDEDPXX(A0141,A3921,A3927,\"12,13\")","第一党派为无党派或群众，第二、第三党派不为空的"}
	};
	public static String[][] RS_A01_USERPIC ={
			{"PICPATH","VARCHAR","@BkIMust(PICPATH)","照片","M","",""}
	};
}
