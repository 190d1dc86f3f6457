package com.lantaria.util;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;

public class DicUtil {
  public String loadDicValue(String value, String FieldID){
    BaseDictionary upgradeTypeDD = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
    String dicname = upgradeTypeDD.getName(FieldID.toUpperCase() + "_RS_A01".toUpperCase());
    if(value == null || value.equals("")){
      return "";
    }
    if(dicname == null || dicname.equals("")){
      return value;

    }
    upgradeTypeDD = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
    if(upgradeTypeDD == null){
      return value;
    }
    if(value.indexOf(",") >= 0){
        String rs = "";
        String[] params = value.split(",");
        if(params.length > 0){

          for(int i = 0; i < params.length; i++){
            if(i > 0){
              rs += ",";
            }
            String param = params[i];
            String vs = upgradeTypeDD.getName(param);
            rs += vs == null ? param : vs;
          }
          return rs;
        }
        return rs;
    }
    String vs = upgradeTypeDD.getName(value);
    if(vs == null){
      return value;
    }
    return vs;
  }
}
