package com.altedor.software.waf.database.ejb.dic;

import com.altedor.software.waf.database.dic.DicItemInfo;
import com.altedor.software.waf.database.dic.DicTableInfo;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 *
 * <p>Title: 字典管理</p>
 */
public interface BusinessDic {

	/**
	 *
	 * 方法描述：得到具体的某个字典项
	 * @param dictionaryID String
	 * @param dicItemID String
	 * @return DicItemInfo
	 * @throws RemoteException
	 */
	public DicItemInfo getDicItem(String dictionaryID, String dicItemID) throws RemoteException;

	/**
	 *
	 * 方法描述：某个字典表的某些字典项
	 * @param dictionaryID String
	 * @param parentID String
	 * @return Collection
	 * @throws RemoteException
	 */
	public Collection getDicItems(String dictionaryID, String parentID) throws RemoteException;

	/**
	 *
	 * 方法描述：得到某个字典表的描述
	 * @param dictionaryID String
	 * @return DicTableInfo
	 * @throws RemoteException
	 */
	public DicTableInfo getDic(String dictionaryID) throws RemoteException;

	/**
	 *
	 * 方法描述：得到所有字典表的描述
	 * @return Collection
	 * @throws RemoteException
	 */
	public Collection getDics() throws RemoteException;


}
