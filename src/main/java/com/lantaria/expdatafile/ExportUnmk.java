/*
 * Exports RS_UNMK rows as tab-separated lines, matching each given id against the ID column
 * through ExportDAO.
 */
package com.lantaria.expdatafile;

import java.util.List;

public class ExportUnmk {
	private ExportDAO dao=new ExportDAO();
	public ExportUnmk() {
		
	}
	public String exportUnmkToFile(String[] ids){
		StringBuffer write = new StringBuffer();
		String tab_ment="\t";
		String enter = "\r\n";		

		for(int i=0;i<ids.length;i++){
			String id=ids[i];
			List list=dao.getUnmkByID(id,"ID");
			if(list!=null && list.size()>0){
				for(int j=0;j<list.size();j++){
					String[] texts=(String[])list.get(j);
					// Writes the fourth, first and third columns in that order.
					write.append(texts[3]+tab_ment+texts[0]+tab_ment+texts[2]+enter);			
				}
			}			
		}
		return write.toString();
	}
	public static void main(String[] args) {
		ExportUnmk et=new ExportUnmk();
		String[] str={"102","103","104","105"};
		et.exportUnmkToFile(str);

	}

}
