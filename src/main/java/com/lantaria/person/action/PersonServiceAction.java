/*
 * Struts action behind a person-management screen. Each public handler reads request parameters,
 * queries or writes person and configuration tables, prints a JSON-like body straight to the
 * response writer and returns null, so no forward follows. Tab lists come from TagFindByFCode over
 * TARGET_MANAGE. Single saves go through saveOrUpdate and EnlargeBaseBO. The batch import in
 * saveSynCardData inserts RS_A01 rows and optional photos inside one DBDataUtil transaction and
 * writes image files under the web root. Connections are opened per call through getDatabase or
 * BaseBO, and the only shared state is the static INDEX_PRI array.
 */
package com.lantaria.person.action;

import com.galdario.dictionary.DicLoadInstance;
import com.galdario.log.BzLogger;
import com.galdario.passport.UserSession;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.util.TargetException;
import com.galdario.util.Calhelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.util.WebParamUtil;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;
import com.lantaria.util.EnlargeBaseBO;
import com.lantaria.util.ImageUtils;
import com.lantaria.util.MainTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import java.util.Base64;

public class PersonServiceAction extends BaseServiceAction{

	/**
	 * Privilege codes passed to getResPermission for every tab code. The field is public, static
	 * and not final, so a change here alters every permission check in the class.
	 */
	public static String[] INDEX_PRI = { "IADD", "IDEL", "IREAD", "IMODIFY" };
	
	/**
	 * Lists the child tabs of tabCode that the logged-in user holds a privilege on, and prints
	 * them as {items:[...]} with code, codeName and isreport per tab.
	 */
	public ActionForward GetBottomTabsService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		
		System.currentTimeMillis();
		
		String code = request.getParameter("tabCode");		
		String isreport = request.getParameter("isreport");
		// Only an isreport value of "1" narrows the lookup to report tabs. Null or any other value
		// returns every active child.
		List zbjlist = TagFindByFCode(code, isreport);

		StringBuffer sBufr = new StringBuffer("");
		
		UserSession USession = UserSession.getUserSession(request);
		String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
		String typeNumPri = request.getParameter("typeNumPri");
		// A missing or empty typeNumPri defaults to "1", which keeps the permission check in
		// force.
		typeNumPri = (typeNumPri != null && !typeNumPri.equals(""))?typeNumPri:"1";
		
		for (int i = 0; i < zbjlist.size(); i++) {
			TargetManage tm = (TargetManage) zbjlist.get(i);		
			boolean haspri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI, tm.getCode());				
			// On an "SL" system, a typeNumPri of "0" overrides the permission result, so every
			// active tab is listed.
			if("SL".equals(systype) && "0".equals(typeNumPri))
				haspri = true;
			if (haspri) {
				sBufr.append("{\"code\":\"" + tm.getCode() + "\",\"codeName\":\"" + tm.getName() + "\",\"isreport\":\"" + tm.getIsreport() + "\"},");
			}
		}
		String sr = "";
		// Strips the trailing comma the loop leaves. For example, "{...a},{...b}," becomes
		// "{...a},{...b}". With no permitted tabs, sr stays "" and the body is {items:[]}.
		if(!"".equals(sBufr.toString())){
			sr = sBufr.substring(0,sBufr.length()-1);
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{items:[" + sr + "]}");

		out.flush();
		
		return null;
	}
	/**
	 * Same tab lookup without the report filter, shaped for a grid. totalPorperty carries the row
	 * count as a quoted string, and data holds one CODE/CODENAME object per tab.
	 */
	public ActionForward getLeftGridService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String code = request.getParameter("tabCode");
		
		List zbjlist = TagFindByFCode(code,null);
		
		JSONArray jArray = new JSONArray();
		JSONObject jObj = null;
		for (int i = 0; i < zbjlist.size(); i++) {
			jObj = new JSONObject();
			TargetManage tm = (TargetManage) zbjlist.get(i);
			jObj.accumulate("CODE", tm.getCode());
			jObj.accumulate("CODENAME", tm.getName());
			jArray.add(jObj);
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(zbjlist.size());
		out.print("', 'data':"+jArray.toString()+"}");
		out.flush();
	
		return null;
	}

	/**
	 * Saves one record through saveOrUpdate. On success it hands the stored row to
	 * MainTarget.DealMain for RS_A01 and A0141. The response carries success, a message key, the
	 * new row when present, and errormsg read from the request attribute of that name, or "0" when
	 * none was set.
	 */
	public ActionForward savePersonService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		boolean rok = saveOrUpdate(request);
		
		DBRow newrow = null;
		String errormsg = request.getAttribute("errormsg") != null?request.getAttribute("errormsg").toString():null;
		if(rok){
			newrow = (DBRow) request.getAttribute("newrow");
			// newrow is the request attribute saveOrUpdate stores, so this must run after that
			// call and only when it succeeded.
			MainTarget.DealMain("RS_A01", newrow, "A0141");
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{success:"+Boolean.toString(rok) );
		out.println(",tips:'"+ (rok?"Msg.common.success":"Msg.common.failure") +"'");
		if(newrow != null)
			out.println(",newrow:"+ newrow.toString());
		if(errormsg != null)
			out.println(",errormsg:\""+ errormsg +"\"");
		else
			out.println(",errormsg:\"0\"");
			
		out.println("}");
		out.flush();
		return null;
		
	}

	/**
	 * tabCode names the table that is written. TEMPLATE_CODE, when absent, falls back to the same
	 * code and selects both the collection-point map and the identifying row.
	 * EnlargeBaseBO.isUpdate decides between Update and Save. The row is then published as request
	 * attribute newrow for the caller.
	 */
	private boolean saveOrUpdate(HttpServletRequest request) throws TargetException {
		//保存用户数据
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if(template == null)
			template = targettable;
		//取出采集点信息
		TargetDAO dao = new TargetDAO();
		// The same map from GetAllUpdate is passed to Update and to Save, so both paths use the
		// template's collection points.
		Hashtable h = dao.GetAllUpdate(template);			
		//保存主表数据
		EnlargeBaseBO ebo = new EnlargeBaseBO();
		boolean bkey = EnlargeBaseBO.isUpdate(request);
		
		// Built before the write and passed into Save or Update. The same object is what the
		// caller later reads back from the request.
		DBRow newrow = EnlargeBaseBO.getIdentify(request,template);
		
		boolean rok = true;
		if(bkey){
			rok = ebo.Update(request, targettable, newrow, h);
		}else{
			rok = ebo.Save(request, targettable, newrow, h);
		}
		request.setAttribute("newrow",newrow);
		
		// The four branches cover every combination of add/edit and RS_A01/other table, so each
		// call logs exactly one line. The RS_A01 lines mention person basic information, and the
		// others log a generic save or edit.
		if (!bkey && targettable.equals("RS_A01")) {
			BzLogger.info(request,request.getParameter("method"),"人员管理，添加人员基本信息，该表为"+targettable);
		} else if (bkey && targettable.equals("RS_A01")) {
			BzLogger.info(request,request.getParameter("method"),"人员管理，编辑人员基本信息，该表为"+targettable);
		} else if (!bkey && !targettable.equals("RS_A01")) {
			BzLogger.info(request,request.getParameter("method"),"保存数据，该表为"+targettable);
		} else if (bkey && !targettable.equals("RS_A01")) {
			BzLogger.info(request,request.getParameter("method"),"编辑数据，该表为"+targettable);
		}
		return rok;
	}

	/**
	 * Ignores the request and returns an empty grid with totalPorperty 0.
	 */
	public ActionForward SynCardService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':0, 'data':[]}");
		out.flush();
		
		return null;
	}
	
	/**
	 * Imports a JSON array of people, each with ID, name, sex, A0121, birthday, idcard and
	 * optionally BASE64PHOTO, inside one transaction. Rows whose ID already exists, or whose
	 * insert fails, are reported in rdata with INBASE -1 and skipped. A photo problem stops the
	 * loop and rolls back the whole batch. success is the commit result.
	 */
	public ActionForward saveSynCardData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean rok = false;
		String jsondata = request.getParameter("JSONDATA");
		JSONArray rArray = new JSONArray();
		if(jsondata != null){
			//获取机构ID参数
			String nid = request.getParameter("NID");
			// NID falls back to the user's root unit, MID to "" and STATE to "1". Each value
			// applies to every imported row.
			nid=(nid!=null)?nid:UserSession.getUserSession(request).getRootunitid();
			
			String mid = request.getParameter("MID");
			mid=(mid!=null)?mid:"";
			
			String state = request.getParameter("STATE");
			state=(state!=null)?state:"1";
			
			JSONArray jArray = JSONArray.fromObject(jsondata);
			// A missing or empty array leaves rok false and rArray empty, so the reply is
			// success:false with no rdata.
			if(jArray != null && !jArray.isEmpty()) {
				int op = 0;
				// flag turns true only after a successful insert. If every row is skipped, it
				// stays false and the transaction is rolled back instead of committed.
				boolean flag = false;
				String id = null;
				// IDs actually inserted. After the loop they are each reported as committed or
				// not. Rows already reported as skipped are never added.
				Set<String> idsset = new HashSet<String>();
				JSONObject jObj = null;
				JSONObject rObj = null;
				DBDataRow dbDataRow = null;
				DBDataUtil dbUtil = null;
				// Photo handling runs only when IMGCHECKED equals "TRUE", ignoring case.
				boolean imgflag = "TRUE".equalsIgnoreCase(request.getParameter("IMGCHECKED"))?true:false;
				Calendar ca = Calendar.getInstance();
				String imgSavePath = null;
				String savePath = null;
				String copyfilepath = null;
				
				// Temporary folder for uploaded photos, named <ID>.jpg. It is created when
				// missing, before any row is processed.
				String uploadPath = request.getSession().getServletContext().getRealPath("/images/temp/");
				File uploadFile=new File(uploadPath);
				if(!uploadFile.exists()){
					uploadFile.mkdirs();
				}
				try {
					dbUtil = new DBDataUtil();
					// With automatic keys off, the IDs supplied in the JSON become the stored
					// keys.
					dbUtil.setAutoPrimaryKey(false);
					dbUtil.openTransaction();
					for(int i=0;i<jArray.size();i++){
						jObj = jArray.getJSONObject(i);
						id = jObj.getString("ID");
						
						//检查是否存在
						dbDataRow = new DBDataRow();
						DBDataField dbField = new DBDataField("ID", id);
						dbDataRow.add(dbField);
						// A true result means an RS_A01 row with this ID is already present. The
						// entry is reported as existing and the loop moves on without aborting the
						// batch.
						if(dbUtil.checkUniqueFieldsValue("RS_A01", dbDataRow)){
							rObj = new JSONObject();
							rObj.accumulate("ID", id);
							rObj.accumulate("INBASE", "-1");
							rObj.accumulate("INBASEREMARK", "该人员已存在！");
							rArray.add(rObj);
							continue;
						}
						
						dbDataRow = new DBDataRow();
						dbField = new DBDataField("ID", id, true);
						dbDataRow.add(dbField);	
						// Only the name is trimmed. A key missing from the object makes getString
						// throw, which lands in the catch below and rolls back the whole batch.
						dbField = new DBDataField(BaseMap.name, jObj.getString(BaseMap.name).trim());
						dbDataRow.add(dbField);
						dbField = new DBDataField(BaseMap.sex, jObj.getString(BaseMap.sex));
						dbDataRow.add(dbField);
						dbField = new DBDataField("A0121", jObj.getString("A0121"));
						dbDataRow.add(dbField);
						// The birthday must match yyyy-MM-dd, for example "1985-03-07", and is
						// stored as a java.sql.Date.
						dbField = new DBDataField(BaseMap.birthday, new Date(Calhelper.CovertStringToDate(jObj.getString(BaseMap.birthday), "yyyy-MM-dd").getTime()));
						dbDataRow.add(dbField);
						dbField = new DBDataField(BaseMap.idcard, jObj.getString(BaseMap.idcard));
						dbDataRow.add(dbField);
						//默认机构ID与默认上级参数
						dbField = new DBDataField("NID", nid);
						dbDataRow.add(dbField);
						dbField = new DBDataField("MID", mid);
						dbDataRow.add(dbField);
						dbField = new DBDataField(BaseMap.state, state);
						dbDataRow.add(dbField);
						
						// Only op 1 counts as a successful insert here, whereas the photo row
						// below also accepts 2.
						op = dbUtil.buildDBOperate("RS_A01", dbDataRow);
						
						if(op != 1){
							rObj = new JSONObject();
							rObj.accumulate("ID", id);
							rObj.accumulate("INBASE", "-1");
							rObj.accumulate("INBASEREMARK", "插入失败！");
							rArray.add(rObj);
							continue;
						}
						
						flag = true;
						idsset.add(id);
						
						if(!imgflag){
							continue;
						}
						
						//保存图片数据
						String idCard = jObj.getString(BaseMap.idcard);
						String idCardYear = null;
						String idCardMonth = null;
						String idCardDay = null;
						// Folder date parts come from the ID card string. A 15-character value
						// gives "19" plus characters 6–7, then 8–9 and 10–11. An 18-character
						// value gives characters 6–9, 10–11 and 12–13, so characters 6–13 reading
						// 19850307 yield 1985, 03, 07. Any other length leaves the parts null.
						if (idCard.length() == 15) {
							idCardYear = "19" + idCard.substring(6, 8);
							idCardMonth = idCard.substring(8, 10);
							idCardDay = idCard.substring(10, 12);
						} else if (idCard.length() == 18) {
							idCardYear = idCard.substring(6, 10);
							idCardMonth = idCard.substring(10, 12);
							idCardDay = idCard.substring(12, 14);
						}
						// Relative photo folder images/userPhoto/<year>/<month>/<day>/<idcard>/,
						// stored in PICPATH and resolved against the web root below.
						imgSavePath = "images"+ File.separator + "userPhoto" + File.separator + idCardYear + File.separator + idCardMonth + File.separator + idCardDay + File.separator + idCard + File.separator;
						String ufilepath = uploadPath + File.separator + id + ".jpg";//上传小图
						String photoRoot = request.getSession().getServletContext().getRealPath(File.separator + "images" + File.separator + "userPhoto");
						savePath = request.getSession().getServletContext().getRealPath(File.separator+imgSavePath);
						// The temporary file must resolve inside the upload folder, and the photo
						// folder inside images/userPhoto. getRealPath may return null. Any failed
						// check ends the loop with flag false, which rolls back every insert of
						// the batch.
						if(!isWithinFolder(uploadFile, ufilepath) || photoRoot == null || savePath == null || !isWithinFolder(new File(photoRoot), savePath)){
							flag = false;
							break;
						}
						// a failed photo ends the import and rolls back the transaction
						if(!generateImage(jObj.getString("BASE64PHOTO"), ufilepath)){
							flag = false;
							break;
						}
						// Photo record keyed by USERSID, pointing PICPATH at the resized x.jpg
						// inside the photo folder.
						dbDataRow = new DBDataRow();
						dbField = new DBDataField("USERSID", id, true);
						dbDataRow.add(dbField);	
						dbField = new DBDataField("PICPATH", imgSavePath+"x.jpg");
						dbDataRow.add(dbField);
						dbField = new DBDataField("SYS001", "1");
						dbDataRow.add(dbField);
						dbField = new DBDataField("SID", id);
						dbDataRow.add(dbField);
						op = dbUtil.buildDBOperate("RS_A01_USERPIC", dbDataRow);
						flag = (op == 1 || op == 2);
						if(!flag)
							break;
						
						File savePathFile=new File(savePath);
						if(!savePathFile.exists()){
							savePathFile.mkdirs();
						}
						// b.jpg keeps the full-size copy and x.jpg the resized one. These file
						// writes happen before the commit and sit outside the database
						// transaction.
						ImageUtils.copyFile(ufilepath, savePath + File.separator + "b.jpg", true);
						//拷贝到物理路径
						copyfilepath =  savePath + File.separator + "x.jpg";
						copyAndResizeImg(ufilepath,copyfilepath);
						
						flag = true;
					}
					// The commit result becomes rok. Every inserted ID is then reported with
					// INBASE 1 on success, or -1 with a not-committed remark otherwise.
					if(flag){
						rok = dbUtil.commitTransaction();
						if(!rok){
							for(String idkey:idsset){
								rObj = new JSONObject();
								rObj.accumulate("ID", idkey);
								rObj.accumulate("INBASE", "-1");
								rObj.accumulate("INBASEREMARK", "事务未正确提交！");
								rArray.add(rObj);
							}
						}else{
							for(String idkey:idsset){
								rObj = new JSONObject();
								rObj.accumulate("ID", idkey);
								rObj.accumulate("INBASE", "1");
								rObj.accumulate("INBASEREMARK", "插入成功！");
								rArray.add(rObj);
							}
						}
					}else{
						// After a rollback rok stays false, and rdata holds only the skip reports
						// made before the stop.
						dbUtil.rollbackTransaction();
					}
				}catch(Exception e){
					e.printStackTrace();
					if(dbUtil!=null){
						dbUtil.rollbackTransaction();
					}
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println("{success:"+Boolean.toString(rok) );
		out.println(",tips:'"+ (rok?"Msg.common.success":"Msg.common.failure") +"'");
		if (!rArray.isEmpty()) {
			out.println(",rdata:"+rArray.toString());
		}
		
		out.println("}");
		out.flush();
		return null;
		
	}
	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. For example, base
	 * /w/images/temp with path /w/images/temp/../x.jpg resolves to /w/images/x.jpg and fails. The
	 * appended separator keeps a sibling such as /w/images/temp2 from passing, and the base folder
	 * itself does not count as inside.
	 */
	private boolean isWithinFolder(File base, String path) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	
	/**
	 * The resize works on the copy in place, so the source file stays as written.
	 */
	private void copyAndResizeImg(String filepath,String copyfilepath) {
		ImageUtils.copyFile(filepath, copyfilepath, true);
		ImageUtils.resize(copyfilepath, 140, 110, true);
	}
	
	/**
	 * The MIME decoder accepts Base64 text broken across lines. Null input, invalid Base64 or a
	 * write failure all return false, which the importer treats as a failed photo.
	 */
	private boolean generateImage(String imgStr,String imgFilePath) {
		if (imgStr == null) // 图像数据为空
			return false;
		Base64.Decoder decoder = Base64.getMimeDecoder();
		try {
			// Base64解码
			byte[] bytes = decoder.decode(imgStr);
			for (int i = 0; i < bytes.length; ++i) {
				if (bytes[i] < 0) {// 调整异常数据
					bytes[i] += 256;
				}
			}
			// 生成jpeg图片
			OutputStream out = new FileOutputStream(imgFilePath);
			out.write(bytes);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Overwrites six contact columns of the rs_a01 row whose id equals ucode. Absent parameters
	 * arrive as null and are bound as given. The handler writes no response body, whether the
	 * update succeeds or fails.
	 */
	public ActionForward savePersonContact(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		
		
		
		String address = request.getParameter("A0189");
		
		String email = request.getParameter("C0103");
		
		String phone = request.getParameter("A0138");
		
		String cellphone = request.getParameter("A0146");
		
		String fax = request.getParameter("A0135");
		
		String addphone = request.getParameter("A0143");
		
		String ucode = request.getParameter("ucode");
		
			PreparedStatement st = null;
			ResultSet rs = null;
			Connection con = getDatabase().getConnection();
			try {
				String sql = "update rs_a01 set A0189 = ? , C0103 = ? ,A0138 = ? ,A0146 = ? ,A0135 = ? ,A0143 = ? where id = ? ";
				st = con.prepareStatement(sql);
				st.setString(1, address);
				st.setString(2, email);
				st.setString(3, phone);
				st.setString(4, cellphone);
				st.setString(5, fax);
				st.setString(6, addphone);
				st.setString(7, ucode);
				st.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (st != null) {
						st.close();
					}
					if (rs !=null) {
						rs.close();
					}
					if (con != null) {
						con.close();
					}
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return null;
		
	}
	
	/**
	 * Reads active rows (isvali 'true') under parent code FCode, ordered by orderid. The isreport
	 * placeholder and its binding are added together only when is_report is "1". Columns are read
	 * by position 1–8 and 14 of select *, so the mapping depends on the table's column order. The
	 * result is an empty list when nothing matches and null on SQLException.
	 */
	private List TagFindByFCode(String FCode,String is_report) throws TargetException {
		List list = new ArrayList();

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			String sql = "select * from TARGET_MANAGE where fcode=? and isvali=? "
					+("1".equals(is_report)?" and isreport = ?  ":"")
					+" order by orderid ASC";
			st = con.prepareStatement(sql);
			st.setString(1, FCode);
			st.setString(2, "true");
			if("1".equals(is_report))
				st.setString(3, "1");
			rs = st.executeQuery();
			while (rs.next()) {
				TargetManage mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				String isreport = rs.getString(14);

				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				mana.setIsreport(isreport);

				list.add(mana);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null) {
					st.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Uses an admin authorization and returns null when it is refused.
	 */
	private DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Lists active people directly under a node: those whose nid is the node with no MID, plus
	 * those whose mid is the node. A blank node means the user's root unit. Results are ordered by
	 * BkToNum(MID), then aorder.
	 */
	public ActionForward getSubUser(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		
		String node = request.getParameter("node");
		UserSession usersession = UserSession.getUserSession(request);
		String unitid = usersession.getRootunitid();
		
		if(StringUtils.isBlank(node))
			node= unitid;
		
		request.getParameter("isRoot");
		
		BaseBO bo = new BaseBO();
		List Params=new ArrayList();
		String sql ="select rs_a01.id code,rs_a01.a0101 name from rs_a01 rs_a01";
		
		sql+=" where ((rs_a01.nid=? and (rs_a01.MID is null or rs_a01.MID='') ) or rs_a01.mid=?) and rs_a01."+BaseMap.state+"=1 ";
		Params.add(node);
		Params.add(node);
		
		sql +=" order by BkToNum(rs_a01.MID) asc,rs_a01.aorder asc";
		Collection co = bo.output(sql,Params.toArray());
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':"+ bo.outJsonString(co) +"}");
		
		 out.flush();
			return null;
		
	}
	
	/**
	 * Same tree query, joined to the rs_a07 row with sys001=1. Because the WHERE tests rs_a07
	 * columns, people without such a row, or without A0760='1' or A0770='2', are dropped despite
	 * the left join.
	 */
	public ActionForward getSubLdbzUser(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		
		String node = request.getParameter("node");
		UserSession usersession = UserSession.getUserSession(request);
		String unitid = usersession.getRootunitid();
		
		if(StringUtils.isBlank(node))
			node= unitid;
		
		request.getParameter("isRoot");
		
		BaseBO bo = new BaseBO();
		List Params=new ArrayList();
		String sql ="select rs_a01.id code,rs_a01.a0101 name from rs_a01 rs_a01 left join rs_a07 on rs_a07.sid=rs_a01.id and rs_a07.sys001=1 ";
		sql +=" where (RS_A07.A0760 = '1' or RS_A07.A0770= '2' ) and ((rs_a01.nid=? and (rs_a01.MID is null or rs_a01.MID='') ) or rs_a01.mid=?) and rs_a01."+BaseMap.state+"=1 ";
		Params.add(node);
		Params.add(node);
		
		sql +=" order by BkToNum(rs_a01.MID) asc,rs_a01.aorder asc";
		Collection co = bo.output(sql,Params.toArray());
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':"+ bo.outJsonString(co) +"}");
		
		 out.flush();
			return null;
		
	}
	/**
	 * Each id in the comma-separated sortids gets its position as aorder, counting from 1. For
	 * example, "p7,p3,p9" sets p7=1, p3=2 and p9=3. All updates run as one batch in one
	 * transaction.
	 */
	public ActionForward saveEmpSort(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String sortidstr = WebParamUtil.getChParameter(request, "sortids");
		String[] sortids = sortidstr.split(",");
		System.out.println(sortidstr);
		boolean rok = true;
		
		PreparedStatement statement = null;
		Connection conn = null;
		boolean isAutoCommit = true;
		try {
			conn = BaseBO.getDatabaseConn();
		
			isAutoCommit = conn.getAutoCommit();
	        conn.setAutoCommit(false);
	        
			statement = conn.prepareStatement("update rs_a01 set rs_a01.aorder=? where rs_a01.id=?");
	
			int i=1;
			for(String id:sortids){
				statement.setInt(1, i);
				statement.setString(2, id);
				statement.addBatch();
				i++;
			}		
			statement.executeBatch();
	
			// The auto-commit mode found on the connection is restored on success and after a
			// rollback, before the connection is closed.
			conn.commit();
			conn.setAutoCommit(isAutoCommit);
		} catch (java.sql.SQLException sqle) {
			try{
			rok = false;
			conn.rollback();
			conn.setAutoCommit(isAutoCommit);
			} catch (java.sql.SQLException ex) {
				ex.printStackTrace();
			}
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (java.sql.SQLException sqlee) {
				rok = false;
			}
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{success:"+Boolean.toString(rok) );
		out.println("}");
		out.flush();
		return null;
		
	}
	/**
	 * 排序规则获取
	 */
	public ActionForward ZJOrderRuleService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Fixed list of the two order options, ASC and DESC, with their labels.
		PrintWriter out = response.getWriter();
		out.print("{\"data\":[{id:\"ASC\",text:\"正序\"},{id:\"DESC\",text:\"倒序\"}]}");
		out.flush();
		
		return null;
	}
	/**
	 * 输出项排序获取
	 */
	public ActionForward ZJOrderGridService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Shows each RS_A01 field from TARGET_MANAGE with its stored order from BK_SYS_CONFIG
		// (fcode BK_RS_ORDER, same code). No stored row, or any other value, displays as ASC.
		// Valid fields come first, then by orderid.
		String sql = "select ZT.code,ZT.name,ZT.isvali,(case ZORDER when 'ASC' then 'ASC' when 'DESC' then 'DESC' else 'ASC' end) as ZJORDER from "
				+"(select t1.code,t1.name,t1.isvali,(select t2.name as ZORDER  from BK_SYS_CONFIG t2 where t2.code=t1.code and t2.fcode='BK_RS_ORDER') as ZORDER from TARGET_MANAGE t1 where t1.fcode='RS_A01' order by t1.isvali desc,t1.orderid) ZT";
		
		
		BaseBO bo = new BaseBO();
		Collection zjco = bo.output(sql);
		
		PrintWriter out = response.getWriter();
		if(zjco!=null)
			out.print("{'totalPorperty':0, 'data':"+ bo.outJsonString(zjco) +"}");
		else
			out.print("{'totalPorperty':0, 'data':[]}");
		out.flush();
		return null;
	}
	/**
	 * 排序规则保存
	 */
	public ActionForward SaveOrUpdateZJOrderService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Upserts each {CODE, ZJORDER} pair into BK_SYS_CONFIG under FCODE BK_RS_ORDER with VALID
		// 1. Any op other than 1 or 2 stops the loop and rolls back every pair. The dictionary
		// cache is marked for reload only after a successful commit, and success reports that
		// commit.
		boolean flag = false;
		String jsondata = request.getParameter("JSONDATA");
		if(jsondata != null && !"".equals(jsondata.toString())){
			JSONArray jArray = JSONArray.fromObject(jsondata);
			if(jArray != null && !jArray.isEmpty()) {
				DBDataUtil dbUtil = null;
				DBDataRow dbDataRow = null;
				DBDataField dbField = null;
				JSONObject jObj = null;
				try {
					dbUtil = new DBDataUtil();
					dbUtil.setAutoPrimaryKey(false);
					dbUtil.openTransaction();
					for(int i=0;i<jArray.size();i++){
						jObj = jArray.getJSONObject(i);
						dbDataRow = new DBDataRow();
						dbField = new DBDataField("CODE", jObj.getString("CODE"),true);
						dbDataRow.add(dbField);
						dbField = new DBDataField("NAME", jObj.getString("ZJORDER"));
						dbDataRow.add(dbField);
						dbField = new DBDataField("FCODE","BK_RS_ORDER");
						dbDataRow.add(dbField);
						//无条件生效
						dbField = new DBDataField("VALID", 1);
						dbDataRow.add(dbField);
						int op = dbUtil.buildDBOperate("BK_SYS_CONFIG", dbDataRow);
						flag = (op == 1 || op == 2);// 插入或编辑判断操作
						if(!flag){
							break;
						}
					}
					if(flag){
						flag = dbUtil.commitTransaction();
					}else{
						dbUtil.rollbackTransaction();
					}
					if(flag){
						DicLoadInstance.getInstance().setReloadAll(true);//重读字典表缓存
					}
				}catch(Exception ex) {
					ex.printStackTrace();
					flag = false;
					if(dbUtil!=null){
						dbUtil.rollbackTransaction();
					}
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println("{success:"+ flag +"}");
		out.flush();
		return null;
	}
}
