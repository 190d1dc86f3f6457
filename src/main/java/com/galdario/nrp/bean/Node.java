/*
 * Represents one node of a report row or column tree, with a parent reference (fnode/fnodeid) and
 * an ordered subNodes list created on first use. Identity is the nodeid, a random UUID set at
 * construction. equals compares it, and addNode and insertNode use it to skip duplicates before
 * renumbering every child's sorder from 0. The two-argument removeNode deletes a whole subtree and
 * repeats each removal in a caller's flat list. toString gives a flat JSON view without tree
 * links, while toTreeString recursively builds a nested tree of id, text, leaf flag, tooltip and
 * icon class.
 */
package com.galdario.nrp.bean;

import com.galdario.dbutil.UUID;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

/**
 * 用于报表行列树的实体
 */
public class Node implements Serializable,Cloneable {
		public Node() {
			this.nodeid=UUID.randomUUID().toString();
		}
		private String colrow="";
		public String getColrow() {
				return colrow;
		}
		public void setColrow(String colrow) {
				this.colrow = colrow;
		}
		public static String ROW="row";
		public static String COL="col";
		
		/** 子节点 */
		private ArrayList<Node> subNodes;

		public int getLevel(){
				if(getFnode()!=null&&getFnodeid()!=NrpConfig.ROOT_NAME){
						return 1+getFnode().getLevel();
				}else{
						// With no parent to recurse into, only a node whose id equals
						// NrpConfig.ROOT_NAME is level 0; any other top node is level 1, so its
						// child is level 2.
						if(getNodeid().equals(NrpConfig.ROOT_NAME))
								return 0;
						else
								return 1;
				}
		}
		/**
		 * Appends a child unless one with the same nodeid is already there, then renumbers sorder
		 * in list order; adding c to [a, b] leaves a=0, b=1, c=2.
		 */
		public void addNode(Node nd){
				if(subNodes==null)
						subNodes=new ArrayList<Node>();
				boolean hassub=false;
				for(Node nd1:subNodes){
						if(nd1.getNodeid().equals(nd.getNodeid())){
								hassub=true;
								break;
						}
				}
				if(hassub==false){
						subNodes.add(nd);
				}
				int i=0;
				for(Node nd1:subNodes){
						nd1.setSorder(i);
						i++;
				}
		}
		/**
		 * 插入一个节点
		 * @param nd
		 * @param index
		 */
		 public void insertNode(Node nd,int index){
				// index must lie between 0 and the current child count or ArrayList.add throws
				// IndexOutOfBoundsException; for a duplicate id the index is ignored.
				if(subNodes==null)
						subNodes=new ArrayList<Node>();
				boolean hassub=false;
				for(Node nd1:subNodes){
						if(nd1.getNodeid().equals(nd.getNodeid())){
								hassub=true;
								break;
						}
				}
				if(hassub==false){
						subNodes.add(index, nd);
				}
				int i=0;
				for(Node nd1:subNodes){
						nd1.setSorder(i);
						i++;
				}
		}
		public void removeNode(Node nd){
				if(subNodes==null)
						subNodes=new ArrayList<Node>();
				for(Node nd1:subNodes){
						if(nd1.getNodeid().equals(nd.getNodeid())){
								subNodes.remove(nd1);
								// Returning right after the removal stops the for-each loop from
								// advancing over a modified list, which would throw
								// ConcurrentModificationException.
								return;
						}
				}
				int i=0;
				for(Node nd1:subNodes){
						nd1.setSorder(i);
						i++;
				}
		}
		/**
		 * Removes a matching child together with its whole subtree, also dropping each removed
		 * node from tlist.
		 */
		public void removeNode(Node nd,ArrayList tlist){
				if(subNodes==null)
						subNodes=new ArrayList<Node>();
				for(int i=0;i<subNodes.size();i++){
						Node nd1=subNodes.get(i);
						if(nd1.getNodeid().equals(nd.getNodeid())){
								ArrayList<Node> _subNodes=nd.getSubNodes();
								if(_subNodes==null)
										_subNodes=new ArrayList<Node>();
								// Each recursive call removes the first child from nd's own list,
								// the same object as _subNodes, so the loop empties it with the
								// deepest nodes going first.
								while(_subNodes.size()>0){
										Node ndsub=_subNodes.get(0);
										nd.removeNode(ndsub,tlist);
								}
								System.out.println(nd.getNodename());
								// ArrayList.remove(Object) matches through equals, which compares
								// nodeid, so the found child is removed even if nd is another
								// instance with that id.
								tlist.remove(nd);
								subNodes.remove(nd);
								return;
						}
				}
				int i=0;
				for(Node nd1:subNodes){
						nd1.setSorder(i);
						i++;
				}
		}
	
		/**
		 * Calculation types for cal_type; a new node starts as CT_COUNT.
		 */
		public static int CT_SUM = 1;// 合计
		public static int CT_COUNT = 2;
		public static int CT_MAX = 3;//最大
		public static int CT_MIN=4;//最小
		public static int CT_AVERAGE=5;//平均
		private int cal_type = CT_COUNT;//计算类型
		private String scan_his="N";//是否扫历史数据，默认只扫最新比率
		private String cal_formula;//计算公式
		private String cal_show;//计算简洁显示
		private int cal_decimalnum=0;//保留小数位数，默认不保留即四舍五入

		public static int IT_TEXT = 1;// 文本
		public static int IT_NUM = 5;// 数值
		private int indicationtype = 2;
				
		public static int NT_TAG = 1;// 叶节点
		public static int NT_INDEX = 2;// 父
		public static int NT_GROUP = 2;// 父分组节点
		private String nodetype = "1";

		/** 节点ID */
		private String nodeid;

		/** 节点名称 */
		private String nodename;

		/** 父节点ID */
		private String fnodeid;
		/** 父节点 */
		private Node fnode;

		private int sorder = 1;
		/**节点提示*/
		private String nodetext;

		/**主公式*/
		private String formula;
		/**主公式作用域*/
		private String formulascope;
		
		public String getFormulascope() {
				return formulascope;
		}
		public void setFormulascope(String formulascope) {
				this.formulascope = formulascope;
		}
		/**
		 * 是否扫历史
		 * @return
		 */
		public String getScan_his() {
				return scan_his;
		}
		public void setScan_his(String scan_his) {
				this.scan_his = scan_his;
		}
		private int xaxis=0;
		private int end_xaxis=0;
		private int yaxis=0;
		private int end_yaxis=0;
		public int getEnd_xaxis() {
				return end_xaxis;
		}
		public void setEnd_xaxis(int end_xaxis) {
				this.end_xaxis = end_xaxis;
		}
		public int getEnd_yaxis() {
				return end_yaxis;
		}
		public void setEnd_yaxis(int end_yaxis) {
				this.end_yaxis = end_yaxis;
		}
		public int getXaxis() {
				return xaxis;
		}
		public void setXaxis(int xaxis) {
				this.xaxis = xaxis;
		}
		public int getYaxis() {
				return yaxis;
		}
		public void setYaxis(int yaxis) {
				this.yaxis = yaxis;
		}

		
		/**分级过滤公式*/
		private String filterformula;
		/**分级过滤显示公式*/
		private String filtershow;
		/**分级简洁显示公式*/
		private String filtersave;
		/**过滤公式类型,默认RS_A01*/
		private String filtertype="RS_A01";
		/** 拖拽时虚拟出来的节点信息表示，成 JSON 格式 */
		private  String filter_store;
		public String getNodeid() {
			return nodeid;
		}
		public void setNodeid(String nodeid) {
			this.nodeid = nodeid;
		}
		public String getNodename() {
			return nodename;
		}
		public void setNodename(String nodename) {
			this.nodename = nodename;
		}
		public String getFnodeid() {
			return fnodeid;
		}
		public void setFnodeid(String fnodeid) {
			this.fnodeid = fnodeid;
		}
		public String getNodetype() {
			return nodetype;
		}
		public void setNodetype(String nodetype) {
			this.nodetype = nodetype;
		}
		public int getSorder() {
			return sorder;
		}
		public void setSorder(int sorder) {
			this.sorder = sorder;
		}
		public String getNodetext() {
			return nodetext;
		}
		public void setNodetext(String nodetext) {
			this.nodetext = nodetext;
		}
		public String getFormula() {
			// Writes "" into a null field, so this getter and the JSON output never give null.
			if(formula==null)formula="";
			return formula;
		}
		public void setFormula(String formula) {
			this.formula = formula;
		}
		public String getFilterformula() {
			return filterformula;
		}
		public void setFilterformula(String filterformula) {
			this.filterformula = filterformula;
		}
		public int getIndicationtype() {
			return indicationtype;
		}
		public void setIndicationtype(int indicationtype) {
			this.indicationtype = indicationtype;
		}

		public String getCal_formula() {
				return cal_formula;
		}
		public void setCal_formula(String cal_formula) {
				this.cal_formula = cal_formula;
		}
		
		public int getCal_type() {
				return cal_type;
		}
		public void setCal_type(int cal_type) {
				this.cal_type = cal_type;
		}
		//此节点使用到的表ID
		private String rpttableid;
		public String getRpttableid() {
				return rpttableid;
		}
		public void setRpttableid(String rpttableid) {
				this.rpttableid = rpttableid;
		}
		public String toString(){
				// JSON-lib reads the bean getters; NodePropertyFilterImp drops subNodes and fnode,
				// whose parent and child links would loop, and the computed level.
				JsonConfig jsonConfig = new JsonConfig();  
				jsonConfig.setJsonPropertyFilter(new NodePropertyFilterImp());	
				return JSONObject.fromObject(this,jsonConfig).toString();
				
		}
		/**
		 * 输出此节点为一棵子树
		 * @return
		 */
		public String toTreeString() {
			// For a childless node with id "a", name " Sum ", sorder 0 and cal_type 1 this gives
			// {id:"a",text:"Sum",fid:…,leaf:true,qtip:"0:1",iconCls:"CalCls_1"}; a cal_type of 0
			// shows 未定义 in qtip.
			StringBuffer nsb = new StringBuffer();
			nsb.append("{");	
			nsb.append("id:");
			nsb.append(JSONUtils.quote(getNodeid()));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote(getNodename()!=null?getNodename().trim():""));
			nsb.append(",fid:");
			nsb.append(JSONUtils.quote(getFnodeid()));
			nsb.append(",leaf:");			
			nsb.append(getSubNodes() == null || getSubNodes().size() == 0);
			nsb.append(",qtip:");			
			nsb.append(JSONUtils.quote(Integer.toString(getSorder()) +":"+ (getCal_type()==0?"未定义":Integer.toString(getCal_type()))));
			nsb.append(",iconCls:");
			nsb.append(JSONUtils.quote("CalCls_"+getCal_type()));
		
			// Children are emitted recursively and comma-separated only when the list is
			// non-empty, which is exactly when leaf is false.
			if(getSubNodes() != null && getSubNodes().size() > 0){
				nsb.append(",children:");
				ArrayList<Node> _ns = getSubNodes();
				
				nsb.append("[");				
				int i = 0;
				for (Node nd : _ns) {
				     if(i != 0)nsb.append(",");
				     nsb.append(nd.toTreeString());
				     i++;
				}
				nsb.append("]");
			}
			
			nsb.append("}");
			return nsb.toString();
		}
		
		private String rpcode;
		@Override
		public boolean equals(Object anObject) {
				// Equality rests only on nodeid, so a clone or a separately built node with the
				// same id counts as equal.
				if(anObject instanceof Node){
						return getNodeid().equals(((Node)anObject).getNodeid());
				}
				return false;
		}
		@Override
		public Node clone() throws CloneNotSupportedException {
				// Object.clone copies fields shallowly: the clone shares nodeid, the subNodes list
				// and fnode with the original.
				return (Node) super.clone();
		}
		
		public String getCal_show() {
				return cal_show;
		}
		public void setCal_show(String cal_show) {
				this.cal_show = cal_show;
		}
		public int getCal_decimalnum() {
				return cal_decimalnum;
		}
		public void setCal_decimalnum(int cal_decimalnum) {
				this.cal_decimalnum = cal_decimalnum;
		}
		public String getFiltershow() {
				return filtershow;
		}
		public void setFiltershow(String filtershow) {
				this.filtershow = filtershow;
		}
		public String getFiltersave() {
				return filtersave;
		}
		public void setFiltersave(String filtersave) {
				this.filtersave = filtersave;
		}
		public String getFiltertype() {
				return filtertype;
		}
		public void setFiltertype(String filtertype) {
				this.filtertype = filtertype;
		}
		public String getOriFilter_store() {
				return filter_store;
	}
		public String getFilter_store() {
				// Stores "[]" when unset, URL-encodes as UTF-8 and turns the encoder's '+' back
				// into spaces: "[{a: 1}]" becomes "%5B%7Ba%3A 1%7D%5D"; getOriFilter_store returns
				// the raw value.
				try {
						if(filter_store==null)filter_store="[]";
						String s=URLEncoder.encode(filter_store, "UTF-8");
						return s.replaceAll("\\+", " ");
				} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return "[]";
				}
				
		}
		public void setFilter_store(String filter_store) {
				this.filter_store = filter_store;
		}
		public Node getFnode() {
			return fnode;
		}
		public void setFnode(Node fnode) {
			this.fnode = fnode;
		}
		public ArrayList<Node> getSubNodes() {
			return subNodes;
		}
		public void setSubNodes(ArrayList<Node> subNodes) {
			this.subNodes = subNodes;
		}
		
		public String getRpcode() {
				return rpcode;
		}
		public void setRpcode(String rpcode) {
				this.rpcode = rpcode;
		}
	
		
}
