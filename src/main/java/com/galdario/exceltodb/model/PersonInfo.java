/*
 * Holds one person's record read from a spreadsheet as three parts (basic details, appointment
 * data and family relations), plus a flag and an error message for the import. The parts are
 * non-static inner classes, so each instance is tied to an enclosing PersonInfo and must be
 * created from one, for example info.new Family(). All parts are created together with the outer
 * object, and errors from several checks pile up in one text joined by semicolons. Unlike the
 * other model classes here, it is not Serializable.
 */
package com.galdario.exceltodb.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * 项目名称：excelToDb
 * 类名称：PersonInfo
 * 类描述：	Excel人员信息导入实体类
 */
public class PersonInfo {
	 /**
	  * The fields are package-private, so code in the same package can replace them directly; the
	  * getters return null only after a setter or such direct access stores null.
	  */
	 PersonBasicInfo personBasicInfo = new PersonBasicInfo();
	 AppointmentApproval1 appointmentApproval1 = new AppointmentApproval1();
	 AppointmentApproval2 appointmentApproval2 = new AppointmentApproval2();
	 /**
	  * Starts true; as a Boolean wrapper it can be set to null, and unboxing null in a condition
	  * throws NullPointerException.
	  */
	 Boolean isImp = true;
	 StringBuilder error = new StringBuilder();

	public PersonBasicInfo getPersonBasicInfo() {
		return personBasicInfo;
	}
	public void setPersonBasicInfo(PersonBasicInfo personBasicInfo) {
		this.personBasicInfo = personBasicInfo;
	}
	public AppointmentApproval1 getAppointmentApproval1() {
		return appointmentApproval1;
	}
	public void setAppointmentApproval1(AppointmentApproval1 appointmentApproval1) {
		this.appointmentApproval1 = appointmentApproval1;
	}
	public AppointmentApproval2 getAppointmentApproval2() {
		return appointmentApproval2;
	}
	public void setAppointmentApproval2(AppointmentApproval2 appointmentApproval2) {
		this.appointmentApproval2 = appointmentApproval2;
	}
	
	/**
	 * Returns everything passed to setError so far, or an empty string when nothing was added or
	 * the builder is null.
	 */
	public String getError() {
		if(error == null){
			return "";
		}
		return error.toString();
	}
	/**
	 * Appends instead of replacing: setError("a") then setError("b") gives "a;b;" with a trailing
	 * semicolon, and a null argument adds the text "null;" through string concatenation.
	 */
	public void setError(String error) {
		this.error.append(error+ ";");
	}
	public Boolean getIsImp() {
		return isImp;
	}
	/**
	 * Changing the flag leaves the error text untouched; the two are kept apart.
	 */
	public void setIsImp(Boolean isImp) {
		this.isImp = isImp;
	}

	/**
	 * 类描述：	基本信息
	 * A0177---民族，A0131---国籍，NID---身份证，C0101---联系方式，A0154---是否从事编制内，A0176---人员类别，A0188---户口所在地
	 */
	public class PersonBasicInfo{
		/**
		 * All basic fields are plain strings with no format checks.
		 */
		private String id;
		private String a0177;
		private String a0131;
		private String NID;
		private String c0101;
		private String a0154;
		private String a0176;
		private String a0188;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getA0177() {
			return a0177;
		}
		public void setA0177(String a0177) {
			this.a0177 = a0177;
		}
		public String getA0131() {
			return a0131;
		}
		public void setA0131(String a0131) {
			this.a0131 = a0131;
		}
		public String getNID() {
			return NID;
		}
		/**
		 * Assigns without this. because the parameter nID differs from the field NID only in case.
		 */
		public void setNID(String nID) {
			NID = nID;
		}
		public String getC0101() {
			return c0101;
		}
		public void setC0101(String c0101) {
			this.c0101 = c0101;
		}
		public String getA0154() {
			return a0154;
		}
		public void setA0154(String a0154) {
			this.a0154 = a0154;
		}
		public String getA0176() {
			return a0176;
		}
		public void setA0176(String a0176) {
			this.a0176 = a0176;
		}
		public String getA0188() {
			return a0188;
		}
		public void setA0188(String a0188) {
			this.a0188 = a0188;
		}
	}
	
	/**
	 * 类描述：	人员任免审批信息
	 * A0101---姓名 A0107---性别,A0111---出生日期,A0121---民族,E0124---籍贯,E0126---出生地,A2210---入党时间,
	 * A0141---参加工作时间,A0124---健康状况,A0120---专业技术职务,A0187A---奖惩情况
	 * A0405---职务套改级别 , A0405a---职务套改日期,A0440---行政职务简称, A0440a---任现职日期, A0435---职级，A0460----任现职级时间
	 * A0435a---职级套改日期，A0460a---任职级时间，A0192A---现职务日期
	 * A1701---人员简历
	 */
	public class AppointmentApproval1{
		/**
		 * Only a0111, a2210 and a0141 are Date; all other fields, including ones the class comment
		 * lists as dates, are String and hold whatever text the caller supplies.
		 */
		private String a0101;
		private String a0107;
		private Date a0111;
		private String a0121;
		private String E0124;
		private String E0126;
		private Date a2210;
		private Date a0141;
		private String a0124;
		private String a0120;
		private String a0187a;
		
		private String a0405;
		private String a0405a;
		private String a0440;
		private String a0440a;
		private String a0435;
		private String a0460;
		private String a0435a;
		private String a0460a;
		
		private String a0192A;
		private String a1701;
		public String getA0101() {
			return a0101;
		}
		public void setA0101(String a0101) {
			this.a0101 = a0101;
		}
		public String getA0107() {
			return a0107;
		}
		public void setA0107(String a0107) {
			this.a0107 = a0107;
		}
		public Date getA0111() {
			return a0111;
		}
		/**
		 * Stores the caller's Date object without copying it, so changing that object later
		 * changes this record too.
		 */
		public void setA0111(Date a0111) {
			this.a0111 = a0111;
		}
		public String getA0121() {
			return a0121;
		}
		public void setA0121(String a0121) {
			this.a0121 = a0121;
		}
		public String getE0124() {
			return E0124;
		}
		public void setE0124(String e0124) {
			E0124 = e0124;
		}
		public String getE0126() {
			return E0126;
		}
		public void setE0126(String e0126) {
			E0126 = e0126;
		}
		public Date getA2210() {
			return a2210;
		}
		public void setA2210(Date a2210) {
			this.a2210 = a2210;
		}
		public Date getA0141() {
			return a0141;
		}
		public void setA0141(Date a0141) {
			this.a0141 = a0141;
		}
		public String getA0124() {
			return a0124;
		}
		public void setA0124(String a0124) {
			this.a0124 = a0124;
		}
		public String getA0120() {
			return a0120;
		}
		public void setA0120(String a0120) {
			this.a0120 = a0120;
		}
		public String getA0187a() {
			return a0187a;
		}
		public void setA0187a(String a0187a) {
			this.a0187a = a0187a;
		}
		public String getA0405() {
			return a0405;
		}
		public void setA0405(String a0405) {
			this.a0405 = a0405;
		}
		public String getA0405a() {
			return a0405a;
		}
		public void setA0405a(String a0405a) {
			this.a0405a = a0405a;
		}
		public String getA0440() {
			return a0440;
		}
		public void setA0440(String a0440) {
			this.a0440 = a0440;
		}
		public String getA0440a() {
			return a0440a;
		}
		public void setA0440a(String a0440a) {
			this.a0440a = a0440a;
		}
		public String getA0435() {
			return a0435;
		}
		public void setA0435(String a0435) {
			this.a0435 = a0435;
		}
		public String getA0460() {
			return a0460;
		}
		public void setA0460(String a0460) {
			this.a0460 = a0460;
		}
		public String getA0435a() {
			return a0435a;
		}
		public void setA0435a(String a0435a) {
			this.a0435a = a0435a;
		}
		public String getA0460a() {
			return a0460a;
		}
		public void setA0460a(String a0460a) {
			this.a0460a = a0460a;
		}
		public String getA0192A() {
			return a0192A;
		}
		/**
		 * Assigns without this. because the parameter name differs from the field only in case.
		 */
		public void setA0192A(String a0192a) {
			a0192A = a0192a;
		}
		public String getA1701() {
			return a1701;
		}
		public void setA1701(String a1701) {
			this.a1701 = a1701;
		}
	}
	
	/**
	 * 类描述：	家庭成员及社会关系表
	 * A14Z101---配偶姓名, A15Z101---配偶工作单位及职务, List<Family>--家庭成员关系表
	 */
	public class AppointmentApproval2{
		private String a14Z101;
		private String a15Z101;
		/**
		 * Starts as an empty list so rows can be added at once; each Family needs some PersonInfo
		 * instance to be built, which need not be the one that owns this list.
		 */
		private ArrayList<Family> list = new ArrayList<PersonInfo.Family>();
		
		public String getA14Z101() {
			return a14Z101;
		}
		public void setA14Z101(String a14z101) {
			a14Z101 = a14z101;
		}
		public String getA15Z101() {
			return a15Z101;
		}
		public void setA15Z101(String a15z101) {
			a15Z101 = a15z101;
		}
		/**
		 * Returns the stored list itself, so callers add family rows to it directly.
		 */
		public ArrayList<Family> getList() {
			return list;
		}
		/**
		 * Passing null makes getList return null instead of an empty list.
		 */
		public void setList(ArrayList<Family> list) {
			this.list = list;
		}
	}
/**
 * 类描述：	家庭关系成员实体
 * A3604---成员关系，A3601---姓名，A3607---出生日期，A3627---现所在单位及职务 ，A3611---政治面貌
 */
	public class Family{
		/**
		 * a3607 is the only Date field here; the rest are strings.
		 */
		private String a3604;
		private String a3601;
		private Date a3607;
		private String a3627;
		private String a3611;
		
		public String getA3604() {
			return a3604;
		}
		public void setA3604(String a3604) {
			this.a3604 = a3604;
		}
		public String getA3601() {
			return a3601;
		}
		public void setA3601(String a3601) {
			this.a3601 = a3601;
		}
		public Date getA3607() {
			return a3607;
		}
		/**
		 * Keeps the given Date by reference, with no copy.
		 */
		public void setA3607(Date a3607) {
			this.a3607 = a3607;
		}
		public String getA3627() {
			return a3627;
		}
		public void setA3627(String a3627) {
			this.a3627 = a3627;
		}
		public String getA3611() {
			return a3611;
		}
		public void setA3611(String a3611) {
			this.a3611 = a3611;
		}
	}
	
}
