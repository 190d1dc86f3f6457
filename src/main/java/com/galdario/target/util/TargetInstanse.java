/*
 * Holds one lazily built instance, and constructing it runs LoadTatget.loadAll. On failure the
 * error is printed and rethrown, instance stays null, and the next getInstance call tries again.
 */
package com.galdario.target.util;

import com.galdario.target.model.LoadTatget;

/**
 * <p>Title: 指标系统单例类</p>
 * <p>Desc: 装载指标配置信息，同时装入内存</p>
 */
public class TargetInstanse
{
	private static TargetInstanse instance = null;// 单例对象
	
	/**
	 * 默认构造函数，初始化单例对象
	 * 
	 * @throws TargetException 
	 */
	public TargetInstanse() throws TargetException
	{
		init();
	}
	/**
	 * 获得单例对象
	 * 
	 * @return 
     * @throws TargetException 
	 */
	public static TargetInstanse getInstance() throws TargetException
	{
		if (instance == null)
		{
			instance = new TargetInstanse();
		}
		return instance;
	}
	
	/**
	 * 完成单例的初始化，完成全部加载
	 * 
	 * @throws TargetException 
	 */
	private void init() throws TargetException
	{
		 // Skips loading when a singleton already exists, so a direct constructor call after
		 // getInstance does no work.
		 if(instance != null) return;
		 LoadTatget loader=new LoadTatget();
		 try {
            loader.loadAll();
        } catch (TargetException e) {
            System.err.println("TargetInstanse init unsuccessful!!");
            throw e;
        }
	}
}
