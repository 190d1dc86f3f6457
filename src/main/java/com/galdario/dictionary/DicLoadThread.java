/*
 * Runs a background loop that takes the queued table names from DicLoadInstance and reloads each
 * one through LoadDictionary. When the reload-all flag is set, it also reloads both dictionary
 * caches and then clears the flag. It sleeps ten seconds between passes.
 */
package com.galdario.dictionary;

import com.galdario.dictionary.model.DictionaryJSON;
import com.galdario.dictionary.model.LoadDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;

import java.util.HashMap;
import java.util.List;

public class DicLoadThread extends Thread {

	// Every 10 seconds reloads the queued tables and, if requested, all dictionaries
	public void run() {
		while (true) {
			try {
				HashMap reload = new HashMap();
				List<String> tnames = DicLoadInstance.getInstance().getDic();

				if (tnames != null) {
					for (String tname : tnames) {
						// Each table has its own catch, so one table that fails to load does not
						// stop the rest from reloading.
						try {
							LoadDictionary loadDic = new LoadDictionary();
							loadDic.sycReLoadTable(tname);
						} catch (Exception e) {
						}
					}
				}
				if (DicLoadInstance.getInstance().isReloadAll()) {
					DictionaryInstanse.getInstance().sycreload();
					DictionaryJSON.getInstance().sycreload();
					// The flag is cleared only after both reloads succeed; if either throws, the
					// next pass tries again.
					DicLoadInstance.getInstance().setReloadAll(false);
				}
			} catch (Exception e) {
			}

			try {
				Thread.sleep(10000);
			} catch (Exception ex) {
			}

		}
	}

}
