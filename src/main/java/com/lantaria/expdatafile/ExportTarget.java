/*
 * Turns target data into a text export. Targets come from ExportDAO matched on CODE, and the
 * single-id path also gathers all descendants by following FCODE links. For each target, its
 * TARGETMENT_MANAGE rows are appended beneath it. The output is a header line, then for each
 * target one colon-separated line, its tab-separated detail lines and a blank line, then an END
 * footer.
 */
package com.lantaria.expdatafile;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标数据导出类
 * */
public class ExportTarget {
	
	/**
	 * Column names passed to ExportDAO, used to match a target by its own code or by its parent
	 * code.
	 */
	private static String FILED_CODE="CODE";
	private static String FILED_FCODE="FCODE";
	private ExportDAO dao=new ExportDAO();
	public ExportTarget(){
	}
	/**
	 * 获取指标内容
	 * */
	public List getTargetData(String[] ids){
		List targetlist=new ArrayList();
		// A null array gives null rather than an empty list; exportTargetToFile(String[]) turns
		// that into "".
		if(ids==null) return null;
		for(int j=0;j<ids.length;j++){
			String id=ids[j];
			// Only the listed targets are collected here, without their descendants.
			List list=dao.getTargetByID(id,this.FILED_CODE);
			if(list!=null && list.size()>0){
				for(int i=0;i<list.size();i++){
					String[] text=(String[])list.get(i);
					if(text==null || text.length<=1) continue;
					targetlist.add(text);
				}
			}
		}
		return targetlist;
	}	
	
	public List getTargetData(String id){
		List targetlist=new ArrayList();
		List list=dao.getTargetByID(id,this.FILED_CODE);

		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				String[] text=(String[])list.get(i);
				if(text==null || text.length<=1) continue;
				targetlist.add(text);
				// Each target's whole subtree is appended right after it, before the next matched
				// target.
				this.getSubTargetData(text[0],targetlist);
			}
		}else{
			return targetlist;
		}		
		return targetlist;
	}	
	
	/**
	 * Walks depth-first in pre-order: each child whose FCODE equals id is appended, then that
	 * child's subtree, before the next sibling. For example, A with children B and C, where B has
	 * child D, yields A, B, D, C.
	 */
	public void getSubTargetData(String id,List list){
		List sublist=null;
		sublist=dao.getTargetByID(id,this.FILED_FCODE);
		if(sublist!=null && sublist.size()>0){
			for(int i=0;i<sublist.size();i++){
				String[] text=(String[])sublist.get(i);
				if(text==null || text.length<=1) continue;
				list.add(text);
				this.getSubTargetData(text[0],list);
			}
		}	
		return;
	}		
	
	public String exportTargetToFile(String id){
		StringBuffer write = new StringBuffer();
		String tab_target=":";
		String tab_ment="\t";
		String enter = "\r\n";		
		List list=getTargetData(id);
		if(list==null) return "";
		write.append("      系统指标数据输出             "+enter);
		for(int i=0;i<list.size();i++){
			String[] targetStr=(String[])list.get(i);
			// Joins ten fields with ":"; a null column prints as "null" through string
			// concatenation.
			write.append(targetStr[0]+tab_target+targetStr[1]+tab_target+targetStr[2]+tab_target+targetStr[3]+tab_target+targetStr[4]+tab_target+targetStr[5]
					+tab_target+targetStr[6]+tab_target+targetStr[7]+tab_target+targetStr[8]+tab_target+targetStr[9]+enter);
			String fcode=targetStr[0];
			List mentlist=dao.getTargetMentByFcode(fcode);
			for(int j=0;j<mentlist.size();j++){
				String[] mentStr=(String[])mentlist.get(j);
				// Joins the 25 detail fields with tabs, including a trailing tab before the line
				// break.
				write.append(mentStr[0]+tab_ment+mentStr[1]+tab_ment+mentStr[2]+tab_ment+mentStr[3]+tab_ment+mentStr[4]+tab_ment+mentStr[5]
						+tab_ment+mentStr[6]+tab_ment+mentStr[7]+tab_ment+mentStr[8]+tab_ment+mentStr[9]+tab_ment+mentStr[10]+tab_ment+mentStr[11]
						+tab_ment+mentStr[12]+tab_ment+mentStr[13]+tab_ment+mentStr[14]+tab_ment+mentStr[15]+tab_ment+mentStr[16]+tab_ment+mentStr[17]
						+tab_ment+mentStr[18]+tab_ment+mentStr[19]+tab_ment+mentStr[20]+tab_ment+mentStr[21]+tab_ment+mentStr[22]+tab_ment+mentStr[23]
						+tab_ment+mentStr[24]+tab_ment+enter);
			}
			write.append(enter);			
		}
		write.append("      END             ");
		return write.toString();
	}	
	/**
	 * 把指标内容转换为导出文件的文本
	 * */
	
	public String exportTargetToFile(String[] ids){
		StringBuffer write = new StringBuffer();
		String tab_target=":";
		String tab_ment="\t";
		String enter = "\r\n";		
		List list=getTargetData(ids);
		if(list==null) return "";
		write.append("      系统指标数据输出             "+enter);
		for(int i=0;i<list.size();i++){
			String[] targetStr=(String[])list.get(i);
			write.append(targetStr[0]+tab_target+targetStr[1]+tab_target+targetStr[2]+tab_target+targetStr[3]+tab_target+targetStr[4]+tab_target+targetStr[5]
					+tab_target+targetStr[6]+tab_target+targetStr[7]+tab_target+targetStr[8]+tab_target+targetStr[9]+enter);
			String fcode=targetStr[0];
			List mentlist=dao.getTargetMentByFcode(fcode);
			for(int j=0;j<mentlist.size();j++){
				String[] mentStr=(String[])mentlist.get(j);
				write.append(mentStr[0]+tab_ment+mentStr[1]+tab_ment+mentStr[2]+tab_ment+mentStr[3]+tab_ment+mentStr[4]+tab_ment+mentStr[5]
						+tab_ment+mentStr[6]+tab_ment+mentStr[7]+tab_ment+mentStr[8]+tab_ment+mentStr[9]+tab_ment+mentStr[10]+tab_ment+mentStr[11]
						+tab_ment+mentStr[12]+tab_ment+mentStr[13]+tab_ment+mentStr[14]+tab_ment+mentStr[15]+tab_ment+mentStr[16]+tab_ment+mentStr[17]
						+tab_ment+mentStr[18]+tab_ment+mentStr[19]+tab_ment+mentStr[20]+tab_ment+mentStr[21]+tab_ment+mentStr[22]+tab_ment+mentStr[23]
						+tab_ment+mentStr[24]+tab_ment+enter);
			}
			write.append(enter);			
		}
		write.append("      END             ");
		return write.toString();
	}
	
	public static void main(String[] args) {
		ExportTarget et=new ExportTarget();
		// Builds the export for code RS and discards the resulting text.
		et.exportTargetToFile("RS");

	}

}
