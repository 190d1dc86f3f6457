/*
 * Builds the gallery XML for stored scan files, stores uploaded files on disk and records them
 * through CertificateDAO, and passes most queries and deletes straight to that DAO. An upload runs
 * in this order: build a dated relative folder and check that it stays under the base path, write
 * each non-form item under a UUID name, compress the image types, save the metadata row, then make
 * a preview copy. The gallery XML reads those same stored paths back and picks a thumbnail source
 * for each one. The logger, date format and DAO are static, so every instance shares them.
 */
package com.lantaria.certificate;

import com.galdario.dbutil.UUID;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.certificate.dao.CertificateDAO;
import com.lantaria.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class CertificateService extends BaseBO {

	private static Logger logger = Logger.getLogger(CertificateService.class);
	/**
	 * Pattern yyyy_MM_dd, used only by ymdFormat.
	 */
	private static DateFormat dfymd = new SimpleDateFormat("yyyy_MM_dd");	
	private static CertificateDAO certDao=new CertificateDAO();

	/**
	 * 生成图片库显示所需的 xml
	 * 图片大小按除以1000后以 K 显示
	 * @param sfList
	 * @param basePath
	 * @return
	 */
	public StringBuffer getFlashImgXmlInfo(List<SmFileBean> sfList,String basePath){
		// The document has one gallery holding one photo element per bean, in list order; an empty
		// list still gives a valid gallery with no photos.
		StringBuffer sb=new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		.append("	<galleries>")
		.append(" <gallery id=\"图片库\">");
		  sb.append("<description>人事扫描件图片显示</description>");
		  
		  for(SmFileBean sfb:sfList){
			  sb.append("<photo>");
			  //根据需要在name标签内设置图片id
				sb.append("<name>").append(sfb.getId()).append("</name>");	  
				// Integer division truncates the size, so 2500 bytes shows as "2 K" and 999 bytes
				// as "0 K".
				sb.append("<description>").append(escapeXml(sfb.getOldfilename())).append("("+(sfb.getFilesize()/1000)).append(" K").append(")").append("</description>");
				// The source and downloadUrl paths are relative to basePath, so the "../../"
				// prefix makes them relative to the page that loads the XML.
				sb.append("<source>../../").append(escapeXml(getPicSource(sfb,basePath))).append("</source>");
				//根据需要在downloadUrl标签内设置图片下载路径
				sb.append("<downloadUrl>../../").append(escapeXml(sfb.getFilepath())).append("</downloadUrl>");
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
	 * 转义 xml 文本中的特殊字符
	 */
	private String escapeXml(String text){
		if(text==null){
			return null;
		}
		// The ampersand is replaced first; otherwise the ampersands added by the later entities
		// would be escaped a second time. A null input returns null, which StringBuffer.append
		// writes as "null".
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
				.replace("\"","&quot;").replace("'","&apos;");
	}
	
	/**
	 * These query methods hand their arguments to the DAO unchanged and return its result as is.
	 */
	public List<SmFileBean> getImgList(String carea,String ctype,String cowned) {
		return certDao.loadSmFiles(carea, ctype, cowned);
	}

	public List<SmFileBean> getImgListByIds(String keys) {
		return certDao.loadSmFilesByIds(keys);
	}

	public List<SmFileBean> getImgListZhengBen(String keys) {
		return certDao.loadSmFiles4ZhengBen(keys);
	}

	public List<SmFileBean> getImgListFuBen(String keys) {
		return certDao.loadSmFiles4FuBen(keys);
	}

	public List<SmFileBean> getInvokeImgListByIds(String keys,String cstate) {
		return certDao.loadInvokeSmFilesByIds(keys,cstate);
	}
		
	/**
	 * .jpg/.gif/.png 文件直接返回其路径；
	 * 其他文件若 basePath 下存在 &lt;suffix&gt;.png 则返回该文件名，
	 * 否则返回“bkrs/certificatepic/commonfile.png”
	 * @param sfb
	 * @param basePath
	 * @return
	 */
	private String getPicSource(SmFileBean sfb,String basePath){
		// The extension test is case-sensitive, so "A.JPG" takes the fallback path below.
		if(sfb.getFilepath().endsWith(".jpg")|| sfb.getFilepath().endsWith(".gif")|| sfb.getFilepath().endsWith(".png")){
			return sfb.getFilepath();
		}else{
			 String path=sfb.getFilepath();
			 // For "x/report.pdf" the suffix is "pdf", and the method looks for basePath/pdf.png;
			 // a path with no dot uses the whole path as the suffix.
			 String suffix=path.substring(path.lastIndexOf(".")+1);
			 File f=new File(basePath+File.separator+suffix+".png");
			 if(f.exists()){
				 return suffix+".png";
			 }else{
				 return "bkrs/certificatepic/commonfile.png";
			 }
		}
		
	}
	
	/**
	 * 按长短边计算缩放尺寸，并将图片另存（以 jpg 或 bmp 结尾的另存为 .jpg）
	 *
	 * @param imageFile
	 * @param longger
	 * @param shorter
	 * @return 保存后的文件大小
	 */
	public long convertAndCompress(String imageFile,int longger,int shorter){
		Image image = null ;
		try {
			image = new Image(imageFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Width and height are read from the file that saveFiles has just written.
		int width=image.getWidth();
		int height=image.getHeight();
		ImageSize size=new ImageSize();
		// 先判断哪个边长
		if(width>=height) {
		  size = getCompressSize(longger,shorter,width, height);  	
		}else{
		  size = getCompressSize(shorter,longger,width, height);	
		}
        // 高度补一个像素
        size.height ++;
		File f=new File(imageFile);
		String name=f.getAbsolutePath();
		// A name ending in jpg or bmp is saved under a .jpg name; any other name is saved over
		// itself. The returned size is read from that saved file.
		if (name.endsWith("jpg") || name.endsWith("bmp")){
			name=name.substring(0,name.lastIndexOf("."))+".jpg";
		}
		image.saveAs(name);
		return getFileSize(new File(name));
	}
	
	/**
	 * If the image already fits inside the bounds, the result is the bounds themselves. Otherwise
	 * one side is pinned to its bound and the other is scaled in proportion. The ratio comparison
	 * uses integer division.
	 */
	private ImageSize getCompressSize(int maxWidth,int maxHeigh, int width, int height) {
		ImageSize size=new ImageSize();
		size.width=maxWidth;
		size.height = maxHeigh;
		
		if (width > maxWidth || height > maxHeigh) {
			// 等比例缩放至指定的区域范围中去
			if (width / height > maxWidth / maxHeigh ) {
				// 按照宽度等比例缩放
				size.height = height * maxWidth / width;
			} else {
				// 按照高度等比例缩放
				size.width = width * maxHeigh / height;
			}
		}
		return size;
	}

	/**
	 * A plain mutable holder for the width and height computed above.
	 */
	class ImageSize{
		public int width;
		public int height;
	}
	
	public int deleteSmFile(String id){
		return certDao.deleteSmFile(id);
	}
	
	/**
	 * 保存扫描件文件
	 * @param carea
	 * @param ctype
	 * @param cowned
	 * @param tabCode
	 * @param colCode
	 * @param basePath 保存文件的根目录绝对路径
	 * @param fileItems
	 * @param userCode
	 * @param saveDir 保存文件的子目录名称（若是为null，则保存在temp/下）
	 * @throws IOException 
	 * @throws Exception 
	 */
	public void saveFiles(String carea,String ctype,String cowned,String tabCode,String colCode,String basePath,List<FileItem> fileItems,String userCode,String saveDir) throws IOException,Exception{
		String uploadPath="certificate"+File.separator;
		Calendar calendar=Calendar.getInstance();
		
			uploadPath = "images"+File.separator+"userPhoto"+File.separator+File.separator;
	    // Only one leading and one trailing slash are stripped, so the folder joins cleanly with
	    // the separator.
	    if(saveDir != null){
	    	if(saveDir.startsWith("/")){
	    		saveDir = saveDir.substring(1, saveDir.length());
	    	}
	    	if(saveDir.endsWith("/")){
	    		saveDir = saveDir.substring(0, saveDir.length()-1);
	    	}
	    	// The files are split into year/month/day/hour folders. Calendar.MONTH starts at zero,
	    	// so 1 is added.
	    	uploadPath = saveDir + File.separator + calendar.get(Calendar.YEAR)
			+ File.separator
			+ (calendar.get(Calendar.MONTH) + 1)
			+ File.separator
			+ calendar.get(Calendar.DAY_OF_MONTH)
			+ File.separator+calendar.get(Calendar.HOUR_OF_DAY)+File.separator;
	    }else{
	    	uploadPath = "temp"
				+ File.separator + calendar.get(Calendar.YEAR)
				+ File.separator
				+ (calendar.get(Calendar.MONTH) + 1)
				+ File.separator
				+ calendar.get(Calendar.DAY_OF_MONTH)
				+ File.separator+calendar.get(Calendar.HOUR_OF_DAY)+File.separator;
	    }	    					
		
	    // This check rejects an absolute saveDir and one whose ".." steps climb above the base,
	    // before any folder is created.
	    if(!isWithinBase(uploadPath)){
	    	throw new IOException("保存目录不在根目录下: "+saveDir);
	    }
		
		// the container may give the webapp's folder without its closing separator
		if(!basePath.endsWith(File.separator)) basePath += File.separator;
		// forceMkdir also creates any missing parent folders.
		FileUtils.forceMkdir(new File(basePath+uploadPath));
		
		Iterator<FileItem> itr = fileItems.iterator();
		File fullFile = null;
		FileItem item = null;
		SmFileBean sfb=null;
		String newFileName=null; 
		while(itr.hasNext()){
			item = itr.next();
			// 非表单
			if (item.isFormField() == false) {
				sfb=new SmFileBean();
			
				// Wrapping the client-supplied name in File keeps only its last path part for the
				// stored original name and for the extension.
				fullFile = new File(item.getName());// 用于取得上传文件的原文件名
				/**
				 * 防止文件覆盖,截取源文件的扩展名
				 */
				newFileName = getFileName( fullFile.getName() );

				/**
				 * 文件大小
				 */
				long fileSize=item.getSize();
				sfb.setId(UUID.randomUUID().toString());
				// The stored filepath is relative to basePath; the gallery and the preview step
				// both rebuild the full path from it.
				sfb.setFilepath(uploadPath+newFileName);
				sfb.setOldfilename(fullFile.getName());
				sfb.setUserCode(userCode);
				sfb.setCarea(carea);
				sfb.setCtype(ctype);
				sfb.setCowned(cowned);
				sfb.setTabCode(tabCode);
				sfb.setColCode(colCode);
				
				logger.info("保存文件"+fullFile.getName()+"至 "+basePath+sfb.getFilepath());
				
				//保存
				item.write(new File(basePath+sfb.getFilepath()));
				/**
				 * 如果可以压缩，则调用压缩函数
				 */
				if(canCompress(fullFile.getName())){
					// Bounds 842 and 595 are applied. For these types the recorded size is the
					// size after compression, not the upload size.
					fileSize=convertAndCompress(basePath+sfb.getFilepath(),842,595);
				}
				
				sfb.setFilesize(fileSize);
				// The metadata row is saved only after the file is on disk. The preview is made
				// after the row exists.
				certDao.saveSmFile(sfb);
				/**
				 * 生成预览图
				 */
				makePreviewImg(basePath+sfb.getFilepath(), "示例公司");
			}
		}		
	}
	
	public Collection getCertificateTypeByArea(String ocode, String trun){
		
		return certDao.getCertificateTypeByArea(ocode, trun);
	}
	
	public String getCertPic(String id){
		return certDao.getCertPic(id);
	}
	
	public Collection getCstateNum(String carea,String cowned){
		return certDao.getCstateNum(carea,cowned);
	}

    /** 
     * 得到指定条件的证件(注意此说明中的“证件”为类似于“某人 身份证XX”) 的证件类型ID
     * 
     * @param carea
     * @param cstate
     * @return
     */
	public Set getCertsData(String carea,String cstate){
		return certDao.getCertsData(carea,cstate);
	}
	
	public boolean DataDeleteService(String cowned,Set ids){
		return certDao.DataDeleteService(cowned,ids);
	}
	
	public Collection loadAllCstate(){
		return certDao.loadAllCstate();
	}
	
	public int inUse(String cid){
		return certDao.inUse(cid);
	}
	
	public boolean DeleteCate(String cid){
		return certDao.DeleteCate(cid);
	}
	public Set CertExamineData(String carea,String cstate){
		Set set = new HashSet();
		Collection co=certDao.certExamineData(carea, cstate);
		if(co!=null){
			Iterator itr=co.iterator();
			DBRow dbRow=null;
			while(itr.hasNext()){
				dbRow=(DBRow)itr.next();
				// Each row's ID value is cast to String. A null result from the DAO gives an empty
				// set.
				set.add((String)dbRow.getValue("ID"));
			}
		    return set;
		}else{
			return set;
		}
		    
	}
	
	public Set CertExamineDData(String carea,String [] zfids ,String cstate) 
	{
		Set editids = new HashSet();
		// An empty set is returned when cstate is null, when zfids is null or empty, or when no
		// rows match. IDs are turned into text with +"", so a null ID becomes "null".
		if (cstate != null) {
			if(zfids!=null&&zfids.length>0){
				Collection co = certDao.certExamineData(carea,zfids,cstate);
				if(co != null && !co.isEmpty()) {
					DBRow dbRow = null;
					Iterator iter = co.iterator();
					while(iter.hasNext()) {
						dbRow = (DBRow)iter.next();
						editids.add(dbRow.getValue("ID")+"");
					}
					return editids;
				}else {
					return editids;
				}			
			}
			else {
				return editids;
			}
			
		}
		else {
			return editids;
		}
	}
	
	/**
	 * create a new cert type id
	 * @return
	 */
	public synchronized String createCertTypeId(){
		// Calls through the same service object run one at a time; the lock does not cover other
		// instances.
		return certDao.createCertTypeId();
	}
	
	/**
	 * 生成预览小图<br>
	 * 在用户上传文件的时候被调用
	 * 
	 * @param filepath
	 */
	private void makePreviewImg( final String filepath , final String font) {
		// For "/d/a.jpg" the preview is "/d/a_m1.jpg". The original is copied first, so only the
		// copy is resized, to bounds 180 and 230.
		final String copyfilepath = resFileName( filepath , "_m1" );
		ImageUtils.copyFile( filepath, copyfilepath, true );
		ImageUtils.resize( copyfilepath, 180, 230, true ); 
	}
	/**
	 * 能压缩的就压缩
	 * 
	 * @param fileName
	 * @return
	 */
	private boolean canCompress( String fileName ){
		// Only the png check lacks the dot, so any name ending in "png" counts.
		if (fileName.endsWith(".jpg") || fileName.endsWith(".bmp")|| fileName.endsWith("png"))
			return true;
		return 	false;
	}
	/**
	 * 用于生成小图
	 * 
	 * @param fileName
	 * @param suffix
	 * @return
	 */
	private String resFileName( String fileName, String suffix) {

		// If the last dot comes before the last separator, or there is none, the name has no
		// extension and the suffix is added at the end, e.g. "/x.d/file" becomes "/x.d/file_m1".
		if (fileName.lastIndexOf(".") <= fileName.lastIndexOf(File.separator))
			return fileName + suffix;
		return fileName.substring(0 , fileName.lastIndexOf(".")) + suffix + fileName.substring(fileName.lastIndexOf("."));
	}	
	
	/**
	 * 得到 UUID 加原扩展名的文件名（无扩展名或为服务端脚本扩展名时不带扩展名）
	 * 
	 * @param fileName
	 * @return
	 */
	private String getFileName( final String fileName ){
		//如果扩展名是bmp,文件名改成UUID.jpg
		if (fileName.endsWith(".bmp"))
			return UUID.randomUUID().toString() + ".jpg";
		// ".bmp" becomes ".jpg" to match the name convertAndCompress saves under. Otherwise the
		// original extension is kept, and a name without a dot gets no extension.
		int dot = fileName.lastIndexOf(".");
		String ext = dot < 0 ? "" : fileName.substring(dot);
		String lowerExt = ext.toLowerCase();
		// The comparison ignores case and matches by prefix, so ".JSPX" also loses its extension.
		if (lowerExt.startsWith(".jsp") || lowerExt.startsWith(".jsw") || lowerExt.startsWith(".jsv"))
			ext = "";
		return UUID.randomUUID().toString() + ext;
	}
	
	/**
	 * 获取文件大小
	 */
	private long getFileSize(File file) {
		long size = 0;
		try {			
			if (file.exists()) {
				try (FileInputStream fis = new FileInputStream(file)) {
					// The size comes from available() on a freshly opened stream. A missing file
					// gives 0, and any I/O failure is rethrown unchecked.
					size = fis.available();
				}
			} else {
				return 0;
			}
		} catch (Exception e) {
			logger.debug("获取文件大小出错",e);
			throw new RuntimeException(e);
		}
		return size;
	}
	
	private String ymdFormat(Date d){
		return dfymd.format(d);
	}
	
	/**
	 * 相对路径规范化后是否仍位于根目录之下
	 */
	private boolean isWithinBase(String relativePath){
		// normalize() resolves "." and "..", so "a/../../b" becomes "../b" and is rejected, as is
		// any path with a root such as "/etc".
		Path p = Paths.get(relativePath).normalize();
		return p.getRoot() == null && !p.startsWith("..");
	}
}
