/*
 * Holds one template's header fields, its lists of indexes, vars, F items and std items, and a
 * single filter. Most logic keeps tmpindexs in step with sheet edits: each SalTmpIndex is placed
 * by sheet p, start cell x/y and end cell endx/endy, and the insert, delete and merge methods
 * shift, stretch or drop entries to follow the grid. addTmpIndex stamps new indexes with tmpid and
 * the next column number from max_col. Getters return the live lists, so callers edit the same
 * instances.
 */
package com.galdario.sal.tmp.bean;

import com.galdario.dbutil.UUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class SalTmp implements Serializable,Cloneable{

	public static String SESSION_NAME="BK_SAL_TMP_SESSION";  //保存session
	public static String SESSION_BIND_NAME="BK_SAL_TMP_BIND_SESSION"	;
	public static String ROOT_NAME="BK_ROOT";  //ROOT Name
	
	/**
	 * Indexes copy tmpid when addTmpIndex adds them; changing tmpid later does not update indexes
	 * already added.
	 */
	public SalTmp(){
		tmpid = UUID.randomUUID().toString();
		
	}
	
	private String tmpid;
	private String type_id;
	private String tmp_name;
	private String tmp_des;
	private String template;
	private Date ctime;
	private String if_use_std;
	private String status;
	private int sorder;
	
	private SalTmpFilter tmpfilter;
	/**
	 * Kept ordered by sheet, then x, then y after each addTmpIndex; setTmpindexs replaces the list
	 * without sorting it.
	 */
	private ArrayList<SalTmpIndex>   tmpindexs=new ArrayList	<SalTmpIndex>();
	private ArrayList<SalTmpVar> tmpvars=new ArrayList	<SalTmpVar>();
	private ArrayList<SalTmpF>   tmpfs=new ArrayList	<SalTmpF>();
	
	private ArrayList<SalTmpStd> tmpstds=new ArrayList	<SalTmpStd>();
	
	private int max_col = 0; //已分配的最大列号，新增Index时递增作为列名
	private String tbname = "";
	
	
	public String getTbname() {
		return tbname;
	}
	public void setTbname(String tbname) {
		this.tbname = tbname;
	}
	public int getMax_col() {
		return max_col;
	}
	public void setMax_col(int max_col) {
		this.max_col = max_col;
	}
	public String getTmpid() {
		return tmpid;
	}
	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getTmp_name() {
		return tmp_name;
	}
	public void setTmp_name(String tmp_name) {
		this.tmp_name = tmp_name;
	}
	public String getTmp_des() {
		return tmp_des;
	}
	public void setTmp_des(String tmp_des) {
		this.tmp_des = tmp_des;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public Date getCtime() {
		return ctime;
	}
	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}
	public String getIf_use_std() {
		return if_use_std;
	}
	public void setIf_use_std(String if_use_std) {
		this.if_use_std = if_use_std;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getSorder() {
		return sorder;
	}
	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public SalTmpFilter getTmpfilter() {
		return tmpfilter;
	}
	public void setTmpfilter(SalTmpFilter tmpfilter) {
		this.tmpfilter = tmpfilter;
	}
	public ArrayList<SalTmpIndex> getTmpindexs() {
		return tmpindexs;
	}
	public void setTmpindexs(ArrayList<SalTmpIndex> tmpindexs) {
		this.tmpindexs = tmpindexs;
	}
	public ArrayList<SalTmpVar> getTmpvars() {
		return tmpvars;
	}
	public void setTmpvars(ArrayList<SalTmpVar> tmpvars) {
		this.tmpvars = tmpvars;
	}
	public ArrayList<SalTmpF> getTmpfs() {
		return tmpfs;
	}
	public void setTmpfs(ArrayList<SalTmpF> tmpfs) {
		this.tmpfs = tmpfs;
	}
	
	public ArrayList<SalTmpStd> getTmpstds() {
		return tmpstds;
	}
	public void setTmpstds(ArrayList<SalTmpStd> tmpstds) {
		this.tmpstds = tmpstds;
	}

	/******************对Index特征值进行的操作***************************************/
	/**
	 *   某sheet页的行/列发生变化后，需要对相应位置之后的Index特征值进行变化。
	 * @throws CloneNotSupportedException 
	 */
	//插入Sheet页
	public void insertSheet(int p) throws CloneNotSupportedException {
		// Every index on sheet p or later moves up one sheet, so the new sheet p starts empty;
		// inserting at 2 turns sheets 2 and 3 into 3 and 4.
		for(SalTmpIndex tmpindex : tmpindexs){
			if(tmpindex.getP()>=p){
			     tmpindex.setP(tmpindex.getP()+1);
			}
		}

	}
	//删除Sheet页
	public void deleteSheet(int p) throws CloneNotSupportedException{
		// Matches are gathered first and removed after the loop, because removing from an
		// ArrayList during a for-each throws ConcurrentModificationException; the other delete
		// methods use the same two passes.
		ArrayList<SalTmpIndex> delcolindexs=new ArrayList<SalTmpIndex>();
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
		
			delcolindexs.add(tmpindex);
		}
		for(SalTmpIndex tmpindex:delcolindexs){
			tmpindexs.remove(tmpindex);
		}
		
		for(SalTmpIndex tmpindex :tmpindexs){
			if(tmpindex.getP()>p){
				tmpindex.setP(tmpindex.getP()-1);
			}
		}

	}
	//删除指定列
	public void deleteCol(int p, int xaxis, int count) throws CloneNotSupportedException{
		// Only the start column decides removal: an index whose x lies in [xaxis, xaxis+count) is
		// dropped even when its range runs past the deleted block.
		ArrayList<SalTmpIndex> delcolindexs=new ArrayList<SalTmpIndex>();
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int x = tmpindex.getX();			
			int endx = tmpindex.getEndx();
			
			if((x>= xaxis) && (x<xaxis+count)) {
				//起点x在删除区间内，需要把它删除
			   delcolindexs.add(tmpindex);
			}
		}
		for(SalTmpIndex tmpindex:delcolindexs){
			tmpindexs.remove(tmpindex);
		}
		
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int x = tmpindex.getX();			
			int endx = tmpindex.getEndx();
			
			// Indexes wholly after the block move left by count and keep their width; ranges
			// ending before xaxis are untouched.
			if(x>=xaxis+count){//头尾都在删除区间之后，直接移动位置即可
				tmpindex.setX(x-count);
				tmpindex.setEndx(endx-count);
			} else if((x<xaxis)&&(xaxis<=endx)){//头在删除区间之前，尾在删除区间内
				//原值范围为   0,1,[2,4],5
				//删除区间为	       [3,5]
				//最后的结果          0,1,2
				//需要缩小范围。 
				int px = count;
				// px is how many deleted columns overlap the range; with x=1, endx=4, deleting
				// xaxis=3 count=3 gives px=4-3+1=2 and endx 2, while count=1 gives px=1 and endx
				// 3.
				if(xaxis+count>endx){
					px = endx-xaxis+1;
				} 
				tmpindex.setEndx(endx-px);
			}			
			
		}
	}
	//删除指定行
	public void deleteRow(int p, int yaxis, int count) throws CloneNotSupportedException{
		// Rows follow deleteCol's rules: y in [yaxis, yaxis+count) removes the index, later
		// indexes move up by count, and a range starting above yaxis that reaches into the block
		// shrinks by the overlap.
		ArrayList<SalTmpIndex> delrowindexs=new ArrayList<SalTmpIndex>();
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int y = tmpindex.getY();			
			int endy = tmpindex.getEndy();
			
			if((y>=yaxis)&&(y<yaxis+count)){
				delrowindexs.add(tmpindex);
			}
		}
		for(SalTmpIndex tmpindex :delrowindexs){
			tmpindexs.remove(tmpindex);
		}
		
		for(SalTmpIndex tmpindex:tmpindexs){
			if(p!=tmpindex.getP())continue;
			int y = tmpindex.getY();			
			int endy = tmpindex.getEndy();
			
			if(y>=yaxis+count){
				tmpindex.setY(y-count);tmpindex.setEndy(endy-count);
			} else if((y<yaxis)&&(yaxis<=endy)){	
				int py = count;
				// With y=0, endy=2, deleting yaxis=2 count=4 gives py=2-2+1=1 and endy 1.
				if(yaxis+count>endy){
					py=endy-yaxis+1;
				}
				tmpindex.setEndy(endy-py);
			}
			
		}
		
	}
	//插入列
	public void insertCol(int p, int xaxis, int count) throws CloneNotSupportedException{
		// An index starting at or right of xaxis shifts right by count; one starting left of xaxis
		// whose end reaches xaxis keeps x and widens; inserting 2 columns at 3 turns 1..4 into
		// 1..6 and 3..3 into 5..5.
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int x = tmpindex.getX();			
			int endx = tmpindex.getEndx();
			
			if(x>=xaxis){
				tmpindex.setX(x+count);tmpindex.setEndx(endx+count);
			} else if((x<xaxis)&&(xaxis<=endx)){
				tmpindex.setX(x);tmpindex.setEndx(endx+count);
			}
		}
		
	}
	//插入行
	public void insertRow(int p, int yaxis, int count)throws CloneNotSupportedException{
		// Same rules as insertCol on rows; inserting at row 0 shifts every index on sheet p down
		// by count.
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int y = tmpindex.getY();			
			int endy = tmpindex.getEndy();
			
			if(y>=yaxis){
				tmpindex.setY(y+count);tmpindex.setEndy(endy+count);
			} else if((y<yaxis)&&(yaxis<=endy)){
				tmpindex.setY(y);tmpindex.setEndy(endy+count);
			}
		}

	}

	//合并单元格
	public void  MergeCells(int p,int sx,int sy, int ex, int ey) {
		// Indexes whose start cell lies inside sx..ex by sy..ey are removed, except one starting
		// exactly at (sx, sy).
		ArrayList<SalTmpIndex> delcolindexs=new ArrayList<SalTmpIndex>();
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int y = tmpindex.getY();			
			int x = tmpindex.getX();
			
			if((sx<=x)&&(x<=ex)&&(sy<=y)&&(y<=ey)) {//内部坐标删除，只保留左上角的Index
				if(! ((sx==x)&&(sy==y))){					
			           delcolindexs.add(tmpindex);
				}
			}	
		}
		for(SalTmpIndex tmpindex :delcolindexs){
			tmpindexs.remove(tmpindex);
		}
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int y = tmpindex.getY();			
			int x = tmpindex.getX();
			
			// A surviving top-left index is stretched to end at (ex, ey); if none starts there,
			// the merge only removes indexes.
			if((sx==x)&&(sy==y)) {
				tmpindex.setX(sx);tmpindex.setY(sy);
				tmpindex.setEndx(ex);tmpindex.setEndy(ey);
			} 
		}
	}
	//去掉合并单元格
	public void  UnmergeCells(int p,int sx,int sy, int ex, int ey) {
		// Inner indexes are removed as in MergeCells, not restored, and the top-left one collapses
		// to the single cell (sx, sy).
		ArrayList<SalTmpIndex> delcolindexs=new ArrayList<SalTmpIndex>();
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int y = tmpindex.getY();			
			int x = tmpindex.getX();
			
			if((sx<=x)&&(x<=ex)&&(sy<=y)&&(y<=ey)) {//内部坐标删除
				if(! ((sx==x)&&(sy==y))){					
			           delcolindexs.add(tmpindex);
				}
			}
		}
		for(SalTmpIndex tmpindex :delcolindexs){
			tmpindexs.remove(tmpindex);
		}
		for(SalTmpIndex tmpindex :tmpindexs){
			if(p!=tmpindex.getP())continue;
			int y = tmpindex.getY();			
			int x = tmpindex.getX();
			
			if((sx==x)&&(sy==y)) {
				tmpindex.setX(sx);tmpindex.setY(sy);
				tmpindex.setEndx(sx);tmpindex.setEndy(sy);
			}
		}
	}
	
	
	/***********************取得、添加、取消Index**************************************************/
	
	public SalTmpIndex getTmpIndex(int p, int xaxis, int yaxis) throws CloneNotSupportedException {
		// Matches start cells only, so a cell covered by a merged range but not its start gives
		// null.
		for(SalTmpIndex tmpindex : tmpindexs){
			if((p==tmpindex.getP())&&(tmpindex.getX()==xaxis)&&(tmpindex.getY()==yaxis)){
	             return tmpindex;
			}
		}
        return null;	    				
	}
	
	/**
	 * \d* also matches the empty string, so "" gives true; a null argument throws
	 * NullPointerException.
	 */
	public static boolean isNumeric(String str){
		   if (str.matches("\\d*")) {
		      return true;
		    } else {
		       return false;
		    }
	}

	/**
	 * Finds the suffix that keeps index names unique. If an index at nsindex's sheet and start
	 * cell with the same code has a name starting with ori_index_name, its own suffix is returned.
	 * Otherwise it counts names equal to ori_index_name plus nothing or only digits: with "Tax"
	 * and "Tax1" elsewhere and ori name "Tax" the result is "2"; with none it is "".
	 */
	public String getTmpIndexEndStr(SalTmpIndex nsindex) {
		int i = 0;
		
		String ori_index_name = nsindex.getOri_index_name();
		int xaxis = nsindex.getX();
		int yaxis = nsindex.getY();
		
		for(SalTmpIndex tmpindex : tmpindexs){
			String index_name = tmpindex.getIndex_name();
			
			if (index_name.startsWith(ori_index_name)) {

				if (nsindex.getP() == tmpindex.getP()
						&& tmpindex.getX() == xaxis
						&& tmpindex.getY() == yaxis
						&& tmpindex.getIndex_code().equals(nsindex.getIndex_code())) {
					return index_name.substring(ori_index_name.length());

				} else {
					String endstr = index_name.substring(ori_index_name
							.length());
					if ("".equals(endstr) || isNumeric(endstr)) {
						i = i + 1;
					}
					continue;
				}
			}
		}
		if(i==0){
		       return "";
		}else{
		       return Integer.toString(i);
		}		
	}	
	
	//添加或者替换一个Index
	public SalTmpIndex addTmpIndex(SalTmpIndex _tmpindex) {
		// An index already at the same sheet and start cell keeps its object and column and only
		// takes the new name; the caller's object is not stored, so use the returned one.
		for(SalTmpIndex tmpindex : tmpindexs){
			if((tmpindex.getP()==_tmpindex.getP())&&
					(tmpindex.getX()==_tmpindex.getX())&&
				(tmpindex.getY()==_tmpindex.getY())){
				tmpindex.setIndex_name(_tmpindex.getIndex_name());
				
				return tmpindex;
			}	
		}

				_tmpindex.setTmpid(getTmpid());
				// With max_col 5 the new index gets col_name "6" and max_col becomes 6; cancelling
				// an index never lowers it, so numbers are not reused.
				max_col = max_col+ 1;
				_tmpindex.setCol_name(Integer.toString(max_col));
				tmpindexs.add(_tmpindex);
				
				Collections.sort(tmpindexs, new SortByXY());
				return _tmpindex;
	}
	
	/**
	 * Compares sheet, then start column, then start row; full ties compare equal and keep
	 * insertion order, since Collections.sort is stable.
	 */
	class SortByXY implements Comparator{

		public int compare(Object obj1, Object obj2) {
			SalTmpIndex nc1 = (SalTmpIndex)obj1;
			SalTmpIndex nc2 = (SalTmpIndex)obj2;
			
			if (nc1.getP() != nc2.getP()) {
				return nc1.getP() > nc2.getP() ? 1 : -1;
			}		
			
			if(nc1.getX()!=nc2.getX()){
				return nc1.getX() > nc2.getX() ? 1 : -1;
			}
			
			if(nc1.getY()!=nc2.getY()){
				return nc1.getY() > nc2.getY() ? 1 : -1;
			}
			
			return 0;
		}
		
	}

	
	
	//取消Index			
	public SalTmpIndex cancleIndex(int p, int xaxis, int yaxis) throws CloneNotSupportedException {
		// Removes only the first index starting at (p, xaxis, yaxis) and returns it, or null when
		// none matches.
		ArrayList<SalTmpIndex> delcolindexs=new ArrayList<SalTmpIndex>();
		SalTmpIndex c_tmpindex = null;
		boolean cancleok = false;
		for(SalTmpIndex tmpindex: tmpindexs){
			if((p==tmpindex.getP())&&(tmpindex.getX()==xaxis)&&(tmpindex.getY()==yaxis)){
				
				delcolindexs.add(tmpindex);
				c_tmpindex = tmpindex;						
				cancleok = true;		
				break;
			}
		}
		
		for(SalTmpIndex tmpindex:delcolindexs){
			tmpindexs.remove(tmpindex);
		}
		
		return c_tmpindex;
	}		
	
	//删除Index
	public SalTmpIndex cancleIndex(String uuid) throws CloneNotSupportedException {
		boolean cancleok = false;
		SalTmpIndex c_tmpindex = null;
		ArrayList<SalTmpIndex> delcolindexs=new ArrayList<SalTmpIndex>();
		for(SalTmpIndex tmpindex :tmpindexs){
			if(tmpindex.getUuid().equals(uuid)){
				delcolindexs.add(tmpindex);
				c_tmpindex = tmpindex;						
				cancleok = true;
				break;
			}
		}
		
		for(SalTmpIndex tmpindex:delcolindexs){
			tmpindexs.remove(tmpindex);
		}	
		
		return c_tmpindex;
	}		

}
