package com.altedor.core.util.xml;

import java.util.Map;

/*
*
* A class that parses out variables from the application map
*/
public class ScriptVariableParser {
	/**
	 * The name is used as given, so lookup is an exact key match in the supplied map.
	 */
	public static Object getVariableFromMaps(String var, Map transientVars) {
		String actualVar = var;
		return transientVars.get(actualVar);
	}
	/**
	 * A whole-string "${var}" returns the mapped object itself, possibly non-String or null;
	 * otherwise every "${name}" is replaced by the value's toString, or removed when unmapped.
	 * Example: "a${x}b" with x=5 gives "a5b".
	 */
	public static Object translateVariables(String s, Map transientVars) {
		String temp = s.trim();
		// special case: a property that is only a reference to a variable 'var'
		// (not a composite of format 'aaaa${var}aaa') gets the object from
		// the map to allow the property's value to reference a non String
		if (temp.startsWith("${") && temp.endsWith("}")
			 && temp.indexOf('$', 1) == -1) {
			String var = temp.substring(2, (temp.length() - 1));
			return getVariableFromMaps(var, transientVars);
		} else { // don't touch s unless we have to
			// (for property variable substitution)
			int x;
			// Searching restarts from the start after each replacement, so a value that itself
			// contains "${...}" is expanded again.
			while ((x = s.indexOf("${")) != -1) {
				int y = s.indexOf("}", x);
				// An unclosed "${" stops substitution and leaves the rest of the text as is.
				if (y == -1)
					break;
				String var = s.substring(x + 2, y);
				String t = null;
				Object o = getVariableFromMaps(var, transientVars);
				if (o != null)
					t = o.toString();
				if (t != null)
					s = s.substring(0, x) + t + s.substring(y + 1);
				else
				// was not a recognised property reference so remove the ${x}
				s = s.substring(0, x) + s.substring(y + 1);
			}
			return s;
		}
	}
}
