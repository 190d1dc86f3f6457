/*
 * Reads an XML file with dom4j, finds the first element with a given name, and writes the leaf
 * elements beneath it into a string wrapped in braces. getAllXmlInfo drives the flow: it reads the
 * file, calls getOrderNode to locate the element, then calls getLeafValues to append each leaf as
 * name:'text'. Any exception is printed and the method returns null.
 */
package com.galdario.updatesys;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Title: 解析配置文件
 */

public class ParseConfig {
	/**
	 * 解析配置文件
	 * @param pathAndFileName xml文件路径
	 * @param nodeName 节点名称
	 */
	public static String getAllXmlInfo(String pathAndFileName,String nodeName){
		SAXReader reader = new SAXReader();
		 try {
			// 不加载外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    Document document = reader.read(new File(pathAndFileName));
	        Element root = document.getRootElement();
	        Element element=getOrderNode(root,nodeName);
	        StringBuffer json = new StringBuffer("{");
	        json.append(getLeafValues(element, json));
	        json.append("}");
	        //打印xml
	        System.out.println(json.toString());
	        return json.toString();
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
		 return null;
	}
     /** 
     * @descrption: 获取指定"名字"的节点
     */  
    private static Element getOrderNode(Element  element,String name){      
         // Depth-first search: each child is tested before its own descendants, and the element
         // passed in is never compared itself. Names match ignoring case, so "UPDATEPARAMS" finds
         // <updateParams>. Returns null when nothing matches.
         List elements= element.elements();      
        /* 抽取元素 */      
        Iterator it = elements.iterator();      
        while (it.hasNext()) { 
        Element ele = (Element) it.next();      
        	if(name.equalsIgnoreCase(ele.getName())){
        		return ele;//返回节点
        	}
            Element found = getOrderNode(ele,name);
            if(found!=null){
            	return found;
            }
        }
        return null;     
    }
	
    /** 
     * @descrption: 展开从根节点到叶子节点的内容，并存放到json中
     */  
    private static StringBuffer getLeafValues(Element element,StringBuffer json){      
    	 // Recurses through every descendant and appends only leaves to the shared buffer, in
    	 // document order; for <a><b>1</b><c>2</c></a> the buffer gains b:'1'c:'2'. An element
    	 // with children returns a new empty buffer, so appending that result in getAllXmlInfo
    	 // adds nothing.
    	 List elements= element.elements(); 
        /* 抽取元素 */  
    	if(elements.size()!=0){//有子节点
            Iterator it = elements.iterator();      
            while (it.hasNext()) { 
            Element ele = (Element) it.next();      
            getLeafValues(ele,json);  
            }
            return new StringBuffer();
         }else{//叶子节点
        	 json.append(element.getName()).append(":").append("'"+element.getText()+"'");
         }
    	return json;     
    }
	
	
	  public static void main(String[] args) {
		  ParseConfig.getAllXmlInfo("D:\\work\\slpc\\src\\resources\\properties.xml","updateParams");
		}

}
