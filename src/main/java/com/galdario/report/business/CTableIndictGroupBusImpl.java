/*
 * Builds grouping trees for report tables. Each add method inserts an optional root node under
 * fnodeId, then a batch of child nodes parsed from a comma-separated id_name string, through the
 * group DAO obtained from the inherited DAO facade. The remaining methods read division tree data
 * and constant indicator lists from the same DAO. They return these as JSON, or as the
 * id_name,id_name string that addXzqhNodes parses. Node ids are random UUIDs, and sort orders
 * start at sorder when no root is added, or at 1 under a new root.
 */
package com.galdario.report.business;

import com.galdario.dbutil.UUID;
import com.galdario.report.domain.CNodeInfo;
import com.galdario.report.facade.CDaoFacadeSupportImpl;
import com.galdario.report.face.business.ICTableIndictGroupBus;
import com.galdario.report.face.dao.ICTableIndictGroupDAO;
import com.galdario.report.face.facade.ICDaoFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class CTableIndictGroupBusImpl extends CDaoFacadeSupportImpl implements ICTableIndictGroupBus {

	/**
	 * 添加“按指标分组”业务相关的指标常量数据
	 * @param fnodeId 父节点--要添加的指标父节点id
	 * @param tabName 数据表名
	 * @param indictName 指标名称（分组根结点名称）
	 * @param conStr 要添加的常量数组
	 * @param nodeType 节点类型：1--横向分组；2--纵向分组
	 * @param sorder 要添加的常量开始序列号
	 * @param tableId 表id
	 * @return true--添加成功；false--添加失败
	 */
	public boolean addIndictGroupConstant(String fnodeId,String tabName,String indictName,String conStr,String nodeType,int sorder,String tableId){
		String pNodeId=fnodeId;
		int order=sorder;
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableIndictGroupDAO indictGroupDao=daoFacade.getIndictGroupDao();
		
		//添加指标名称作为分组跟节点
		if(indictName !=null  && indictName.length()>0){
			String nodeId=UUID.randomUUID().toString();
			CNodeInfo rinfo=new CNodeInfo();
			rinfo.setNodeId(nodeId);
			rinfo.setNodeName(indictName);
			rinfo.setFnodeId(pNodeId);
			rinfo.setTableId(tableId);
			rinfo.setNodeType(nodeType);
			rinfo.setSorder(order);	
			if(!indictGroupDao.addGroupTreeNode(rinfo)){
				return false;
			}
			pNodeId=nodeId;
			order=1;
		}
		//添加常量的指标节点
		if(conStr !=null  && conStr.length()>0){
			// Each comma-separated entry must have the form value_name. An entry without '_'
			// throws ArrayIndexOutOfBoundsException at node[1], and any text after a second '_' is
			// dropped.
			String[] nodeArr=conStr.split(",");
			List nodeList=new ArrayList();	
			for(int i=0;i<nodeArr.length;i++){
				String[] node=nodeArr[i].split("_");
				String formula=node[0];
				// The filter compares column tabName with the quoted value. For example, tabName
				// sex and entry 1_Male give formula sex='1' and node name Male.
				formula=tabName+"="+ toSqlLiteral(formula);
				String nodeName=node[1];	
				String nodeId=UUID.randomUUID().toString();
				CNodeInfo rinfo=new CNodeInfo();
				rinfo.setNodeId(nodeId);
				rinfo.setNodeName(nodeName);
				rinfo.setFnodeId(pNodeId);
				rinfo.setTableId(tableId);
				rinfo.setNodeType(nodeType);
				rinfo.setSorder(order);	
				rinfo.setFormulaStr(formula);
				order++;		
				nodeList.add(rinfo);
			}
			// The whole list goes in one batch call, so the return value is the batch result. An
			// empty or null conStr skips this step and yields true.
			if(!indictGroupDao.addGroupTreeNodeBatch(nodeList)){
				return false;
			}else{
				return true;
			}
		}
		
		return true;
	}
	
	
	/**
	 *添加项目分组树节点，保存相关树的信息
	 * @param fnodeId 要添加的常量的父节点id
	 * @param tabName 数据表名
	 * @param indictName 指标名称（根结点指标名称）
	 * @param conStr 要添加的常量字符串
	 * @param nodeType 节点类型：1--横向分组；2--纵向分组
	 * @param sorder 要添加的常量开始位置的序列号
	 * @param tableId 数据表Id
	 * @return true--成功；false--失败
	 */
	public boolean addIndictIndictConstant(String fnodeId,String tabName,String indictName,String conStr,String nodeType,int sorder,String tableId){
		String pNodeId=fnodeId;
		int order=sorder;//要添加的常量开始位置的序列号
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableIndictGroupDAO indictGroupDao=daoFacade.getIndictGroupDao();
		
		//添加指标名称跟节点
		if(indictName !=null  && indictName.length()>0){
			String nodeId=UUID.randomUUID().toString();
			CNodeInfo cinfo=new CNodeInfo();		
			cinfo.setNodeId(nodeId);
			cinfo.setNodeName(indictName);
			cinfo.setFnodeId(pNodeId);
			cinfo.setTableId(tableId);
			cinfo.setNodeType(nodeType);
			cinfo.setSorder(order);	
			// The root carries an aggregate formula rather than a filter; for example, tabName sex
			// gives count(sex). It is stored through the indicator-specific DAO method instead of
			// addGroupTreeNode.
			String formula="count("+tabName+")";
			cinfo.setFormulaStr(formula);
			if(!indictGroupDao.addIndictGroupTreeNode(cinfo)){
				return false;
			}
			pNodeId=nodeId;
			order=1;
		}
		//添加常量的指标节点
		if(conStr !=null  && conStr.length()>0){
			String[] nodeArr=conStr.split(",");
			List nodeList=new ArrayList();	
			for(int i=0;i<nodeArr.length;i++){
				String[] node=nodeArr[i].split("_");
				String formula=node[0];
				// Children are built as tabName='value' filters, the same way as in
				// addIndictGroupConstant, but are saved with addIndictGroupTreeNodeBatch.
				formula=tabName+"="+ toSqlLiteral(formula);
				String nodeName=node[1];	
				String nodeId=UUID.randomUUID().toString();
				CNodeInfo cinfo=new CNodeInfo();		
				cinfo.setNodeId(nodeId);
				cinfo.setNodeName(nodeName);
				cinfo.setFnodeId(pNodeId);
				cinfo.setTableId(tableId);
				cinfo.setNodeType("2"); //1--横向 2--纵向
				cinfo.setSorder(order);
				cinfo.setFormulaStr(formula);
				order++;		
				nodeList.add(cinfo);
			}
			if(!indictGroupDao.addIndictGroupTreeNodeBatch(nodeList)){
				return false;
			}else{
				return true;
			}
		}
		
		return true;		
	}
	
	/**
	 *添加行政区划节点（父节点及子节点）
	 * checkRoot=zgxzqh_中国
	 * checkchild=140100_太原市,140200_大同市,140300_阳泉市,140400_长治市,140500_晋城市,140600_朔州市,140700_晋中市,140800_运城市,140900_忻州市,141000_临汾市,141100_吕梁市
	 * @param fnodeId 要添加的常量的父节点id--横向根结点或纵向根结点Id
	 * @param checkRoot 根结点选择列
	 * @param checkchild 选中子节点列表
	 * @param xzqhGrade 根结点所在的行政区划级别
	 * @param nodeType 节点类型：1--横向分组；2--纵向分组
	 * @param sorder 要添加的常量开始位置的序列号
	 * @param tableId 数据表Id
	 * @return true--成功；false--失败
	 */
	public boolean addXzqhNodes(String fnodeId,String checkRoot,String checkchild,int xzqhGrade,String nodeType,int sorder,String tableId){
		String pNodeId=fnodeId;
		int order=sorder;//要添加的常量开始位置的序列号
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableIndictGroupDAO indictGroupDao=daoFacade.getIndictGroupDao();
		
		//添加行政区跟节点
		if(checkRoot !=null  && checkRoot.length()>0){
			String[] node=checkRoot.split("_");
			String formula=null;
			// The root gets a filter formula only when no children are chosen. Otherwise its
			// formula stays null and the children carry the filters.
			if(checkchild ==null || checkchild.length()==0){ //没有选择子节点
				int xzqhLength=getXzqhLength(xzqhGrade); //要截取行政区划字符串的位数
				// The code is cut to the prefix length for the root's grade. A code shorter than
				// that prefix throws StringIndexOutOfBoundsException.
				formula=node[0].substring(0,xzqhLength);
			}
			String nodeName=node[1];	
			String nodeId=UUID.randomUUID().toString();
			CNodeInfo rinfo=new CNodeInfo();
			rinfo.setNodeId(nodeId);
			rinfo.setNodeName(nodeName);
			rinfo.setFnodeId(pNodeId);
			rinfo.setTableId(tableId);
			rinfo.setNodeType(nodeType);
			rinfo.setSorder(order);
			rinfo.setFormulaStr(formula);
			if(!indictGroupDao.addGroupTreeNode(rinfo)){
				return false;
			}
			pNodeId=nodeId;
			order=1;
		}
		//添加常量的行政区节点
		if(checkchild !=null  && checkchild.length()>0){
			String[] nodeArr=checkchild.split(",");
			List nodeList=new ArrayList();	
			for(int i=0;i<nodeArr.length;i++){
				String[] node=nodeArr[i].split("_");
				// Children sit one grade below the root, so their codes are cut to the next
				// grade's length. With xzqhGrade 1, the entry 140100_x uses getXzqhLength(2)=4 and
				// gives formula 1401.
				int xzqhLength=getXzqhLength(xzqhGrade+1); //要截取行政区划字符串的位数
				String formula=node[0].substring(0,xzqhLength);
				String nodeName=node[1];	
				String nodeId=UUID.randomUUID().toString();
				CNodeInfo rinfo=new CNodeInfo();
				rinfo.setNodeId(nodeId);
				rinfo.setNodeName(nodeName);
				rinfo.setFnodeId(pNodeId);
				rinfo.setTableId(tableId);
				rinfo.setNodeType(nodeType);
				rinfo.setSorder(order);	
				rinfo.setFormulaStr(formula);
				order++;		
				nodeList.add(rinfo);
			}
			if(!indictGroupDao.addGroupTreeNodeBatch(nodeList)){
				return false;
			}else{
				return true;
			}
		}
		
		return true;		
	}
	
	/**
	 * 创建初始的区划树
	 * @param xzqhId 行政区划id
	 * @return String 返回行政区划树的json字符串
	 */
	public String createCheckBoxTree(String xzqhId){
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableIndictGroupDAO indictGroupDao=daoFacade.getIndictGroupDao();
		// The DAO list is serialized as-is by json-lib, so its element type defines the JSON
		// fields.
		List xzqhList=indictGroupDao.getXzqhTreeData(xzqhId);
		JSONArray jsonFlat=JSONArray.fromObject(xzqhList);
		return jsonFlat.toString();
	}
	
	
	
	/**
	 * 根据选择的行政区划根结点创建其子节点的字符串
	 * @param xzqhId 行政区划父节点id
	 * @return String 返回子节点字符串，格式为：id_name,id1_name1；没有子节点时返回null
	 */
	public String createXzqhChildStr(String xzqhId){

		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableIndictGroupDAO indictGroupDao=daoFacade.getIndictGroupDao();
		// Reads the same tree data as createCheckBoxTree and expects each element to be a Map with
		// String entries id and text.
		List xzqhList=indictGroupDao.getXzqhTreeData(xzqhId);
		StringBuffer sb=new StringBuffer();
		for(Iterator it=xzqhList.iterator();it.hasNext();){
			Map map =(Map)it.next();
			String id=(String)map.get("id");
			String text=(String)map.get("text");
			// Each entry is written as id_text plus a comma, matching the checkchild format that
			// addXzqhNodes splits on ',' and '_'.
			sb.append(id+"_"+text+",");	
		}
		// Drops the trailing comma, so two rows give a_A,b_B. An empty list gives null rather than
		// an empty string.
		if(sb.length()>0){
			return sb.substring(0, sb.length()-1);
		}else{
			return null;
		}
		
	}
	
	/**
	 * 获取常量指标列表
	 * @param tableCode 数据表编码
	 * @return String 返回指标列表的json字符串
	 */
	public String getIndictConstantList(String tableCode){
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableIndictGroupDAO indictGroupDao=daoFacade.getIndictGroupDao();
		List list=indictGroupDao.getIndictConstantList(tableCode);
		// Serializes the DAO's constant list to a JSON array string; an empty list yields [].
		return JSONArray.fromObject(list).toString();
	}
	
	
	 /**
	  * 将常量值转换为带单引号的SQL字符串常量
	  */
	 private static String toSqlLiteral(String value){
		 // Doubles embedded single quotes and wraps the value in quotes, so O'Neil becomes
		 // 'O''Neil'.
		 return "'"+value.replace("'", "''")+"'";
	 }
	 
	 /**
	  * 根据行政区划级别获取要截取的区划编码位数
	  */
	 private int getXzqhLength(int xzqhGrade){
		 // Maps grade 0 to 1, grade 1 to 2, grade 2 to 4, and any other value, negatives included,
		 // to 6 leading characters of the code.
		 int returnValue=0;
		 if(xzqhGrade==0){
			 returnValue=1;
		 }else if(xzqhGrade==1){
			 returnValue=2;
		 }else if(xzqhGrade==2){
			 returnValue=4;
		 }else{
			 returnValue=6;
		 }
		 return returnValue;
	 }

}
