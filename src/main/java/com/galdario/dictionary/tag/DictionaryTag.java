/*
 * JSP tag that renders one dictionary, fetched by upper-cased key from DictionaryInstanse's index
 * as a FlatDictionary. The type attribute picks the mode: a list matched by name, a list matched
 * by id, or a single value. The style attribute picks a SELECT, a dropdown script, bare options or
 * radios. doStartTag clears the shared buffer string and calls one builder, which appends HTML or
 * script to it; the buffer is then printed once.
 */
package com.galdario.dictionary.tag;

import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;

import java.util.Arrays;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class DictionaryTag extends TagSupport {
	/**
	 * Default mode for an unrecognised type; doStartTag builds and prints nothing for it.
	 */
	final int TYPE_VALID = 0;
	final int TYPE_SELECTED = 1;
	final int TYPE_VALUED = 2;
	final int TYPE_ID_SELECTED = 3;
	final int TYPE_ID_VALUED = 4;

	final int STYLE_NORMAL = 1;
	final int STYLE_DROPDOWN = 2;
	final int STYLE_OPTION = 3;
	final int STYLE_RADIO = 4;

	int type;
	int style;
	String name;
	String key;
	String value;
	FlatDictionary dictionary = null;

	/**
	 * Matching ignores case, and any other text, such as "abc", selects TYPE_VALID. A null
	 * argument throws.
	 */
	public void setType(String newtype) throws JspException {
		String ktype = newtype.toUpperCase();

		if (ktype.equals("SELECTED")) {
			type = TYPE_SELECTED;
		} else if (ktype.equals("VALUED")) {
			type = TYPE_VALUED;
		} else if (ktype.equals("ID_SELECTED")) {
			type = TYPE_ID_SELECTED;
		} else if (ktype.equals("ID_VALUED")) {
			type = TYPE_ID_VALUED;
		} else {
			type = TYPE_VALID;
		}
	}

	public void setName(String aName) throws JspException {
		name = aName;
	}

/**
 * Inserted raw into the generated script as the last argument of TSelectObject.
 */
String onselect="''";
public void setOnselect(String onselect) throws JspException
{
	this.onselect=onselect;
}

	public void setValue(String aVal) throws JspException {
		value = aVal;
	}

	/**
	 * Matching ignores case, and every unrecognised style falls through to radio.
	 */
	public void setStyle(String aStyle) throws JspException {
		String kStyle = aStyle.toUpperCase();
		if (kStyle.equals("NORMAL")) {
			style = STYLE_NORMAL;
		} else if (kStyle.equals("DROPDOWN")) {
			style = STYLE_DROPDOWN;
		} else if (kStyle.equals("OPTION")) {
			style = STYLE_OPTION;
		} else {
			style = STYLE_RADIO;
		}
	}

	public void setKey(String aKey) throws JspException {
		key = aKey.toUpperCase();
	}

	public int doStartTag() throws JspException {

		// The builders append with +=, so the buffer must be cleared before each render.
		string = "";

		// A key that is not in the index leaves dictionary null, and the list builders then throw
		// when they call ids() or names().
		dictionary = (FlatDictionary) DictionaryInstanse.getInstance()
				.getDictionaryIndex().get(key);

		// A missing value counts as no selection, which also makes the option lists begin with a
		// blank option.
		if (value == null) {
			value = "";
		}
		switch (type) {
		case TYPE_SELECTED:
			GetSelected();
			break;

		case TYPE_VALUED:
			GetValued();
			break;

		case TYPE_ID_SELECTED:
			GetIdSelected();
			break;

		case TYPE_ID_VALUED:
			GetIdValued();
			break;
		}

		try {

			JspWriter out = pageContext.getOut();

			switch (type) {
			case TYPE_SELECTED:
				out.print(string);
				break;

			case TYPE_VALUED:
				out.print(string);
				break;

			case TYPE_ID_SELECTED:
				out.print(string);
				break;

			case TYPE_ID_VALUED:
				out.print(string);
				break;
			}

		} catch (Exception ex) {
			// Any failure while writing is rethrown as a JspTagException carrying the original
			// message.
			throw new JspTagException(
					"Process invoke dictionary Tag error :" + ex.getMessage());
		}

		// The tag body is never evaluated.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	String string = "";

	public void GetIdSelected() throws JspException {
		switch (style) {
		case STYLE_NORMAL:
			idNormal();
			break;

		case STYLE_DROPDOWN:
			idDropdown();
			break;

		case STYLE_OPTION:
			idOption();
			break;

		case STYLE_RADIO:
			idRadio();
			break;

		}
	}

	/**
	 * Writes one radio per id, checking the one equal to value; each label is the dictionary name
	 * for that id.
	 */
	public void idRadio() throws JspException {
		int i;
		String[] ids = dictionary.ids();

		if (IfComparatorInt(this.key)) {
			ComparatorInt comparator = new ComparatorInt();
			Arrays.sort(ids, comparator);
		}

		for (i = 0; i < ids.length; i++) {
			if (value.equals(ids[i]))
				string += ("<INPUT TYPE=\"radio\" name=\"" + name + "\" checked value=\"");
			else
				string += ("<INPUT TYPE=\"radio\" name=\"" + name + "\" value=\"");
			string += (ids[i]);
			string += ("\">");
			string += (GetKeyLocalAwareName(ids[i]));
		}

	}

	public void idOption() throws JspException {
		int i;
		String[] ids = dictionary.ids();

		if (IfComparatorInt(this.key)) {
			ComparatorInt comparator = new ComparatorInt();
			Arrays.sort(ids, comparator);
		}

		// The blank option is added only when nothing is selected.
		if (value.equals(""))
			string += ("<option value=\"\"></option >");
		for (i = 0; i < ids.length; i++) {
			if (value.equals(ids[i]))
				string += ("<option selected value=\"");
			else
				string += ("<option value=\"");
			string += (ids[i]);
			string += ("\">");
			string += (GetKeyLocalAwareName(ids[i]));
			string += ("</option >");
		}

	}

	public void idNormal() throws JspException {
		string += (("<SELECT NAME=\"" + name) + "\">");
		idOption();
		string += ("</SELECT>");
	}

	/**
	 * Emits a SCRIPT that calls the page functions GenSelectHTML, TSelectObject, RegisterSelect
	 * and SetDestSelectObject, then GenSelItem once per id. The initial display text is the
	 * dictionary name of the selected id. Ids and names pass through escapeScript before going
	 * into quoted literals.
	 */
	public void idDropdown() throws JspException {
		int i;
		String outview = "";

		if (!value.equals("")) {
			outview = GetKeyLocalAwareName(value);
		}

		string += ("<SCRIPT>\r\n");
		string += ("document.write(GenSelectHTML('" + name + "','s2_" + name + "','svv_"
				+ name + "','" + name + "','" + escapeScript(value) + "',\"" + escapeScript(outview)
				+ "\",16 ,'selectOff'));\r\n");
		string += ("s0_" + name + "=new TSelectObject('" + name + "','" + name + "','svv_"
				+ name + "','s1_" + name + "','s2_" + name + "',0," + onselect + ");\r\n");
		string += ("RegisterSelect(s0_" + name + ");\r\n");
		string += ("SetDestSelectObject(s0_" + name + ");\r\n");
		String[] ids = dictionary.ids();

		if (IfComparatorInt(this.key)) {
			ComparatorInt comparator = new ComparatorInt();
			Arrays.sort(ids, comparator);
		}

		for (i = 0; i < ids.length; i++) {
			string += ("GenSelItem('" + escapeScript(ids[i]) + "','"
					+ escapeScript(GetKeyLocalAwareName(ids[i])) + "');\r\n");
		}
		string += ("</SCRIPT>\r\n");

	}

	public void GetSelected() throws JspException {
		switch (style) {
		case STYLE_NORMAL:
			normal();
			break;

		case STYLE_DROPDOWN:
			dropdown();
			break;

		case STYLE_OPTION:
			option();
			break;

		case STYLE_RADIO:
			radio();
			break;

		// An unset or unknown style renders as a normal SELECT.
		default:
			normal();
			break;
		}
	}

	/**
	 * Returns false for every key, so the ComparatorInt sorts in the callers do not run and ids
	 * keep the order dictionary.ids() gives.
	 */
	public boolean IfComparatorInt(String mkey) {
		return false;
	}

	/**
	 * Name-based options: each name is both the value and the label, and selection compares value
	 * against names.
	 */
	public void option() throws JspException {
		int i;
		String[] names = dictionary.names();

		if (value.equals(""))
			string += ("<option value=\"\"></option >");
		for (i = 0; i < names.length; i++) {
			if (value.equals(names[i]))
				string += ("<option selected value=\"");
			else
				string += ("<option value=\"");

			string += (names[i]);
			string += ("\">");
			string += (names[i]);
			string += ("</option >");
		}
	}

	/**
	 * Takes ids, not names, and writes each id as both the value and the label.
	 */
	public void radio() throws JspException {
		int i;

		String[] ids = dictionary.ids();

		if (IfComparatorInt(this.key)) {
			ComparatorInt comparator = new ComparatorInt();
			Arrays.sort(ids, comparator);
		}

		for (i = 0; i < ids.length; i++) {
			if (value.equals(ids[i]))
				string += ("<INPUT TYPE=\"radio\" name=\"" + name + "\" checked value=\"");
			else
				string += ("<INPUT TYPE=\"radio\" name=\"" + name + "\" value=\"");

			string += (ids[i]);
			string += ("\">");
			string += (ids[i]);
		}

	}

	public void normal() throws JspException {
		string += (("<SELECT NAME=\"" + name) + "\">");
		option();
		string += ("</SELECT>");
	}

	/**
	 * Name-based form of idDropdown: the initial display text is value itself, and each GenSelItem
	 * gets the name twice.
	 */
	public void dropdown() throws JspException {
		int i;
		String outview = "";

		if (!value.equals("")) {
			outview = value;
		}

		string += ("<SCRIPT>\r\n");
		string += ("document.write(GenSelectHTML('" + name + "','s2_" + name + "','svv_"
				+ name + "','" + name + "','" + escapeScript(value) + "',\"" + escapeScript(outview)
				+ "\",16 ,'selectOff'));\r\n");
		string += ("s0_" + name + "=new TSelectObject('" + name + "','" + name + "','svv_"
				+ name + "','s1_" + name + "','s2_" + name + "',0," + onselect + ");\r\n");
		string += ("RegisterSelect(s0_" + name + ");\r\n");
		string += ("SetDestSelectObject(s0_" + name + ");\r\n");

		String[] names = dictionary.names();

		for (i = 0; i < names.length; i++) {
			string += ("GenSelItem('");
			string += (escapeScript(names[i]));
			string += ("','");
			string += (escapeScript(names[i]));
			string += ("');\r\n");
		}
		string += ("</SCRIPT>\r\n");

	}

	/**
	 * Prints value HTML-escaped, without consulting the dictionary.
	 */
	public void GetValued() throws JspException {
		string += (escapeHtml(value));
	}

	/**
	 * Prints the dictionary name stored under the id held in value.
	 */
	public void GetIdValued() throws JspException {
		string += GetKeyLocalAwareName(value);
	}

	public String GetKeyLocalAwareName(String _key) throws JspException {
		return dictionary.getName(_key);
	}

	/**
	 * Maps five characters to entities, so a<b becomes a&lt;b; all other characters pass through
	 * unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeScript(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++)
					sb.append('0');
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
