/*
 * Struts handlers that reply to the browser with short JSON-like text instead of forwarding to a
 * page. They create or rename a database entry, delete entries, check whether a table-name prefix
 * is free, and list entries for a grid. Creation goes through CreateDbService, while renaming,
 * prefix checks and listing go to CreateDbDao. Each action instance builds both helpers once and
 * shares them across every request it handles.
 */
package com.lantaria.person.action;

import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.lantaria.person.CreateDbService;
import com.lantaria.person.dao.CreateDbDao;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CreateDbAction extends BaseServiceAction {
	/**
	 * 业务逻辑服务类
	 */
	 public CreateDbService cservice = new CreateDbService();
	 /**
	  * 建库、修改表名操作处理方法
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @throws IOException
	  */
	 public void operateHdb(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response)
				throws IOException{
		 String name = request.getParameter("name");//新库名或要修改的库名
		 String create_or_modify = request.getParameter("create_or_modify");//判断是建库还是修改表名
		 String prefix = request.getParameter("prefix");//表名前缀
		 PrintWriter out = response.getWriter();
		 //建库
		 if("create".equals(create_or_modify)){
			 UserSession USession = UserSession.getUserSession(request);
			 String ucode = USession.getUcode();
			 // A fresh UUID identifies the new entry, so a failed creation can be cleaned up by
			 // that same id.
			 String id = UUID.randomUUID().toString();
			 try{
				 cservice.createDb(name, prefix, ucode,id);
				 out.print("{success:true}");
				 out.flush();
			 }catch (Exception e) {
				 e.printStackTrace();
				 // Undoes a partial creation with the same per-id removal call that deleteHdb
				 // uses, then reports failure.
				 cservice.clearHdb(id);
				 out.print("{success:false,text:'操作失败!'}");
				 out.flush();
			}
		 }else if("modify".equals(create_or_modify)){//修改表名
			 try{
				 cdao.updateHdbname(name, prefix);
				 out.print("{success:true}");
				 out.flush();
			 }catch (Exception e) {
					 e.printStackTrace();
					 out.print("{success:false,text:'操作失败!'}");
					 out.flush();
			}
		 }
	 }
	 /**
	  * dao方法执行类
	  */
	 public CreateDbDao cdao = new CreateDbDao();
	public void deleteHdb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException{
		String ids = request.getParameter("ids");
		// The ids parameter is a comma list such as "a,b,c", which gives three clearHdb calls; it
		// must be present, because the split runs outside the try block.
		String[] ids_ = ids.split(",");
		PrintWriter out = response.getWriter();
		try{
			// Ids are cleared one at a time; if one throws, the ones before it stay removed and
			// the rest are skipped.
			for(String id : ids_){
				cservice.clearHdb(id);
			}
			out.print("{success:true}");
			out.flush();
			return;
		}catch (Exception e) {
			 e.printStackTrace();
			 out.print("{success:false,text:'删除失败!'}");
			 out.flush();
		}
	}
	/**
	 * 判断添加时表名的前缀在数据库中是不是唯一
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public String judgePrefix(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		PrintWriter out = response.getWriter();
		String prefix = request.getParameter("prefix");
		int countPrefix = cdao.getPrefixCount(prefix);
		// A count of zero means no stored entry uses the prefix, so success:true tells the client
		// the prefix is free.
		if(countPrefix == 0){
			out.print("{success:true}");
		}else{
			out.print("{success:false}");
		}
		out.flush();
		return null;
	}
    /**
     * 获取表的列表数据 用于表格显示
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getHTableList(ActionMapping actionMapping, ActionForm actionForm, 
    		HttpServletRequest request, HttpServletResponse response) throws Exception {		
		Collection co = cdao.getHTableList();
		BaseBO bo = new BaseBO();
		PrintWriter out = response.getWriter();
		// A null collection still yields a valid reply with an empty data array; totalPorperty is
		// 0 in both branches.
		if(co != null){
			out.print("{'totalPorperty':0, 'data':"+bo.outJsonString(co)+"}");
		}else{
			out.print("{'totalPorperty':0, 'data':[]}");
		}
		out.flush();
		return null;
    }
}
