/*
 * Holds five string-to-string maps in one shared instance. Each map has a getter, which returns
 * null for a missing key, and a setter, which stores or overwrites a value. getInstance creates
 * the instance on first use and returns it afterwards. The constructor is public, so other
 * instances can be made, and each starts with its own empty maps. The class only stores values; it
 * fills none of them itself.
 */
package com.galdario.nrp.util;

import java.util.Hashtable;

public class TargetIndexInstance {
		private static TargetIndexInstance instance=null;
		private Hashtable targetMentIndex=null;
		private Hashtable targetIndex = null;
		private Hashtable targetMentCalIndex = null;
		private Hashtable targetMentNumberIndex = null;
		private Hashtable targetMentDicIndex = null;
	 
	    public TargetIndexInstance() {
	        init();
	    }
	    
	    public static TargetIndexInstance getInstance(){
	    	if(instance==null){
	    		instance=new TargetIndexInstance();
	    	}
	    	return instance;
	    }
	    
	    /**
	     * Every map starts empty, so each getter returns null until its matching setter has run.
	     */
	    private void init() {
	    	targetMentIndex=new Hashtable();
	    	targetIndex=new Hashtable();
	    	targetMentCalIndex=new Hashtable();
	    	targetMentDicIndex = new Hashtable();
	    	targetMentNumberIndex=new Hashtable();
	    }
	    
	    /**
	     * Hashtable rejects null, so a null key in any getter or setter, or a null value in any
	     * setter, throws NullPointerException; this holds for every pair in the class.
	     */
	    public String getTargetMentCalIndex(String key){
	    	
	    	Object o=targetMentCalIndex.get(key);
	    	if(o==null){
	    		return null;
	    	}
	    	return (String)o;
	    }
	    
	    public void setTargetMentCalIndex(String key,String buf){
	    	
	    	targetMentCalIndex.put(key, buf);
	    }
	    
	    
	    public String getTargetMentDicIndex(String key){
	    	
	    	Object o=targetMentDicIndex.get(key);
	    	if(o==null){
	    		return null;
	    	}
	    	return (String)o;
	    }
	    
	    public void setTargetMentDicIndex(String key,String buf){
	    	
	    	targetMentDicIndex.put(key, buf);
	    }
	    
	    
	    public String getTargetIndex(String key){
	    	
	    	Object o=targetIndex.get(key);
	    	if(o==null){
	    		return null;
	    	}
	    	return (String)o;
	    }
	    
	    public void setTargetIndex(String key,String buf){
	    	
	    	targetIndex.put(key, buf);
	    }
	    
	    public String getTargetMentIndex(String key){
	    	
	    	Object o=targetMentIndex.get(key);
	    	if(o==null){
	    		return null;
	    	}
	    	return (String)o;
	    }
	    
	    public void setTargetMentIndex(String key,String buf){
	    	
	    	targetMentIndex.put(key, buf);
	    }
	    
	    public String getTargetMentNumberIndex(String key){
	    	
	    	Object o=targetMentNumberIndex.get(key);
	    	if(o==null){
	    		return null;
	    	}
	    	return (String)o;
	    }
	    
	    public void setTargetMentNumberIndex(String key,String buf){
	    	
	    	targetMentNumberIndex.put(key, buf);
	    }
	    
	    
	    
	}
