/*
 * Reads and maintains the organization tree in RS_UNMK, whose rows are units (TYPE UN),
 * departments (UM) and posts (@K), together with the tables hung off each node. Child codes are
 * the parent code plus a fixed-width numeric suffix: two digits for units and departments, three
 * for posts. Queries therefore find descendants with LIKE prefix patterns and find ancestors by
 * cutting digits off the end. Writes go either through DBDataUtil transactions (open,
 * buildDBOperate, commit or rollback) or through raw JDBC connections that each method closes
 * itself. Creation, state changes, transfers and merges append history rows to RS_B35, and
 * BK_UP_D, BK_UP_U and BK_UP_U_D hold copies of organizations and people that the createOrUpdateD
 * and sych methods refresh.
 */
package com.lantaria.unmk;

import com.galdario.impexp.action.ImpExpPrinter;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.model.TargetDAO;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * 单位数据操作类
 *
 */
public class UnmkDAO extends TargetDAO {

	/**
	 * Only saveFiles writes to this logger; every other method reports errors with
	 * printStackTrace.
	 */
	private static Logger logger = Logger.getLogger(UnmkDAO.class);
	static private DateFormat dfymd = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Progress sink for sychnodeMan and sychNodeOrg, which call it directly, so those two methods
	 * need an instance built with the one-argument constructor.
	 */
	private ImpExpPrinter printer;
	/**
	 * Selects which person subtables checkperson and deletePersonUNUM visit. It is applied with
	 * find(), so a match anywhere in the table code is enough; for example RS_A05 matches
	 * RS_A\d{2}, and RS_A01 itself matches the last branch because the trailing underscore may
	 * repeat zero times.
	 */
	private String regex="RS_A\\d{2}|RS_ABK\\d{2}|RS_AOTH\\d{2}|RS_AJS\\d{2}|RS_AZ\\d{1}|RS_A01_*";
	/**
	 * Used by callers that run the synchronisation methods and need their progress messages.
	 */
	public UnmkDAO(ImpExpPrinter printer){
		this.printer = printer;
	}
	/**
	 * Leaves printer null, which suits every method except sychnodeMan and sychNodeOrg.
	 */
	public UnmkDAO(){
	}
	/**
	 * 获取单位部门编码列表
	 * @param rootid，当前根节点，如果为空或者为0则为全部
	 * @param flag,是否同时返回类型，true为"编码;类型"，false为仅编码
	 * @return
	 */
	public Set loadOrganDeptCode(String rootid,boolean flag){
		// A Set is used, so each code appears once even if the query returned it twice.
		Set organSet = new HashSet();
		String wc = "";
		// Null, empty and "0" all mean the whole tree; any other root is matched as a prefix, so
		// the root row itself is included along with everything below it.
		if(rootid!=null && !"".equals(rootid) && !"0".equals(rootid)){
			wc = " AND T.ID LIKE ?";
		}
		String showcol = " T.ID ";
		// With flag set, each entry reads "code;type", for example "0102;UM", so callers can split
		// on ';' to tell units from departments.
		if(flag){
			showcol = " CONCAT(T.ID,';',T.TYPE) ";
		}
		String[] params = null;
		// Both column forms are aliased to ORGAN so that the loop below reads them by the same
		// name.
		String sql = "SELECT "+showcol+" ORGAN  FROM RS_UNMK T WHERE T.TYPE IN (? , ?) "+wc;
		// The parameter array must line up with the placeholders: two for the type list, plus one
		// only when the prefix filter was added.
		if(!"".equals(wc)){
			params = new String[]{"UN","UM",rootid+"%"};
		}else{
			params = new String[]{"UN","UM"};
		}
		Collection cols = getDatabase().output(sql,params);
		// A null result gives an empty set rather than null.
		if(cols == null){
			return organSet;
		}
		Iterator<DBRow> its = cols.iterator();
		DBRow tmpRow = null;
		while(its.hasNext()){
			tmpRow = its.next();
			organSet.add(tmpRow.getStringValue("ORGAN").toString());
		}
		return organSet;
	}
	
	/**
	 * delete by unmk file id
	 * @return
	 * 		true success else false
	 */
	public boolean deleteUnmkFileById(String id){
		// Deletes only the BK_UP_UNMK_FILE index row by key; the stored file on disk is left where
		// saveFiles put it.
		boolean flag = true;
		
		String delsql = "DELETE FROM BK_UNMK_FILE WHERE ID = ?";
		
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		
		try{
			st = con.prepareStatement(delsql);
			st.setString(1, id);
			// execute returns false when the statement yields an update count, so flag becomes
			// true whenever the DELETE runs, even if no row had that ID; only an SQLException
			// gives false.
			flag = !st.execute();
		}catch(SQLException e){
			flag = false;
			e.printStackTrace();
		}finally{
			try {
				if(st!=null){
					st.close();
				}
				if(con!=null){
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	/**
	 * 通过单位文件ID，获取文件路径
	 * @param id 单位文件ID
	 * @return 文件路径
	 */
	public String getUnmkFilePathById(String id){
		// Returns null when no row matches; otherwise the first row's path, relative to the web
		// root that saveFiles was given.
		String filepath = null;
		String sql = "SELECT FILEPATH FROM BK_UNMK_FILE WHERE ID = ?";
		Collection co = this.getDatabase().output(sql, new String[]{id});
		if(co != null && !co.isEmpty()){
			DBRow _dr = (DBRow)co.iterator().next();
			filepath = (String)_dr.getValue("FILEPATH");
			//路径中将\\替换成/
			filepath = filepath.replaceAll("\\\\", "/");
		}
		return filepath;
	}
	/**
	 * 保存文件，将上传的文件保存到指定路径，新路径到/unmkfiles/随机UUID下
	 * 并保存对应关系到BK_UNMK_FILE
	 * @param fileItems 传递过来的文件items列表
	 * @param basePath 网站根路径
	 * @param orgid 当前单位代码
	 * @return true-文件保存成功；false-文件保存失败
	 * @throws Exception
	 */
	public boolean saveFiles(List<FileItem> fileItems,String basePath,String orgid) throws Exception{
		// Every call gets its own random directory, so files with the same name from different
		// uploads never overwrite each other. The relative form stored here is what ends up in
		// FILEPATH.
		String uploadPath = "unmkfiles"+File.separator+UUID.randomUUID().toString()+File.separator;		
		//创建根目录
		FileUtils.forceMkdir(new File(basePath + uploadPath));

		// Within one call, two uploads with the same name write to the same file, but each still
		// gets its own BK_UNMK_FILE row.
		Iterator<FileItem> itr = fileItems.iterator();
		FileItem item = null;
		String newFileName = null;
		DBDataRow dbDataRow = null;
		DBDataField dbField = null;
		boolean flag = true;
		// One timestamp is shared by all rows inserted in this call.
		Timestamp time = new Timestamp(new Date().getTime());
		
		DBDataUtil dbUtil = null;
		try{
			dbUtil = new DBDataUtil();
			// Keys are supplied explicitly (a UUID per row), so automatic key generation is turned
			// off before the transaction opens.
			dbUtil.setAutoPrimaryKey(false);
			dbUtil.openTransaction();
			
			while(itr.hasNext()){
				item = itr.next();
				// Plain form fields share the list with the files and are skipped.
				if(item.isFormField()){
					continue;
				}
				newFileName = FilenameUtils.getName(item.getName());

				File targetFile = new File(basePath+uploadPath+newFileName);
				// The canonical comparison rejects any name that would resolve outside the upload
				// directory. The IOException is caught below, which rolls back the rows and
				// returns false; files written earlier in this call stay on disk.
				String uploadDirPath = new File(basePath + uploadPath).getCanonicalPath() + File.separator;
				if(!targetFile.getCanonicalPath().startsWith(uploadDirPath)){
					throw new IOException("非法文件名: " + item.getName());
				}
				logger.info("保存文件" + newFileName + "至 " + basePath + uploadPath);
				item.write(targetFile);
				//保存记录到表BK_UNMK_FILE
				//ID,对应ID生成规则为UUID
				//SID,单位代码
				//FCREATTIME,文件上传动作实际发生时间
				//FILENAME,文件名称，即上传文件名
				//FILEPATH,文件路径，uploadPath+newFileName
				dbDataRow = new DBDataRow();
				dbField = new DBDataField("ID",UUID.randomUUID().toString(),Boolean.valueOf(true));
				dbDataRow.add(dbField);
				dbField = new DBDataField("SID",orgid);
				dbDataRow.add(dbField);
				dbField = new DBDataField("FILENAME",newFileName);
				dbDataRow.add(dbField);
				dbField = new DBDataField("FILEPATH",uploadPath+newFileName);
				dbDataRow.add(dbField);
				dbField = new DBDataField("FCREATTIME",time);
				dbDataRow.add(dbField);
				//插入数据到数据库
				int op = dbUtil.buildDBOperate("BK_UNMK_FILE",dbDataRow); 
				// An insert here is expected to report 1. Any other value stops the loop, and
				// every row of this call is rolled back.
				if(op!=1){
					flag = false;
					break;
				}
			}
			// The return value is the commit result, so a failed commit also reports false.
			if(flag){
				flag  =  dbUtil.commitTransaction();
			}else{
				dbUtil.rollbackTransaction();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(dbUtil!=null){
				dbUtil.rollbackTransaction();
			}
			flag = false;
		}
		return flag;
	}
	/**
	 * 新增机构时调用RS_B35新增记录
	 * @param orgid 机构编码
	 * @param name  机构名称
	 * @param orgbid 机构及部门主键
	 * @param dbUtil 外部事务，为空时自建事务
	 */
	public void createOrganInfoAdd(String orgid, String name,String orgbid,DBDataUtil dbUtil){
		// When the caller passes a transaction, the row joins it, the insert result is not
		// checked, and the caller decides whether to commit. When null is passed, a private
		// transaction is opened and committed only if the insert reports 1.
		DBDataUtil dbUtilTemp = null;
		if(dbUtil==null){
			dbUtilTemp = new DBDataUtil();
			dbUtilTemp.setAutoPrimaryKey(false);
			dbUtilTemp.openTransaction();
		}
		DBDataRow dbDataRow = null;
		try {
			dbDataRow = new DBDataRow();
			DBDataField dbField = null;
			Timestamp time = new Timestamp((new Date()).getTime());
			//记录ID
			dbField = new DBDataField("ID",UUID.randomUUID().toString(),Boolean.valueOf(true));
			dbDataRow.add(dbField);
			//单位信息主键
			dbField = new DBDataField("SID",orgbid);
			dbDataRow.add(dbField);
			//B3501沿革名称
			dbField = new DBDataField("B3501",name);
			dbDataRow.add(dbField);
			//B3502沿革单位代码
			dbField = new DBDataField("B3502",orgid);
			dbDataRow.add(dbField);						
			//B3503沿革情况编码	01-新增
			dbField = new DBDataField("B3503","01");
			dbDataRow.add(dbField);
			//B3513沿革日期
			dbField = new DBDataField("B3513",time);
			dbDataRow.add(dbField);
			//B3511沿革说明
			dbField = new DBDataField("B3511","“"+name+"” 机构创建");
			dbDataRow.add(dbField);
		} catch (Exception ex) {
			ex.printStackTrace();
			if(dbUtilTemp!=null){
				dbUtilTemp.rollbackTransaction();
			}
		}
		// The insert runs after the try block, so it happens even if building the row threw.
		if(dbUtil==null){
			int op = dbUtilTemp.buildDBOperate("RS_B35",dbDataRow);
			if(op==1){
				dbUtilTemp.commitTransaction();
			}else{
				dbUtilTemp.rollbackTransaction();
			}
		}else{
			dbUtil.buildDBOperate("RS_B35",dbDataRow);
		}
	}
	
	/**
	 * 机构状态发生变化（撤销、恢复）时调用RS_B35新增记录
	 * @param orgid 机构编码
	 * @param type 沿革情况编码
	 */
	public void updateOrganInfoAdd(String orgid, String type) {
		// The LEFT JOIN fetches the node's RS_B01 key as BID. The type filter means posts (@K)
		// find no row, so no history record is written for them.
		String sql = "SELECT T1.ID,T1.NAME,T2.ID BID FROM RS_UNMK T1 LEFT JOIN RS_B01 T2 ON T1.ID=T2.SID WHERE T1.ID = ? AND ( T1.TYPE=? OR T1.TYPE=? )";
		// Nothing is written when the code does not exist or is not a unit or department.
		Collection cols = getDatabase().output(sql, new String[]{orgid,"UN","UM"});//判断机构是否存在
		String istr = null;
		if(cols!=null && !cols.isEmpty()){
			DBRow dbRow = (DBRow)cols.iterator().next();	
			//增加RS_B35信息
			if("04".equals(type)){
				istr = " 被撤销";
			}else if("05".equals(type)){
				istr = " 被恢复";
			}else{
				istr = " 未知沿革";
			}
			DBDataUtil dbUtil = null;
			try {
				dbUtil = new DBDataUtil();
				dbUtil.setAutoPrimaryKey(false);
				dbUtil.openTransaction();
				DBDataRow dbDataRow = new DBDataRow();
				DBDataField dbField = null;
				Timestamp time = new Timestamp((new Date()).getTime());
				//记录ID
				dbField = new DBDataField("ID",UUID.randomUUID().toString(),Boolean.valueOf(true));
				dbDataRow.add(dbField);
				//单位信息主键
				dbField = new DBDataField("SID",dbRow.getValue("BID")+"");
				dbDataRow.add(dbField);
				//B3501沿革名称
				dbField = new DBDataField("B3501",dbRow.getValue("NAME")+"");
				dbDataRow.add(dbField);
				//B3502沿革单位代码
				dbField = new DBDataField("B3502",dbRow.getValue("ID")+"");
				dbDataRow.add(dbField);						
				//B3503沿革情况编码	
				dbField = new DBDataField("B3503",type);
				dbDataRow.add(dbField);
				//B3513沿革日期
				dbField = new DBDataField("B3513",time);
				dbDataRow.add(dbField);
				//B3511沿革说明
				dbField = new DBDataField("B3511","“"+dbRow.getValue("NAME")+"”" + istr);
				dbDataRow.add(dbField);
				//插入数据到数据库
				int op = dbUtil.buildDBOperate("RS_B35",dbDataRow); 
				if(op==1){
					dbUtil.commitTransaction();
				}else{
					dbUtil.rollbackTransaction();
				}
			}catch(Exception ex){
				ex.printStackTrace();
				if(dbUtil!=null){
					dbUtil.rollbackTransaction();
				}
			}
		}
	}
	
	
	/**
	 * 获取机构单位树的叶子节点
	 * @param currootid 当前根节点
	 * @param type 节点类型
	 * @param state 节点状态
	 * @return 叶子节点列表
	 */
	public List organTreeNodes(String currootid, String type,String state) {
		// The javadoc speaks of leaves, but the query returns every descendant of currootid with
		// the given type and state, ordered by ID. "_%" requires at least one extra character, so
		// the root is excluded; for root "01" both "0101" and "010101" match.
		TreeNode node = null;
		ArrayList tree = new ArrayList();
		// A null root gives an empty list rather than matching everything.
		if (currootid == null) {
			return tree;
		}
		String sql = "SELECT T.ID ID,T.NAME TEXT,T.SID FID,CONCAT(T.NAME,'@',T.TYPE ,'@',T.STATE) QTIP,T.ICONCLS ICONCLS " +
				" FROM RS_UNMK T WHERE  T.TYPE = ? " +
				" AND T.STATE = ? AND T.ID LIKE ? " +
				" ORDER BY T.ID ASC";
		Collection cols = getDatabase().output(
				sql, new String[]{type,state,currootid + "_%"});
		if (cols == null) {
			return tree;
		}
		Iterator<DBRow> its = cols.iterator();
		while (its.hasNext()) {
			DBRow tmpRow = its.next();
			node = new TreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			// Every node gets currootid as its parent, not its own SID, so deeper descendants
			// appear directly under the root.
			node.setFid(currootid);
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			tree.add(node);
		}
		return tree;
	}
	/**
	 * 机构划转
	 * @param mids 被划转的机构集合
	 * @param mdobj 划转的目标机构或部门
	 * @return
	 */
	public boolean mechOrgan(JSONArray mids,JSONObject mdobj){
		// Transfers one or more organizations (mids) to a target (mdobj). Each entry in mids needs
		// NAME, ID, TID (its RS_B01 key) and TYPE; mdobj needs NAME, ID, TYPE and TID. All writes
		// share one transaction, and any failure rolls back the whole batch.
		JSONObject mobj = null;
		DBDataRow dbDataRow = null;
		DBDataField dbField = null;
		StringBuffer ygfx  = new StringBuffer();
		
		// Builds one description covering the whole batch. For sources A and B moved to C it reads
		// “A”,“B” followed by the transfer word and “C”, and the same text goes on every history
		// row.
		for(int i=0; i<mids.size(); i++){
			mobj = (JSONObject)mids.get(i);
			ygfx.append("“").append(mobj.get("NAME")).append("”");
			if((i+1)<mids.size()){
				ygfx.append(",");
			}
		}
		ygfx.append(" 划转至  “").append(mdobj.get("NAME")).append("”");
		String nid  =null;
		String mid = null;
		//划转到哪个单位
		if("UM".equalsIgnoreCase(mdobj.getString("TYPE"))){
			mid = mdobj.getString("ID");
			nid = getNearOrgan(mid);
		}else{
			nid = mdobj.getString("ID");
		}
		boolean flag = true;
		DBDataUtil dbUtil = null;
		try {
			dbUtil = new DBDataUtil();
			dbUtil.setAutoPrimaryKey(false);
			dbUtil.openTransaction();
			Timestamp time = new Timestamp((new Date()).getTime());
			// For each source this writes two history rows, flags the source node, and then moves
			// its people, in that order.
			for(int i=0; i<mids.size(); i++){
				mobj = (JSONObject)mids.get(i);
				dbDataRow = new DBDataRow();
				dbField = new DBDataField("ID",UUID.randomUUID().toString(),Boolean.valueOf(true));
				dbDataRow.add(dbField);
				// The first history row is filed under the source's RS_B01 key.
				dbField = new DBDataField("SID",mobj.get("TID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3501",mobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3502",mobj.get("ID"));
				dbDataRow.add(dbField);
				// "03" is the history code for a transfer; mergeOrgan writes "02" in the same
				// place.
				dbField = new DBDataField("B3503","03");
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3504",mdobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3505",mdobj.get("ID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3513",time);
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3511",ygfx.toString());
				dbDataRow.add(dbField);
				//插入数据到数据库
				int op = dbUtil.buildDBOperate("RS_B35",dbDataRow); 
				if(op!=1){
					flag = false;
					break;
				}
				dbDataRow = new DBDataRow();
				dbField = new DBDataField("ID",UUID.randomUUID().toString(),Boolean.valueOf(true));
				dbDataRow.add(dbField);
				// The second row is filed under the target's RS_B01 key, so both organizations
				// show the event.
				dbField = new DBDataField("SID",mdobj.get("TID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3501",mobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3502",mobj.get("ID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3503","03");
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3504",mdobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3505",mdobj.get("ID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3513",time);
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3511",ygfx.toString());
				dbDataRow.add(dbField);
				//插入数据到数据库
				op = dbUtil.buildDBOperate("RS_B35",dbDataRow); 
				if(op!=1){
					flag = false;
					break;
				}
				dbDataRow = new DBDataRow();
				// This row carries the existing source code as its key, so buildDBOperate updates
				// that RS_UNMK row instead of inserting one.
				dbField = new DBDataField("ID", mobj.get("ID"), Boolean.valueOf(true));
				dbDataRow.add(dbField);
				dbField = new DBDataField("ICONCLS", "rs_hz_Cls");
				dbDataRow.add(dbField);
				// STATE -2 marks a transferred node. checkChildHasSameNameNode ignores this state,
				// so the old name can be reused under the same parent.
				dbField = new DBDataField("STATE","-2");
				dbDataRow.add(dbField);
				op = dbUtil.buildDBOperate("RS_UNMK",dbDataRow); 
				// An update of an existing row is expected to report 2 here; any other value
				// aborts the batch.
				if(op!=2){
					flag = false;
					break;
				}
				if(flag){
					// preparePerson runs in the same transaction, so moved people are rolled back
					// together with the history rows if a later source fails.
					flag = preparePerson(dbUtil, mobj.getString("ID"), mobj.getString("TYPE"), nid, mid);
					if(!flag){
						break;
					}
				}
			}
			if(flag){
				flag  =  dbUtil.commitTransaction();
			}else{
				dbUtil.rollbackTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if(dbUtil!=null){
				dbUtil.rollbackTransaction();
			}
			flag = false;
		}
		return flag;
	}
	

	/**
	 * 机构合并
	 * @param mids 被合并的机构集合
	 * @param mdobj 合并的目标机构或部门
	 * @return
	 */
	public boolean mergeOrgan(JSONArray mids,JSONObject mdobj){
		// Same flow as mechOrgan, with history code "02", icon rs_hb_Cls and STATE -1 in place of
		// the transfer values. A change to one of the two methods usually needs the same change in
		// the other.
		JSONObject mobj = null;
		DBDataRow dbDataRow = null;
		DBDataField dbField = null;
		StringBuffer ygfx  = new StringBuffer();
		
		for(int i=0; i<mids.size(); i++){
			mobj = (JSONObject)mids.get(i);
			ygfx.append("“").append(mobj.get("NAME")).append("”");
			if((i+1)<mids.size()){
				ygfx.append(",");
			}
		}
		ygfx.append(" 合并至  “").append(mdobj.get("NAME")).append("”");
		String nid  =null;
		String mid = null;
		//合并到哪个单位
		if("UM".equalsIgnoreCase(mdobj.getString("TYPE"))){
			mid = mdobj.getString("ID");
			nid = getNearOrgan(mid);
		}else{
			nid = mdobj.getString("ID");
		}
		boolean flag = true;
		DBDataUtil dbUtil = null;
		try {
			dbUtil = new DBDataUtil();
			dbUtil.setAutoPrimaryKey(false);
			dbUtil.openTransaction();
			Timestamp time = new Timestamp((new Date()).getTime());
			for(int i=0; i<mids.size(); i++){
				mobj = (JSONObject)mids.get(i);
				dbDataRow = new DBDataRow();
				dbField = new DBDataField("ID",UUID.randomUUID().toString(),Boolean.valueOf(true));
				dbDataRow.add(dbField);
				dbField = new DBDataField("SID",mobj.get("TID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3501",mobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3502",mobj.get("ID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3503","02");
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3504",mdobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3505",mdobj.get("ID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3513",time);
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3511",ygfx.toString());
				dbDataRow.add(dbField);
				//插入数据到数据库
				int op = dbUtil.buildDBOperate("RS_B35",dbDataRow); 
				if(op!=1){
					flag = false;
					break;
				}
				dbDataRow = new DBDataRow();
				dbField = new DBDataField("ID",UUID.randomUUID().toString(),Boolean.valueOf(true));
				dbDataRow.add(dbField);
				dbField = new DBDataField("SID",mdobj.get("TID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3501",mobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3502",mobj.get("ID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3503","02");
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3504",mdobj.get("NAME"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3505",mdobj.get("ID"));
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3513",time);
				dbDataRow.add(dbField);
				dbField = new DBDataField("B3511",ygfx.toString());
				dbDataRow.add(dbField);
				//插入数据到数据库
				op = dbUtil.buildDBOperate("RS_B35",dbDataRow); 
				if(op!=1){
					flag = false;
					break;
				}
				dbDataRow = new DBDataRow();
				dbField = new DBDataField("ID", mobj.get("ID"), Boolean.valueOf(true));
				dbDataRow.add(dbField);
				dbField = new DBDataField("ICONCLS", "rs_hb_Cls");
				dbDataRow.add(dbField);
				// STATE -1 marks a merged node. checkChildHasSameNameNode also excludes this state
				// when it checks for duplicate names.
				dbField = new DBDataField("STATE","-1");
				dbDataRow.add(dbField);
				op = dbUtil.buildDBOperate("RS_UNMK",dbDataRow); 
				// The RS_UNMK update must report 2, the same rule as in mechOrgan.
				if(op!=2){
					flag = false;
					break;
				}
				if(flag){
					flag = preparePerson(dbUtil, mobj.getString("ID"), mobj.getString("TYPE"), nid, mid);
					if(!flag){
						break;
					}
				}
			}
			if(flag){
				flag  =  dbUtil.commitTransaction();
			}else{
				dbUtil.rollbackTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if(dbUtil!=null){
				dbUtil.rollbackTransaction();
			}
			flag = false;
		}
		return flag;
	}

	/**
	 * 机构划转或合并，修改人员所在机构及部门
	 * @param dbUtil 当前事务
	 * @param orgid 原单位或部门代码
	 * @param orgtype 原单位或部门类型UN,UM
	 * @param nid 所属机构
	 * @param mid 所属部门
	 */
	private boolean preparePerson(DBDataUtil dbUtil,String orgid,String orgtype,String nid,String mid){
		// Builds a single UPDATE on RS_A01 inside the caller's transaction. Example: orgtype UM,
		// orgid "010205", nid "0102", mid "010203" gives SET NID=?,MID=? WHERE MID=? with
		// parameters 0102, 010203, 010205. For a unit source and a unit target it is SET NID=?
		// WHERE NID=?.
		String msql = "";
		String[] params = null;
		if(mid!=null){
			msql = ",MID=?";
			params = new String[]{nid,mid,orgid};
		}else{
			params = new String[]{nid,orgid};
		}
		// The WHERE clause matches orgid exactly, so only people recorded directly on the moved
		// node are changed by this statement.
		String opsql = "UPDATE RS_A01 SET NID=?"+msql+" WHERE "+("UM".equalsIgnoreCase(orgtype)?"MID=?":"NID=?");
		return dbUtil.buildDBOperateSQL(opsql,params);
	}
	
	public Collection getDecOrgansByStr(String strids){
		// Takes a comma-separated list of roots and returns their active (STATE "1") unit and
		// department descendants, each row joined with its RS_B01 key as TID. "_%" leaves each
		// root itself out.
		Collection co = new ArrayList();
		if(strids!=null){
			String[] strs = strids.split(",");
			String sql = "SELECT T.*,T1.ID TID FROM RS_UNMK T LEFT JOIN RS_B01 T1 ON T.ID=T1.SID WHERE T.STATE = ? AND ( T.TYPE = ? OR T.TYPE = ? ) AND T.ID LIKE ? ";
			Collection tmpco = null;
			// Results are appended root by root without merging, so overlapping roots such as
			// "01,0102" return the rows under 0102 twice.
			for(int i=0; i<strs.length; i++){
				tmpco = getDatabase().output(sql, new String[]{"1","UN","UM",strs[i]+"_%"});
				if(tmpco!=null){
					co.addAll(tmpco);
				}
			}
			return co;
		}
		// A null list gives an empty collection.
		return co;
	}
	
	public Collection getOrgansByStr(String strids){
		// Looks up the listed codes themselves (not their descendants), keeps only active ones,
		// and adds each one's RS_B01 key as TID.
		Collection co = new ArrayList();
		if(strids!=null){
			String[] strs = strids.split(",");
			String sql = "SELECT T.*,T1.ID TID FROM RS_UNMK T LEFT JOIN RS_B01 T1 ON T.ID=T1.SID WHERE T.STATE = 1 AND T.ID IN ( ";
			// Emits one placeholder per entry; "01,02" becomes IN ( ?,? ), matching the strs array
			// passed as parameters.
			for(int i=0; i<strs.length; i++){
				if((i+1)<strs.length){
					sql += "?,";
				}else{
					sql += "?";
				}
			}
			sql += " )";
			co = getDatabase().output(sql,strs);
			return co;
		}
		return co;
	}
	
	/**
	 * 获取下发用的单位路由信息
	 * @param currootid
	 * @return
	 */
	public Collection getIssueOrgans(String currootid) {

		// Builds the ID/NAME rows used for issuing: first the ancestors of the root, then the
		// active units at the root and one level below it. A null root gives an empty collection.
		PreparedStatement st = null;
		ResultSet rs = null;
		Collection co = new ArrayList();
		// A null root returns an empty collection.
		if (currootid == null) {
			return co;
		}
		DBDataRow dbRow = null;
		DBDataField dbField = null;
		Connection con = this.getDatabase().getConnection();
		try {
			String sql = "select t.ID,t.NAME  from RS_UNMK t where t.TYPE = ? and t.STATE=? and t.ID like ? order by t.ID ";
			//判断是否为根目录，为其它时，将根据ID逐步查询父节点信息
			if(!"0".equals(currootid.trim())){
				StringBuffer buffer = new StringBuffer();
				String tid = currootid.trim();
				// "0" is always added. Two characters are then removed at a time while the code is
				// at least 8 long; for "0102030405" this yields "01020304" and "010203", so
				// ancestors shorter than 6 characters other than "0" are not listed.
				List pids = new ArrayList();
				pids.add("0");
				while(tid.length()>=8){
					tid = tid.substring(0,tid.length()-2);
					pids.add(tid);
				}
				for(int i=0; i<pids.size(); i++){
					buffer.append("?,");
				}
				buffer.deleteCharAt(buffer.length()-1);
				// The ancestor query has no type or state filter, so revoked or department
				// ancestors are listed as well.
				String upsql = "SELECT t.ID,t.NAME  from RS_UNMK t WHERE  t.ID in ( "+buffer.toString()+" ) ORDER BY  t.ID ";
				String[] params = null;
				for(int i=0; i<pids.size(); i++){
					if(params==null){
						params = new String[pids.size()];
					}
					params[i] = pids.get(i).toString();
				}
				Collection cols = getDatabase().output(upsql, params);
				if (cols != null) {
					Iterator<DBRow> its = cols.iterator();
					DBRow tmpRow = null;
					while (its.hasNext()) {
						tmpRow = its.next();
						String code = tmpRow.getStringValue("ID");
						dbRow = new DBDataRow();
						dbField = new DBDataField();
						dbField.setKey("ID");
						dbField.setValue(code);
						dbRow.add(dbField);
						dbField = new DBDataField();
						dbField.setKey("NAME");
						dbField.setValue(tmpRow.getStringValue("NAME"));
						dbRow.add(dbField);
						co.add(dbRow);
					}
				}
				st = con.prepareStatement(sql);
				st.setString(1, "UN");
				st.setString(2, "1");
				// Active units whose code starts with the root, including the root itself; the
				// loop below trims this to one level.
				st.setString(3, currootid.trim()+ "%");
				rs = st.executeQuery();
			}else{
				// For the tree root "0", the node itself and its direct children are listed,
				// matched by ID and SID instead of by prefix.
				sql = "select t.ID,t.NAME  from RS_UNMK t where t.TYPE=? and t.STATE=? and ( t.ID=? or t.SID=? ) order by t.ID ";
				st = con.prepareStatement(sql);
				st.setString(1, "UN");
				st.setString(2, "1");
				st.setString(3, "0");
				st.setString(4, "0");
				rs = st.executeQuery();
			}
		
			String id = null;
			while (rs.next()) {
				id = rs.getString("ID");
				if(id!=null){
					//非根目录时只保留当前节点及其直接下级
					if(!"0".equals(currootid.trim()) && currootid.length()+2<id.length()){
						continue;
					}
					dbRow = new DBDataRow();
					dbField = new DBDataField();
					dbField.setKey("ID");
					dbField.setValue(id);
					dbRow.add(dbField);
					dbField = new DBDataField();
					dbField.setKey("NAME");
					dbField.setValue(rs.getString("NAME"));
					dbRow.add(dbField);
					co.add(dbRow);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return co;
	}

	/**
	 * 获取新增加单位，部门与下属机构的系统编码，-1(当前根节点一下最多容纳99个单位,部门,下属机构子节点)
	 * @param sid 主键
	 * @return 单位,部门,下属机构编码最大值, 为-1：则表示为超过范围
	 */
	public String getSystemUnmKPrimaryKey(String sid) {

		// Proposes the next two-digit child code under sid in BK_SYS_UNMK. Returns null when sid
		// does not exist or on an SQL error.
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		String maxID = null;
		boolean flag = false;

		try {
			//确定查询是否存在该节点
			String sqlKey = "select ID  from BK_SYS_UNMK t where t.ID = ? ";
			st = con.prepareStatement(sqlKey);
			st.setString(1, sid);
			rs = st.executeQuery();

			if (rs.next()) {
				flag = true;
			}
			
			if(!flag) {
				return null;
			}
			
			//单位/部门/下属机构(必须通过当前sid寻找一个相同的最大code值作为一个新的code值，而不能仅仅通过最大code值来作为新的code编码)
			sqlKey = "select ID  from BK_SYS_UNMK t where t.SID=?  order by ID desc";
			st = con.prepareStatement(sqlKey);
			st.setString(1, sid);
			rs = st.executeQuery();

			if (rs.next()) {
				maxID = rs.getString(1);
			}
			//当前部门下具有最大相同根节点ID
			if (maxID != null) {
				// Example: sid "0102" with largest child "010209" takes suffix "09", increments it
				// to 10 and returns "010210"; suffix "05" becomes "06", padded back to two digits.
				String last = maxID.substring(sid.length(), maxID.length());//获取当前最大值
				int lastnum = Integer.parseInt(last);
				if (++lastnum < 10) {
					last = "0" + lastnum;
				} else if(lastnum==100){
					return "-1";
				}else{
					last = String.valueOf(lastnum);
				}
				return sid + last;
			} else {
				// A parent with no children starts at "01".
				return sid + "01";
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过单位主键，获取对应所有基本信息值
	 * @param id 主键
	 * @return json对象
	 */
	public JSONObject getOrganNodeById(String id){
		
		// Returns an empty JSON object when no row matches. accumulate is used on a fresh object,
		// and since ID is queried as the key one row is expected; a second row would turn each
		// value into an array.
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		JSONObject jObject = new JSONObject();
		
		try{
			String sql = "select t.ID,t.SID,t.NAME,t.TYPE,t.OID,t.ICONCLS,t.UORDER,t.STATE,t.REMARKS  from RS_UNMK t where t.ID = ? ";
			st = con.prepareStatement(sql);
			st.setString(1, id);
			
			rs = st.executeQuery();
			while(rs.next()){
				//json对象打包
				jObject.accumulate("ID", rs.getString("ID"));
				jObject.accumulate("SID", rs.getString("SID"));
				jObject.accumulate("NAME", rs.getString("NAME"));
				jObject.accumulate("TYPE", rs.getString("TYPE"));
				jObject.accumulate("OID", rs.getString("OID"));
				jObject.accumulate("ICONCLS", rs.getString("ICONCLS"));
				// getInt turns a null UORDER into 0.
				jObject.accumulate("UORDER", rs.getInt("UORDER"));
				jObject.accumulate("REMARKS", rs.getString("REMARKS"));
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return jObject;
	}
	
	/**
	 * 验证当前机构根节点ID="0"是否存在，判断为增加还是修改
	 * @return json对象，FLAG表示是否存在
	 * 
	 */
	public JSONObject checkOrganRoot(){
		// Reports whether the tree root with ID "0" exists, which callers use to decide between
		// creating and editing it.
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		JSONObject jObject = new JSONObject();
		boolean flag = false;
		
		try{
			String sql = "select t.ID,t.NAME,t.STATE  from RS_UNMK t where t.ID = '0' ";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			
			// On a hit, FLAG true is followed by the root's ID, NAME and STATE; on a miss, only
			// FLAG false is set below.
			while(rs.next()){
				flag = true;	
				jObject.accumulate("FLAG", flag);
				//json对象打包
				jObject.accumulate("ID", rs.getString("ID"));
				jObject.accumulate("NAME", rs.getString("NAME"));
				jObject.accumulate("STATE", rs.getInt("STATE"));
			}
			if(!flag){
				jObject.accumulate("FLAG", flag);
			}
		}catch(SQLException e){
			e.printStackTrace();
			// An SQL error adds FLAG false as well.
			jObject.accumulate("FLAG", false);
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return jObject;
	}
	
	/**
	 * 验证当前节点下是否有子节点
	 * @param SID 父节点ID
	 * @return true-含有子节点
	 * 
	 */
	public boolean checkExistChildNodes(String SID){
		// Counts children of any type or state under the given parent; an SQL error gives false.
		boolean option = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int counts = 0;
		
		try{
			String sql = "select count(*)  from RS_UNMK t where t.SID=?";
			st = con.prepareStatement(sql);
			st.setString(1, SID);
			rs = st.executeQuery();

			while (rs.next()) {
				counts = rs.getInt(1);
				if (counts > 0) {
					option = true;
				}
			}	
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
	}
	
	/**
	 * 验证当前节点下是否有有效的子节点
	 * @param SID 父节点ID
	 * @param flag 为true时同时检查RS_UNMKG
	 * @return true-含有子节点
	 * 
	 */
	public boolean checkExistInForceChildNodes(String SID,boolean flag){
		// First counts active (STATE "1") RS_UNMK children. Only when there are none and flag is
		// set does it also count active rows with this parent in RS_UNMKG. An SQL error gives
		// false.
		boolean option = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int counts = 0;
		
		try{
			String sql = "SELECT COUNT(*) FROM RS_UNMK T WHERE T.SID=? AND T.STATE=?";
			st = con.prepareStatement(sql);
			st.setString(1, SID);
			st.setString(2, "1");
			rs = st.executeQuery();
			if(rs.next()){
				counts = rs.getInt(1);
				if(counts>0){
					option = true;
				}else if(flag){
					sql = "SELECT COUNT(*) FROM RS_UNMKG T WHERE T.SID=? AND T.STATE=?";
					st = con.prepareStatement(sql);
					st.setString(1, SID);
					st.setString(2, "1");
					rs = st.executeQuery();
					if(rs.next()){
						counts = rs.getInt(1);
						if(counts>0){
							option = true;
						}
					}
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
	}
	
	
	
	/**
	 * 验证当前机构节点下是否存在指定类型的子节点
	 * @param SID 父节点ID
	 * @param type 节点类型
	 * @return true-含有子节点
	 * 
	 */
	public boolean checkExistOrganOrDepartmentChildNode(String SID, String type){
		// Like checkExistChildNodes, but only children of the given type count, whatever their
		// state.
		boolean option = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int counts = 0;
		
		try{
			String sql = "select count(*)  from RS_UNMK t where t.SID=? and t.type = ? ";
			st = con.prepareStatement(sql);
			st.setString(1, SID);
			st.setString(2, type);
			rs = st.executeQuery();

			while (rs.next()) {
				counts = rs.getInt(1);
				if (counts > 0) {
					option = true;
				}
			}	
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
	}
	
	/**
	 * 查询节点的同级节点中是否存在指定类型的节点
	 * @param id 节点ID
	 * @param type 节点类型
	 * @return true - 存在，false - 不存在
	 * 
	 */
	public boolean checkExistOrganOrDepartmentSameNode(String id, String type){
		// Looks up the node's parent in a subquery and counts rows of the given type under it, so
		// the node itself counts if its own type matches. An unknown id gives a NULL parent, which
		// equals nothing, so the result is false.
		boolean option = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int counts = 0;
		
		try{
			String sql = "select count(*) from RS_UNMK t where t.sid = (select t1.sid from RS_UNMK t1 where t1.id = ? ) and t.type = ?";
			st = con.prepareStatement(sql);
			st.setString(1, id);
			st.setString(2, type);
			rs = st.executeQuery();

			while (rs.next()) {
				counts = rs.getInt(1);
				if (counts > 0) {
					option = true;
				}
			}	
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
	}
	
	/**
	 * 查询子节点是否有重名节点
	 * @param sid 父ID 标识
	 * @param name 名称
	 * @param id 排除的节点ID
	 * @return true - 同名，false - 不同名
	 * 
	 */
	public boolean checkChildHasSameNameNode(String sid,String name, String id){
		// Pass the node being renamed as id so it does not clash with itself; for a new node any
		// code not in the table will do. Merged (-1) and transferred (-2) nodes are ignored, but
		// revoked nodes (0) still count as taken.
		boolean option = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int counts = 0;
		
		try{
			String sql = "select count(*) from RS_UNMK t where t.sid = ? and t.name = ? and t.id != ? and t.state not in (?,?)";
			st = con.prepareStatement(sql);
			st.setString(1, sid);
			st.setString(2, name);
			st.setString(3, id);
			st.setString(4,"-1");
			st.setString(5,"-2");
			
			rs = st.executeQuery();

			while (rs.next()) {
				counts = rs.getInt(1);
				if (counts > 0) {
					option = true;
				}
			}	
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
	}
	
	/**
	 * 新增单位节点
	 * @param request 参数集
	 * @param id 新增实体节点ID
	 * @return true-操作成功，false-操作失败
	 */
	public boolean createOrganNode(HttpServletRequest request,String id){
		// Creates a unit: the RS_UNMK row with TYPE UN and STATE 1, then an RS_B01 extension row
		// with a new UUID key, in one transaction. After the commit it writes the creation history
		// row through createOrganInfoAdd in a separate transaction, so a failure there does not
		// undo the unit.
		boolean flag = false;
		String oid = request.getParameter("OID");
		
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = new DBDataUtil();
			DBDataRow dbRow = null;
			DBDataField field = null;
		
			dbDataUtil.setAutoPrimaryKey(false);
			dbDataUtil.openTransaction();
			//组织机构
			dbRow = new DBDataRow();
			// id
			field = new DBDataField("ID", id, Boolean.valueOf(true));
			dbRow.add(field);
			field = new DBDataField("SID", request.getParameter("SID"));
			dbRow.add(field);
			field = new DBDataField("NAME", request.getParameter("NAME"));
			dbRow.add(field);
			// The type is fixed to UN here, whatever the request says; createOrganOrDepartNode
			// reads TYPE from the request instead.
			field = new DBDataField("TYPE", "UN");
			dbRow.add(field);
			field = new DBDataField("OID", oid != null ? oid : "");
			dbRow.add(field);
			field = new DBDataField("ICONCLS", "rs_dw_Cls");
			dbRow.add(field);
			field = new DBDataField("UORDER", 0);
			dbRow.add(field);
			field = new DBDataField("STATE", 1);
			dbRow.add(field);
			field = new DBDataField("REMARKS", request.getParameter("REMARKS"));
			dbRow.add(field);
			
			int op = dbDataUtil.buildDBOperate("RS_UNMK", dbRow);
			if(op==1){
				//组织机构扩展信息B01
				dbRow = new DBDataRow();
				// This key is passed to createOrganInfoAdd as the history row's SID.
				String orgbid = UUID.randomUUID().toString();
				// id
				field = new DBDataField("ID", orgbid, Boolean.valueOf(true));
				dbRow.add(field);
				field = new DBDataField("SID", id);
				dbRow.add(field);
				field = new DBDataField("B0110", request.getParameter("NAME"));
				dbRow.add(field);
				
				op = dbDataUtil.buildDBOperate("RS_B01", dbRow);
				// The history row is only written when both inserts succeeded and the commit went
				// through.
				if(op==1){	
					flag  =  dbDataUtil.commitTransaction();
					if(flag){
						createOrganInfoAdd(id,request.getParameter("NAME"),orgbid,null);
					}
				}
			}else{
				dbDataUtil.rollbackTransaction();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(dbDataUtil!=null){
				dbDataUtil.rollbackTransaction();
			}
			flag = false;
		}
		return flag;
	}
	public boolean updateOrganIsRootNode(String id){
		// Moves the ISROOT marker: all rows are cleared first and then the given id is set, both
		// in one JDBC transaction. The clear comes first, so after a commit at most that one row
		// carries ISROOT=1. The method returns true even if no row has that id.
		Connection con = this.getDatabase().getConnection();
		PreparedStatement stdel = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean flag = false;
		
		try{
			// Manual commit keeps the clear and the set together; an SQLException rolls both back.
			con.setAutoCommit(false);
			String sql1 = "update RS_UNMK t set t.ISROOT=0 where t.ISROOT = 1";
			st = con.prepareStatement(sql1);
			st.execute();	
			
			String sql2 = "update RS_UNMK t set t.ISROOT=1 where t.ID = ?";
			st = con.prepareStatement(sql2);
			st.setString(1, id);
			st.execute();
			
			con.commit();
			flag = true;
		}catch(SQLException e){
			e.printStackTrace();
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}finally{
			try {
				if(st != null) st.close();
				if(stdel != null) stdel.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;	
	}
	
	/**
	 * 新增单位、部门节点
	 * @param request 参数集
	 * @param id 新增实体节点ID
	 * @return true-操作成功，false-操作失败
	 * @throws SQLException 
	 */
	public boolean createOrganOrDepartNode(HttpServletRequest request,String id) throws SQLException{
		// Creates a unit or department under FMCODE, using the TYPE from the request. It inserts
		// the RS_UNMK row and an RS_B01 row, updates the BK_UP_D copy and then commits. A
		// non-numeric UORDER throws NumberFormatException before any insert; it is caught, and the
		// method rolls back and returns false.
		boolean flag = false;
		
		String oid = request.getParameter("OID");
		String uorder = request.getParameter("UORDER");
		
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = new DBDataUtil();
			DBDataRow dbRow = null;
			DBDataField field = null;
		
			String type = request.getParameter("TYPE");
			
			dbDataUtil.setAutoPrimaryKey(false);
			dbDataUtil.openTransaction();
			
			//组织机构
			dbRow = new DBDataRow();
			// id
			field = new DBDataField("ID", id, Boolean.valueOf(true));
			dbRow.add(field);
			field = new DBDataField("SID", request.getParameter("FMCODE"));
			dbRow.add(field);
			field = new DBDataField("NAME", request.getParameter("NAME"));
			dbRow.add(field);
			field = new DBDataField("TYPE", type);
			dbRow.add(field);
			field = new DBDataField("OID", oid != null ? oid : "");
			dbRow.add(field);
			// The icon follows the type through getOrganTypeIconCls, so a type other than UN, UM
			// or @K gets an empty icon class.
			field = new DBDataField("ICONCLS", this.getOrganTypeIconCls(type));
			dbRow.add(field);
			field = new DBDataField("UORDER", uorder != null && !"".equals(uorder) ? Integer.parseInt(uorder):0);
			dbRow.add(field);
			field = new DBDataField("STATE", 1);
			dbRow.add(field);
			field = new DBDataField("REMARKS", request.getParameter("REMARKS"));
			dbRow.add(field);
			
			int op = dbDataUtil.buildDBOperate("RS_UNMK", dbRow);
			if(op==1){
				//组织机构扩展信息B01
				dbRow = new DBDataRow();
				// id
				field = new DBDataField("ID", id, Boolean.valueOf(true));
				dbRow.add(field);
				field = new DBDataField("SID", id);
				dbRow.add(field);
				
				op = dbDataUtil.buildDBOperate("RS_B01", dbRow);
				if(op==1){
					// The copy in BK_UP_D is written before the commit, with BID from the request
					// as FDCODE, VALID "1" and the same order value.
					createOrUpdateD(id, request.getParameter("NAME"), request.getParameter("BID"), request.getParameter("REMARKS"), "1", (
							uorder != null && !"".equals(uorder) ? uorder: "0"));
					flag  =  dbDataUtil.commitTransaction();
				}else{
					dbDataUtil.rollbackTransaction();
				}
			}else{
				dbDataUtil.rollbackTransaction();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(dbDataUtil!=null){
				dbDataUtil.rollbackTransaction();
			}
			flag = false;
		}
		return flag;
	}
	
	
	/**
	 * 上级 单位
	 * @param DCODE 单位或部门代码
	 * @return 
	 */
	public String findUn(String DCODE) {
		// Walks up SID links one level per recursive call until it reaches a UN row and returns
		// that code. Example: "010203" is a UM whose SID "0102" is a UN, so the result is "0102";
		// a UN code returns itself.
		BaseBO bo = BaseBO.getInstance();
		DBRow tmpRow = new DBRow();
		tmpRow.add(new DataField("RS_UNMK", "ID", "string", true, true, DCODE));
		DBRow _orgRow = bo.getByIdentify("RS_UNMK", tmpRow);
		String type = _orgRow.getStringValue("TYPE");
		if ("UN".equalsIgnoreCase(type)) {
			return _orgRow.getStringValue("ID");
		} else {
			return findUn(_orgRow.getStringValue("SID"));
		}
	}
	
	/**
	 * 批量同步人员数据
	 * @param DCODE 父ID
	 * @param out
	 * @return true - 操作成功，false - 操作失败或异常
	 */
	public boolean sychnodeMan(String DCODE, PrintWriter out) {
			// Copies the people under DCODE into BK_UP_U and their unit or department link into
			// BK_UP_U_D, committing every 2000 people. A code not found in RS_UNMK returns true
			// without doing anything.
			String tbname = "BK_UP_U";
			BaseBO bo = BaseBO.getInstance();
			DBRow tmpRow = new DBRow();
			
			// 查询节点是否合法
			tmpRow.add(new DataField(tbname, "ID", "string", true, true, DCODE));
			DBRow _orgRow = bo.getByIdentify(
					"RS_UNMK", tmpRow);
			if (_orgRow == null) {
				return true;
			}

			String selectsql = "";
			String[] params = new String[0];
			String type = _orgRow.getStringValue("TYPE");
			// Units match people by NID prefix and departments by MID prefix. Only people whose
			// code is already in BK_UP_D qualify, so the organization copy (sychNodeOrg or
			// createOrUpdateD) must be current first.
			if ("UN".equalsIgnoreCase(type)) {
				selectsql = "select a01.ID UCODE,a01.A0101 UNAME,a01."
						+ BaseMap.sex
						+ " GENDER,a01.ID UPWD,a01.NID NID,a01.MID MID from RS_A01 a01 where a01.NID like ?"
						+ " and a01.NID in (select dcode from BK_UP_D where dcode like ?)";
				params = new String[]{DCODE + "%", DCODE + "%"};
			} else if ("UM".equalsIgnoreCase(type)) {
				selectsql = "select a01.ID UCODE,a01.A0101 UNAME,a01."
						+ BaseMap.sex
						+ " GENDER,a01.ID UPWD,a01.NID NID,a01.MID MID from RS_A01 a01 where a01.MID like ?"
						+ " and a01.MID in (select dcode from BK_UP_D where dcode like ?)";
				params = new String[]{DCODE + "%", DCODE + "%"};
			}

			// Fallback unit for people who have no NID of their own.
			String unitid = this.findUn(DCODE);
			printer.outPrintln("查询数据");
			Collection cols = bo.output(selectsql, params);
			printer.outPrintln("开始同步数据");
			Connection con = null;
			boolean oldStatu = true;
			try {
				con = this.getDatabase().getConnection();
				// 保存原事务提交状态，以便最终还原状态
				oldStatu = con.getAutoCommit();
				// 设定自动提交为false，以便手动控制事务
				con.setAutoCommit(false);
				Iterator<DBRow> its = cols.iterator();
				int i = 0;
				while (its.hasNext()) {
					++i;
					DBRow manRow = its.next();
					// UCODE becomes the key so getByIdentify, save and update work on the person's
					// row.
					manRow.getField("UCODE").setPrimaryKey(true);

					String _UCODE = manRow.getStringValue("UCODE");
					String _NID = manRow.getStringValue("NID");
					// NID and MID are removed from the row so they are not written as BK_UP_U
					// columns; their values are kept in local variables for UNITID and the link
					// row.
					manRow.removeField(manRow.getField("NID"));

					String _MID = manRow.getStringValue("MID");
					manRow.removeField(manRow.getField("MID"));

					// A person is linked to their department when they have one, otherwise to
					// their unit.
					String _DCODE = (_MID == null || "".equals(_MID) ? _NID
							: _MID);

					TableData td = new TableData(tbname);
					td.addRow(manRow);
					DBRow _oRow = bo.getByIdentify(
							tbname, manRow);
					// New people get UNITID, UPCODE (their name), VALID "true" and today's CTIME;
					// existing people are updated with the selected columns only, so those four
					// keep their first values.
					if (_oRow == null) {
						manRow.add(new DataField(
								tbname, "UNITID", "string", true,
								false, (_NID == null || "".equals(_NID) ? unitid : _NID)));
						manRow.add(new DataField(
								tbname, "UPCODE", "string", true,
								false, manRow.getStringValue("UNAME")));
						manRow.add(new DataField(
								tbname, "VALID", "string", true,
								false, "true"));
						manRow.add(new DataField(
								tbname, "CTIME", "string", true,
								false, new java.sql.Date((new Date()).getTime())));
						bo.getDatabase().save(td, con);
					} else {
						bo.getDatabase().update(td, con);
					}
					// 同步人员、部门/单位
					DBRow _udRow = new DBRow();
					_udRow.add(new DataField("BK_UP_U_D", "UCODE", "string", true, true, _UCODE));
					DBRow _oudRow = bo.getByIdentify("BK_UP_U_D", _udRow);
					// The link row is only inserted when missing and never updated, so a person
					// who moves keeps the old DCODE here.
					if (_oudRow == null) {
						_udRow.add(new DataField("BK_UP_U_D", "DCODE", "string", true, false, _DCODE));
						TableData tud = new TableData(
								"BK_UP_U_D");
						tud.addRow(_udRow);
						bo.getDatabase().save(tud, con);
					}
					
					//每2000条提交一次
					if (i == 2000) {
						con.commit();
						printer.outPrintln("同步" + 2000 + "条");
						i = 0;
					}
				}
				con.commit();
				printer.outPrintln("同步" + i + "条");
				printer.outPrintln("同步完成");
				con.setAutoCommit(oldStatu);
				return true;
			} catch (Exception e) {
				printer.outPrint("同步失败");
				try {
					// Only work since the last batch commit is rolled back; earlier batches stay
					// saved.
					con.rollback();
					con.setAutoCommit(oldStatu);
				} catch (SQLException se) {
					se.printStackTrace();
					return false;
				}
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
	}

	
	/**
	 * 批量同步机构
	 * @param DCODE 父ID
	 * @return true - 操作成功，false - 操作失败或异常
	 */
	public boolean sychNodeOrg(String DCODE){
		// Copies active units and departments into BK_UP_D, committing every 2000 rows, and
		// inserts or updates each row by DCODE.
		String tbname ="BK_UP_D";
		// For DCODE "0" every active row is taken. Otherwise it takes the node itself plus rows
		// whose SID starts with DCODE; for "01" that means "01" and every descendant, because a
		// descendant's parent code also begins with "01".
		String tsql = !"0".equals(DCODE) ? " (t.sid like ? or t.id=?) and " : "";
		String[] params = !"0".equals(DCODE) ? new String[]{DCODE+"%", DCODE} : new String[0];
		// Columns are aliased to BK_UP_D names, with VALID taken from STATE, so query rows can be
		// saved directly.
		String selectsql = "select t.id DCODE,t.sid FDCODE,t.name DNAME,t.uorder ORDERID,t.remarks TDESC,t.state VALID from RS_UNMK t where "+tsql+" t.state=1 and (t.type='UN' or t.type='UM')";
		BaseBO bo= BaseBO.getInstance();
		printer.outPrintln("查询数据");
		Collection cols = bo.output(selectsql, params);
		printer.outPrintln("开始同步数据");
		Connection con = null;
		boolean oldStatu = true;
		try{
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			Iterator<DBRow> its = cols.iterator();
			int i=0;
			while(its.hasNext()){
				i++;
				DBRow tmpRow = its.next();
				tmpRow.getField("DCODE").setPrimaryKey(true);
				TableData td = new TableData(tbname);
				td.addRow(tmpRow);
				DBRow _oRow =bo.getByIdentify(tbname, tmpRow);
				// Only new rows get CTIME, so an update keeps the original creation date.
				if(_oRow==null){
					tmpRow.add(new DataField(tbname,"CTIME", "string",true,false, new java.sql.Date((new Date()).getTime())));
					bo.getDatabase().save(td,con);
				}else{
					bo.getDatabase().update(td,con);
				}
				// Batch commits cap the size of each transaction; a later failure only rolls back
				// rows since the last commit.
				if(i==2000){
					con.commit();
					printer.outPrintln("同步"+2000+"条");
					i=0;
				}
			}
			con.commit();
			printer.outPrintln("同步"+i+"条");
			printer.outPrintln("同步完成");
			con.setAutoCommit(oldStatu);
			return true;
		}catch(Exception e){
			try {
				con.rollback();
				printer.outPrint("同步失败");
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		}finally{
			try {
				if(con!=null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached only after an exception, so this false means the synchronisation failed,
		// possibly after some batches had already been committed.
		return false;
	}
	
	/**
	 * 同步机构信息
	 * @param DCODE 单位或部门代码
	 * @param DNAME 单位或部门名称
	 * @param FDCODE 父单位或部门代码
	 * @param TDESC 单位或部门描述
	 * @param VALID 单位是否有效 0为撤销 1为有效
	 * @param ORDERID 单位或部门排序序号
	 * @return true - 操作成功，false - 操作失败或异常
	 */
	public boolean createOrUpdateD(String DCODE
			,String DNAME,String FDCODE
			,String TDESC,String VALID
			,String ORDERID){
		// Inserts or updates the BK_UP_D row keyed by DCODE. Null arguments are left out of the
		// row, so an update leaves those columns as they are. repealOrEnableOrganNode relies on
		// this to change only VALID. The method always returns true.
		String tbname ="BK_UP_D";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "DCODE", "string", true, true,
				DCODE));
		if (DNAME != null)
			row.add(new DataField(tbname, "DNAME", "string", true, false,
					DNAME));
		if (FDCODE != null)
			row.add(new DataField(tbname, "FDCODE", "string", true, false,
					FDCODE));
		if (TDESC != null)
			row.add(new DataField(tbname, "TDESC", "string", true, false,
					TDESC));
		if (VALID != null)
			row.add(new DataField(tbname, "VALID", "string", true, false,
					VALID));
		
		if (ORDERID != null)
			row.add(new DataField(tbname, "ORDERID", "string", true, false,
					ORDERID));
		
		TableData td = new TableData(tbname);
		td.addRow(row);
		DBRow orow =BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){
			getDatabase().save(td);
		}else{
			getDatabase().update(td);
		}
		return true;
	}
	
	/**
	 * 同步删除机构
	 * @param id
	 * @return
	 */
	public boolean deleteD(String id){
		// Removes only the row for this exact DCODE; copies of descendants are left alone.
		String tbname ="BK_UP_D";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "DCODE", "string", true, true, id));
		TableData td = new TableData(tbname);
		td.addRow(row);
		return getDatabase().delete(td);
	}
	
	/**
	 * 新增岗位节点
	 * @param request 参数集
	 * @param id 新增实体节点ID
	 * @return true-操作成功，false-操作失败
	 * @throws SQLException 
	 */
	public boolean createPostNode(HttpServletRequest request,String id) throws SQLException{
		// Creates a post. Its id is expected from createPostPrimaryKey, with a three-digit suffix.
		// It inserts the RS_UNMK row and an RS_K01 row that records the unit and department the
		// post belongs to. When no enclosing unit or department is found, it returns false without
		// writing.
		boolean flag = false;
		
		//根据新增岗位节点ID查询该岗位上级单位部门代码(最近)
		String[] unaum = getNearOrganAndDepartment(id);
		
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = new DBDataUtil();
			DBDataRow dbRow = null;
			DBDataField field = null;
			if(unaum!=null){
				String type = request.getParameter("TYPE");
				String uorder = request.getParameter("UORDER");
			
				dbDataUtil.setAutoPrimaryKey(false);
				dbDataUtil.openTransaction();
					
				dbRow = new DBDataRow();
				// id
				field = new DBDataField("ID", id, Boolean.valueOf(true));
				dbRow.add(field);
				// The post's parent comes from the BID request parameter.
				field = new DBDataField("SID", request.getParameter("BID"));
				dbRow.add(field);
				field = new DBDataField("NAME", request.getParameter("NAME"));
				dbRow.add(field);
				field = new DBDataField("TYPE", type);
				dbRow.add(field);
				field = new DBDataField("ICONCLS", this.getOrganTypeIconCls(type));
				dbRow.add(field);
				field = new DBDataField("UORDER", uorder != null && !"".equals(uorder) ? Integer.parseInt(uorder):0);
				dbRow.add(field);
				field = new DBDataField("STATE", 1);
				dbRow.add(field);
				field = new DBDataField("REMARKS", request.getParameter("REMARKS"));
				dbRow.add(field);
					
				int op = dbDataUtil.buildDBOperate("RS_UNMK", dbRow);
				if(op==1){
					//岗位代码
					dbRow = new DBDataRow();
					// id
					field = new DBDataField("ID",UUID.randomUUID().toString(), Boolean.valueOf(true));
					dbRow.add(field);
					field = new DBDataField("SID", id);
					dbRow.add(field);
					// NID is the nearest unit and MID the nearest department, or empty when the
					// post sits directly under a unit.
					field = new DBDataField("NID", unaum[0].toString());
					dbRow.add(field);
					field = new DBDataField("MID", unaum[1] != null ? unaum[1].toString() : "");
					dbRow.add(field);
					
					op = dbDataUtil.buildDBOperate("RS_K01", dbRow); 
					// The commit happens only when both inserts reported 1.
					if(op==1){
						flag  =  dbDataUtil.commitTransaction();
					}
				}else{
					dbDataUtil.rollbackTransaction();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(dbDataUtil!=null){
				dbDataUtil.rollbackTransaction();
			}
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 更新单位节点
	 * @param request 参数集
	 * @param id 节点ID
	 * @param type-类型参数
	 * @return true-操作成功，false-操作失败
	 */
	public boolean updateOrganNode(HttpServletRequest request,String id,String type){
		// Updates name, type, OID, icon, order and remarks of an existing RS_UNMK row. SID and
		// STATE are not in the row, so this cannot move or revoke a node. A non-numeric UORDER
		// throws before anything is written.
		String uorder = request.getParameter("UORDER");
		String oid = request.getParameter("OID");
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ID");
		df.setValue(id);
		row.add(df);

		df = new DataField();
		df.setFieldID("NAME");
		df.setValue(request.getParameter("NAME"));
		row.add(df);
		
		df = new DataField();
		df.setFieldID("TYPE");
		df.setValue(type);
		row.add(df);
			
		df = new DataField();
		df.setFieldID("OID");
		df.setValue(oid != null ? oid : "");
		row.add(df);
	
		df = new DataField();
		df.setFieldID("ICONCLS");
		df.setValue(this.getOrganTypeIconCls(type));
		row.add(df);
		
		df = new DataField();
		df.setFieldID("UORDER");
		df.setValue(uorder != null && !"".equals(uorder) ? Integer.parseInt(uorder) : 0);
		row.add(df);
		
		df = new DataField();
		df.setFieldID("REMARKS");
		df.setValue(request.getParameter("REMARKS"));
		row.add(df);
		
		TableData td = new TableData("RS_UNMK");
		td.addRow(row);
		
		// BK_UP_D is updated first, with FDCODE and VALID passed as null so they keep their
		// values. The return value reflects only the RS_UNMK update.
		this.createOrUpdateD(id, request.getParameter("NAME"), null, request.getParameter("REMARKS"), 
				null,(uorder != null && !"".equals(uorder) ? uorder: "0"));
		
		return getDatabase().update(td);
	}
	
	/**
	 * 查找对应机构、岗位节点，针对拖动进行
	 * @param id 拖动后父节点ID
	 * @return 对应JSON对象
	 */
	public JSONObject getOrganNode(String id){
		
		// Returns null when the code does not exist, unlike getOrganNodeById, which returns an
		// empty object. A new object is made per row, so the last row wins.
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		JSONObject jObject = null;
		
		try{
			String sql = "SELECT T.ID, T.SID , T.STATE ,T.TYPE FROM RS_UNMK T WHERE T.ID = ? ";
			st = con.prepareStatement(sql);
			st.setString(1, id);
			
			rs = st.executeQuery();
			while(rs.next()){
				//json对象打包
				jObject = new JSONObject();
				jObject.accumulate("ID", rs.getString("ID"));
				jObject.accumulate("SID", rs.getString("SID"));
				jObject.accumulate("STATE", rs.getInt("STATE"));
				jObject.accumulate("TYPE", rs.getString("TYPE"));
				
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return jObject;
	}
	
	/**
	 * 撤销或恢复单位或部门节点
	 * @param state 状态值
	 * @param id 节点ID
	 * @param type-类型参数
	 * @return true-操作成功，false-操作失败
	 */
	public boolean repealOrEnableOrganNode(int state,String id,String type){
		// Sets STATE and the matching icon on one node only; descendants are not touched. State 1
		// restores the type's icon, and any other state uses "cancle".
		boolean flag = false;
		String iconcls = state==1?this.getOrganTypeIconCls(type):"cancle";

		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ID");
		df.setValue(id);
		row.add(df);

		df = new DataField();
		df.setFieldID("ICONCLS");
		df.setValue(iconcls);
		row.add(df);
		
		df = new DataField();
		df.setFieldID("STATE");
		df.setValue(state);
		row.add(df);

		TableData td = new TableData("RS_UNMK");
		td.addRow(row);
		
		// Units and departments also get VALID updated in BK_UP_D and a history row, "05" for
		// state 1 and "04" otherwise. Both are written before the RS_UNMK update, each on its own,
		// so they remain even if the final update fails.
		if(!"@K".equals(type)){
			this.createOrUpdateD(id, null, null, null,Integer.toString(state),null);
			//增加RS_B35信息
			this.updateOrganInfoAdd(id,state==1?"05":"04");
		}
		flag =  getDatabase().update(td);
		return flag;
	}
	
	/**
	 * 当前根节点下已撤销的单位部门
	 * @param urootid 根节点ID
	 * @return ID集合
	 */
	public List repealOrganNode(String urootid){
		// Returns revoked (STATE 0) unit and department codes under the root, root included, or
		// all of them for "0", ordered by code. The list feeds repealOrganTreeNodes.
		List list = new ArrayList();
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		
		try{
			String sqllike = "";
			if(!"0".equals(urootid)){
				sqllike = " AND T.ID LIKE ? ";
			}
			String sql = "SELECT T.ID FROM RS_UNMK T WHERE (T.TYPE=? OR T.TYPE=?) AND T.STATE = ? "+sqllike+" ORDER BY T.ID";
			st = con.prepareStatement(sql);
			st.setString(1, "UN");
			st.setString(2, "UM");
			st.setInt(3,0);
			if(!"0".equals(urootid)){
				st.setString(4, urootid + "%");
			}
			rs = st.executeQuery();
			
			while(rs.next()){
				list.add(rs.getString(1));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 验证删除节点是否具备条件
	 * @param id 
	 * @param type-判断是否为单位，true：是
	 * @return true-节点已撤销，可删除
	 * 
	 */
	public boolean checkDelNodeCondition(String id, boolean type){
		// True only when exactly one row matches: the node must be revoked (STATE "0") and of the
		// requested kind, units or departments when type is true and posts (@K) otherwise. Callers
		// can use it to require a revoke before deleteOrganNode or deletePostNode.
		boolean flag = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int counts = 0;
		String bSql = null;
		try{
			if(type){
				bSql = " and ( t.type='UN' or t.type='UM' ) ";
			}else{
				bSql = " and t.type = '@K' ";
			}
			String sql = "select count(*)  from RS_UNMK t where  t.state = ? "+bSql+" and  t.ID = ?";
			st = con.prepareStatement(sql);
			st.setString(1, "0");
			st.setString(2, id);
			rs = st.executeQuery();

			while(rs.next()) {
				counts = rs.getInt(1);
				if (counts == 1) {
					flag = true;
				}
			}	
		}catch(SQLException e){
			flag = false;
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return flag;
	}
	
	/**
	 * 彻底删除当前组织机构、部门
	 * @param id 机构编码
	 * @return
	 * 		true 删除成功 else 删除失败
	 */
	public boolean deleteOrganNode(String id){
		// Deletes a node and everything below it in one JDBC transaction. id+"%" matches the node
		// and its descendants, while id+"__%" needs at least two more characters: for "0102" the
		// first matches 0102, 010201 and 01020101, and the second matches 010201, 0102001 and
		// deeper codes but not 0102. Null or blank ids return false at once.
		boolean flag = false;
		if(id==null){
			return flag;
		}
		if("".equals(id.trim())){
			return flag;
		}
		String tsql = null;
		// Single-table delete template; the #...# markers are replaced with table and column names
		// before preparing.
		String dellikesql = "DELETE FROM #TABLE# WHERE  #ID# LIKE ? ";
		// Deletes subtable rows whose parent row's SID matches the pattern. The MySQL multi-table
		// form is chosen below through JGlobals.isMysql(); other databases use the EXISTS form on
		// the next line.
		String delmysql = "DELETE #ZJTABLE# FROM #ZJTABLE# LEFT JOIN #TABLE# ON #ZJTABLE#.SID=#TABLE#.ID WHERE #TABLE#.SID LIKE ? ";
		String delorasql = "DELETE FROM #ZJTABLE# WHERE EXISTS (SELECT 1 FROM #TABLE# WHERE #ZJTABLE#.SID=#TABLE#.ID AND #TABLE#.SID LIKE ?)";
		Connection con = null;
		PreparedStatement stmt = null;
		String zjcode = null;
		DBRow dbRow = null;
		BaseBO bo = new BaseBO();
		try{
			con = this.getDatabase().getConnection();
			con.setAutoCommit(false);
			//撤销附表
			Collection coorg = bo.output("SELECT T.CODE FROM TARGET_MANAGE T WHERE T.FCODE = ?",new String[]{"RS_B01"});
			if(coorg!=null){
				Iterator itr = coorg.iterator();
				while(itr.hasNext()){
					dbRow = (DBRow)itr.next();
					zjcode = dbRow.getValue("CODE")+"";
					if(JGlobals.getInstance().isMysql()){
						tsql = delmysql.replaceAll("#TABLE#","RS_B01").replaceAll("#ZJTABLE#", zjcode);
					}else{
						tsql = delorasql.replaceAll("#TABLE#","RS_B01").replaceAll("#ZJTABLE#", zjcode);
					}
					stmt = con.prepareStatement(tsql);
					stmt.setString(1, id+"%");
					stmt.execute();
				}
			}
			//撤销职位
			Collection cozw = bo.output("SELECT T.CODE FROM TARGET_MANAGE T WHERE T.FCODE = ?",new String[]{"RS_K01"});
			if(cozw!=null){
				Iterator itr = cozw.iterator();
				while(itr.hasNext()){
					dbRow = (DBRow)itr.next();
					zjcode = dbRow.getValue("CODE")+"";
					if(JGlobals.getInstance().isMysql()){
						tsql = delmysql.replaceAll("#TABLE#","RS_K01").replaceAll("#ZJTABLE#", zjcode);
					}else{
						tsql = delorasql.replaceAll("#TABLE#","RS_K01").replaceAll("#ZJTABLE#", zjcode);
					}
					stmt = con.prepareStatement(tsql);
					stmt.setString(1,id+"__%");
					stmt.execute();
				}
			}
			//撤销工作组
			Collection cogw = bo.output("SELECT T.CODE FROM TARGET_MANAGE T WHERE T.FCODE = ?",new String[]{"RS_G01"});
			if(cogw!=null){
				Iterator itr = cogw.iterator();
				while(itr.hasNext()){
					dbRow = (DBRow)itr.next();
					zjcode = dbRow.getValue("CODE")+"";
					if(JGlobals.getInstance().isMysql()){
						tsql = delmysql.replaceAll("#TABLE#","RS_G01").replaceAll("#ZJTABLE#", zjcode);
					}else{
						tsql = delorasql.replaceAll("#TABLE#","RS_G01").replaceAll("#ZJTABLE#", zjcode);
					}
					stmt = con.prepareStatement(tsql);
					stmt.setString(1,id+"__%");
					stmt.execute();
				}
			}
			
			//撤销机构扩展
			tsql =  dellikesql.replaceAll("#TABLE#", "RS_B01").replaceAll("#ID#", "SID");
			stmt = con.prepareStatement(tsql);
			stmt.setString(1, id+"%");
			stmt.execute();
			//撤销岗位
			tsql =  dellikesql.replaceAll("#TABLE#", "RS_K01").replaceAll("#ID#", "SID");
			stmt = con.prepareStatement(tsql);
			stmt.setString(1,id+"__%");
			stmt.execute();
			//撤销分组
			tsql =  dellikesql.replaceAll("#TABLE#", "RS_G01").replaceAll("#ID#", "SID");
			stmt = con.prepareStatement(tsql);
			stmt.setString(1,id+"__%");
			stmt.execute();
			//撤销机构业务扩展
			tsql =  dellikesql.replaceAll("#TABLE#", "RS_UNMKG").replaceAll("#ID#", "ID");
			stmt = con.prepareStatement(tsql);
			stmt.setString(1, id+"__%");
			stmt.execute();

            //撤机构本身记录
			tsql =  dellikesql.replaceAll("#TABLE#", "RS_UNMK").replaceAll("#ID#", "ID");
			stmt = con.prepareStatement(tsql);
			// No wildcard is bound, so LIKE acts as an exact match and removes only the node
			// itself; descendants follow in the next statement.
			stmt.setString(1, id);
			stmt.execute();
			//撤销下级机构
			tsql =  dellikesql.replaceAll("#TABLE#", "RS_UNMK").replaceAll("#ID#", "ID");
			stmt = con.prepareStatement(tsql);
			stmt.setString(1,id+"__%");
			stmt.execute();
			// RS_A01 people are not touched here; deletePersonUNUM is the method that removes
			// them.
			con.commit();
			//同步删除机构
			this.deleteD(id);
			flag = true;
		}catch(SQLException e){
			flag = false;
			e.printStackTrace();
			try {
				con.rollback();
			} catch (SQLException e1) {
				System.out.println("彻底删除机构失败，事务回滚！");
			}
		}finally{
			try {
				if(stmt!=null)
					stmt.close();
				if(con!=null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * 彻底删除当前岗位
	 * @param id 岗位节点ID
	 * @return
	 * 		true 删除成功 else 删除失败
	 */
	public boolean deletePostNode(String id){
		// Deletes one post: its RS_UNMK row, its RS_K01 row and the rows in each RS_K01 subtable
		// listed in TARGET_MANAGE, all on one connection with a single commit. Null or blank ids
		// return false.
		boolean flag = false;
		if(id==null){
			return flag;
		}
		if("".equals(id.trim())){
			return flag;
		}
		String tsql = null;
		String delsql = "DELETE FROM #TABLE# WHERE  #ID# = ? ";
		
		Connection con = null;
		PreparedStatement stmt = null;
		BaseBO bo = new BaseBO();
		try{
			con = this.getDatabase().getConnection();
			con.setAutoCommit(false);
			//撤岗位本身记录
			tsql =  delsql.replace("#TABLE#", "RS_UNMK").replace("#ID#", "ID");
			stmt = con.prepareStatement(tsql);
			stmt.setString(1, id);
			stmt.execute();
			//撤岗位代码
			tsql =  delsql.replace("#TABLE#", "RS_K01").replace("#ID#", "SID");
			stmt = con.prepareStatement(tsql);
			stmt.setString(1, id);
			stmt.execute();
			//撤销岗位依赖方式
			Collection co = bo.output("SELECT T.CODE FROM TARGET_MANAGE T WHERE T.FCODE = ?",new String[]{"RS_K01"});
			if(co!=null){
				String zjcode = null;
				String kid = null;
				DBRow dbRow = null;
				//获取岗位代码
				Collection kidco = bo.output("SELECT T.ID FROM RS_K01 T WHERE T.SID = ?", new String[]{id});
				if(kidco!=null){
					dbRow = (DBRow)kidco.iterator().next();
					kid = dbRow.getValue("ID")+"";
					//删除岗位依赖方式
					Iterator itr = co.iterator();
					while(itr.hasNext()){
						dbRow = (DBRow)itr.next();
						zjcode = dbRow.getValue("CODE")+"";
						tsql = delsql.replace("#TABLE#", zjcode).replace("#ID#", "SID");
						stmt = con.prepareStatement(tsql);
						stmt.setString(1, kid);
						stmt.execute();
					}
				}
			}
			con.commit();
			flag = true;
		}catch(SQLException e){
			flag = false;
			e.printStackTrace();
			try {
				con.rollback();
			} catch (SQLException e1) {
				System.out.println("彻底删除职位失败，事务回滚！");
			}
		}finally{
			try {
				if(stmt!=null)
					stmt.close();
				if(con!=null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * 当前根节点下已撤销的岗位
	 * @param rootid 根节点ID
	 * @return ID集合
	 */
	public List repealPostNode(String rootid){
		// Same as repealOrganNode, but for revoked posts (@K).
		List list = new ArrayList();
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		
		try{
			String sqllike = "";
			if(!"0".equals(rootid)){
				sqllike = " AND T.ID LIKE ? ";
			}
			String sql = "select t.ID  from RS_UNMK t where t.type=? and  t.state = ? "+sqllike+"order by  t.ID";
			st = con.prepareStatement(sql);
			st.setString(1, "@K");
			st.setString(2, "0");
			if(!"0".equals(rootid)){
				st.setString(3, rootid + "%");
			}
			rs = st.executeQuery();
			
			while(rs.next()){
				list.add(rs.getString(1));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 获取指定ID集合对应的树节点
	 * @param list 记录ID的集合
	 * @return TreeNode集合
	 */
	public List repealOrganTreeNodes(List list){
		
		// Turns a list of codes into tree nodes with each row's own SID as parent, unlike
		// organTreeNodes. Null or empty lists give an empty list; three codes give IN ( ?,?,? ).
		StringBuffer buffer = new StringBuffer();
		TreeNode node = null;
		ArrayList tree = new ArrayList();
		if(list!=null){
			if(list.isEmpty()){
				return tree;
			}
			for(int i=0; i<list.size(); i++){
				buffer.append("?,");
			}
			buffer.deleteCharAt(buffer.length()-1);
			String sql = "SELECT t.ID id,t.NAME text,t.SID fid,CONCAT(t.name,'@',t.type ,'@',t.state) qtip,t.iconcls iconCls  from RS_UNMK t WHERE  t.ID in ( "+buffer.toString()+" ) ORDER BY ID ASC";
			String[] params = null;
			for(int i=0; i<list.size(); i++){
				if(params==null){
					params = new String[list.size()];
				}
				params[i] = list.get(i).toString();
			}
			Collection cols = getDatabase().output(
					sql, params);
			if (cols == null) {
				return tree;
			}
			Iterator<DBRow> its = cols.iterator();
			while (its.hasNext()) {
				DBRow tmpRow = its.next();
				node = new TreeNode();
				String code = tmpRow.getStringValue("ID");
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				tree.add(node);
			}
		}
		return tree;
	}
	
	/**
	 * 查询当前机构下是否存在人员
	 * @param id,机构
	 * @param type,MG时按工作组(GID)判断，否则按岗位(KID)判断
	 * @return 
	 * 		true 含有 false 不含
	 */
	public boolean checkOrgHasPerson(String id,String type){
		
		// Counts RS_A01 people whose NID, MID or third code equals id exactly: GID when type is
		// MG, KID otherwise. People on descendants are not counted. An SQL error gives false.
		boolean option = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int counts = 0;
		
		try{
			String lastsql = " or t.KID = ? ";
			String sql = "select count(*)  from RS_A01 t where t.NID = ? or t.MID = ? ";
			
			if("MG".equalsIgnoreCase(type)){
				lastsql = " or t.GID = ?";
			}
			
			sql += lastsql;
			
			st = con.prepareStatement(sql);
			st.setString(1, id);
			st.setString(2, id);
			st.setString(3, id);
			
			rs = st.executeQuery();

			while (rs.next()) {
				counts = rs.getInt(1);
				if (counts > 0) {
					option = true;
				}
			}	
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
	}
	
	
	/**
	 * 判断向下判断部门节点是否为机构
	 * @param id
	 * @return
	 * 		true 含有 false 不含
	 */
	public boolean checkDownOrganNodesIsOrgan(String id){
		// True when any unit has a parent code starting with id, meaning a unit sits somewhere
		// below id. An SQL error is reported as true.
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean flag = false;
		int counts = 0;
		
		String likeid = id+"%";
		try{
			String sql = "select count(*) from RS_UNMK t where t.sid like ? and t.type = ?";
			st = con.prepareStatement(sql);
			st.setString(1, likeid);
			st.setString(2,"UN");
				
			rs = st.executeQuery();
			while (rs.next()) {
				counts = rs.getInt(1);
				if (counts > 0) {
					flag = true;
				}
			}	
		}catch(SQLException e){
			e.printStackTrace();
			return true;
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return flag;
	}
	
	/**
	 * 向上判断上级节点中是否存在部门
	 * @param id
	 * @return
	 * 		true 含有 false 不含
	 */
	public boolean checkUpOrganNodesIsDepartment(String id){
		// Collects ancestors by removing two characters at a time while the code is longer than 8,
		// and returns true if any of them is a department. For "010203040506" the ancestors are
		// "0102030405" and "01020304"; codes of 8 characters or fewer give false without a query.
		// An SQL error is reported as true.
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean flag = false;
		int counts = 0;
		StringBuffer buffer = new StringBuffer();
		if(id==null){
			return flag;
		}
		String tid = id;
		List pids = new ArrayList();
		while(tid.length()>8){
			tid = tid.substring(0,tid.length()-2);
			pids.add(tid);
		}
		if(pids.isEmpty()){
			return flag;
		}
		for(int i=0; i<pids.size(); i++){
			buffer.append("?,");
		}
		buffer.deleteCharAt(buffer.length()-1);
		Connection con = this.getDatabase().getConnection();
		try{
			String sql = "SELECT count(*)  from RS_UNMK t WHERE  t.TYPE=? and t.ID in ( " +buffer.toString()+" )";
			st = con.prepareStatement(sql);
			st.setString(1, "UM");
			// Parameter 1 is the type, so the ancestor codes start at index 2.
			for(int i=0; i<pids.size(); i++){
				st.setString(i+2, pids.get(i).toString());
			}
			rs = st.executeQuery();
			while (rs.next()) {
				counts = rs.getInt(1);
				if (counts > 0) {
					flag = true;
				}
			}	
		}catch(SQLException e){
			e.printStackTrace();
			return true;
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return flag;
	}
	
	/**
	 * 获取单位的类型
	 * @param id 单位ID
	 * @return 类型名称
	 */
	public String getUNMKType(String id) {
		// Returns "" when the code does not exist or on an SQL error.
		boolean option = true;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		String type = "";
		try {
			String sql = "select t.type  from RS_UNMK t where t.id=?";
			st = con.prepareStatement(sql);
			st.setString(1, id);
			rs = st.executeQuery();
			while(rs.next()) {
				type = rs.getString(1);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return type;
	}
	
	/**
	 * 获取单位的名称及排序字段
	 * @param id 单位ID
	 * @param untb 单位表名
	 * @return 名称及排序
	 */
	public String[] getUNMKName(String id,String untb) {
		// untb is placed directly into the SQL text, so it must be a table name with id, name and
		// uorder columns. Returns {"", ""} when nothing matches.
		boolean option = true;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		String name = "";
		String uorder = "";
		try {
			String sql = "select t.name,t.uorder  from "+untb+" t where t.id=?";
			st = con.prepareStatement(sql);
			st.setString(1, id);
			rs = st.executeQuery();
			
			while(rs.next()){
				name = rs.getString(1);
				uorder = rs.getString(2);
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return new String[]{name,uorder};
	}
	/**
     * 系统单位部门表删除
     * @param ID 删除参数集
     * @return true:删除成功,false:删除失败
     */
    public boolean RemoveUNMK(String ID){
        // Deletes the single RS_UNMK row with this exact ID; descendants and related tables are
        // untouched. Returns false when no row was deleted.
        boolean option = true;
        Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		try{
			String sql = "delete " 
	            +" from RS_UNMK"
	            +"  where ID=?";
			st = con.prepareStatement(sql);		
			st.setString(1, ID);
			int i = st.executeUpdate();
			if(i>0){
				option = true;
			}else{
				option = false;
			}	
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
        
    }
    /**
     * RS系列表删除
     * @param tablename 表名
     * @param ID 删除参数集
     * @return true:删除成功,false:删除失败
     */
    public boolean RemoveRSTable(String tablename,String ID){
    	// Same as RemoveUNMK for any table with an ID column; tablename is placed directly into
    	// the SQL text.
    	boolean option = true;
        Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		try{
			String sql = "delete " 
	            +" from "+tablename
	            +"  where ID=?";
			st = con.prepareStatement(sql);		
			st.setString(1, ID);
			int i = st.executeUpdate();
			if(i>0){
				option = true;
			}else{
				option = false;
			}	
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return option;
    }
	
	/**
	 * 验证节点记录是否存在
	 * @param id 查询记录集
	 * @return true-存在，false-不存在
	 */
	public boolean checkNodeExist(String id) {
		// An SQL error is reported as false, the same as a missing node.
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean flag = false;

		try {
			String sqlKey = "select ID  from RS_UNMK t where t.ID = ? ";
			st = con.prepareStatement(sqlKey);
			st.setString(1, id);
			rs = st.executeQuery();

			if (rs.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return flag;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * 获取新增加单位，部门与下属机构的主键
	 * @param sid 主键
	 * @return 单位,部门,下属机构编码最大值
	 */
	public synchronized String getOrganPrimaryKey(String sid) {
        // Proposes the next two-digit unit or department code under sid. Results: "-4" when sid is
        // longer than 53 characters, "-2" when sid does not exist, "-1" when 99 children are used,
        // "-3" on an SQL error. synchronized serialises calls on this instance only, and the code
        // is not reserved until the caller inserts the row.
        if(sid.length()>53){
         	return "-4";
        }
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		String maxID = null;
		boolean flag = false;

		try {
			String sqlKey = "select ID  from RS_UNMK t where t.ID = ? ";
			st = con.prepareStatement(sqlKey);
			st.setString(1, sid);
			rs = st.executeQuery();

			if (rs.next()) {
				flag = true;
			}
			
			if(!flag) {
				return "-2";
			}
			
			//单位/部门/下属机构(必须通过当前sid寻找一个相同的最大code值作为一个新的code值，而不能仅仅通过最大code值来作为新的code编码)
			sqlKey = "select ID  from RS_UNMK t where ( t.TYPE=? or t.TYPE=? ) and t.SID=?  order by ID desc";
			st = con.prepareStatement(sqlKey);
			st.setString(1, "UN");
			st.setString(2, "UM");
			st.setString(3, sid);
			rs = st.executeQuery();

			if (rs.next()) {
				maxID = rs.getString(1);
			}
			//当前部门机构下具有最大相同根节点ID
			if (maxID != null) {
				// Example: sid "01" with largest child "0112" gives 13 and "0113"; "0109" gives 10
				// and "0110"; "0105" gives "0106" after padding. Gaps left by deleted nodes are
				// not reused.
				String last = maxID.substring(sid.length(), maxID.length());//获取当前最大值
				int lastnum = Integer.parseInt(last);
				if (++lastnum < 10) {
					last = "0" + lastnum;
				} else if(lastnum>=100){
					return "-1";
				}else{
					last = String.valueOf(lastnum);
				}
				return sid + last;
			} else {
				return sid + "01";
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return "-3";
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取新增加岗位主键
	 * @param sid 主键
	 * @return 岗位、下属岗位编码最大值
	 */
	public synchronized String createPostPrimaryKey(String sid) {
		// Proposes the next three-digit post code under sid, with the same "-2" and "-3" results
		// as getOrganPrimaryKey and "-1" once 999 is passed. Examples with sid "0102": largest
		// "0102009" gives "0102010", "0102099" gives "0102100", and no posts gives "0102001".
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		String maxID = null;
		boolean flag = false;

		try {
			String sqlKey = "select ID  from RS_UNMK t where t.ID = ? ";
			st = con.prepareStatement(sqlKey);
			st.setString(1, sid);
			rs = st.executeQuery();

			if (rs.next()) {
				flag = true;
			}
			if(!flag) {
				return "-2";
			}
			//岗位(必须通过当前sid寻找一个相同的最大code值作为一个新的code值，而不能仅仅通过最大code值来作为新的code编码)
			sqlKey = "select ID  from RS_UNMK t where  t.TYPE = ? and t.SID = ?  order by ID desc";
			st = con.prepareStatement(sqlKey);
			st.setString(1, "@K");
			st.setString(2, sid);
			rs = st.executeQuery();

			if (rs.next()) {
				maxID = rs.getString(1);
			}
			//当前机构、部门下具有最大相同根节点ID
			if (maxID != null) {
				String last = maxID.substring(sid.length(), maxID.length());//获取当前最大值
				int lastnum = Integer.parseInt(last);
				if (++lastnum < 10) {
					last = "00" + lastnum;
				} else if(10<=lastnum&&lastnum<100){
					last = "0" + lastnum;
				}else if(100<=lastnum&&lastnum<1000){
					last = String.valueOf(lastnum);
				}else{
					return "-1";
				}
				return sid + last;
			} else {
				return sid + "001";
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return "-3";
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取机构模板导入列头标题
	 * @return
	 */
	public List getOrganTemplateHead(){
		// Each entry is a header text and a number separated by ';'. After the leading sequence
		// column, the order matches the fields built by getOrganTemplateData: code, name, type,
		// OID, order, remarks.
		List heads = new ArrayList();
		heads.add("序号;2");
		heads.add("编码;6");
		heads.add("机构名称;10");
		heads.add("机构类型;6");
		heads.add("业务编码;6");
		heads.add("排序;4");
		heads.add("备注;14");
		return heads;
	}
	
	/**
	 * 获取机构数据
	 * @param id
	 * @return
	 */
	public List getOrganTemplateData(String id){
		// Returns active units and departments under id (id included), or all of them for "0",
		// ordered by code; null or blank ids give an empty list.
		List list = new ArrayList();
		if(id==null){
			return list;
		}
		if("".equals(id.trim())){
			return list;
		}
		PreparedStatement st = null;
		ResultSet rs = null;
		DBDataRow dbRow = null;
		DBDataField dbField = null;
		// Maps the type codes to display labels. The query returns only UN and UM, so every row
		// finds a label.
		Map map = new HashMap();
		map.put("UN","单位");
		map.put("UM","部门");
		Connection con = this.getDatabase().getConnection();
		try{
			String sqlwhere = "";
			if(!"0".equals(id)){
				sqlwhere = " and t.ID like ? ";
			}
			String sql = "select t.ID,t.NAME,t.TYPE,t.OID,t.UORDER,t.REMARKS  from RS_UNMK t where t.STATE=?  and ( t.TYPE =?  or t.TYPE=? ) "+sqlwhere+" order by t.ID ";
			st = con.prepareStatement(sql);
			st.setString(1, "1");
			st.setString(2, "UN");
			st.setString(3, "UM");
			if(!"0".equals(id)){
				st.setString(4, id+"%");
			}
			rs = st.executeQuery();
			while(rs.next()){
				dbRow = new DBDataRow();
				dbField = new DBDataField();
				dbField.setIsKey(true);
				dbField.setKey("ID");
				dbField.setValue(rs.getString("ID"));
				dbRow.add(dbField);
				dbField = new DBDataField();
				dbField.setKey("NAME");
				dbField.setValue(rs.getString("NAME"));
				dbRow.add(dbField);
				dbField = new DBDataField();
				dbField.setKey("TYPE");
				dbField.setValue(map.get(rs.getString("TYPE")));
				dbRow.add(dbField);
				dbField = new DBDataField();
				dbField.setKey("OID");
				dbField.setValue(rs.getString("OID"));
				dbRow.add(dbField);
				dbField = new DBDataField();
				dbField.setKey("UORDER");
				dbField.setValue(rs.getString("UORDER"));
				dbRow.add(dbField);
				dbField = new DBDataField();
				dbField.setKey("REMARKS");
				dbField.setValue(rs.getString("REMARKS"));
				dbRow.add(dbField);
				list.add(dbRow);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 获取机构类型图标值
	 * @param type
	 * @return
	 */
	private String getOrganTypeIconCls(String type){
		// Matching ignores case; any unrecognised type gets an empty icon class.
		String iconcls = null;
		if("UN".equalsIgnoreCase(type)){
			iconcls = "rs_dw_Cls";
		}else if("UM".equalsIgnoreCase(type)){
			iconcls = "rs_bm_Cls";
		}else if("@K".equalsIgnoreCase(type)){
			iconcls = "rs_zw_Cls";
		}else{
			iconcls = "";
		}
		return iconcls;
	}
	
	/**
	 * 根据部门节点ID查询其上级单位代码(最近)
	 * @param mid 部门节点ID
	 * @return 父级节点单位代码
	 */
	public String getNearOrgan(String mid){
		// Finds the nearest unit above a department. Ancestors come from removing two characters
		// at a time while the code is longer than 6, so "0102030405" gives "01020304" and
		// "010203". Returns null when mid is null, too short, or has no unit among those
		// ancestors.
		PreparedStatement st = null;
		ResultSet rs = null;
		String strs = null;
		StringBuffer buffer = new StringBuffer();
		
		if(mid==null){
			return null;
		}
		String tid = mid;
		List pids = new ArrayList();
		int weishu = 2;
		while(tid.length()>6){
			tid = tid.substring(0,tid.length()-weishu);
			pids.add(tid);
		}
		if(pids.isEmpty()){
			return null;
		}
		for(int i=0; i<pids.size(); i++){
			buffer.append("?,");
		}
		buffer.deleteCharAt(buffer.length()-1);
		Connection con = this.getDatabase().getConnection();
		try {
			// The candidates are prefixes of one another, and a prefix sorts before any longer
			// string that starts with it, so max(id) per type is the deepest, and therefore
			// nearest, ancestor of that type.
			String sql = "SELECT max(t.id),t.type from RS_UNMK t where t.id in ( "+buffer.toString()+" ) group by t.type ";
			st = con.prepareStatement(sql);
			for(int i=0; i<pids.size(); i++){
				st.setString(i+1, pids.get(i).toString());
			}
			rs = st.executeQuery();
			while(rs.next()){
				if("UN".equals(rs.getString(2))){
					strs = rs.getString(1);
				}
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return strs;
	}
	
	/**
	 * 根据岗位节点ID查询该岗位上级单位部门代码(最近)
	 * @param id 岗位节点ID
	 * @return 父级节点单位部门数组
	 */
	public String[] getNearOrganAndDepartment(String id){
		// Returns {nearest unit, nearest department} above a post, either of which may be null;
		// the whole result is null when no ancestor row is found.
		PreparedStatement st = null;
		ResultSet rs = null;
		String[] strs = null;
		StringBuffer buffer = new StringBuffer();
		
		if(id==null){
			return null;
		}
		String tid = id;
		List pids = new ArrayList();
		// The first cut removes the post's three-digit suffix and later cuts remove two;
		// "01020304001" gives "01020304" and "010203", while "0102001" gives only "0102".
		int weishu = 3;
		while(tid.length()>6){
			tid = tid.substring(0,tid.length()-weishu);
			pids.add(tid);
			weishu = 2;
		}
		if(pids.isEmpty()){
			return null;
		}
		for(int i=0; i<pids.size(); i++){
			buffer.append("?,");
		}
		buffer.deleteCharAt(buffer.length()-1);
		Connection con = this.getDatabase().getConnection();
		try {
			String sql = "SELECT max(t.id),t.type from RS_UNMK t where t.id in ( "+buffer.toString()+" ) group by t.type ";
			st = con.prepareStatement(sql);
			for(int i=0; i<pids.size(); i++){
				st.setString(i+1, pids.get(i).toString());
			}
			rs = st.executeQuery();
			while(rs.next()){
				if(strs==null){
					strs = new String[2];
				}
				//根获取单位及部门值
				if("UN".equals(rs.getString(2))){
					strs[0] = rs.getString(1);
				}else if("UM".equals(rs.getString(2))){
					strs[1] = rs.getString(1);
				}
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if(st != null) st.close();
				if(rs != null) rs.close();
				if(con != null) con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return strs;
	}
	
	/**
	 * 检查单位名称是否存在
	 * @param uname
	 * @return
	 */
	public String checkUnitName(String uname){
		// lw starts with one underscore and gets three more, so the pattern matches IDs of exactly
		// four characters; single-character IDs are allowed too. The table comes from the
		// JGlobals.sysunmk property. Returns the first ID whose name contains uname, or null.
		String ucode = null;
		String lw = "_";
		int udigit = 3;
		for(int i=0;i<udigit;i++){
			lw += "_";
		}
		Collection co = new BaseBO().output("select id from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" where name like ? and (id like ? or id like '_' )",new String[]{"%"+uname+"%",lw});
		if(co!=null&&!co.isEmpty()){
			ucode = (String)((DBRow)co.iterator().next()).getValue("ID");
		}
		return ucode;
	}
	/**
	 * 不足位补零
	 * @param num
	 * @return
	 */
	private String bzero(int num,int udigit){
		// Left-pads with zeros to udigit digits: (7,3) gives "007" and (123,3) gives "123".
		// Numbers longer than udigit give "-1".
		String tnum = num+"";
		if(tnum.length()<=udigit){
			String lw = "";
			for(int i=tnum.length();i<udigit;i++){
				lw += "0";
			}
			tnum = lw+tnum;
		}else{
			tnum = "-1";
		}
		return tnum;
	}
	/**
	 * 获取编码下级单位编码
	 * @param ucode
	 * @return
	 */
	public String getDownUnCode(String ucode,String untb){
		// Returns only the three-digit suffix for a new child of ucode in untb, not the full code.
		// It picks the smallest unused number, so gaps left by deletions are reused: with children
		// 01001, 01002 and 01004 under "01" the result is "003".
		String newucode = null;
		int udigit = 3;
		String ws = "";
		for(int i=0;i<udigit;i++){
			ws += "_";
		}
		// ucode plus three underscores limits the match to direct children with exactly
		// three-character suffixes.
		Collection co = new BaseBO().output("select id from "+untb+" where sid=? and id like ?",new String[]{ucode,ucode+ws});
		if(co==null||co.isEmpty()){
			newucode = bzero(1,udigit);
		}
		else{
			DBRow dbRow = null;
			String tid = null;
			Set<String> ids = new HashSet<String>();
			Iterator iter = co.iterator();
			while(iter.hasNext()){
				dbRow = (DBRow)iter.next();
				tid = (String)dbRow.getValue("ID");
				// parseInt drops leading zeros, so "002" is stored as "2" and compared below with
				// the unpadded candidate.
				ids.add(Integer.parseInt(tid.replaceFirst(ucode, ""))+"");
			}
			int cnum = 1;
			String snum = null;
			while(true){
				snum = cnum+"";
				// When 1 to 999 are all taken, the candidate grows to four digits and the loop
				// ends with null.
				if(snum.length()>udigit){
					break;
				}else if(ids.contains(snum)){
					cnum++;
					continue;
				}else{
					newucode = bzero(cnum,udigit);
					break;
				}
			}
		}
		return newucode;
	}
	/**
	 *删除的时候检查该机构下从属关系
	 * @return
	 */
	public String checkhas(String code){
		// Joins the person message and the sub-organization message; an empty result means neither
		// check found anything under code.
		String msg = "";
		String msg_person = checkperson(code);
		String msg_un = checkUNUM(code);
		msg = msg_person+msg_un;
		return msg;
	}
	/**
	 *删除的时候检查该机构下从属关系
	 * @return
	 */
	public String checkhasTj(String code){
		// Same as checkhas, but against the tables configured through MidCfgInstance and JGlobals.
		String msg = "";
		String msg_person = checkpersonTj(code);
		String msg_un = checkUNUMTj(code);
		msg = msg_person+msg_un;
		return msg;
	}
	/**
	 *删除的时候检查该机构下从属人员关系
	 * @return
	 */
	public String checkperson(String code){
		// Looks first for people on RS_A01 whose NID or MID starts with code. Only when there are
		// none does it check the related person subtables, stopping at the first table with rows.
		String msg = "";
		String count = null;
		long l = 0;
		Collection coll = this.getDatabase().output(" select count(*) count from RS_A01  where nid like ? or mid like ? ",new Object[]{code+'%',code+'%'});
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) { 
			DBRow row = (DBRow)iterCount.next();
			count = row.getStringValue("count");
			// An empty count is treated as zero.
			if ((count == null) || (count.equals(""))) {
				l = 0L;
			} else {
				l = Long.parseLong((String)row.getField("count").getValue());
			}
		} 
		if(l>0){
			msg = "<FONT COLOR='#FF0033'>该单位(部门)下存在人员信息!</FONT></br>";
			return msg;
		}else{
			String select = null;
			ArrayList<TargetRelation> tr = NrpUtils.getRelation();
			//检查与RS_A01关联的人员子表中是否存在数据
			for (TargetRelation tarela : tr){
				// Only subtables whose parent table is RS_A01 and whose code matches regex are
				// counted, by SID prefix.
				if(!tarela.getPtcode().equalsIgnoreCase("RS_A01")){
					continue;
				}
				Matcher matcher = Pattern.compile(regex).matcher(tarela.getTcode());
				if(!matcher.find()){
					continue;
				}
				select = " select count(*) count from "+tarela.getTcode()+"  where sid like ? ";
				coll = this.getDatabase().output(select, new Object[]{code+'%'});
				iterCount = coll.iterator();
				if (iterCount.hasNext()) { 
					DBRow row = (DBRow)iterCount.next();
					count = row.getStringValue("count");
					if ((count == null) || (count.equals(""))) {
						l = 0L;
					} else {
						l = Long.parseLong((String)row.getField("count").getValue());
					}
				} 
				if(l>0){
					msg = "<FONT COLOR='#FF0033'>该单位(部门)下存在人员信息!</FONT></br>";
					break;
				}
			}
		}
		return msg;
	}
	/**
	 *统计指定表中该单位下的人员数量
	 * @return
	 */
	public long getPersonCountByUnid(String tabCode,String UNID){
		// Counts rows in tabCode whose UNID starts with UNID; zero when no row comes back or the
		// count is empty.
		long l = 0;
		String count = null;
		String select = "select count(*) count from "+tabCode+" where unid like ? ";
		Collection coll = this.getDatabase().output(select,new Object[]{UNID+'%'});
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) { 
			DBRow row = (DBRow)iterCount.next();
			count = row.getStringValue("count");
			if ((count == null) || (count.equals(""))) {
				l = 0L;
			} else {
				l = Long.parseLong((String)row.getField("count").getValue());
			}
		} 
		return l;
	}
	/**
	 *删除的时候检查该机构下从属人员关系
	 * @return
	 */
	public String checkpersonTj(String code){
		// Checks the main table of each configured entry in MidCfgInstance's first map, then the
		// tables keyed in its second map. The message is set as soon as any table has rows under
		// code; iteration order does not change whether a message is produced.
		String msg = "";
		HashMap<String, CMBean> hm = MidCfgInstance.getInstance().getHm();
		Iterator itH = hm.entrySet().iterator();
		long l = 0;
		while(itH.hasNext()){
			Map.Entry entry = (Map.Entry) itH.next();
			String key = (String)entry.getKey();
			CMBean cmbean = MidCfgInstance.getInstance().getHm().get(key);
			String maintb = cmbean.getMaintb();
			l = this.getPersonCountByUnid(maintb, code);
			if(l>0){
				msg = "<FONT COLOR='#FF0033'>该单位下存在人员信息!</FONT></br>";
				break;
			}
		}
		// A hit among the main tables skips the subtables.
		if(l>0){
			return msg;
		}
		HashMap<String, CSBean> sm = MidCfgInstance.getInstance().getSm();
		Iterator itS = sm.entrySet().iterator();
		while(itS.hasNext()){
			Map.Entry entry = (Map.Entry) itS.next();
			String tb = (String)entry.getKey();
			l = this.getPersonCountByUnid(tb, code);
			if(l>0){
				msg = "<FONT COLOR='#FF0033'>该单位下存在人员信息!</FONT></br>";
				break;
			}
		}
		return msg;
	}
	/**
	 *删除的时候检查该机构下从属关系
	 * @return
	 */
	public String checkUNUM(String code){
		// Counts rows in rs_unmk whose id starts with code, leaving code itself out, which gives
		// the descendants.
		String msg = "";
		String count = null;
		long subCodeCount = 0;
		long childCount = 0;
		Collection coll = this.getDatabase().output(" select count(*) count from rs_unmk where id like ? and id != ? ",new Object[]{code+'%',code});
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) { 
			DBRow row = (DBRow)iterCount.next();
			count = row.getStringValue("count");
			if ((count == null) || (count.equals(""))) {
				subCodeCount = 0L;
			} else {
				subCodeCount = Long.parseLong((String)row.getField("count").getValue());
			}
		} 
		this.getDatabase().output(" select count(*) count from rs_unmk where sid like ?",new Object[]{code+'%'});
		iterCount = coll.iterator();
		if (iterCount.hasNext()) { 
			DBRow row = (DBRow)iterCount.next();
			count = row.getStringValue("count");
			if ((count == null) || (count.equals(""))) {
				childCount = 0L;
			} else {
				childCount = Long.parseLong((String)row.getField("count").getValue());
			}
		} 
		if(subCodeCount!=0||childCount!=0){
			msg = "<FONT COLOR='#FF0033'>该单位(部门)下存在下级单位(部门)信息!</FONT></br>";
		}
		return msg;
	}
	/**
	 *删除的时候检查该机构下从属关系
	 * @return
	 */
	public String checkUNUMTj(String code){
		// Same as checkUNUM, but against the unit table named by the JGlobals.sysunmk property.
		String msg = "";
		long subCodeCount = 0;
		long childCount = 0;
		Collection coll = this.getDatabase().output(" select count(*) count from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" where id like ? and id != ? ",new Object[]{code+'%',code});
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) { 
			DBRow row = (DBRow)iterCount.next();
			String count = row.getStringValue("count");
			if ((count == null) || (count.equals(""))) {
				subCodeCount = 0L;
			} else {
				subCodeCount = Long.parseLong((String)row.getField("count").getValue());
			}
		} 
		this.getDatabase().output(" select count(*) count from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" where sid like ?",new Object[]{code+'%'});
		iterCount = coll.iterator();
		if (iterCount.hasNext()) { 
			DBRow row = (DBRow)iterCount.next();
			String count = row.getStringValue("count");
			if ((count == null) || (count.equals(""))) {
				childCount = 0L;
			} else {
				childCount = Long.parseLong((String)row.getField("count").getValue());
			}
		} 
		if(subCodeCount!=0||childCount!=0){
			msg = "<FONT COLOR='#FF0033'>该单位(部门)下存在下级单位(部门)信息!</FONT></br>";
		}
		return msg;
	}
	/**
	 *删除的时候删除该机构下从属关系
	 * @return
	 */
	public boolean deletePersonUNUM(String code,String msg){
		// In one transaction, removes each person under code (NID or MID prefix) together with
		// their rows in RS_A01 subtables matching regex, then every rs_unmk row whose id starts
		// with code. The person list is read before auto-commit is switched off, and any exception
		// rolls everything back and returns false.
		boolean flag = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ArrayList<TargetRelation> tr = NrpUtils.getRelation();
		Collection coll_person = this.getDatabase().output(" select ID from rs_a01 where nid like ? or mid like ? ",new Object[]{code+'%',code+'%'});
		try {
			
			con.setAutoCommit(false);
			//删除人员主表记录及与RS_A01关联的人员子表记录
			if (coll_person != null)
			{
				Iterator itr = coll_person.iterator();
				while (itr.hasNext()){
					DBRow dbRow = (DBRow)itr.next();
					String id  = dbRow.getValue("ID")+"";
					st = con.prepareStatement(" delete from  RS_A01  where ID = ?");
					st.setString(1, id);
					st.execute();
					if(st!=null){
						st.close();
						st = null;
					}
					for (TargetRelation tarela : tr){
						if(!tarela.getPtcode().equalsIgnoreCase("RS_A01")){
							continue;
						}
						Matcher matcher = Pattern.compile(regex).matcher(tarela.getTcode());
						if(!matcher.find()){
							continue;
						}
						// Subtable rows reference the person by SID, so they are removed per
						// person ID.
						st = con.prepareStatement(" delete from "+tarela.getTcode()+"  where SID = ?");
						st.setString(1, id);
						st.execute();
						if(st!=null){
							st.close();
							st = null;
						}
					}
				}
			}
			//删除当前及下级节点
			st = con.prepareStatement("delete from rs_unmk where id like ? ");
			st.setString(1, code+'%');
			st.execute();
			if(st!=null){
				st.close();
				st = null;
			}
			con.commit();
			flag = true;
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				// Auto-commit is switched back on before the connection is closed.
				con.setAutoCommit(true);
				if (st != null)
					st.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	/**
	 *删除的时候删除该机构下从属关系
	 * @return
	 */
	public boolean deletePersonUNUMTj(String code,String msg){
		// Same shape as deletePersonUNUM over configured tables. Person rows are deleted by UNID
		// prefix from the MidCfgInstance main tables and subtables, and only when the
		// JGlobals.systype property equals "GWY". The unit table named by JGlobals.sysunmk loses
		// the node and its descendants in every case.
		boolean flag = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		
		try {
			con.setAutoCommit(false);
			//删除各人员主表及子表中该单位下的人员
			if("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
				HashMap<String, CMBean> hm = MidCfgInstance.getInstance().getHm();
				Iterator itH = hm.entrySet().iterator();
				while(itH.hasNext()){
					Map.Entry entry = (Map.Entry) itH.next();
					String key = (String)entry.getKey();
					CMBean cmbean = MidCfgInstance.getInstance().getHm().get(key);
					String maintb = cmbean.getMaintb();
					st = con.prepareStatement(" delete from  "+maintb+"  where UNID like ?");
					st.setString(1, code+"%");
					st.execute();
					if(st!=null){
						st.close();
						st = null;
					}
				}
				HashMap<String, CSBean> sm = MidCfgInstance.getInstance().getSm();
				Iterator itS = sm.entrySet().iterator();
				while(itS.hasNext()){
					Map.Entry entry = (Map.Entry) itS.next();
					String tb = (String)entry.getKey();
					st = con.prepareStatement(" delete from  "+tb+"  where UNID like ?");
					st.setString(1, code+"%");
					st.execute();
					if(st!=null){
						st.close();
						st = null;
					}
				}
			}
			//删除当前及下级节点
			st = con.prepareStatement("delete from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" where id like ? ");
			st.setString(1, code+'%');
			st.execute();
			if(st!=null){
				st.close();
				st = null;
			}
			con.commit();
			flag = true;
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				con.setAutoCommit(true);
				if (st != null)
					st.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
}
