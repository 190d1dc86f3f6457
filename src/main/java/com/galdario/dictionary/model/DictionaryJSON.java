/*
 * Caches each managed dictionary's entries as prebuilt text lists. The constructor loads the table
 * list into tablelistH. LoadDicJSON then turns each dictionary in the DictionaryInstanse index
 * into a full nested string in dicJSON and per-level strings in dicAsynJSON. After that,
 * LoadFlatJSON fills FlatdicJSON with flat lists of the tree dictionaries. Types 0, 2 and 4 are
 * handled as flat dictionaries and 1, 3 and 5 as trees; the Dele and set methods keep the caches
 * in step when single tables change.
 */
package com.galdario.dictionary.model;

import com.galdario.dictionary.pojo.DicManage;
import com.galdario.dictionary.util.DictionaryException;
import com.galdario.dictionary.util.DictionaryInstanse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;

public class DictionaryJSON {
 private static Logger logger = Logger.getLogger("PSFRAME");
 private static DictionaryJSON instance = null;
 /**
  * Holds one key, DicTableList, whose value is the list of DicManage records that every bulk load
  * walks.
  */
 private Hashtable tablelistH=null;//数据字典对应的表
 private Hashtable dicJSON=null;//树型Json
 /**
  * Holds one level at a time: the table code maps to the top level, and code_parentId maps to that
  * parent's direct children.
  */
 private Hashtable dicAsynJSON=null;//树型Json
 /**
  * Keyed by table code, and by treename_rootid for subtree lists built on demand.
  */
 private Hashtable FlatdicJSON=null;//下拉列表字典项
 JsonConfig jsonConfig = new JsonConfig();
 DictionaryDAO dao = new DictionaryDAO();
 /**
  * Synchronized so that concurrent first calls build the caches only once.
  */
 public static synchronized DictionaryJSON getInstance() throws DictionaryException{
  if(instance==null){
   instance = new DictionaryJSON();
  }
  return instance;
 }
 
 public Hashtable getDicJSON() {
	return dicJSON;
}

public Hashtable getDicAsynJSON() {
	return dicAsynJSON;
}

public Hashtable getFlatdicJSON() {
	return FlatdicJSON;
}
public void setFlatdicJSON(Hashtable flatdicJSON) {
	FlatdicJSON = flatdicJSON;
}

public DictionaryJSON() throws DictionaryException {
  dicJSON= new Hashtable();
  dicAsynJSON= new Hashtable();
  FlatdicJSON= new Hashtable();
  // The table list must be filled before LoadDicJSON and LoadFlatJSON, which iterate over it.
  if(tablelistH==null){
	  getDicTableList();
  }else{
	  System.out.println("tablelistH is not null");
  }
  //1.定义过滤器
  jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
  //2.转换树型JSON
  LoadDicJSON();
  //3.转换平面列表
  LoadFlatJSON();
 }
 
 //重新装载：载入新的缓存后再替换，装载中(或装载失败后)仍用原缓存
 public void sycreload() throws DictionaryException{
	  // The fresh instance is fully built before any field is assigned, so an exception leaves all
	  // four caches as they were. Its contents come from the index DictionaryInstanse holds now,
	  // so changes appear only if that index was updated first.
	  DictionaryJSON loaded = new DictionaryJSON();
	  tablelistH = loaded.tablelistH;
	  dicJSON = loaded.dicJSON;
	  dicAsynJSON = loaded.dicAsynJSON;
	  FlatdicJSON = loaded.FlatdicJSON;
}
 
 //取得所有数据字典，加入到表中
 public void getDicTableList() throws DictionaryException{
	 DictionaryDAO dao = new DictionaryDAO();
	 tablelistH=new Hashtable();
	 List list = dao.GetAllTable();
	 tablelistH.put("DicTableList", list);
 }
 //删除 数据字典表
 public void DeleDicTableList(DicManage mng) throws DictionaryException{
	 // Works on the same list object stored in tablelistH; the put below re-stores that reference.
	 List dictablelist=(List)tablelistH.get("DicTableList");
	 for (int i=0;i<dictablelist.size();i++) {
		 DicManage man=(DicManage)dictablelist.get(i);
		 if(man.getTablecode().equals(mng.getTablecode())){
			 dictablelist.remove(i);
		 }
	 }
	 tablelistH.put("DicTableList",dictablelist);
 }
 //新增数据字典表
 public void setDicTableList(DicManage mng) throws DictionaryException{
	 // Appends to the shared list, so the next bulk load also converts this table.
	 List dictablelist=(List)tablelistH.get("DicTableList");
	 dictablelist.add(mng);
	 tablelistH.put("DicTableList",dictablelist);
 }
 //取得包含过滤条件的字典列表 
 public String GetFlatDicQueryJSON(String treename,boolean allowblank,String query){
	 if(FlatdicJSON==null){
		 return "[]";
	 }
	 DictionaryIndex dicH = DictionaryInstanse.getInstance().getDictionaryIndex();
	 // Any index entry that is not a FlatDictionary is cast to TreeDictionary; the filtering
	 // itself is done by that dictionary's containsValue.
	 BaseDictionary bd=(BaseDictionary)dicH.get(treename);
	 if(bd instanceof FlatDictionary){
		 FlatDictionary flatd=(FlatDictionary)dicH.get(treename);
		 return flatd.containsValue(query);
	 }else{
		 TreeDictionary treed=(TreeDictionary)dicH.get(treename);
		 return treed.containsValue(query);
	 }
 }
 //取得树型字典下指定ID的 平面字典
 synchronized public String GetFlatdicJSON(String treename,boolean allowblank,String rootid){
	 String fstr="";
	 if(FlatdicJSON==null){
		 return "[]";
	 }
	 // Root id "0" is mapped to the empty id, so treename AREA with rootid 0 is cached under key
	 // AREA_ and built by outFlatDic("").
	 if(rootid.equals("0")){
		 rootid="";
	 }
	 String nodename=treename+"_"+rootid;
	 // The first request for a node builds its list and memoizes it; later calls return the stored
	 // string until the caches are rebuilt.
	 if(FlatdicJSON.containsKey(nodename)){
		 fstr=(String)FlatdicJSON.get(nodename);
		 return fstr;
	 }else{
		 DictionaryIndex dicH = DictionaryInstanse.getInstance().getDictionaryIndex();
		 TreeDictionary tree=(TreeDictionary)dicH.get(treename);
		 fstr=tree.outFlatDic(rootid);
		 FlatdicJSON.put(nodename, fstr);
		 return fstr;
	 }	 
	
 }
 //取得普通字典的平面列表
 synchronized public String GetFlatdicJSON(String treename,boolean allowblank){
	 String fstr="";
	 if(FlatdicJSON==null){
		try {
			LoadDicJSON();
			LoadFlatJSON();
		} catch (DictionaryException e) {

			e.printStackTrace();
		}
	 }
	 if(FlatdicJSON!=null&&treename!=null){
		 if(FlatdicJSON.containsKey(treename)&&FlatdicJSON.get(treename)!=null){
			 fstr=(String)FlatdicJSON.get(treename);
			 if(allowblank){
				 // A blank first option is spliced in by dropping the leading bracket:
				 // [{id:"1",...}] becomes [{"id":'',"text":""},{id:"1",...}].
				 fstr="[{\"id\":'',\"text\":\"\"},"+fstr.substring(1);
			 }
			 return fstr;
		 }else {
			 return "[]";
		 }
	 }else{
		 return "[]";
	 }
 }
 synchronized public String GetFlatdicJSON(String treename){
	 return GetFlatdicJSON(treename,false);
 }
 //取得树型字典
 public Hashtable LoadDicJSON(boolean reload)
 throws DictionaryException {
	 // A reload replaces a non-null dicAsynJSON with an empty table and converts every table
	 // again. dicJSON is not cleared, only overwritten table by table, so entries of tables no
	 // longer listed stay.
	 if(reload&&dicAsynJSON==null){
		 return LoadDicJSON();
	 }else if(reload&&dicAsynJSON!=null){
		 dicAsynJSON=new Hashtable();
		 return LoadDicJSON();
	 }else{
		return dicJSON;
	 }
 }
 synchronized public Hashtable LoadDicJSON()
   throws DictionaryException {
   List list= (List)tablelistH.get("DicTableList");
   for ( int i=0;i<list.size();i++ ) {
    DicManage man=(DicManage)list.get(i);
    LoadDicJSON(man);
   }
  return dicJSON;
 }

 public void DeleDicJSON(DicManage man)
 throws DictionaryException {
	 dicJSON.remove(man.getTablecode());
	 dicAsynJSON.remove(man.getTablecode());
	 // For types 2 and 3, the extra code_root key written at load time is removed too.
	 if(man.getTabletype()==2||man.getTabletype()==3){
		 dicAsynJSON.remove(man.getTablecode()+"_"+man.getRoot());
		 
	 }
 }
 /**
  * Writes one leaf object per id, in ids() order, with the id also used as qtip. Keys are
  * unquoted, so the result is a JavaScript object literal rather than strict JSON. Returns null
  * when there are no ids, and LoadDicJSON then caches nothing.
  */
 public String ConvertFlatD2Json(FlatDictionary Flat){
  String[] ids = Flat.ids();
  if(ids.length>0){
   StringBuffer sb = new StringBuffer();
   sb.append("[");
   for ( int j = 0; j < ids.length; j++ ) {
    String id = ids[j];
    String name = Flat.getName(id);
    sb.append( j == 0 ?"{":",{");
    sb.append("id:");
    sb.append(JSONUtils.quote(id));
    sb.append(",text:");
    sb.append(JSONUtils.quote(name));
    sb.append(",leaf:");
    sb.append(true);
    sb.append(",qtip:");
    sb.append(JSONUtils.quote(id));
    sb.append("}");
   }
   sb.append("]");
   return sb.toString();
  }else{
   return null;
  }
 }

 //转换树型数据字典为Json
 public String ConvertTreeD2Json(TreeDictionary tree,DicManage man){
  String[] ids = null;
  // Type 1 trees start under the fixed BK_ROOT node; the other tree types start under the root id
  // recorded on the table.
  if(man.getTabletype()==BaseDictionary.DICTIONARY_TYPE_TREE){
	  ids = tree.childIds( "BK_ROOT" );
  }else{
	   String rootId= man.getRoot();
	   ids = tree.childIds( rootId);
  }
  if(ids.length>0){
   StringBuffer sb = new StringBuffer();
   // sb collects the full nested tree for dicJSON, while sycsb holds only this level's nodes and
   // their leaf flags for dicAsynJSON.
   StringBuffer sycsb = new StringBuffer();
   sb.append("[");
   sycsb.append("[");
   for ( int j = 0; j < ids.length; j++ ) {
    String id = ids[j];
    String name = tree.getName(id);
    sb.append( j == 0 ?"{":",{");
    sb.append("id:");
    sb.append(JSONUtils.quote(id));
    sb.append(",text:");
    sb.append(JSONUtils.quote(name));
    sb.append(",qtip:");
    sb.append(JSONUtils.quote(id));
    sycsb.append( j == 0 ?"{":",{");
    sycsb.append("id:");
    sycsb.append(JSONUtils.quote(id));
    sycsb.append(",text:");
    sycsb.append(JSONUtils.quote(name));
    sycsb.append(",qtip:");
    sycsb.append(JSONUtils.quote(id));
    
    String[] idsTree = tree.childIds( id );
    if (idsTree.length>0) {
     sb.append(",leaf:");
     sb.append(false);
     sycsb.append(",leaf:");
     sycsb.append(false);
     // The children are written into a new local buffer, which is then appended to sb as the
     // node's children.
     LoadChildJSON(id,tree,sb,man);
    }else {
     sb.append(",leaf:");
     sb.append(true);
     sycsb.append(",leaf:");
     sycsb.append(true);
    }
    sb.append("}");
    sycsb.append("}");
   }
   sb.append("]");
   sycsb.append("]");
   dicAsynJSON.put(man.getTablecode(),sycsb.toString());
   dicJSON.put(man.getTablecode(),sb.toString());
   // Type 3 also stores the top level under code_root, so it can be fetched by the same
   // code_parentId pattern used for lower levels.
   if(man.getTabletype()==3){
    dicAsynJSON.put(man.getTablecode()+"_"+man.getRoot(),sycsb.toString()); 
   }
   return sb.toString();
  }else{
   return null;
  }
 }

 /**
  * Acts only when tid has children. It appends ",children:[...]" to the parent's buffer tsb, which
  * the caller then closes with "}", and records this level alone under code_tid. For example, A
  * with children B and C gives CODE_A = [{id:"B",...},{id:"C",...}]. It recurses depth first, once
  * per inner node.
  */
 public void LoadChildJSON(String tid,TreeDictionary tree,StringBuffer tsb,DicManage man){
   String[] ids = tree.childIds( tid );
   if(ids.length>0){
   StringBuffer sb = new StringBuffer();
   StringBuffer sycsb = new StringBuffer();
   sb.append("[");
   sycsb.append("[");
   for ( int j = 0; j < ids.length; j++ ) {
    String id = ids[j];
    String name = tree.getName(id);
    sb.append( j == 0 ?"{":",{");
    sb.append("id:");
    sb.append(JSONUtils.quote(id));
    sb.append(",text:");
    sb.append(JSONUtils.quote(name));
    sb.append(",qtip:");
    sb.append(JSONUtils.quote(id));
    sycsb.append( j == 0 ?"{":",{");
    sycsb.append("id:");
    sycsb.append(JSONUtils.quote(id));
    sycsb.append(",text:");
    sycsb.append(JSONUtils.quote(name));
    sycsb.append(",qtip:");
    sycsb.append(JSONUtils.quote(id));
    String[] idsTree = tree.childIds( id );
    if (idsTree.length>0) {
     sb.append(",leaf:");
     sb.append(false);
     sycsb.append(",leaf:");
     sycsb.append(false);
     LoadChildJSON(id,tree,sb,man);
    }else {
     sb.append(",leaf:");
     sb.append(true);
     sycsb.append(",leaf:");
     sycsb.append(true);
    }
    sb.append("}");
    sycsb.append("}");

   }
   sb.append("]");
   sycsb.append("]");
   tsb.append(",children:");
   tsb.append(sb.toString());
   dicAsynJSON.put(man.getTablecode()+"_"+tid,sycsb.toString());   
   return ;
  }else{
   return ;
  }
 }


 //载入单个字典
 public void LoadDicJSON(DicManage man) throws DictionaryException{
  DictionaryIndex dicH = DictionaryInstanse.getInstance().getDictionaryIndex();
  JSONObject objjson=new JSONObject();
  List dicitemlist=new ArrayList();
  // The flat lookup uses the code upper-cased and trimmed, but the cache keys use the code as
  // stored.
  if(man.getTabletype()==0||man.getTabletype()==2||man.getTabletype()==4){
   try {
    FlatDictionary Flat=(FlatDictionary)dicH.get(man.getTablecode().toUpperCase().trim());
    String sb=this.ConvertFlatD2Json(Flat);
    if(sb!=null){
	     dicJSON.remove(man.getTablecode());
	     dicAsynJSON.remove(man.getTablecode());
	     FlatdicJSON.remove(man.getTablecode());
		     dicJSON.put(man.getTablecode(),sb.toString());
		     dicAsynJSON.put(man.getTablecode(),sb.toString());
		     FlatdicJSON.put(man.getTablecode(),sb.toString());
		     // Type 2 also gets the code_root key, so it can be requested like a tree level.
		     if(man.getTabletype()==2){
		      dicAsynJSON.put(man.getTablecode()+"_"+man.getRoot(),sb.toString()); 
		     }
    }
   } catch (Exception e) {
    e.printStackTrace();
   }
  }else if(man.getTabletype()==1||man.getTabletype()==3||man.getTabletype()==5){
   try {
    TreeDictionary tree=(TreeDictionary)dicH.get(man.getTablecode());
    ConvertTreeD2Json(tree,man);
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
 }
 
 //平面列表
 public Hashtable LoadFlatJSON()
 throws DictionaryException {
   List list= (List)tablelistH.get("DicTableList");
   for ( int i=0;i<list.size();i++ ) {
    DicManage man=(DicManage)list.get(i);
    LoadFlatJSON(man);
   }
  return FlatdicJSON;
 }
 public void DeleteFlatJSON(DicManage man) throws DictionaryException {
	 FlatdicJSON.remove(man.getTablecode());
 }
 public void LoadFlatJSON(DicManage man) throws DictionaryException {
	  DictionaryIndex dicH = DictionaryInstanse.getInstance().getDictionaryIndex();
	   // Flat types already got their FlatdicJSON entry in LoadDicJSON(man), so only tree types
	   // are flattened here, via outFlatDic().
	   if(man.getTabletype()==1||man.getTabletype()==3||man.getTabletype()==5){
	    try {
	     TreeDictionary tree=(TreeDictionary)dicH.get(man.getTablecode());
	     FlatdicJSON.remove(man.getTablecode());
	     FlatdicJSON.put(man.getTablecode(), tree.outFlatDic());
	    } catch (Exception e) {
	     e.printStackTrace();
	    }
	   }
 }
 /**
  * Flattens the subtree below id depth first into childList, each parent before its children. For
  * example, children B (with child C) and D give B, C, D, each as a map of text, id and qtip.
  */
 public void LoadFlatChildJSON(String id,TreeDictionary tree,List childList)
 throws DictionaryException {
	 String[] ids = tree.childIds( id );
	 if(ids.length>0){
	   for ( int j = 0; j < ids.length; j++ ) {
	    Map mapT=new HashMap();
	    String childid = ids[j];
	    String childname = tree.getName(childid);
	    mapT.put("text", childname);
	    mapT.put("id", childid);
	    mapT.put("qtip", childid);
	    childList.add(mapT);
	    String[] idsT = tree.childIds( childid );
	    if(idsT.length>0){
	    	LoadFlatChildJSON(childid,tree,childList);
	    }
	      
	   }
	 }
	 
	}

}
