/*
 * Serves reminder data to a client as hand-built JSON text. One pair of handlers reads and updates
 * four default reminder parameters through RemindSetDao. The other handlers look up a PersonSql
 * query object stored in the HTTP session under the id sent as PersonQueryUuid. Each passes that
 * object to a matching DAO query and writes the rows as a totalPorperty count plus a data array.
 * Every handler writes straight to the response writer and returns null, so Struts performs no
 * forward. Caught exceptions are printed and reported as {success:false}.
 */
package com.lantaria.remind;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.lantaria.personnel.model.PersonSql;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RemindSetAction extends BaseServiceAction {
	/**
	 * The DAO and BaseBO are instance fields shared by all handlers of this action; the BaseBO is
	 * used only for JSON conversion in periodBecomeData.
	 */
	RemindSetDao rdao = new RemindSetDao();
	BaseBO bo = new BaseBO(true);
	/**
	 * 获取默认提醒参数
	 */
	public ActionForward getRemindData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		try {
			Map mapremind = rdao.getRemindData();
			double msmd,msfd,mspd,msbd;
			BigDecimal bmd,bfd,bpd,bbd;
			// Each of the four keys is handled alike: a missing value becomes 0, otherwise it is
			// cast to BigDecimal. A value of another type throws ClassCastException, which the
			// catch turns into {success:false}.
			if (mapremind.get("MD")==null) {
				msmd=0;
			}else{
				bmd=(BigDecimal) mapremind.get("MD");
				msmd=bmd.doubleValue();
			}
			if (mapremind.get("FD")==null) {
				msfd=0;
			}else{
				bfd=(BigDecimal) mapremind.get("FD");
				msfd=bfd.doubleValue();
			}
			if (mapremind.get("PD")==null) {
				mspd=0;
			}else{
				bpd=(BigDecimal) mapremind.get("PD");
				mspd=bpd.doubleValue();
			}
			if (mapremind.get("BD")==null) {
				msbd=0;
			}else{
				bbd=(BigDecimal) mapremind.get("BD");
				msbd=bbd.doubleValue();
			}
			// Doubles concatenate with a decimal point, so MD=3 with FD missing prints
			// "md:3.0,fd:0.0".
			out.print("{success:true,md:"+msmd+",fd:"+msfd+",pd:"+mspd+",bd:"+msbd+"}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}
		out.flush();
		return null;
	}
	/**
	 * 修改默认提醒参数
	 */
	public ActionForward updateRemindData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The four parameters go to the DAO as raw strings, possibly null, with no parsing or
		// checking here.
		String md = request.getParameter("md");
		String fd = request.getParameter("fd");
		String pd = request.getParameter("pd");
		String bd = request.getParameter("bd");
		PrintWriter out = response.getWriter();
		try {
			rdao.updateRemindData(md,fd,pd,bd);
			out.print("{success:true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}
	/**
	 * 考察期满提醒-根据人员参数生成人员数据集
	 */
	public ActionForward periodBecomeData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String queryuuid = request.getParameter("PersonQueryUuid");
		HttpSession session_rq = request.getSession();
		// The session key is whatever the client sends. If no attribute is stored under it, the
		// block is skipped and the response body stays empty.
		Object obj = session_rq.getAttribute(queryuuid);
		PersonSql personsql =null ;
		if(obj!=null){
			// The cast sits outside the try, so an attribute of another type throws
			// ClassCastException out of the method rather than printing {success:false}.
			personsql=(PersonSql)obj;
			PrintWriter out = response.getWriter();
			try {
				Collection co=rdao.periodBecome(personsql);
				// If the DAO call throws, nothing has been printed yet, so the body is just
				// {success:false}.
				out.print("{'totalPorperty':"+co.size()+", 'data':");
				// This handler serializes with BaseBO.outJsonString, while the other list handlers
				// use JSONArray.fromObject.
				out.print(co!=null?bo.outJsonString(co):"[]");
				out.print("}");
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}
			
		}
		return null;
	}
	/**
	 * 生日提醒-根据人员参数生成人员数据集
	 */
	public ActionForward birthdayRemindData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String queryuuid = request.getParameter("PersonQueryUuid");
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryuuid);
		PersonSql personsql =null ;
		if(obj!=null){
			personsql=(PersonSql)obj;
			PrintWriter out = response.getWriter();
			
			try {
				List co=rdao.birthdayRemind(personsql);
				out.print("{'totalPorperty':"+co.size()+", 'data':");
				out.print(co!=null?JSONArray.fromObject(co).toString():"[]");
				out.print("}");
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}
			
		}
		return null;
	}
	/**
	 * 领导班子任职年限提醒-根据人员参数生成人员数据集
	 */
	public ActionForward ldbzrzmynData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String queryuuid = request.getParameter("PersonQueryUuid");
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryuuid);
		PersonSql personsql =null ;
		if(obj!=null){
			personsql=(PersonSql)obj;
			PrintWriter out = response.getWriter();
			try {
				List list=rdao.ldbzrzjmynRemind(personsql);
				out.print("{'totalPorperty':"+list.size()+", 'data':");
				out.print(list!=null?JSONArray.fromObject(list).toString():"[]");
				out.print("}");
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}
		}
		return null;
	}
	/**
	 * 退休提醒-根据人员参数生成人员数据集
	 */
	public ActionForward exceededRetirementData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String systype = request.getParameter("systype");
		String queryuuid = request.getParameter("PersonQueryUuid");
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryuuid);
		PersonSql personsql =null ;
		if(obj!=null){
			personsql=(PersonSql)obj;
			String retirementType = request.getParameter("retirementType");
			// A missing retirementType defaults to "4" and is passed to the DAO unchanged.
			if(retirementType==null)retirementType="4";
			PrintWriter out = response.getWriter();
			Collection co=null;
			try {
				// A systype of "SL" selects the Sl query and any other value uses
				// exceededRetirement. A missing systype makes equals throw NullPointerException
				// inside the try, giving {success:false}.
				if(systype.equals("SL")){
					co=rdao.exceededRetirementSl(retirementType,personsql);
				}else{
					co=rdao.exceededRetirement(retirementType,personsql);
				}
				out.print("{'totalPorperty':"+co.size()+", 'data':");
				out.print(co!=null?JSONArray.fromObject(co).toString():"[]");
				out.print("}");
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}
		}
		return null;
	}
	/**
	 * 领导班子提醒-根据人员参数生成人员数据集
	 */
	public ActionForward ldbzswtxData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String systype = request.getParameter("systype");
		String queryuuid = request.getParameter("PersonQueryUuid");
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryuuid);
		PersonSql personsql =null ;
		if(obj!=null){
			personsql=(PersonSql)obj;
			String retirementType = request.getParameter("retirementType");
			if(retirementType==null)retirementType="4";
			PrintWriter out = response.getWriter();
			Collection co=null;
			try {
				// A non-SL systype calls the same exceededRetirement query as
				// exceededRetirementData, so both handlers return the same rows in that case.
				if(systype.equals("SL")){
					co=rdao.ldbztxSl(retirementType,personsql);
				}else{
					co=rdao.exceededRetirement(retirementType,personsql);
				}
				out.print("{'totalPorperty':"+co.size()+", 'data':");
				out.print(co!=null?JSONArray.fromObject(co).toString():"[]");
				out.print("}");
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}
		}
		return null;
	}
}
