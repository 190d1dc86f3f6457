/*
 * Handles person photos as a Struts DispatchAction: single uploads, cropping, batch import, a
 * gallery XML feed, zip download and thumbnail regeneration. A single photo goes through
 * uploadUserPic, which saves the file under /images/temp/ and redirects with the stored name;
 * saveUserPic then cuts that file into a dated folder under /images/userPhoto/ and upserts its
 * relative path into rs_a01_userpic. A batch import calls uploadImgBatch once per file and then
 * resultImgBatch with the file names. resultImgBatch unzips archives, matches each image's base
 * name to exactly one rs_a01 row, writes the rows in one DBDataUtil transaction and stores a copy
 * b.jpg plus a resized x.jpg for each match. loadSmFilesByIds and traverseFolder both depend on
 * that b/x naming. Shared state is limited to the upload limit, the image regex and a static log4j
 * logger.
 */
package com.lantaria.person.action;

import com.galdario.dictionary.util.DictionaryException;
import com.galdario.impexp.DateUtils;
import com.galdario.passport.UserSession;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.certificate.SmFileBean;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;
import com.lantaria.util.ImageHepler;
import com.lantaria.util.ImageUtils;
import com.lantaria.util.ZipUtil;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.coobird.thumbnailator.Thumbnails;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class UserpicAction extends DispatchAction {

	/**
	 * Every dispatched method inherits these no-cache headers and the UTF-8 HTML content type.
	 * super.execute then chooses the target method from the dispatch parameter named in the Struts
	 * mapping. Methods that send XML or a zip override the content type afterwards.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		AgentLogger.info(request.getRequestURI()+".....");
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		return super.execute(mapping, form, request, response);
	}
	
	/**
	 * Caps the whole multipart request in saveFiletoServer at 2*1024*1024 = 2,097,152 bytes, not
	 * each file. uploadImgBatch ignores this field and sets its own 500 MB limit.
	 */
	private int maxPostSize = 2*1024*1024;
	
	/**
	 * Character classes make the extension check case-insensitive, and Pattern.matches needs a
	 * full-string match. "a.JPG" passes, "a.jpg.txt" fails, and ".png" fails because ".+" needs at
	 * least one character before the dot.
	 */
	private String imgRegex = ".+\\.[jJ][pP][gG]|.+\\.[jJ][pP][eE][gG]" +
			"|.+\\.[gG][iI][fF]|.+\\.[pP][nN][gG]|.+\\.[bB][mM][pP]";
	
	/**
	 * Writes to standard output. It shares its name with the static log4j field declared further
	 * down, which Java allows because one is a method and the other a field.
	 */
	private void logger(String info) {
		System.out.println(info);
	}

	/**
	 * 已导入人员照片信息读取（flash用）
	 */
	public ActionForward loadPersonImgsOgl(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// fparams is a JSON object, and the loop takes the value of the first key equal to
		// "keyvalues" ignoring case. If the parameter or key is missing, keys stays null and the
		// reply is a gallery with no photo elements.
		String fparams = request.getParameter("fparams");
		JSONObject jsonParams = null;
		String keys = null;
		if (fparams != null) {
			jsonParams = JSONObject.fromObject(fparams);
		}
		if (jsonParams != null) {
			Iterator iter = jsonParams.keys();
			if (iter != null) {
				String name = null;
				while (iter.hasNext()) {
					name = iter.next().toString();
					if (!"keyvalues".equalsIgnoreCase(name))
						continue;
					else {
						keys = jsonParams.getString(name);
						break;
					}
				}
			}
		}
		// The webapp root on disk, which getPicSource uses to look for icon files named after a
		// file extension.
		String basePath = request.getSession().getServletContext().getRealPath("/");
		StringBuffer sb = getFlashImgXmlInfo(loadSmFilesByIds(keys),basePath);

		
		// Replaces the text/html type set in execute so the client reads the body as XML.
		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();
		out.println(sb.toString());
		out.flush();
		return null;
	}

	/**
	 * 人员照片上传
	 */
	public ActionForward uploadPic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			 
	{
		// Stores the file directly in /images/userPhoto/ with no crop step. The reply is a
		// single-quoted JS object literal, so the message goes through htmlEscape, which also
		// escapes apostrophes. If the request has no file part, message is null and the reply
		// carries the text null.
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setHeader("Pragma", "No-cache");
		response.setCharacterEncoding("utf-8");
		
		// The id becomes part of the stored file name through fileBaseName in saveFiletoServer.
		String userId = request.getParameter("id");
		//获取上传文件的保存路径
		String uploadPath = request.getSession().getServletContext().getRealPath("/images/userPhoto/");
		
		PrintWriter pw = null;
		try {
			pw = response.getWriter();
			String message = this.doUploadAdd(request,response,uploadPath,userId);
			pw.print("{success:true,msg:'"+htmlEscape(message)+"'}");
		} catch (FileUploadBase.SizeLimitExceededException e) {
			pw.print("{success:false,msg:'照片过大,上传失败！'}");
			e.printStackTrace();
		}catch(FileUploadException e){
			pw.print("{success:false,msg:'照片上传失败！'}");
			e.printStackTrace();
		}catch(IOException e){
			pw.print("{success:false,msg:'照片上传失败！'}");
			e.printStackTrace();
		}finally{
			if(pw!=null)pw.close();
		}
		return null;
	}

	/**
	 * 上传人员照片
	 */
	public ActionForward uploadUserPic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setHeader("Pragma", "No-cache");
		response.setCharacterEncoding("utf-8");
		
		// Same upload as uploadPic, but it goes to the temporary folder, from which saveUserPic
		// later cuts the final image.
		String userId = request.getParameter("id");
		//获取上传文件的保存路径
		String uploadPath = request.getSession().getServletContext().getRealPath("/images/temp/");
		
		PrintWriter pw = null;
		try {
			pw = response.getWriter();
			String message = this.doUploadAdd(request,response,uploadPath,userId); // 保存文件到临时目录
			
			// The redirect tells useruploadimage.jsp which step to show next. A stored name is the
			// timestamp prefix from uploadImgName, then 0–999, then the id and extension, so the
			// id sits after the prefix and indexOf returns a positive value, giving step 2 with
			// the name as cutPicUrl. Error texts do not contain the id and lead back to step 1
			// with msg.
			String sendrurl  = request.getContextPath()+"/bkrs/person/useruploadimage.jsp?id="+userId;
			if(message!=null && message.indexOf(userId)>0 ){
				sendrurl += "&step=2&cutPicUrl="+message;
			}else{
				sendrurl += "&step=1&msg="+message;
			}
			//重定向到useruploadimage.jsp
			response.sendRedirect(sendrurl); 
				
		} catch (FileUploadBase.SizeLimitExceededException e) {
			pw.print("{success:false,msg:'照片过大,上传失败！'}");
			e.printStackTrace();
		}catch(FileUploadException e){
			pw.print("{success:false,msg:'照片上传失败！'}");
			e.printStackTrace();
		}catch(IOException e){
			pw.print("{success:false,msg:'照片上传失败！'}");
			e.printStackTrace();
		}finally{
			if(pw!=null)pw.close();
		}
		return null;
	}

	/**
	 * 剪切人员照片：按传入的图片尺寸和剪裁区域，从临时目录中的源图片剪裁生成目标图片。
	 */
	public ActionForward saveUserPic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setHeader("Pragma", "No-cache");
		response.setCharacterEncoding("utf-8");
		
		String userId = request.getParameter("id");
		// Each of these parses without a guard, so a missing or non-numeric field throws
		// NumberFormatException before the try block and the exception leaves the action.
		int imageWidth = Integer.parseInt(request.getParameter("txt_width"));
		int imageHeight = Integer.parseInt(request.getParameter("txt_height"));
		int cutTop = Integer.parseInt(request.getParameter("txt_top"));
		int cutLeft = Integer.parseInt(request.getParameter("txt_left"));
		int dropWidth = Integer.parseInt(request.getParameter("txt_DropWidth"));
		int dropHeight = Integer.parseInt(request.getParameter("txt_DropHeight"));
		float zoom = Float.parseFloat(request.getParameter("txt_Zoom"));
		// Only the last path segment of "picture" is kept, so the source must be a file directly
		// inside /images/temp/.
		String picture = fileBaseName(request.getParameter("picture")); 
		
		PrintWriter pw = null;
		String rStr = "0";
		try {
			pw = response.getWriter();
			
			Calendar calendar = Calendar.getInstance();
			// Calendar.HOUR is the 12-hour field (0–11), so 03:40 and 15:40 on the same day both
			// produce ".../3/5/3/" for 5 March. Month is 0-based in Calendar, hence the +1. The
			// batch methods build their folders differently.
			String ymdh = calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+
							"/"+calendar.get(Calendar.HOUR)+"/";
			String uploadPath = request.getSession().getServletContext().getRealPath("/images/temp/");
			String savePath = request.getSession().getServletContext().getRealPath("/images/userPhoto/"+ymdh);
			
			File uploadfile = new File(uploadPath+"/"+picture);
			if(uploadfile.exists()){
				//新文件名
				String newname = fileBaseName(userId)+picture.substring(picture.lastIndexOf("."));
				File path = new File(savePath);
				if(!path.exists())path.mkdirs();
				
				File savefile = new File(savePath+"/"+newname);
				// Rectangle arguments are x, y, width, height, so the left offset comes first and
				// the top offset second.
				Rectangle rec = new Rectangle(cutLeft, cutTop, dropWidth, dropHeight);
			    ImageHepler.cut(uploadfile,savefile, imageWidth, imageHeight, rec);
				//rStr = 详细图片路径
				saveUserPic(userId,"images/userPhoto/"+ymdh+newname);
				rStr = "images/userPhoto/"+ymdh+newname;
			}else{
				// The client reads three reply shapes: "1" when the temporary file is missing, "0"
				// after any exception, otherwise the relative image path.
				rStr = "1";
			}
		} catch (Exception e) {
			rStr = "0";
			e.printStackTrace();
		}
		pw.print(rStr);
		pw.flush();
		return null;
	}

	/**
	 * 获取人员照片
	 */
	public ActionForward getUserPic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		// Replies with the stored path, or an empty msg when the person has no row or the lookup
		// failed.
		String usersId = request.getParameter("userId");
		String userPic = getUserPic(usersId);
		
		PrintWriter pw = response.getWriter();
		pw.print("{\"success\":true,\"data\":{\"msg\":\""+userPic+"\"}}");
		pw.flush();
		
		return null;

	}

	/**
	 * 将文件保存至服务器
	 */
	private String doUploadAdd(HttpServletRequest request,
			HttpServletResponse response, String uploadPath,String userId) throws ServletException, FileUploadException {

		// The request encoding has to be set before parseRequest reads the body, or form field
		// values are not decoded as UTF-8. If the encoding is rejected, the exception is only
		// printed and null is returned.
		String message = null;
		try {
			request.setCharacterEncoding("UTF-8");
			File file = new File(uploadPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			message = saveFiletoServer(request, response, uploadPath,userId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 删除上传有问题的文件（夹），未做具体实现
	 */
	private void doUploadDelete(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		String dirtyStr = "";
		try {
			if (request.getParameter("dirtyStr") != null) {
				dirtyStr = java.net.URLDecoder.decode(request
						.getParameter("dirtyStr"), "utf-8");
				logger("删除的文件（夹）为:" + dirtyStr);
			}
		} catch (Exception e) {
			logger(e.getMessage());
		}
	}

	/**
	 * 保存文件至服务器
	 */
	@SuppressWarnings("unchecked")
	private String saveFiletoServer(HttpServletRequest request,
			HttpServletResponse response, String uploadPath,String userId) throws FileUploadException {
		// Parts up to 4096 bytes stay in memory and larger ones are spooled to temporary files. A
		// request over maxPostSize does not throw here but returns an error text. Parts are
		// handled in order, and the first file part with a rejected extension returns an error
		// immediately, leaving earlier parts already written. Otherwise the name of the last file
		// part is returned, or null if there was none.
		response.setContentType("text/html; charset=UTF-8");
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// 设置内存缓冲区，超过后写入临时文件
		factory.setSizeThreshold(4096);
		ServletFileUpload upload = new ServletFileUpload(factory);
		// 设置请求的最大上传值
		upload.setSizeMax(maxPostSize);
		System.out.println("upload.getSizeMax:" + upload.getSizeMax());
		List fileItems = null;
		try {
			fileItems = upload.parseRequest(request);
		} catch (FileUploadBase.SizeLimitExceededException e) {
			return "照片过大，上传失败！";
		}
		Iterator iter = fileItems.iterator();
		String name = null;
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			if (!item.isFormField()) {
				name = item.getName();
				if(checkImageType(name)){
					try{
						// Keeps the extension with its dot, e.g. ".png". The stored name becomes
						// uploadImgName() + base(userId) + ".png".
						name = name.substring(name.lastIndexOf("."));
						name = uploadImgName()+fileBaseName(userId)+name;
						
						String picURL = uploadPath + "/" + name;
						File file = new File(picURL);
						System.out.println(file.length());
						// A write failure is only logged, and name keeps the computed value, so
						// the caller still receives a file name.
						item.write(file);
						
					}catch(Exception ex){
						logger(ex.getMessage());
					}
				}else{
					return "该文件不符合照片格式要求，上传失败！";
				}
			}
		}
		return name;
	}
	
	private boolean makeDir(String uploadPath){
		boolean isOK = false;
		try {
			File file = new File(uploadPath);
			file.mkdirs();
			isOK = true;
		}catch(Exception e){
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Null or empty names return false without running the regex.
	 */
	private boolean checkImageType(String imgName){
		boolean check = false;
		if(imgName!=null && !"".equals(imgName)){
			check = Pattern.matches(imgRegex, imgName);
		}
		return check;
	}
	
	/**
	 * Category "PSFRAME", used by the database methods, loadSmFilesByIds and the gallery XML debug
	 * output.
	 */
	private static Logger logger    = Logger.getLogger("PSFRAME"); 

	/**
	* 获得照片存储路径
	*/
	public String getUserPic(String usersid) throws DictionaryException {
		// Reads the first matching row and turns backslashes into slashes so the path can be used
		// in a URL. With no row, a null picpath (NPE inside the try) or any database error, the
		// result stays "".
		String sql = "select picpath from rs_a01_userpic where usersid=?";
		String userPic = "";
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// getDatabase returns null when authorization fails, and the resulting
			// NullPointerException lands in the catch below.
			DataBaseFactory ff = this.getDatabase();
			con = ff.getConnection();
			ps = con.prepareStatement(sql);
			ps.setString(1,usersid);
			rs = ps.executeQuery();
			if (rs.next()){
				userPic = rs.getString("picpath").replace("\\","/");
			}   
			
		}    
		catch (Exception e) {
			logger.error(e);
			e.printStackTrace(); 
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userPic; 
	}
	
	/**
	* 保存人员照片路径
	*/
	public void saveUserPic(String userID, String picURL) throws DictionaryException {
		// Upsert by usersid: the select decides between update and insert. An insert also fills
		// SID with the user id and SYS001 with "1", the same values the batch import writes. Any
		// error is logged and not rethrown, so callers cannot tell whether the row was saved.
		DataBaseFactory ff = this.getDatabase();
		String sql = "";
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			sql = "select usersid,picpath from rs_a01_userpic where usersid=?";
			con = ff.getConnection();
			ps = con.prepareStatement(sql);
			ps.setString(1,userID);
			rs = ps.executeQuery();		
			if(rs!= null){
				if(rs.next())
				{
					sql = "update rs_a01_userpic set  picpath = ? where usersid = ? ";
					ps = con.prepareStatement(sql);
					ps.setString(1, picURL);
					ps.setString(2, userID);
					ps.execute();
				}
				else{
					sql = "insert into rs_a01_userpic(USERSID,PICPATH,SID,SYS001) values (?, ?, ?, ?)";
					ps = con.prepareStatement(sql);
					ps.setString(1,userID);
					ps.setString(2,picURL);
					ps.setString(3,userID);
					ps.setString(4,"1");
					ps.execute();
				}
			}
		}
		catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	* 获得Database对象
	*/
	public DataBaseFactory getDatabase(){
		DataBaseFactory db = null;
		try{
			// Uses an admin authorization rather than the session user. Returns null on
			// UnauthorizedException, and each caller must survive that.
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
			return db;
		}catch(UnauthorizedException e){
			e.printStackTrace();
			return null;
		}
	}
	
	/******************************************************************************************bulk operation**/
	/**
	 * 批量照片导入
	 */
	public ActionForward uploadImgBatch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// Each request may carry several files under a 500 MB cap. Names are reduced to their last
		// path segment and must pass checkBatchType, and a temporary file with the same name is
		// deleted before writing. jObj is recreated per accepted file, so "datanames" holds only
		// the last accepted name as {"FILENAME":name}, the shape resultImgBatch reads. success is
		// true once any file was accepted.
		JSONObject jObj = null;
		JSONArray jArray = new JSONArray();
		try {
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html; charset=UTF-8");
			String uploadPath = request.getSession().getServletContext().getRealPath("/images/temp/");
			File file = new File(uploadPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 设置内存缓冲区，超过后写入临时文件
			factory.setSizeThreshold(1024 * 4);
			ServletFileUpload upload = new ServletFileUpload(factory);
			// 设置请求的最大上传值
			upload.setSizeMax(1024 * 1024 * 500);

			List fileItems = null;
			try {
				fileItems = upload.parseRequest(request);
			} catch (FileUploadBase.SizeLimitExceededException e) {
				e.getStackTrace();
			}
			Iterator iter = fileItems.iterator();
			String name = null;
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();

				if (!item.isFormField()) {
					name = item.getName(); 
					name = fileBaseName(name);
					if (checkBatchType(name)) {
						try {
							jObj = new JSONObject();
							String picURL = uploadPath + File.separator + name;
							File imgfile = new File(picURL);
							if (imgfile.exists()) {
								imgfile.delete();
							}
							item.write(new File(picURL));
							jObj.accumulate("FILENAME", name);
						} catch (Exception ex) {
							ex.getStackTrace();
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		PrintWriter pw = response.getWriter();
		pw.print("{\"success\":"+ (jObj!=null) +",\"datanames\":"+String.valueOf(jObj)+"}");
		pw.flush();
		return null;
	}
	
	/**
	 * 批量导入完成，结果检测
	 */
	public ActionForward resultImgBatchOLD(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Earlier matching scheme: an image name must equal the a0101 value of exactly one rs_a01
		// row in the current unit. Progress is streamed as HTML lines, and sErrors counts
		// successes despite its name.
		boolean opflag = false;
		int allErrors = 0;	//总共失败
		int uErrors = 0;	//人员已存在照片
		int pErrors = 0;	//人员查不到
		int dErrors = 0;	//人员重名
		int sErrors = 0;	//上传成功
		String fileNames = request.getParameter("fileNames");
		
		PrintWriter out = initOutPut(response);
		outPrintln(out,"开始进行数据检测...");
		if(fileNames!=null && !"".equals(fileNames.trim())){
			// An entry with an image extension maps its name without extension to its temp path.
			// Any other entry is treated as a zip, unzipped with GBK entry names, and the folder
			// named after the zip without its extension is searched. All paths go into delfiles
			// for cleanup. A repeated name replaces the earlier map entry, which is what the "only
			// one kept" notice reports.
			JSONArray jArray = JSONArray.fromObject(fileNames);
			if(jArray!=null && !jArray.isEmpty()){
				JSONObject jObj = null;
				String fileName = null;
				String filePath = null;
				String uploadPath = request.getSession().getServletContext().getRealPath("/images/temp/");
				Map<String,String> imgmaps = new HashMap<String,String>();
				Set<String> delfiles = new HashSet<String>();
				outPrintln(out,"...正在梳理上传文件......");
				for(int i =0;i<jArray.size();i++){
					jObj = jArray.getJSONObject(i);
					fileName = fileBaseName(jObj.getString("FILENAME"));
					if(checkImageType(fileName)){
						filePath = uploadPath + File.separator + fileName;
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
						imgmaps.put(fileName, filePath);
						delfiles.add(filePath);
					}else{
						outPrintln(out,"...正在解压文件&nbsp;“<b>"+fileName+"</b>”......");
						delfiles.add(uploadPath + File.separator + fileName);
						if(ZipUtil.unZipCode(uploadPath + File.separator + fileName,"GBK")){
							fileName = fileName.substring(0, fileName.lastIndexOf("."));
							searchFiles(uploadPath + File.separator + fileName,imgmaps);
							delfiles.add(uploadPath + File.separator + fileName);
							
							outPrintln(out,"...解压文件&nbsp;“<b>"+fileName+"</b>”&nbsp;成功!");
						}else{
							outPrintlnErr(out,"...解压文件&nbsp;“<b>"+fileName+"</b>”&nbsp;失败!");
						}
					}
				}
				outPrintln(out,"...梳理文件完毕！共&nbsp;<font color=\"green\" style=\"font-weight:bold;\">"+imgmaps.size()+"</font>&nbsp;张（图片文件）");
				outPrintln(out,"<font color=\"red\" style=\"font-weight:bold;\">注:</font>&nbsp;重名图片进行只保留一张处理!!!");
				
				if(!imgmaps.isEmpty()){
					outPrintln(out,"....................................................");
					outPrintln(out,"开始匹配图片文件...");
					// The root unit id of the session user. "0" turns off the unit filter in
					// allowUploadPersons and doubleUploadPersons.
					String curnid = UserSession.getUserSession(request).getRootunitid();
					Map<String,String> allowp = allowUploadPersons(curnid);
					if(!allowp.isEmpty()){
						int op = 0;
						Calendar calendar = null;
						DBDataRow dbDataRow = null;
						DBDataField dbField = null;
						String imgSavePath = null;
						String savePath = null;
						String copyfilepath = null;
						String keycode= null;
						Set<String> doublep = doubleUploadPersons(curnid);
						DBDataUtil dbUtil = null;
						try{
							dbUtil = new DBDataUtil();
							dbUtil.setAutoPrimaryKey(false);
							dbUtil.openTransaction();
							// A rejected write (result other than 1 or 2) sets opflag false and
							// stops the loop, so the whole batch rolls back. opflag otherwise
							// reflects only matched files, so a run where no image matched also
							// ends in the rollback branch and is reported as failed.
							for(Map.Entry<String, String> imgentry : imgmaps.entrySet()){
								if(allowp.containsKey(imgentry.getKey())){
										keycode = allowp.get(imgentry.getKey());
										calendar = Calendar.getInstance();
										// Uses HOUR_OF_DAY (0–23). PICPATH always ends in
										// "<id>.jpg" whatever the source extension was.
										imgSavePath = "images"+File.separator+"userPhoto"+File.separator+
												calendar.get(Calendar.YEAR)+File.separator+
												(calendar.get(Calendar.MONTH)+1)+File.separator+
												calendar.get(Calendar.DATE)+File.separator+
												calendar.get(Calendar.HOUR_OF_DAY)+File.separator;
										dbDataRow = new DBDataRow();
										dbField = new DBDataField("USERSID",keycode,true);
										dbDataRow.add(dbField);
										dbField = new DBDataField("PICPATH",imgSavePath+keycode+".jpg");
										dbDataRow.add(dbField);
										dbField = new DBDataField("SYS001","1");
										dbDataRow.add(dbField);
										dbField = new DBDataField("SID",keycode);
										dbDataRow.add(dbField);
										op = dbUtil.buildDBOperate("RS_A01_USERPIC", dbDataRow);
										if(op == 1 || op == 2){
											savePath = request.getSession().getServletContext().getRealPath(File.separator+imgSavePath);
											File savePathFile = new File(savePath);
											if(!savePathFile.exists()){
												savePathFile.mkdirs();
											}
											copyfilepath = savePath + File.separator + keycode +".jpg";
											// Files are copied to disk before commit, so images
											// written earlier in a batch stay on disk if a later
											// failure rolls the transaction back.
											copyAndResizeImg(imgentry.getValue(),copyfilepath);
											sErrors++;
											opflag = true;
										}else{
											opflag = false;
											break;
										}
								}else if(doublep.contains(imgentry.getKey())){
									outPrintlnErr(out,"...人员：&nbsp;“<b>"+imgentry.getKey()+"</b>”&nbsp;存在重名，无法准确匹配！");
									dErrors++;
									allErrors++;
								}else{
									outPrintlnErr(out,"...文件&nbsp;“<b>"+imgentry.getKey()+"</b>”&nbsp;无法准确匹配！");
									pErrors++;
									allErrors++;
								}
							}
							if(opflag){
								opflag = dbUtil.commitTransaction();
							}else{
								dbUtil.rollbackTransaction();
								outPrintln(out,"<font color=\"red\">事务已经回滚！</font>");
							}
						}catch(Exception ex){
							ex.printStackTrace();
							if(dbUtil!=null){
								dbUtil.rollbackTransaction() ;
							}
							outPrintln(out,"<font color=\"red\">事务已经回滚！</font>");
						}
						
					}else{
						outPrintlnErr(out,"图片匹配失败！当前单位下，没有符合批量上传照片条件人员存在（不包括重名人员）！");
					}
				}
				// Runs whether the transaction committed or rolled back: uploaded images, zips and
				// their extracted folders are all removed from the temporary folder.
				for(String delfile :delfiles){
					delFolder(delfile);
				}
			}else{
				outPrintlnErr(out,"数据检测为空！请重新上传！");
			}
		}else{
			outPrintlnErr(out,"数据检测为空！请重新上传！");
		}
		
		outPrintln(out,"....................................................");
		if(opflag){
			outPrintln(out,"...<font color=\"green\">上传成功！</font>&nbsp;成功：&nbsp;<font color=\"green\">"+sErrors+"</font>&nbsp;,&nbsp;未匹配：<font color=\"red\">"+pErrors+"</font>&nbsp;,&nbsp;重复名：<font color=\"red\">"+dErrors+"</font>&nbsp;,&nbsp;共失败：<font color=\"red\">"+allErrors+"</font>");
		}else{
			outPrintln(out,"...导入结果:&nbsp;<font color=\"red\">上传失败！</font>");
		}
		// The page is loaded in a frame, and the parent's onImpImagesComplete receives the final
		// success flag.
		out.println("<script type=\"text/javascript\">parent.onImpImagesComplete("+opflag+");</script>");
		
		return null;
	}
	
	/**
	 * Current batch matcher. Instead of preloading names, it runs one query per image using the
	 * fields named in MATCH_RULE. It stores b.jpg/x.jpg under a folder derived from the person's
	 * idcard value, and file names are HTML-escaped in the progress output.
	 */
	public ActionForward resultImgBatch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		boolean opflag = false;
		int allErrors = 0;	//总共失败
		int pErrors = 0;	//人员查不到
		int dErrors = 0;	//人员重名
		int sErrors = 0;	//上传成功
		String fileNames = request.getParameter("fileNames");
		
		PrintWriter out = initOutPut(response);
		outPrintln(out,"开始进行数据检测...");
		if(fileNames!=null && !"".equals(fileNames.trim())){
			// The fileNames parameter arrives URL-encoded in this version, so it is decoded before
			// JSON parsing.
			fileNames = URLDecoder.decode(fileNames, "UTF-8");
			JSONArray jArray = JSONArray.fromObject(fileNames);
			if(jArray!=null && !jArray.isEmpty()){
				JSONObject jObj = null;
				String fileName = null;
				String filePath = null;
				String uploadPath = request.getSession().getServletContext().getRealPath("/images/temp/");
				Map<String,String> imgmaps = new HashMap<String,String>();
				Set<String> delfiles = new HashSet<String>();
				outPrintln(out,"...正在梳理上传文件......");
				for(int i =0;i<jArray.size();i++){
					jObj = jArray.getJSONObject(i);
					fileName = fileBaseName(jObj.getString("FILENAME"));
					if(checkImageType(fileName)){
						filePath = uploadPath + File.separator + fileName;
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
						imgmaps.put(fileName, filePath);
						delfiles.add(filePath);
					}else{
						outPrintln(out,"...正在解压文件&nbsp;“<b>"+htmlEscape(fileName)+"</b>”......");
						delfiles.add(uploadPath + File.separator + fileName);
						if(ZipUtil.unZipCode(uploadPath + File.separator + fileName,"GBK")){
							fileName = fileName.substring(0, fileName.lastIndexOf("."));
							searchFiles(uploadPath + File.separator + fileName,imgmaps);
							delfiles.add(uploadPath + File.separator + fileName);
							
							outPrintln(out,"...解压文件&nbsp;“<b>"+htmlEscape(fileName)+"</b>”&nbsp;成功!");
						}else{
							outPrintlnErr(out,"...解压文件&nbsp;“<b>"+htmlEscape(fileName)+"</b>”&nbsp;失败!");
						}
					}
				}
				outPrintln(out,"...梳理文件完毕！共&nbsp;<font color=\"green\" style=\"font-weight:bold;\">"+imgmaps.size()+"</font>&nbsp;张（图片文件）");
				outPrintln(out,"<font color=\"red\" style=\"font-weight:bold;\">注:</font>&nbsp;重名图片进行只保留一张处理!!!");
				
				if(!imgmaps.isEmpty()){
					outPrintln(out,"....................................................");
					outPrintln(out,"开始匹配图片文件...");
					String curnid = UserSession.getUserSession(request).getRootunitid();
					
					int op = 0;
					Calendar calendar = null;
					DBDataRow dbDataRow = null;
					DBDataField dbField = null;
					
					String tsql = null;
					String imgkey = null;
					String matchRule = request.getParameter("MATCH_RULE");
					// Defaults to the single field A0101. For "{$A0101}_{$CODE}", mRules is
					// [A0101, CODE] and tsql becomes " t.A0101=?  and t.CODE=? ". A rule with no
					// placeholders falls back to a0101.
					matchRule = matchRule != null ? matchRule : "{$A0101}";
					List<String> mRules = matchRuleToList(matchRule);
					if(!mRules.isEmpty()){
						for(int i = 0;i<mRules.size();i++){
							if(i==0){
								tsql = new StringBuilder(" t.").append(mRules.get(i)).append("=? ").toString();
							}else{
								tsql = new StringBuilder(tsql).append(" and t.").append(mRules.get(i)).append("=? ").toString();
							}
						}
					}else{
						tsql = " t.a0101=? ";
					}
					
					String imgSavePath = null;
					String savePath = null;
					String copyfilepath = null;
					String keycode= null;
					String idCard = null;
					DBDataUtil dbUtil = null;
					
					boolean flag = false;
					try{
						
						dbUtil = new DBDataUtil();
						dbUtil.setAutoPrimaryKey(false);
						dbUtil.openTransaction();
						
						BaseBO bo = new BaseBO();
						// Selects the id for the USERSID/SID columns and the idcard column, which
						// determines the storage folder.
						String sql = new StringBuilder("select t.id,t.").append(BaseMap.idcard).append(" from rs_a01 t where ").append(tsql).toString();
						String[] params = null;
						String[] imgs = null;
						// With a unit, the prefix filter "nid like curnid%" is appended. Its
						// parameter must therefore come last in every params array built below.
						if(!"0".equals(curnid)){
							sql = new StringBuilder(sql).append(" and t.nid like ? ").toString();
							flag = true;
						}
						for(Map.Entry<String, String> imgentry : imgmaps.entrySet()){
							imgkey = imgentry.getKey();
							// Several fields: the image key is split on "_" in rule order. With
							// rules [A0101, CODE], unit "12" and image "abc_1001.jpg", params are
							// ["abc", "1001", "12%"]. Missing parts become null and extra parts
							// are ignored. With a single field, the whole key, underscores
							// included, is one parameter.
							if(mRules.size()>1){
								// 多个匹配字段时，单位条件占用最后一个参数位置
								params = new String[flag ? mRules.size() + 1 : mRules.size()];
								imgs = imgkey.split("_");
								for(int i=0;i<mRules.size();i++){
									if(i<imgs.length)
										params[i] = imgs[i];
									else
										params[i] = null;
								}
								if(flag){
									params[mRules.size()] = new StringBuilder(String.valueOf(curnid)).append("%").toString();
								}
							}else{
								if(flag){
									params = new String[]{imgkey,new StringBuilder(String.valueOf(curnid)).append("%").toString()};
								}else{
									params = new String[]{imgkey};
								}
							}
							Collection co = bo.output(sql, params);
							// A match needs exactly one row. More than one counts as a duplicate
							// name, and none counts as not found. Neither case stops the batch.
							if(co!=null && co.size()==1){
								DBRow dr = (DBRow)((ArrayList)co).get(0);
								keycode = dr.getStringValue("ID");
								idCard = dr.getStringValue(BaseMap.idcard);
								String idCardYear = null;
								String idCardMonth = null;
								String idCardDay = null;
								// Takes the birth date from the idcard value. For 15 characters
								// the year is "19" plus characters 6–7, the month 8–9 and the day
								// 10–11. For 18 characters it is year 6–9, month 10–11, day 12–13.
								// Other lengths leave the three parts null, and the folder names
								// become "null".
								if(idCard.length() == 15){
									idCardYear = new StringBuilder("19").append(idCard.substring(6, 8)).toString();
									idCardMonth = idCard.substring(8, 10);
									idCardDay = idCard.substring(10, 12);
								}else if(idCard.length() == 18){
									idCardYear = idCard.substring(6, 10);
									idCardMonth = idCard.substring(10, 12);
									idCardDay = idCard.substring(12, 14);
								}
								
								calendar = Calendar.getInstance();
								imgSavePath = "images"+File.separator+"userPhoto"+File.separator+
										idCardYear+File.separator+
										idCardMonth+File.separator+
										idCardDay+File.separator+
										idCard+ File.separator;
								dbDataRow = new DBDataRow();
								dbField = new DBDataField("USERSID",keycode,true);
								dbDataRow.add(dbField);
								// PICPATH records the resized x.jpg. The same folder also receives
								// b.jpg, an unmodified copy, which loadSmFilesByIds and
								// traverseFolder locate by name.
								dbField = new DBDataField("PICPATH",imgSavePath+"x.jpg");
								dbDataRow.add(dbField);
								dbField = new DBDataField("SYS001","1");
								dbDataRow.add(dbField);
								dbField = new DBDataField("SID",keycode);
								dbDataRow.add(dbField);
								op = dbUtil.buildDBOperate("RS_A01_USERPIC", dbDataRow);
								if(op == 1 || op == 2){
									savePath = request.getSession().getServletContext().getRealPath(File.separator+imgSavePath);
									File savePathFile = new File(savePath);
									if(!savePathFile.exists()){
										savePathFile.mkdirs();
									}
									
									// The original is copied as b.jpg before the 140x110 resized
									// copy x.jpg is made, so the full image stays available for
									// regeneration.
									ImageUtils.copyFile(imgentry.getValue(), savePath + File.separator + "b" +".jpg",true);
									
									copyfilepath = savePath + File.separator + "x" +".jpg";
									copyAndResizeImg(imgentry.getValue(),copyfilepath);
									sErrors++;
									opflag = true;
								}else{
									opflag = false;
									break;
								}
							}else if(co.size()>1){
								outPrintlnErr(out,"...人员：&nbsp;“<b>"+htmlEscape(imgentry.getKey())+"</b>”&nbsp;存在重名，无法准确匹配！");
								dErrors++;
								allErrors++;
							}else{
								outPrintlnErr(out,"...文件&nbsp;“<b>"+htmlEscape(imgentry.getKey())+"</b>”&nbsp;没有该用户！");
								pErrors++;
								allErrors++;
							}
							
						}
						if(opflag){
							opflag = dbUtil.commitTransaction();
						}else{
							dbUtil.rollbackTransaction();
							outPrintln(out,"<font color=\"red\">事务已经回滚！</font>");
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
						if(dbUtil!=null){
							dbUtil.rollbackTransaction() ;
						}
						outPrintln(out,"<font color=\"red\">事务已经回滚！</font>");
						// Resetting opflag makes the summary report failure after any exception,
						// including one thrown by the commit itself.
						opflag = false;
					}
				}
				// Deletes uploaded and extracted temporary files whatever the transaction outcome.
				for(String delfile :delfiles){
					delFolder(delfile);
				}
			}else{
				outPrintlnErr(out,"数据检测为空！请重新上传！");
			}
		}else{
			outPrintlnErr(out,"数据检测为空！请重新上传！");
		}
		
		outPrintln(out,"....................................................");
		if(opflag){
			outPrintln(out,"...<font color=\"green\">上传成功！</font>&nbsp;成功：&nbsp;<font color=\"green\">"+sErrors+"</font>&nbsp;,&nbsp;未匹配：<font color=\"red\">"+pErrors+"</font>&nbsp;,&nbsp;重复名：<font color=\"red\">"+dErrors+"</font>&nbsp;,&nbsp;共失败：<font color=\"red\">"+allErrors+"</font>");
		}else{
			outPrintln(out,"...导入结果:&nbsp;<font color=\"red\">上传失败！</font>");
		}
		out.println("<script type=\"text/javascript\">parent.onImpImagesComplete("+opflag+");</script>");
		
		return null;
	}
	
	/**
	 * 批量照片压缩文件下载
	 */
	public ActionForward downLoadZipFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Only files in /images/temp/expimgs/ are served. A blank fileName throws before any
		// output is written.
		String path = request.getSession().getServletContext().getRealPath("/images/temp/expimgs/");
		String fileName = request.getParameter("fileName");
		if(StringUtils.isBlank(fileName)){
			throw new RuntimeException("缺少参数");
		}
		//处理中文文件名问题
		fileName = URLDecoder.decode(fileName, "utf-8");
		// 只取文件名，防止访问下载目录以外的文件
		fileName = new File(fileName).getName();
		
		outputFile(response, path, fileName);
		
		return null;
	}

	/**
	 * Streams the file in 1024-byte blocks. For a 2500-byte file totalsize goes 1024, 2048, 3072;
	 * the last step reads 1024-(3072-2500) = 452 bytes, ending exactly at 2500. The name is
	 * encoded to GBK bytes and re-read as ISO-8859-1 so the header carries those raw bytes. A
	 * missing file throws FileNotFoundException before any header is set.
	 */
	private void outputFile(HttpServletResponse response, String path,String fileName) throws FileNotFoundException, IOException, UnsupportedEncodingException {
		File file = new File(path + File.separator + fileName);
		long filelength = file.length(); //获取文件长度
		byte[] b = new byte[1024]; //创建缓冲区
		long totalsize = 0;//已经下载文件的总长度
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
        
		String filesize = Long.toString(filelength); //得到文件总长度
		response.setHeader("Content-Length", filesize); //设置输出长度
		
		String guessCharset = "GBK";
		String _fileName = new String(fileName.getBytes(guessCharset),"ISO8859-1");
		
		response.setHeader("Content-type", "application/zip; charset=GBK; name=" + _fileName);
		response.setHeader("Content-Disposition","attachment; filename=" + _fileName);
		ServletOutputStream servletOut = response.getOutputStream();
		while (totalsize < filelength) {
			totalsize += 1024;
			//判断是否到了最后不足1024（Byte）的数据
			if (totalsize > filelength) {
				byte[] leftpart = new byte[1024 - (int) (totalsize - filelength)];
				dis.readFully(leftpart);
				servletOut.write(leftpart);
			} else {
				dis.readFully(b);
				servletOut.write(b);
			}
		}
		servletOut.close();
		dis.close();
	}
	
	/**
	 * Matches "{$" followed by a letter, one or more word characters, then "}". group() includes
	 * the delimiters, and substring(2, length-1) strips them, so "{$A0101}" becomes "A0101". Text
	 * between placeholders, such as "_", is ignored, and placeholders are returned in the order
	 * they appear.
	 */
	public static String REGEXP = "\\{\\$([a-zA-Z]{1}\\w+)\\}"; //规则提取
	public List<String> matchRuleToList(String mRule){
		String fieldcode = null;
		List<String> mRules = new ArrayList<String>();
		Pattern p = Pattern.compile(REGEXP);
		Matcher matcher = p.matcher(mRule);
		while(matcher.find()){
			String matched = matcher.group();
			fieldcode = matched.substring(2, matched.length()-1);
			mRules.add(fieldcode);
		}
		return mRules;
	}
	
	/**
	 * The resize is applied to the copy path, so the source file in the temporary folder is left
	 * unchanged until cleanup.
	 */
	private void copyAndResizeImg(String filepath,String copyfilepath){
		//复制图片
		ImageUtils.copyFile(filepath,copyfilepath,true);
		//按比例缩放140*110
		ImageUtils.resize(copyfilepath, 140, 110,true);
	}
	
	/**
	 * Accepts only jpg, gif, png and zip. jpeg and bmp, which imgRegex allows for single uploads,
	 * are rejected for batch upload.
	 */
	private boolean checkBatchType(String fileName){
		boolean check = false;
		if(fileName!=null && !"".equals(fileName)){
			//jpg|gif|png|zip
			String imgRegex = ".+\\.[jJ][pP][gG]|.+\\.[gG][iI][fF]" +
					"|.+\\.[pP][nN][gG]|.+\\.[zZ][iI][pP]";
			check = Pattern.matches(imgRegex, fileName);
		}
		return check;
	}
	
	/**
	 * Cuts after the last slash or backslash, whichever is later, so "C:\pics\a.jpg" and
	 * "x/y/a.jpg" both give "a.jpg". With no separator idx is -1 and the whole string is returned,
	 * and a trailing separator gives "". Null stays null.
	 */
	private String fileBaseName(String fileName){
		if(fileName==null){
			return null;
		}
		int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(idx + 1);
	}
	
	
	/**
	 * Maps each a0101 value that occurs exactly once (the having count = "1" parameter) to the id
	 * from the correlated subquery. With a unit "12", params are "12%" for the subquery, "12%" for
	 * the outer where, then "1", matching placeholder order. Unit "0" drops both filters.
	 */
	private Map<String,String> allowUploadPersons(String nid){
		Map<String,String> persons = new HashMap<String,String>(500);
		
		String znlike = "";
		String nlike = "";
		String[] params = null;
		if(!"0".equals(nid)){
			znlike = " t1.nid like ? and ";
			nlike = " where t2.nid like ? ";
			params = new String[]{new StringBuilder(String.valueOf(nid)).append("%").toString(),new StringBuilder(String.valueOf(nid)).append("%").toString(),"1"};
		}else{
			params = new String[]{"1"};
		}
		String sql = new StringBuilder("select (select t1.id from rs_a01 t1 where ")
				.append(znlike).append(" t1.a0101=t2.a0101) as id,t2.a0101 from rs_a01 t2 ")
				.append(nlike).append(" group by t2.a0101 having count(t2.a0101)=?").toString();
		BaseBO bo = new BaseBO();
		Collection co = bo.output(sql, params);
		if(!(co==null || co.isEmpty())){
			DBRow dbRow = null;
			for(Iterator iter = co.iterator();iter.hasNext();){
				dbRow = (DBRow)iter.next();
				persons.put((String)dbRow.getValue("a0101"),(String)dbRow.getValue("id"));
			}
			return persons;
		}
		return persons;
	}
	
	/**
	 * Collects a0101 values that occur more than once, optionally within the unit prefix.
	 * resultImgBatchOLD uses it to report images as duplicate names instead of unmatched.
	 */
	private Set<String> doubleUploadPersons(String nid){
		Set<String> persons = new HashSet<String>(100);
		
		String nlike = "";
		String[] params = null;
		if(!"0".equals(nid)){
			nlike = " where t.nid like ? ";
			params = new String[]{new StringBuilder(String.valueOf(nid)).append("%").toString(),"1"};
		}else{
			params = new String[]{"1"};
		}
		String sql = new StringBuilder("select t.a0101 from rs_a01 t ")
				.append(nlike).append(" group by t.a0101 having count(t.a0101) > ?").toString();
		BaseBO bo = new BaseBO();
		Collection co = bo.output(sql, params);
		if(!(co==null || co.isEmpty())){
			DBRow dbRow = null;
			for(Iterator iter = co.iterator();iter.hasNext();){
				dbRow = (DBRow)iter.next();
				persons.add((String)dbRow.getValue("a0101"));
			}
			return persons;
		}
		return persons;
	}
	
	private Set<String> uploadedPersons(String nid){
		Set<String> persons = new HashSet<String>(100);
		
		String nlike = "";
		String[] params = null;
		if(!"0".equals(nid)){
			nlike = " t1.nid like ? and ";
			params = new String[]{new StringBuilder(String.valueOf(nid)).append("%").toString()};
		}
		String sql = new StringBuilder("select t1.a0101 from rs_a01 t1 left ")
			.append("join rs_a01_userpic t2 on t1.id=t2.sid where ").append(nlike)
			.append(" t2.sid is not null").toString();
		BaseBO bo = new BaseBO();
		Collection co = bo.output(sql, params);
		if(!(co==null || co.isEmpty())){
			DBRow dbRow = null;
			for(Iterator iter = co.iterator();iter.hasNext();){
				dbRow = (DBRow)iter.next();
				persons.add((String)dbRow.getValue("a0101"));
			}
			return persons;
		}
		return persons;
	}
	
	/**
	 * Walks the folder depth-first and adds every image file by name without extension. A later
	 * file with the same base name in any subfolder replaces the earlier entry, and which one wins
	 * depends on listing order. A path that is not a directory adds nothing.
	 */
	private void searchFiles(String path,Map<String,String> imgmaps){
		
		File f = new File(path);  
        if(!f.isDirectory()){
            return;
        }
        String fileName = null;
        File[] fList = f.listFiles();  
        for(int j=0;j<fList.length;j++){
        	fileName = fList[j].getName();
        	if(fList[j].isDirectory()){
                searchFiles(fList[j].getPath(),imgmaps);  
            }else{ 
            	if(checkImageType(fileName)){
            		fileName = fileName.substring(0, fileName.lastIndexOf("."));
            		imgmaps.put(fileName, fList[j].getPath());
            	}
            }
        }
	}
	
	/**
	 * Empties the folder first, because File.delete removes only an empty directory. For a plain
	 * file, delAllFile already deletes it and the second delete just returns false.
	 */
	private void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 /**
	  * Returns false for a missing path and the delete result for a plain file. For a directory,
	  * files are deleted and each subdirectory is emptied and removed through delFolder, in mutual
	  * recursion. true is returned only when a subdirectory was seen, not as an overall success
	  * flag.
	  */
	 private boolean delAllFile(String path) {
		 boolean flag = false;
		 File file = new File(path);
		 if (!file.exists()) {
			 return flag;
		 }
		 if (!file.isDirectory()) {
			 return file.delete();
		 }
		 String[] tempList = file.list();
		 File temp = null;
		 for (int i = 0; i < tempList.length; i++) {
			 if (path.endsWith(File.separator)) {
				 temp = new File(path + tempList[i]);
			 } else {
				 temp = new File(path + File.separator + tempList[i]);
			 }
			 if (temp.isFile()) {
				 temp.delete();
			 }
			 if (temp.isDirectory()) {
				 delAllFile(path + "/" + tempList[i]);
				 delFolder(path + "/" + tempList[i]);
				 flag = true;
			 }
		 }
		 return flag;
	 }
	 
	 
	 /**
	  * Produces one photo element per bean, with the person id as name and the a0101 value as
	  * description. Source and download paths are prefixed "../../" so they resolve from the page
	  * that loads the feed.
	  */
	 private StringBuffer getFlashImgXmlInfo(List<SmFileBean> sfList,String basePath){
			StringBuffer sb = new StringBuffer();
			
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
			.append("\t<galleries>")
				.append(" <gallery id=\"图片库\">");
			sb.append("<description>人事照片显示</description>");
				for(SmFileBean sfb : sfList){
					sb.append("<photo>");
						sb.append("<name>").append(sfb.getId()).append("</name>");
						sb.append("<description>").append(sfb.getOldfilename()).append("</description>");
					sb.append("<source>").append("../../").append(getPicSource(sfb,basePath)).append("</source>");
						sb.append("<downloadUrl>").append("../../").append(sfb.getFilepath()).append("</downloadUrl>");
					sb.append("</photo>");
				}
			sb.append("</gallery>");
			sb.append("</galleries>");
			if(logger.isDebugEnabled()){
				logger.debug("list xml:"+sb.toString());
			}
			return sb;
		}
	 
	 /**
	  * 拿到图片的真正发布路径
	  */
	 private String getPicSource(SmFileBean sfb,String basePath){
		 // Paths ending in lowercase .jpg, .gif or .png are returned unchanged. For any other
		 // extension, e.g. "doc", the method returns "doc.png" if that file exists in the webapp
		 // root, else the common file icon. Uppercase ".JPG" takes the icon branch.
		 if(sfb.getFilepath().endsWith(".jpg") || sfb.getFilepath().endsWith(".gif") || sfb.getFilepath().endsWith(".png")){
			 return sfb.getFilepath();
		 }else{
			 String path = sfb.getFilepath();
			 String suffix = path.substring(path.lastIndexOf(".")+1);
			 
			 File f = new File(basePath+File.separator+suffix+".png");
			 if(f.exists()){
				 return suffix+".png";
			 }else{
				 return "bkrs/certificatepic/commonfile.png";
			 }
		 }
	 }
		/**
		 * 功能：根据keys的值（以","逗号分割）,得到对应人员照片信息，keys为空时返回空列表
		 */
		public List<SmFileBean> loadSmFilesByIds(String keys){
			// Builds one placeholder per key, so "7,8,9" gives "in (?,?,?)". Rows with a null
			// PICPATH are skipped. A stored ".../12/x.jpg" is rewritten to ".../12/b.jpg" so the
			// gallery shows the unresized copy. A PICPATH without a dot throws, and every error is
			// rethrown as RuntimeException after logging.
			List<SmFileBean> resultList = new ArrayList<SmFileBean>();
			if(keys==null || "".equals(keys.trim()))return resultList;
			String[] keysco = keys.split(",");
			StringBuffer buffersign = new StringBuffer("?");
			for(int i = 0;i<keysco.length;i++){
				if(i>0)buffersign.append(",?");
			}
			String sql = new StringBuilder("select t1.sid,t2.a0101,t1.picpath from rs_a01_userpic t1 left join rs_a01 t2 on t1.sid=t2.id where t1.sid in (")
				.append(buffersign).append(")").toString();
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			SmFileBean sfb = null;
			String  rpath = null; 
			try {
				conn = BaseBO.getDatabaseConn();
				ps = conn.prepareStatement(sql);
				for(int i = 0;i<keysco.length;i++){
					ps.setString(i+1, keysco[i]);
				}
				rs = ps.executeQuery();
				while(rs.next()){
					if(rs.getString("PICPATH")!=null){
						sfb = new SmFileBean();
						rpath = rs.getString("PICPATH");
						rpath = new StringBuilder(rpath.substring(0, Math.max(rpath.lastIndexOf("/"), rpath.lastIndexOf("\\"))+1)).append("b").append(rpath.substring(rpath.lastIndexOf("."))).toString();
						sfb.setId(rs.getString("SID"));
						sfb.setFilepath(rpath);
						sfb.setOldfilename(rs.getString("A0101"));
						resultList.add(sfb);
					}
				}
				return resultList;
			} catch (Exception e) {
				logger.error("查询扫描信息出错！",e);
				throw new RuntimeException(e);
			} finally{
				// Closes connection, statement and result set on every path, including the
				// rethrow.
				DbUtils.closeQuietly(conn, ps, rs);
			}
		}
		
		/**
		 * Rebuilds x thumbnails for every stored b image under /images/userPhoto/ and always
		 * replies success; errors are only printed. Elapsed time uses integer division, so
		 * anything under a second prints 0.
		 */
		public ActionForward dealPic(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			
			System.out.println("dealPic----start----");
			long start = System.currentTimeMillis();
			PrintWriter pw = null;
			try {
				pw = response.getWriter();
				//获取照片存储路径
				String picpath = request.getSession().getServletContext().getRealPath("/images/userPhoto/");
				this.traverseFolder(picpath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("dealPic----end----");
			long end = System.currentTimeMillis();
			System.out.println("共花费----"+(end-start)/1000+"秒");
			
			pw.print("{\"success\":true}");
			pw.flush();
			return null;
		}
		
		/**
		 * Depth-first walk. For each file whose base name is "b" ignoring case, it writes a
		 * sibling "x" with the same extension, scaled by Thumbnailator to fit 140x196 while
		 * keeping aspect ratio. The batch import makes 140x110 copies instead. A file name without
		 * a dot makes substring throw, which ends the walk and is caught in dealPic.
		 */
		public void traverseFolder(String path) {  
			
	        File file = new File(path);  
	        if(!file.exists()){  
	            return;
	        }  
	        File[] files = file.listFiles();  
	        if(files.length==0){  
	            return;
	        } 
	        
	        for (File subFile : files) {  
	            if (subFile.isDirectory()) { 
	                traverseFolder(subFile.getAbsolutePath());  
	            } else {
	            	String pname = subFile.getName();
	            	if("b".equalsIgnoreCase(pname.substring(0, pname.lastIndexOf(".")))){
	            		String apath = subFile.getAbsolutePath();
	            		//生成缩略图
	            		String xpath = new StringBuilder(apath.substring(0,apath.lastIndexOf(File.separator))).append(File.separator).append("x").append(pname.substring(pname.lastIndexOf("."))).toString();
	            		try {
	            			Thumbnails.of(subFile.getAbsolutePath()).size(140, 196).toFile(xpath);
						} catch (IOException e) {
							System.out.println(new StringBuilder("errorpath->").append(apath).toString());
							e.printStackTrace();
						}
	            	}
	            }  
	        }  
	        return ; 
	    } 
		
		/**
		 * The name prefix is the current time formatted as "yyyyMMddHHmmssSS" followed by a random
		 * 0–999. synchronized serializes calls on this action instance.
		 */
		private synchronized String uploadImgName(){
			return new StringBuilder(String.valueOf(DateUtils.Calendar2Str(Calendar.getInstance(),"yyyyMMddHHmmssSS"))).append(new Random().nextInt(1000)).toString();
		}
		/**浏览器打印***********/
		public static void outPrintln(PrintWriter out,String message){
			out.println(new StringBuilder(String.valueOf(message)).append("<br/>").toString());
			out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
			out.flush();
		}
		
		/**
		 * Same as outPrintln but wrapped in red. The message is appended as given, so callers
		 * escape file names themselves.
		 */
		public static void outPrintlnErr(PrintWriter out,String message){
			out.println(new StringBuilder("<font color=\"red\">").append(message).append("</font><br/>").toString());
			out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
			out.flush();
		}
		
		/**
		 * Must run before the first outPrintln because it sets the content type and writes the
		 * opening html and body tags.
		 */
		public static PrintWriter initOutPut(HttpServletResponse response) throws IOException{
			response.setHeader("Content-Type", "text/html; charset=utf-8");
			PrintWriter out = response.getWriter();
			out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>dfdsaf</title>" +
					"<style type=\"text/css\">" +
					"\t.{" +
					"\t\tfont-size: 12px;" +
					"\t}" +
					"\t.red{" +
					"\t\tcolor: red;" +
					"\t}" +
					"</style></head><body>");
			return out;
		}
		
		public static void endOutPut(PrintWriter out) throws IOException{
			out.println("<script type=\"text/javascript\">parent.stopProssor();</script></body></html>");
		}
		
		/**
		 * Like outPrintln without the scroll script, and print instead of println.
		 */
		public static void outPrint(PrintWriter out,String message){
			out.print(new StringBuilder(String.valueOf(message)).append("<br/>").toString());
			out.flush();
		}
		
		/**
		 * "&" is replaced first so entities added by later replacements are not escaped twice:
		 * "a<b" becomes "a&lt;b", not "a&amp;lt;b". Apostrophes matter because uploadPic embeds
		 * the result in single quotes.
		 */
		private static String htmlEscape(String s){
			if(s==null) return null;
			return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
		}

}
