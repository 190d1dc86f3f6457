/*
 * Builds, for every managed table of flat type (0), a JSON object mapping each entry id to its
 * name, and stores it in the shared static dicFormH under the table code. getDicFormJson replaces
 * dicFormH with a new table on each call, so it must run after the dictionary index held by
 * DictionaryInstanse is loaded, and dicFormH should be read only after it returns.
 */
package com.galdario.dictionary.model;

import com.galdario.dictionary.pojo.DicManage;
import com.galdario.dictionary.util.DictionaryException;
import com.galdario.dictionary.util.DictionaryInstanse;

import java.util.Hashtable;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class DicFormJson {
	private static Logger logger = Logger.getLogger("PSFRAME");
	private static DicFormJson instance = null;
	public static Hashtable dicFormH = null;

	public static DicFormJson getInstance() throws DictionaryException {
		if (instance == null) {
			instance = new DicFormJson();
		}
		return instance;
	}

	public void getDicFormJson() throws DictionaryException {
		// The new table is published before it is filled, so a reader during a call sees a partly
		// built map.
		dicFormH = new Hashtable();
		DictionaryIndex dicH = DictionaryInstanse.getInstance()
				.getDictionaryIndex();
		DictionaryDAO dao = new DictionaryDAO();
		List list = dao.GetAllTable();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				DicManage man = (DicManage) list.get(i);
				if (man.getTabletype() == BaseDictionary.DICTIONARY_TYPE_FLAT) {
					JSONObject objjson = new JSONObject();
					FlatDictionary Flat = (FlatDictionary) dicH.get(man.getTablecode());
					String[] ids = Flat.ids();
					for (int j = 0; j < ids.length; j++) {
						String id = ids[j];
						String name = Flat.getName(id);
						objjson.put(id, name);
					}
					dicFormH.put(man.getTablecode(), objjson);
				}
			}
		}
		return;
	}
}
