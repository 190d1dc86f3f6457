/*
 * Holds one report node: its identifiers, filter text, calculation settings and child nodes.
 * setSubnodes stores the children, indexes them by sequence number for getSubNode and records
 * their count. setBinvlid derives its flag from that count and private_ranks, so it should be
 * called after both are set.
 */
package com.galdario.middle.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MRptNode {

	  private  String nodeid;
	  private  String r_c;
	  private  int seqnum;
	  private  String rptableid;
	  private  String rpcode;
	
	  private  String filterformula;
	  private  String filtershow;
	  private  String filterstore;
	  private  String filtersave;
	  
	  /**
	   * The calculation type starts as "COUNT" until a setter replaces it.
	   */
	  private String cal_type="COUNT";
	  private int cal_decimalnum;
	  private String cal_formula;
	  private String cal_show;
	  /**
	   * Looks up a child in the map built by setSubnodes. Before that call the map is null and
	   * this throws NullPointerException; an unknown sequence number returns null.
	   */
	  public MRptNode getSubNode(int seqnm){
		  
		  return syb_map.get(seqnm);
	  }
	  private HashMap<Integer, MRptNode> syb_map = null;
	  
	  private  ArrayList<MRptNode> subnodes;
	  
	  public  void setSubnodes(ArrayList<MRptNode> subnodes){
		  
		   this.subnodes = subnodes;
		   // A fresh map replaces any earlier index. If children share a sequence number, only the
		   // last one in list order is kept.
		   syb_map = new HashMap<Integer, MRptNode>() ;
		   for(MRptNode mnode:subnodes){
			   syb_map.put(mnode.getSeqnum(), mnode); 
		   }
		   this.subsize = this.subnodes.size();
	  }
	  private  boolean binvlid = false;
	  /**
	   * The child count is copied from the list in setSubnodes, but setSubsize can overwrite it
	   * separately.
	   */
	  private int subsize=0; 
	  private String private_ranks = "";
	  
	  public boolean isBinvlid() {
		return binvlid;
	}
	public void setBinvlid() {
		// The flag is true only when there are children and the ranks equal "M" exactly. It is a
		// snapshot and does not follow later changes to either value.
		if(subsize>0 && "M".equals(private_ranks))
		   binvlid = true;
		else
			   binvlid = false;
	}
	

	public int getSubsize() {
		return subsize;
	}
	public void setSubsize(int subsize) {
		this.subsize = subsize;
	}
	public String getPrivate_ranks() {
		return private_ranks;
	}
	public void setPrivate_ranks(String private_ranks) {
		this.private_ranks = private_ranks;
	}
	public String getNodeid() {
		return nodeid;
	}
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	public String getR_c() {
		return r_c;
	}
	public void setR_c(String r_c) {
		this.r_c = r_c;
	}
	public int getSeqnum() {
		return seqnum;
	}
	public void setSeqnum(int seqnum) {
		this.seqnum = seqnum;
	}
	public String getRptableid() {
		return rptableid;
	}
	public void setRptableid(String rptableid) {
		this.rptableid = rptableid;
	}
	public String getRpcode() {
		return rpcode;
	}
	public void setRpcode(String rpcode) {
		this.rpcode = rpcode;
	}
	public String getFilterformula() {
		return filterformula;
	}
	public void setFilterformula(String filterformula) {
		this.filterformula = filterformula;
	}
	public String getFiltershow() {
		return filtershow;
	}
	public void setFiltershow(String filtershow) {
		this.filtershow = filtershow;
	}
	public String getFilterstore() {
		// A null store is replaced by "[]" in the field itself before encoding.
		try {
			if (this.filterstore == null) {
				this.filterstore = "[]";
			}
			String str = URLEncoder.encode(this.filterstore, "UTF-8");
		    // URLEncoder turns spaces into '+', so this puts the spaces back. A literal '+' was
		    // already encoded as "%2B" and stays, so "a b+c" becomes "a b%2Bc".
		    return str.replaceAll("\\+"," ");

		   }  catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		   }
		 return "[]";
		
	}
	public void setFilterstore(String filterstore) {
		this.filterstore = filterstore;
	}
	public String getFiltersave() {
		return filtersave;
	}
	public void setFiltersave(String filtersave) {
		this.filtersave = filtersave;
	}
	public String getCal_type() {
		return cal_type;
	}
	public void setCal_type(String cal_type) {
		this.cal_type = cal_type;
	}
	public int getCal_decimalnum() {
		return cal_decimalnum;
	}
	public void setCal_decimalnum(int cal_decimalnum) {
		this.cal_decimalnum = cal_decimalnum;
	}
	public String getCal_formula() {
		return cal_formula;
	}
	public void setCal_formula(String cal_formula) {
		this.cal_formula = cal_formula;
	}
	public String getCal_show() {
		return cal_show;
	}
	public void setCal_show(String cal_show) {
		this.cal_show = cal_show;
	}
	  
	  
}
