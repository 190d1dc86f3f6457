/*
 * Serves the HTTP requests for internal organisation units: it saves unit rows, reports staffing
 * counts, moves, merges and deletes units, and answers the yes/no checks the page makes before a
 * delete. Each action reads request parameters and calls the shared UnitNelDao or a new
 * UnitNelService. It then writes an object-literal reply straight to the response and returns a
 * null forward. Saving runs SaveServiceUnit, then SaveUnit, then getIdentify, then BaseBO. The key
 * row built on that path goes back to SaveServiceUnit through the request attribute "newrow". The
 * systype setting picks between the GWY and SL query variants.
 */
package com.lantaria.unitnel;

import com.galdario.dictionary.DicLoadInstance;
import com.galdario.dictionary.model.LoadDictionary;
import com.galdario.log.BzLogger;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.galdario.util.Calhelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * <p>Title: 内设机构Action
 * 
 */
public class UnitNelAction extends BaseServiceAction
{
	/**
	 * Read once when the action is created. Only "GWY" and "SL" select real queries in setSpzs and
	 * judgePerson; any other value gives an empty map or false.
	 */
	private String systype = JGlobals.getInstance().getProperty("JGlobals.systype") ;
	/**
	 * One DAO per action instance, shared by all its actions, bound to the "RSdataSource" data
	 * source by the no-argument constructor.
	 */
	private UnitNelDao udao = new UnitNelDao() ;

	public ActionForward SaveServiceUnit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{
		// SaveUnit leaves the key row in the request attribute read below, whether or not the save
		// succeeded.
		boolean rok = SaveUnit(request) ;
		DBRow newrow = null ;
		if (rok)
		{
			newrow = (DBRow) request.getAttribute("newrow") ;
			// After a successful save, the two dictionary tables named here are reloaded and the
			// shared DicLoadInstance is flagged to reload everything.
			LoadDictionary loadDic = new LoadDictionary() ;
			loadDic.reLoadTable("RS_UN_UM") ;
			loadDic.reLoadTable("DIC_UMK") ;
			DicLoadInstance.getInstance().setReloadAll(true) ;
		}
		PrintWriter out = httpServletResponse.getWriter() ;
		// Keys are unquoted and tips carries a message key, not text. A success prints
		// {success:true ,tips:'Msg.common.success' ,newrow:...}.
		out.println("{success:" + Boolean.toString(rok)) ;
		out.println(",tips:'" + (rok ? "Msg.common.success" : "Msg.common.failure") + "'") ;
		if (newrow != null)
		{
			out.println(",newrow:" + newrow.toString()) ;
		}
		out.println("}") ;
		out.flush() ;
		// The reply is already written, so no forward is returned.
		return null ;
	}

	/**
	 * <p>
	 * Title: SaveUnit
	 * <p>
	 * Description: 内设机构信息保存
	 * 
	 * @param request
	 * @return
	 * @throws TargetException
	 */
	public boolean SaveUnit(HttpServletRequest request)
			throws TargetException
	{
		String targettable = request.getParameter("tabCode") ;
		// TEMPLATE_CODE is optional; without it the table code also serves as the template that
		// defines the updatable fields and the key fields.
		String template = request.getParameter("TEMPLATE_CODE") ;
		if (template == null)
			template = targettable ;
		TargetDAO dao = new TargetDAO() ;
		Hashtable h = dao.GetAllUpdate(template) ;
		BaseBO bo = new BaseBO() ;

		// This flag decides between Update and Insert and also which log message is written below.
		boolean bkey = BaseBO.isUpdate(request) ;
		// Keys are built before either call, so both receive them. On an insert, an empty key is
		// filled with a generated ID.
		DBRow newrow = getIdentify(request, template) ;
		boolean rok = true ;
		if (bkey)
		{
			rok = bo.Update(request, targettable, newrow, h) ;
		}
		else
		{
			rok = bo.Save(request, targettable, newrow, h) ;
		}
		request.setAttribute("newrow", newrow) ;
		// 编辑、添加人员信息记录日志
		if (!bkey && targettable.indexOf("RS_A") != -1)
			BzLogger.info(request, request.getParameter("method"),
					"人员管理，添加人员基本信息子集，该表为" + targettable);
		else if (bkey && targettable.indexOf("RS_A") != -1)
			BzLogger.info(request, request.getParameter("method"),
					"人员管理，编辑人员基本信息子集，该表为" + targettable);

		return rok ;
	}

	/**
	 * <p>
	 * Title: getIdentify
	 * <p>
	 * Description: 根据请求参数组装主键字段，无值的主键按父级机构生成新ID
	 * 
	 * @param request
	 * @param tableID
	 * @return
	 * @throws TargetException
	 */
	public static DBRow getIdentify(HttpServletRequest request, String tableID)
			throws TargetException
	{
		TargetDAO dao = new TargetDAO() ;
		// Each key field defined for the template is filled from the request parameter named by
		// its upper-cased field ID, and the same DataField objects are collected into the returned
		// row.
		DBRow row = dao.GetKeysForLoad(tableID) ;
		DBRow newrow = new DBRow() ;
		for (int i = 0; i < row.size(); i++)
		{
			Object obj = row.get(i) ;
			DataField df = (DataField) obj ;
			String v = request.getParameter(df.getFieldID().toUpperCase()) ;
			boolean hasvalue = true ;
			if (v != null && !v.equals(""))
			{
				hasvalue = true ;
			}
			else
			{
				hasvalue = false ;
			}

			// Branch order matters. A DATE with a value is parsed as yyyy-MM-dd, TIMESTAMP and
			// NUMBER are handled whether empty or not, and any other type with a value is copied
			// as text. An empty key of any other type, or an empty DATE, gets a generated ID, e.g.
			// SID "0102" with no existing children gives "0102001".
			if (hasvalue && df.getType().equals("DATE"))
			{
				df.setValue(new java.sql.Date((Calhelper.CovertStringToDate(v,
						"yyyy-MM-dd")).getTime())) ;
			}
			else if (df.getType().equalsIgnoreCase("TIMESTAMP"))
			{
				if (v != null && !v.equals(""))
				{
					df
							.setValue(new Timestamp(Calhelper.CovertStringToDate(
									v, "yyyy-MM-dd HH:mm:ss").getTime())) ;
				}
				else
				{
					// An empty timestamp key defaults to the current time.
					df.setValue(new Timestamp((new java.util.Date()).getTime())) ;
				}
			}
			else if (df.getType().equalsIgnoreCase("NUMBER"))
			{
				if (v != null && !v.equals(""))
				{
					df.setValue(v) ;
				}
				else
				{
					// An empty numeric key is stored as null, not generated.
					df.setValue(null) ;
				}
			}
			else if (hasvalue && !df.getType().equals("DATE")
					&& !df.getType().equals("TIMESTAMP")
					&& !df.getType().equalsIgnoreCase("NUMBER"))
			{
				df.setValue(v) ;
			}
			else
			{
				// A fresh DAO is built for each generated key because this method is static and
				// cannot use the udao field.
				UnitNelDao undao = new UnitNelDao() ;
				String sid = request.getParameter("SID") ;
				String id = undao.getMaxidBySid(sid) ;
				df.setValue(id) ;
			}
			newrow.add(df) ;
		}
		return newrow ;
	}
	
	/**
	 * <p>Title: setSpzs
	 * <p>Description: 使用编制数发生变化时，显示班子数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward setSpzs(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String NID = request.getParameter("NID") ;
		// TYPE is passed on only in the GWY branch, where it decides whether child-unit counts are
		// added.
		String TYPE = request.getParameter("TYPE") ;
		PrintWriter out = response.getWriter() ;
		try
		{
			Map map = null ;
			if ("GWY".equals(systype))
			{
				map = udao.getSpzsMap(NID, TYPE) ;
			}
			else if ("SL".equals(systype))
			{
				map = udao.getSLbzsMap(NID) ;
			}
			else
			{
				map = new HashMap() ;
			}
			// The map is serialised with json-lib. Any failure in the query is reported as
			// success:false, since the writer was obtained before the try.
			out.print("{success:true,spzsmap:" + net.sf.json.JSONObject.fromObject(map).toString() + "}") ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
			out.print("{success:false}") ;
		}
		return null ;
	}

	/**
	 * <p>Title: transferOrg
	 * <p>Description: 内设机构迁移
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward transferOrg(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String NID = request.getParameter("NID");
		String TONID = request.getParameter("TONID");
		PrintWriter out = response.getWriter();
		UnitNelService service = new UnitNelService() ;
		try
		{
			// Any exception thrown by UnitNelService.transfer becomes a success:false reply.
			service.transfer(NID,TONID);
			out.print("{success:true}");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}
	
	/**
	 * <p>Title: mergeOrg
	 * <p>Description: 机构合并
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward mergeOrg(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String NID = request.getParameter("NID");
		String TONID = request.getParameter("TONID");
		PrintWriter out = response.getWriter();
		 UnitNelService service = new UnitNelService();
		try
		{
			// Any exception thrown by UnitNelService.merge becomes a success:false reply.
			service.merge(NID,TONID);
			out.print("{success:true}");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}

	/**
	 * <p>Title: getRootUnit
	 * <p>Description: 获取根节点单位
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRootUnit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String NID = request.getParameter("NID") ;
		PrintWriter out = response.getWriter() ;
		try
		{
			Map map = udao.getRootUnitMap(NID) ;
			// If the unit ID matches no row, queryForMap throws and the reply is success:false.
			out.print("{success:true,unitmap:" + net.sf.json.JSONObject.fromObject(map).toString() + "}");
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
			out.print("{success:false}");
		}
		return null ;
	}
	
	/**
	 * <p>Title: judgeSubUnit
	 * <p>Description: 判断是否拥有子单位
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward judgeSubUnit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String NID = request.getParameter("NID") ;
		PrintWriter out = response.getWriter() ;
		try
		{
			boolean flag = udao.judgeSub(NID) ;
			// On an exception only the stack trace is printed and the response body stays empty.
			out.print("{hassub:" + flag + "}") ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
		}
		return null ;
	}
	
	/**
	 * <p>Title: judgePerson
	 * <p>Description: 判断是否关联人员
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward judgePerson(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String NID = request.getParameter("NID") ;
		PrintWriter out = response.getWriter() ;
		try
		{
			// ifdelete:true means nothing still refers to the unit. A systype other than GWY or SL
			// always answers false.
			boolean flag = false ;
			if("GWY".equals(systype))
			{
				flag = udao.ifdeleteUnit(NID) ;
			}
			else if("SL".equals(systype))
			{
				flag = udao.ifdeleteUnitSL(NID) ;
			}
			out.print("{ifdelete:" + flag + "}") ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
		}
		return null ;
	}
	
	/**
	 * <p>Title: deleteUnit
	 * <p>Description: 删除单位
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteUnit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String NID = request.getParameter("NID") ;
		PrintWriter out = response.getWriter() ;
		try
		{
			// Deletes only the unit's own row. The child and person checks live in the separate
			// judgeSubUnit and judgePerson actions and are not run here.
			udao.deleteUnit(NID) ;
			out.print("{success:true}") ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
			out.print("{success:false}") ;
		}
		return null ;
	}
}
