/*
 * Looks up dictionaries and their items, choosing on each call between a LocalDicManage and a
 * remote BusinessDic according to isLocal. In this code isLocal stays true and businessDic stays
 * null, so each lookup goes to the local manager built in the constructor. On the remote branch a
 * RemoteException is printed and the method returns null.
 */
package com.altedor.software.waf.database;

import com.altedor.software.waf.LocalDicManage;
import com.altedor.software.waf.database.dic.DicItemInfo;
import com.altedor.software.waf.database.dic.DicTableInfo;
import com.altedor.software.waf.database.ejb.dic.BusinessDic;

import java.rmi.RemoteException;
import java.util.Collection;

public class DicManage {
	private BusinessDic businessDic = null ;
	private LocalDicManage dicManage = null;
	/**
	 * Read by every lookup to pick the source; nothing here sets it to false.
	 */
	private boolean isLocal = true;
	public DicManage(){
		loadDicManage();
	}
	private void loadDicManage(){
		dicManage = new LocalDicManage();
	}
	/**
	 * Prints getDicItemIllus of dictionary "HX"; it throws NullPointerException if that lookup
	 * returns null.
	 */
	public static void main(String[] args){
		DicManage dicManage1 = new DicManage();
		System.err.println(dicManage1.getDic("HX").getDicItemIllus());
	}
	public DicTableInfo getDic(String dicID){
		if(isLocal){
			return dicManage.getDic(dicID);
		}else{
			try {
				return businessDic.getDic(dicID);
			} catch (RemoteException e) {
				e.printStackTrace();
				return null ;
			}
		}
	}
	public DicItemInfo getDicItem(String parentID, String selfID){
		if(isLocal){
			return dicManage.getDicItem(parentID, selfID);
		}else{
			try {
				return businessDic.getDicItem(parentID, selfID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null ;
	}

	public Collection getDicItems(String dicID,String parentID){
		if(isLocal){
			return dicManage.getDicItems(dicID, parentID);
		}else{
			try {
				return businessDic.getDicItems(dicID, parentID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null ;
	}

	public Collection getDics(){
		if(isLocal){
			return dicManage.getDics();
		}else{
			try {
				return businessDic.getDics();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null ;
	}

}
