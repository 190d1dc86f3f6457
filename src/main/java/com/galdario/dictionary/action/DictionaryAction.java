/*
 * Handles dictionary management requests: creating dictionary and business dictionary tables,
 * editing and deleting them, adding, removing and moving entries, and serving tree and grid data
 * with optional text or spreadsheet export. Most write handlers follow one path: take a template
 * code (falling back to tabCode), get the updatable-field table from TargetDAO, build the key row
 * with BaseBO, save or update, then call LoadDictionary.reLoadTable so the in-memory dictionary
 * matches the database. A full cache rebuild is requested through
 * DicLoadInstance.setReloadAll(true) rather than done inline. Replies are written straight to the
 * response writer, and every handler except RemoveOption returns null, so Struts forwards nowhere.
 */
package com.galdario.dictionary.action;

import com.galdario.dbutil.UUID;
import com.galdario.dictionary.DicLoadInstance;
import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.DicHelper;
import com.galdario.dictionary.model.DictionaryDAO;
import com.galdario.dictionary.model.DictionaryJSON;
import com.galdario.dictionary.model.LoadDictionary;
import com.galdario.dictionary.pojo.DicManage;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.log.BzLogger;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.util.Calhelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.export.ExportAbstract;
import com.altedor.export.imp.ExcelExport;
import com.altedor.export.imp.TextExport;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * outString, the reply template with TRUE_OR_FALSE and SHOWMSG placeholders, is not declared here
 * and comes from BaseServiceAction's hierarchy.
 */
public class DictionaryAction extends BaseServiceAction
{ 

	/**
	 * Saves a single-cell grid edit through BaseBO.UpdateByCell and reloads only the edited table,
	 * so other cached dictionaries are left as they are.
	 */
	@Override
	public ActionForward CellSaveService(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception
	{  
		String targettable = request.getParameter("tabCode"); 
		String template = request.getParameter("TEMPLATE_CODE");
    	// isBlank also treats an empty or whitespace-only TEMPLATE_CODE as missing, unlike the
    	// null-only checks in the other handlers.
    	if(StringUtils.isBlank(template)) template=targettable;
		TargetDAO dao = new  TargetDAO();
		 
		// h lists the fields the template allows to be updated; BaseBO uses it to decide which
		// request values it writes.
		Hashtable h = dao.GetAllUpdate(template);		 			
		BaseBO bo = new BaseBO(); 	
		DBRow newrow = BaseBO.getIdentify(request, template); 
		 
		boolean rok = true;			 		 
		rok = bo.UpdateByCell(request, targettable, newrow, h);
		 
    	if(rok) 
    	{
    		LoadDictionary loadDic = new LoadDictionary();
    		// Reloads only after a successful write, so a failed save leaves the cached dictionary
    		// untouched.
    		loadDic.reLoadTable(targettable);
    	}
     
		PrintWriter out = httpServletResponse.getWriter();
		// replaceAll treats its replacement text as a regex replacement, so any new message placed
		// here must not contain $ or backslash, or it would be read as a group reference.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",rok ? "Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
	}
	
	//创建字典表
	public ActionForward AddDic(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)throws Exception
	{	
		// TABLECODE is required; if it is missing, toUpperCase throws before anything is written.
		// Upper-casing makes the duplicate check and the table name case-insensitive, for example
		// "area" and "AREA" both become AREA.
		String tablecode=httpServletRequest.getParameter("TABLECODE").toUpperCase();
		String tablename=WebParamUtil.getChParameter(httpServletRequest, "TABLENAME");
		String tabledesc=WebParamUtil.getChParameter(httpServletRequest, "TABLEDESC");
		String tabletype=httpServletRequest.getParameter("TABLETYPE");
		
		String isv=httpServletRequest.getParameter("ISVALI");
		
		String fcode=httpServletRequest.getParameter("FCODE");
		String isleaf=httpServletRequest.getParameter("ISLEAF");
		
		DictionaryDAO dao=new DictionaryDAO(); 
		// An existing code in Dic_Manage skips all work and yields a failure reply with no newrow.
		boolean isExist=dao.DicIsExist("Dic_Manage", tablecode); 
		
		boolean rok = false;
		DBRow newrow = null;
		if(!isExist)
		{
			try
			{			
				// The physical table is created only when ISLEAF is exactly "true"; a missing
				// ISLEAF throws here and ends up in the catch below as a failure.
				if(isleaf.equals("true"))
				{
					dao.CreateTable(tablecode, "orcal");
				}
				
				String templateCode = httpServletRequest.getParameter("tabCode");
				String template = httpServletRequest.getParameter("TEMPLATE_CODE");
		    	// Only a null TEMPLATE_CODE falls back to tabCode; an empty string is used as it
		    	// is.
		    	if(template==null) template=templateCode;				
//GET ALL UPDATE DATA
				TargetDAO tardao = new TargetDAO();
				Hashtable h = tardao.GetAllUpdate(template);
				BaseBO bo = new BaseBO();	
				// isUpdate decides from the request whether the management row is updated or
				// inserted, so the same handler serves both cases.
				boolean bkey = BaseBO.isUpdate(httpServletRequest);
				newrow = BaseBO.getIdentify(httpServletRequest, template);
				if(bkey)
					rok = bo.Update(httpServletRequest,templateCode, newrow, h);
				else
					rok = bo.Save(httpServletRequest,templateCode, newrow, h);
				
		    	if(rok)
		    	{
		    		LoadDictionary  loadDic = new LoadDictionary();
		    		// Reloads the management table (templateCode) that received the new row, not
		    		// the newly created dictionary table.
		    		loadDic.reLoadTable(templateCode);
		    	}			 

				BzLogger.info(httpServletRequest, "DictionaryAction." + httpServletRequest.getParameter("method"),   "新建字典表，该表为" +templateCode);
			}
			 
			catch (Exception e)
			{
			    // Any failure, including table creation, is reported only as success:false; the
			    // stack trace is the sole detail kept.
			    e.printStackTrace();
			    rok = false;
			} 
			
		} else
		{
			rok = false;
		} 
		// The global reload flag is raised only on success, so a failed create does not trigger a
		// full cache rebuild.
		if(rok)DicLoadInstance.getInstance().setReloadAll(true); 
		
		PrintWriter out = httpServletResponse.getWriter();
		// The reply is JavaScript object text rather than strict JSON, with unquoted keys and
		// single-quoted tips, for example {success:true ,tips:'Msg.common.success' ,newrow:...}.
		out.println("{success:"+Boolean.toString(rok));
		out.println(",tips:'"+ (rok ? 	"Msg.common.success" : "Msg.common.failure")+"'"); 
		// newrow can be present even when rok is false, as long as getIdentify ran before the
		// failure.
		if(newrow!=null) out.println(",newrow:"+newrow.toString());
		out.println("}");
		out.flush(); 
		return null;
	}
	
	//添加业务字典表
	public ActionForward AddBusinessDic(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)throws Exception
	{	
		// Unlike AddDic, this handler never creates a physical table; it only registers the
		// business dictionary row, which presumably points at existing data.
		String tablecode=httpServletRequest.getParameter("TABLECODE").toUpperCase();
		String tablename=WebParamUtil.getChParameter(httpServletRequest, "TABLENAME");
		String tabledesc=WebParamUtil.getChParameter(httpServletRequest, "TABLEDESC");
		String tabletype=httpServletRequest.getParameter("TABLETYPE");
		String isv=httpServletRequest.getParameter("ISVALI");
		String fcode=httpServletRequest.getParameter("FCODE");
		String fieldname=httpServletRequest.getParameter("FIELDNAME");
		String fieldid=httpServletRequest.getParameter("FIELDID");	
		String fieldpid=httpServletRequest.getParameter("FIELDPID");
		String root=httpServletRequest.getParameter("ROOT");
		String tableview = httpServletRequest.getParameter("TABLEVIEW");
		String isleaf=httpServletRequest.getParameter("ISLEAF");
		
		DictionaryDAO dao=new DictionaryDAO(); 
		boolean isExist=dao.DicIsExist("Dic_Manage", tablecode); 
		 
		boolean rok = false;
		DBRow newrow = null;
		if(!isExist)
		{
			try
			{	
				String templateCode = httpServletRequest.getParameter("tabCode");
				String template = httpServletRequest.getParameter("TEMPLATE_CODE");
		    	if(template==null) template=templateCode;
				
//GET ALL UPDATE DATA
				TargetDAO tardao = new TargetDAO();
				Hashtable h = tardao.GetAllUpdate(template);
				BaseBO bo = new BaseBO();
				boolean bkey = BaseBO.isUpdate(httpServletRequest);
				newrow = BaseBO.getIdentify(httpServletRequest, template);
				if(bkey)
					rok = bo.Update(httpServletRequest,templateCode, newrow, h);
				else
					rok = bo.Save(httpServletRequest,templateCode, newrow, h);
				
		    	// First reload refreshes the management table that stores the registration row.
		    	if(rok) 
		    	{
		    		LoadDictionary  loadDic = new LoadDictionary();
		    		loadDic.reLoadTable(templateCode);
		    	}			 
						
				BzLogger.info(httpServletRequest, "DictionaryAction." + httpServletRequest.getParameter("method"),   "新建业务字典表，该表为" +templateCode);
			}  
			catch (Exception e)
			{
			    e.printStackTrace();
			    rok = false;
			} 
			
		} else
		{
			rok = false;
		}
		  
		// Second reload refreshes the business dictionary itself under its upper-cased code, so it
		// is visible right after registration.
		if(rok) 
		{
    		LoadDictionary  loadDic = new LoadDictionary();
    		loadDic.reLoadTable(tablecode);
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{success:"+Boolean.toString(rok));
		out.println(",tips:'"+ (rok ? 	"Msg.common.success" : "Msg.common.failure")+"'"); 
		if(newrow!=null) out.println(",newrow:"+newrow.toString());	
		out.println("}");
	
		out.flush(); 
		return null;
	}
	
	/**
	 * Edits a management row without any existence check; isUpdate decides between update and
	 * save, exactly as in AddDic.
	 */
	public ActionForward UpdateDic(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception
	{	 
		String templateCode = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
    	if(template==null) template=templateCode;
		
//GET ALL UPDATE DATA
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		BaseBO bo = new BaseBO();
		 
		boolean bkey = BaseBO.isUpdate(request);
		DBRow newrow = BaseBO.getIdentify(request, template);
		 
		// The initial true is always overwritten by Update or Save.
		boolean rok = true;
		if(bkey)
			rok = bo.Update(request,templateCode, newrow, h);
		else
			rok = bo.Save(request,templateCode, newrow, h);
		 
    	if(rok) 
    	{
    		LoadDictionary  loadDic = new LoadDictionary();
    		loadDic.reLoadTable(templateCode);
    	}
		 

		// The log entry is written whether or not the write succeeded.
		BzLogger.info(request, "DictionaryAction." + request.getParameter("method"),   "编辑字典，该表为" +templateCode);
	
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{success:"+Boolean.toString(rok));
		out.println(",tips:'"+ (rok ? 	"Msg.common.success" : "Msg.common.failure")+"'"); 
		if(newrow!=null) out.println(",newrow:"+newrow.toString());
		out.println("}");
		out.flush(); 
		return null;
	}
	//字典 重载
	public ActionForward LoadNodeService(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception
	{ 
		boolean rok = true;
	
		DicLoadInstance.getInstance().setReloadAll(true); 
	 
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",rok ? "Msg.common.success":"Msg.common.failure"));
		out.flush();
		
		return null;
	}
	//删除字典表。
	//删除字典关联关系数据，当前的字典数据和字典JSON数据，因为需要重载所以整体重新加载。
	@Override
	public ActionForward RemoveNodeService(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception
	{ 
		DictionaryDAO dao= new DictionaryDAO();
		String nodeId = request.getParameter("nodeId"); 
		// nodeId is looked up as a table code to get the type, leaf flag and code that drive the
		// cleanup below.
		DicManage dm = dao.GetTableMsg(nodeId);
		boolean rok = false;
		
		PrintWriter out = httpServletResponse.getWriter();
		// checkDicRelation returning true means another definition still uses this dictionary, so
		// deletion is refused and the Chinese in-use message is returned instead.
		if(!dao.checkDicRelation(dm.getTablecode()))
		{
			// The management node is removed first; cache and table cleanup happen only if that
			// succeeds.
			rok = RemoveNode(request);
			if(rok)
			{
				// The physical table is dropped only for types below 2 that are marked as leaf,
				// matching AddDic, which creates a table only for leaf entries.
				if(dm.getTabletype()<2 && dm.getIsleaf().equals("true")) dao.RemovTable(dm.getTablecode());
				
				// Both the dictionary instance and the tree and flat JSON caches are purged by
				// code, so stale entries are not served before the full reload runs.
				DictionaryInstanse.getInstance().di.remove(dm.getTablecode());
				
				if(DictionaryJSON.getInstance().getDicJSON().containsKey(dm.getTablecode()))
					DictionaryJSON.getInstance().getDicJSON().remove(dm.getTablecode());
				
				if(DictionaryJSON.getInstance().getFlatdicJSON().containsKey(dm.getTablecode()))
					DictionaryJSON.getInstance().getFlatdicJSON().remove(dm.getTablecode());

				DicLoadInstance.getInstance().setReloadAll(true);
			}  
			out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",rok ? "ReMove Successful" : "ReMove Failed"));
		}else
		{
			out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG","<br/>该字典处于使用状态，不能进行删除处理！")); 
		} 
		out.flush();
		
		return null;
	}
	//添加数据项
	public ActionForward AddOption(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception
	{	
		boolean rok = false;		
		String targetcode = request.getParameter("tabCode");
		String targettable = request.getParameter("TEMPLATE_CODE");
    	if(targettable==null) targettable=targetcode;

    	/////GET ALL MNGT 
		TargetDAO dao =new TargetDAO();
		// Unlike the other handlers, every target field is marked updatable here ("true" for each
		// code), not just those from GetAllUpdate.
		List list = dao.GetAllTargetMent(targettable);
		 
		Hashtable h = new Hashtable();
		if(list.size()>0)
		{
			for(int i=0;i<list.size();i++)
			{
				TargetmentManage mana = (TargetmentManage) list.get(i);
				h.put(mana.getId().getCode(), "true");
			} 
		}		 
		//SAVE OR UPPDATE
		BaseBO bo = new BaseBO();
		boolean bkey = true;
		String new_or_edit = request.getParameter("new_or_edit");
		
		// A missing new_or_edit or "create" inserts, "edit" updates, and any other value keeps the
		// default true and therefore updates.
		if(new_or_edit == null || new_or_edit.equals("create"))
			bkey=false;
		else if(new_or_edit.equals("edit"))
			bkey=true; 
		
		// Only the key fields from GetKeysForLoad are filled from the request; each request
		// parameter is looked up by the upper-cased field ID.
		DBRow row = dao.GetKeysForLoad(targettable);
		
		DBRow newrow = new DBRow();
		for(int i=0;i<row.size();i++)
		{

			Object obj = row.get(i);
			DataField df = (DataField)obj;
	 
			boolean hasvalue = true;
			String v = request.getParameter(df.getFieldID().toUpperCase());
			if(v==null||v.equals("")) hasvalue = false;			

			// DATE fields are parsed as yyyy-MM-dd into java.sql.Date, for example "2020-03-01";
			// text in another layout goes to CovertStringToDate in a format it was not told to
			// expect.
			if(hasvalue&&df.getType().equals("DATE"))			
				df.setValue(new Date(Calhelper.CovertStringToDate(v, "yyyy-MM-dd").getTime()));			
			else if(hasvalue&&!df.getType().equals("DATE"))			
				df.setValue(v);			
			else
				df.setValue(UUID.randomUUID().toString());
			// The DataField objects from GetKeysForLoad are changed in place and reused in newrow
			// rather than copied.
			newrow.add(df);
		}  
		
		if(bkey)
		{
			rok = bo.Update(request,targetcode, newrow, h); 
		}else
		{
			rok = bo.Save(request,targetcode, newrow, h);
		}
//==RELOAD 
		try
		{
	 		LoadDictionary  loadDic = new LoadDictionary();
    		loadDic.reLoadTable(targetcode);
		}catch (Exception e)
    	{
    	    e.printStackTrace();
    	    rok = false;
    	}
    	PrintWriter out = httpServletResponse.getWriter();
		out.println("{success:"+Boolean.toString(rok));
		out.println(",tips:'"+ (rok ? 	"Msg.common.success" : "Msg.common.failure")+"'"); 
		if(newrow!=null) out.println(",newrow:"+newrow.toString());
		out.println("}");
		out.flush();
    	return null;
		 
	}
	
	public ActionForward RemoveOption(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)throws Exception
	{		
		// tabCode is required and upper-cased to match the stored table codes.
		String tablecode = httpServletRequest.getParameter("tabCode").toUpperCase();
		DictionaryInstanse.getInstance().getDictionaryIndex(); 
		DicManage man = new DicManage();
		DictionaryDAO dao = new DictionaryDAO();
		man = dao.GetTableMsg(tablecode);		 
		try
		{
			
			// Flat dictionaries have no hierarchy, so only the listed codes are deleted.
			if(man.getTabletype() == BaseDictionary.DICTIONARY_TYPE_FLAT)
			{  
				 String keyvalue = WebParamUtil.getChParameter(httpServletRequest, "keyvalue");
				// keyvalue is a JSON array of objects carrying CODE, for example
				// [{"CODE":"01"},{"CODE":"02"}].
				JSONArray json = JSONArray.fromObject(keyvalue);
				for(int k=0;k<json.size();k++)
				{				
					String code = ((JSONObject)json.get(k)).get("CODE").toString();	 
					dao.RemoveDicChild(tablecode, code); 
				}
			}else //其他类型先删除所有子节点
			{  
				String keyvalue = WebParamUtil.getChParameter(httpServletRequest, "keyvalue");
				JSONArray json = JSONArray.fromObject(keyvalue);
				
				for(int k=0;k<json.size();k++)
				{				
					String code = ((JSONObject)json.get(k)).get("CODE").toString();
					// GetALLChlid returns the codes below this entry as strings; they are removed
					// before the entry itself, so none is left pointing at a deleted parent.
					List list = dao.GetALLChlid(tablecode, code);
					if(list.size()>0)
					{
						for(int j=0;j<list.size();j++)
						{
							String childid = (String)list.get(j);
							dao.RemoveDicChild(tablecode, childid);
						} 
					}
					dao.RemoveDicChild(tablecode, code); 
				}				 
			} 
			
    		LoadDictionary  loadDic = new LoadDictionary(); 
    		loadDic.reLoadTable(tablecode);
		}catch (Exception e)
    	{
    	    e.printStackTrace(); 
    	    // This handler answers with a Struts forward, "failed" or "success", instead of
    	    // writing a reply body.
    	    return actionmapping.findForward("failed");
    	}    	 
    	return actionmapping.findForward("success"); 
	}

	public ActionForward MoveOption(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)throws Exception
	{			
		boolean rok = false;
		String tablecode = httpServletRequest.getParameter("tabCode").toUpperCase();
		DictionaryInstanse.getInstance().getDictionaryIndex(); 
		DicManage man = new DicManage();
		DictionaryDAO dao = new DictionaryDAO();
		man = dao.GetTableMsg(tablecode);		 
		try
		{ 
			String keyvalue = WebParamUtil.getChParameter(httpServletRequest, "keyvalue");
			String NEWFCODE= WebParamUtil.getChParameter(httpServletRequest, "NEWFCODE");  
			JSONArray json = JSONArray.fromObject(keyvalue);
			
			for(int k=0;k<json.size();k++)
			{				
				String code = ((JSONObject)json.get(k)).get("CODE").toString();
				// The one-row update sets FCODE to NEWFCODE where CODE, marked as primary key,
				// matches, which moves the entry under a new parent.
				DBRow row = new DBRow();
				DataField df = new DataField();
				df.setFieldID("CODE");
				df.setPrimaryKey(true);
				df.setValue(code);
				row.add(df); 
				DataField df1 = new DataField(); 
				df1.setFieldID("FCODE");
				df1.setValue(NEWFCODE);
				row.add(df1);

				BaseBO bo = new BaseBO();
				TableData tabled = new TableData(tablecode);
				tabled.addRow(row);
				 
				// rok is overwritten on each pass, so the reply reflects only the last entry; with
				// an empty keyvalue array it stays false.
				rok = bo.getDatabase().update(tabled);
			}				 
			
    		LoadDictionary  loadDic = new LoadDictionary(); 
    		loadDic.reLoadTable(tablecode);
			
		}catch (Exception e)
    	{
    	    e.printStackTrace(); 
    	    rok = false;
    	}
    	PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",rok ? "Msg.common.success":"Msg.common.failure"));
		out.flush();
    	return null;
		 	 
	}
	//获取字典TreeJson 
	public ActionForward DicDataTreeService(ActionMapping actionmapping, ActionForm actionform, 
			HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)throws Exception
	{	   		
		// The list from DicHelper is serialised whole to a JSON array for the tree view.
		List list = DicHelper.getInstance().dicLoad();
		
		JSONArray objson = JSONArray.fromObject(list); 			
		PrintWriter out = httpServletResponse.getWriter();
		out.println(objson);
		return null;
	}
	
	public ActionForward DicGridService(ActionMapping actionmapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		System.currentTimeMillis();
		
		String PS_export = request.getParameter("PS_export");
		if(PS_export==null)PS_export="false";
		// Anything other than "true" (case-insensitive) in PS_export, including a missing value,
		// leads to the paged JSON reply.
		boolean b_export = Boolean.parseBoolean(PS_export);		 	 
		
		String tablePre = "SA";
		String mtname = request.getParameter("tabCode");
		// 表名只允许标识符字符
		if(mtname!=null && !mtname.matches("[\\w.]*")) mtname="";
		
		String sqltext="";
		String dir="",sort="";
		if(request.getParameter("dir")!=null&&!request.getParameter("dir").equals("")) 
			dir = URLDecoder.decode(request.getParameter("dir"),"UTF-8");
		if(request.getParameter("sort")!=null&&!request.getParameter("sort").equals("")) 
			sort = URLDecoder.decode(request.getParameter("sort"),"UTF-8");
		// 排序字段和方向只允许安全值
		if(!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc")) dir="";
		if(!sort.matches("\\w*")) sort="";
		
		
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		
//		GET DATA
		BaseBO bo = new BaseBO();
		String sql = "select "+tablePre+".* from "+mtname+" "+tablePre;
		// The count query wraps sql before ORDER BY is appended, so the subquery carries no sort
		// clause.
		String sizesql = "select count(*) as count from \r\n ("+sql+") ct";		
		// For example sort=NAME and dir=desc append "order by SA.NAME desc".
		if(!sort.equals("")) sql += "\r\n order by "+tablePre+"."+sort+" "+dir;
		
		if(b_export)
		{
			String PS_type = request.getParameter("PS_type");
			String tabCode = request.getParameter("PS_tabCode"); 
			long tsize = bo.getSize(sizesql);
			ExportAbstract export = null;
			// reset clears any buffered output and headers before the attachment header is set.
			response.reset();
			if(PS_type.equals("txt"))
			{ 
				export = new TextExport();
				String fileName = tabCode + ".txt" ;				
				response.setHeader("Content-Disposition", "attachment; filename="+URLEncoder.encode(fileName, "UTF-8"));
			}else if(PS_type.equals("xls")) 
			{ 
				export = new ExcelExport();
				String fileName = tabCode + ".xls" ;				
				response.setHeader("Content-Disposition", "attachment; filename="+URLEncoder.encode(fileName, "UTF-8"));
			}
			
			// pagenumber holds the rows per batch (500), and pagesize counts the batches fetched
			// so far.
			int pagenumber = 500 ;
			int pagesize = 0;  
			 
			export.Export(true, tabCode);
		    
			// Offsets step by 500 while they do not exceed the row count; for 1200 rows the loop
			// reads from 0, 500 and 1000 and stops at 1500.
			while(pagesize*pagenumber<=tsize)
			{ 
		     	Collection co = bo.output(sql, pagesize*pagenumber, pagenumber);
		     	// The header is written once, from the first batch, and it also binds the exporter
		     	// to the response output stream.
		     	if(pagesize==0)export.ExportHead(response.getOutputStream(),co);
		     	export.ContinueExport(co);
		     	pagesize++;
			}
	     	
			export.EndExport(); 
			
			return null;
		}
		
		
		// start and limit are required for the grid reply and are parsed as integers, for example
		// start=20 and limit=20 return rows 21 to 40.
		Collection co = bo.output(sql, Integer.parseInt(start), Integer.parseInt(limit));
		long size = bo.getSize(sizesql);	 
		
		 
		PrintWriter out = response.getWriter();
		// The total is sent as a quoted string under the key totalPorperty, alongside the page
		// rows as JSON from outJsonString.
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(bo.outJsonString(co));
		out.print("}");
		
		return null;
	} 
	
}
