/*
 * Translates dictionary codes of an RS_A01 field into display names. The SYSTARDIC dictionary maps
 * FIELDID_RS_A01 to the name of the field's own dictionary, which then maps each code.
 * Comma-separated values are translated piece by piece, and unknown codes are kept as they are.
 * Example: field a0104 and value "1,9", with only "1" mapped to X, gives "X,9".
 */
package com.lantaria.util;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;

public class DicUtil {
  public String loadDicValue(String value, String FieldID){
    BaseDictionary dictionary = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
    // The key is the upper-cased FieldID plus _RS_A01 (a0104 becomes A0104_RS_A01), and it is
    // looked up before value is checked.
    String dicname = dictionary.getName(FieldID.toUpperCase() + "_RS_A01".toUpperCase());
    if(value == null || value.equals("")){
      return "";
    }
    if(dicname == null || dicname.equals("")){
      return value;

    }
    dictionary = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
    if(dictionary == null){
      return value;
    }
    if(value.indexOf(",") >= 0){
        String rs = "";
        // split drops trailing empty parts: "1,2," gives two parts, and "," alone gives none and
        // returns "".
        String[] params = value.split(",");
        if(params.length > 0){

          for(int i = 0; i < params.length; i++){
            if(i > 0){
              rs += ",";
            }
            String param = params[i];
            String vs = dictionary.getName(param);
            rs += vs == null ? param : vs;
          }
          return rs;
        }
        return rs;
    }
    String vs = dictionary.getName(value);
    if(vs == null){
      return value;
    }
    return vs;
  }
}
