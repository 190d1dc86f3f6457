/*
 * Converts Chinese text between two character sets by swapping single characters. The constructor
 * reads two dictionary files, and formMap pairs the characters at the same position in each file
 * into a forward map and a reverse map. The translate methods walk a buffer and replace each
 * character found in the chosen map, leaving all other characters as they are. getInstance shares
 * one lazily built instance, so the dictionaries are loaded once per instance rather than on every
 * call.
 */
package com.galdario.util.trans;

import com.galdario.dictionary.model.DictionaryIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class Translation {

    /**
     * Key is the character from the fan file and value is the character at the same position in
     * the jian file. jian2Fan holds the same pairs reversed.
     */
    public HashMap<Character, Character> fan2Jian = new HashMap<Character, Character>();
    public HashMap<Character, Character> jian2Fan = new HashMap<Character, Character>();
    private static Translation instance = null;

    public static Translation getInstance() {
        if (instance == null) {
            instance = new Translation();
        }
        return instance;
    }

    public DictionaryIndex di = null;

   public Translation(){
	   this.formMap("com/galdario/util/trans/fan.txt", "com/galdario/util/trans/jian.txt");
   }
       

    /**
     * Working state shared by getDictionary and formMap. It is held in fields, not locals, and is
     * overwritten on every read.
     */
    StringBuffer fantiBuffer ;
    StringBuffer jiantiBuffer ;
    File file ;
    BufferedReader bufferReader ;
    FileReader fileReader;
    String line;
         
  
    public StringBuffer getDictionary(String path)  {
        StringBuffer readAll = new StringBuffer();
        // Resolves the dictionary paths against the directory that the class loader reports as the
        // classpath root.
        String repath = this.getClass().getClassLoader().getResource("")
                .getPath();
        try{
        	this.file = new File(repath, path);
            file.getAbsolutePath(); 
            // FileReader decodes with the platform default charset, so the dictionary files must
            // be saved in that encoding.
            this.bufferReader = new BufferedReader(new FileReader(file));
            while ((this.line = this.bufferReader.readLine()) != null) {
                 // Lines are joined without separators, so line breaks take no position in the
                 // pairing.
                 readAll.append(line);
            }
            return readAll;
         }catch(Exception e){
             // On any read failure the stack trace is printed and whatever was read so far is
             // returned. An empty buffer leaves the maps without those pairs.
             e.printStackTrace();
         }
        return readAll;
    }

   public void formMap(String pathOfFanti, String pathOfJianti){
       // The loop below takes its length from the jian buffer, so the fan buffer must be at least
       // as long or charAt throws.
       jiantiBuffer = this.getDictionary(pathOfJianti);
       fantiBuffer = this.getDictionary(pathOfFanti);
        int k = jiantiBuffer.length();
        Character fan = null;
        Character jian = null;
        for(int i= 0;i<k;i++){
            fan = fantiBuffer.charAt(i);
            jian = jiantiBuffer.charAt(i);
            // A character that repeats in either file keeps only its last pairing, because later
            // puts overwrite earlier ones.
            fan2Jian.put(fan, jian);
            jian2Fan.put(jian, fan);
        }
    }


    public static void main(String[] args) {

    	StringBuffer from = new StringBuffer();
    	from.append("中文简体与繁体之间的转换方便之处在于每一个简体字与每一个繁体字一一对应。这样我们就可以利用map。对每一个字符进行一一转换。");
    	Translation.getInstance().translate(from, "jian2Fan");
    	System.out.println(from.toString());
    	
    	
    	from.delete(0, from.length());
    	from.append("<font>\u6838\u5fc3\u63d0\u793a\uff1a\u6fb3\u5927\u5229\u4e9eFAXTS\u65b0\u805e3\u67085\u65e5\u520a\u767b\u8a55\u8ad6\u8a8d\u70ba\uff0c\u7f8e\u570b\u5728\u5168\u7403\u4e00\u7cfb\u5217\u88ab\u89e3\u91cb\u6210\u7528\u4f86\u9632\u5fa1\u4f86\u81ea\u4f0a\u6717\u548c\u671d\u9bae\u5c0e\u5f48\u8972\u64ca\u7684\u5f48\u9053\u5c0e\u5f48\u9632\u5fa1\u7cfb\u7d71\u7684\u90e8\u7f72\u884c\u70ba\uff0c\u4ee5\u53ca\u6700\u8fd1\u5c07\u5148\u9032\u5177\u6709\u53cd\u5c0e\u80fd\u529b\u611b\u570b\u8005\u5c0e\u5f48\u51fa\u552e\u7d66\u53f0\u7063\u7684\u52d5\u4f5c\uff0c\u5176\u6839\u672c\u76ee\u7684\u662f\u91dd\u5c0d\u5169\u500b\u4e3b\u8981\u7684\u6838\u5927\u570b--\u4e2d\u570b\u548c\u4fc4\u7f85\u65af\u3002");
    	Translation.getInstance().translate(from, "fan2Jian");
    	System.out.println(from);
    	 
    	String s;
    	long start = System.currentTimeMillis();
    	// Times only 10000 assignments of a string literal. No translation runs inside this loop.
    	for (int i = 0; i < 10000; i++) {
    		 s = "\u6838\u5fc3\u63d0\u793a\uff1a\u6fb3\u5927\u5229\u4e9eFAXTS\u65b0\u805e3\u67085\u65e5\u520a\u767b\u8a55\u8ad6\u8a8d\u70ba\uff0c\u7f8e\u570b\u5728\u5168\u7403\u4e00\u7cfb\u5217\u88ab\u89e3\u91cb\u6210\u7528\u4f86\u9632\u5fa1\u4f86\u81ea\u4f0a\u6717\u548c\u671d\u9bae\u5c0e\u5f48\u8972\u64ca\u7684\u5f48\u9053\u5c0e\u5f48\u9632\u5fa1\u7cfb\u7d71\u7684\u90e8\u7f72\u884c\u70ba\uff0c\u4ee5\u53ca\u6700\u8fd1\u5c07\u5148\u9032\u5177\u6709\u53cd\u5c0e\u80fd\u529b\u611b\u570b\u8005\u5c0e\u5f48\u51fa\u552e\u7d66\u53f0\u7063\u7684\u52d5\u4f5c\uff0c\u5176\u6839\u672c\u76ee\u7684\u662f\u91dd\u5c0d\u5169\u500b\u4e3b\u8981\u7684\u6838\u5927\u570b--\u4e2d\u570b\u548c\u4fc4\u7f85\u65af\u3002";
		}
    	long end = System.currentTimeMillis();
    	System.out.println((end-start)+" ms");
    	 
       
    }
    
    public String translate(String from, String type){
    	// Copies the input into a new buffer, so the caller's string is unchanged and the
    	// converted copy is returned.
    	StringBuffer _from = new StringBuffer();
    	_from.append(from);
    	this.translate(_from, type);
    	return _from.toString();
    }
    
    /**
     * 字符转换
     * @param from
     * @param type
     */
    public void translate(StringBuffer from, String type){
        // Replacement is one char for one char, so the length taken here stays valid for the whole
        // loop.
        int i = from.length();
        
        // Only the exact string "fan2Jian" selects this direction. Any other value, including a
        // misspelling, falls through to jian2Fan, and a null type throws.
        if(type.equals("fan2Jian")){
            for(int k = 0;k < i;k++){
                char ch = from.charAt(k);
                if(fan2Jian.containsKey(ch)){
                  from.setCharAt(k, fan2Jian.get(ch));
                }
            }
 
        }else{
            // Characters missing from jian2Fan, such as Latin letters, digits and punctuation, are
            // left as they are.
            for(int k = 0;k < i;k++){
                char ch = from.charAt(k);
                if(jian2Fan.containsKey(ch)){
                  from.setCharAt(k, jian2Fan.get(ch));
                }
            }
        }
        
        
    }
}
