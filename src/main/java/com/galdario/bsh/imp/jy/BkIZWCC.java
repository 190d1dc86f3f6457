/*
 * Decides whether a level code is allowed for a job level code. It returns false only in listed
 * conflict cases. The check runs only for type codes "1" and "2" when both other codes are
 * present; everything else is allowed, including job level codes that match no branch. Each job
 * level from "102" to "113" forbids a list of level codes, and the list grows by one entry per
 * step, so higher job levels reject more level codes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkIZWCC extends Formula{
	public BkIZWCC(Object _levelCode,Object _jobLevelCode,Object _typeCode){
		this.levelCode = _levelCode;
		this.jobLevelCode = _jobLevelCode;
		this.typeCode = _typeCode;
	}
	private Object levelCode;
	private Object jobLevelCode;
	private Object typeCode;
	public static final String NAME = "职务层次";
	public static final String NOTE = "@BkIZWCC(值,值,值)";
	@Override
	public Object execute(){
		// String.equals matches only a String with the same text, so a typeCode passed as a number
		// skips the whole check and the method returns true.
		if(("1".equals(typeCode)||"2".equals(typeCode))&&(jobLevelCode!=null&&levelCode!=null)){
			// Job level "101" forbids nothing, so any level code passes.
			if("101".equals(jobLevelCode)){return true;}//科级
			else if("102".equals(jobLevelCode)){
				if("0101".equals(levelCode)){ return false;}
				else {return true;}
			}//副处
			else if("103".equals(jobLevelCode) || "105".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)){return false;}
				else{ return true;}
			}//处、副局
			else if("104".equals(jobLevelCode) || "106".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)){return false;}
				else{ return true;}
			}//局、副部
			else if("107".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)||"0112".equals(levelCode)){return false;}
				else{ return true;}
			}//部级
			else if("108".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)||"0112".equals(levelCode)
						||"0121".equals(levelCode)){return false;}
				else{ return true;}
			}//副省级
			else if("109".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)||"0112".equals(levelCode)
						||"0121".equals(levelCode)||"0122".equals(levelCode)){return false;}
				else{ return true;}
			}//省级
			else if("110".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)||"0112".equals(levelCode)
						||"0121".equals(levelCode)||"0122".equals(levelCode)||"0131".equals(levelCode)){return false;}
				else{ return true;}
			}//副国
			else if("111".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)||"0112".equals(levelCode)
						||"0121".equals(levelCode)||"0122".equals(levelCode)||"0131".equals(levelCode)||"0132".equals(levelCode)){return false;}
				else{ return true;}
			}//国级
			else if("112".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)||"0112".equals(levelCode)
						||"0121".equals(levelCode)||"0122".equals(levelCode)||"0131".equals(levelCode)||"0132".equals(levelCode)
						||"0141".equals(levelCode)){return false;}
				else{ return true;}
			}//副军
			else if("113".equals(jobLevelCode)){
				if("0101".equals(levelCode)||"0102".equals(levelCode)||"0111".equals(levelCode)||"0112".equals(levelCode)
						||"0121".equals(levelCode)||"0122".equals(levelCode)||"0131".equals(levelCode)||"0132".equals(levelCode)
						||"0141".equals(levelCode)||"0142".equals(levelCode)){return false;}
				else{ return true;}
			}//军级
		}
		// Reached when the type code is not "1" or "2", either code is null, or the job level
		// matches none of the branches above.
		return true;
	}
}
