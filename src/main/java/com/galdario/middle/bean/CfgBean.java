/*
 * Holds one form field's configuration: code, name, type, form type, linked dictionary codes,
 * length and precision limits, validation settings, display format and grid width. Setting the
 * form type loads dictionary entries from the shared DictionaryInstanse index into the two maps
 * given to the constructor. kvson gets them as tab-separated text and kjson as JSON, both keyed by
 * dictionary code, and callers can share these maps across fields so each dictionary is stored
 * once. aboutcode and relaaboutcode must be set before setFormtype, because it reads them.
 */
package com.galdario.middle.bean;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.model.TreeDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;

import java.util.HashMap;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;

public class CfgBean {

    private String code;

    private String name;

    private String type;

    private String tdesc;

    private String formtype;

    private String aboutcode;

    private String relaaboutcode;

    private String ismultiple;

    private int taglength;

    private int tagprecision;

    private int tagscale;

    private int minlength;

    private int maxlength;

    private String isempty;

    private String isreadonly;

    private String rege;

    private String regextext;

    /**
     * Default display format; setFormat restores it for a blank argument, so format is never blank
     * after a setter call.
     */
    private String format = "Y.m";

    private int gridwidth;

    private int coli;

	public int getColi() {
		return coli;
	}

	public void setColi(int coli) {
		this.coli = coli;
	}

	/**
	 * Shared caches supplied by the caller; either may be null, which just skips that form of
	 * output.
	 */
	private HashMap kjson;

    private HashMap kvson;

    public CfgBean(HashMap kjson, HashMap kvson) {
        this.kjson = kjson;
        this.kvson = kvson;

    }


    public int getGridwidth() {
        return gridwidth;
    }

    public void setGridwidth(int gridwidth) {
        this.gridwidth = gridwidth;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTdesc() {
        return tdesc;
    }

    public void setTdesc(String tdesc) {
        this.tdesc = tdesc;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        if (StringUtils.isBlank(format))
            format = "Y.m";
        this.format = format;
    }

    public String getFormtype() {
        return formtype;
    }

    /**
     * For SELECT, a FlatDictionary under aboutcode yields one "name TAB id CRLF" line per id for
     * kvson and a name-to-id JSON entry for kjson. Example: ids 01 and 02 named X and Y give
     * "X\t01\r\nY\t02\r\n" and {"X":"01","Y":"02"}. Any other dictionary type, or none, stores
     * nothing. A dictionary code already present in a map is left unchanged, so the first field to
     * load it wins.
     */
    public void setFormtype(String formtype) {

        this.formtype = formtype;
        JSONObject jsonObject = null;
        BaseDictionary dictionary = null;

        //目前只处理下拉的要取字典的表单类型,树型结构
        if ("SELECT".equals(this.formtype)) {
            jsonObject = new JSONObject();
            StringBuffer buffer = new StringBuffer();
            dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(this.getAboutcode());
            if (dictionary instanceof FlatDictionary) {
                String[] ids = ((FlatDictionary) dictionary).ids();
                String name = null;

                for (int i = 0; i < ids.length; i++) {
                    name = dictionary.getName(ids[i]);
                    buffer.append(name).append("\t").append(ids[i]).append("\r\n");

                    // Two ids with the same name share one JSON key, so the later id replaces the
                    // earlier one.
                    if (this.kjson != null)
                        jsonObject.put(name, ids[i]);
                }

                if (this.kvson != null && !this.kvson.containsKey(this.getAboutcode())) {

                    this.kvson.put(this.getAboutcode(), buffer.toString());
                }


                if (this.kjson != null && !this.kjson.containsKey(this.getAboutcode())) {

                    this.kjson.put(this.getAboutcode(), jsonObject);
                }

            }

            //加入关联字典----
            if (StringUtils.isNotBlank(relaaboutcode)) {
                // Each comma-separated code in relaaboutcode is loaded the same way as aboutcode,
                // and blank pieces, as in "a,,b", are skipped.
                for (String abcode : relaaboutcode.split(",")) {
                    if (StringUtils.isBlank(abcode))
                        continue;

                    jsonObject = new JSONObject();
                    buffer = new StringBuffer();
                    dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(abcode);
                    if (dictionary instanceof FlatDictionary) {
                        String[] ids = ((FlatDictionary) dictionary).ids();
                        String name = null;
                        for (int j = 0; j < ids.length; j++) {
                            name = dictionary.getName(ids[j]);
                            buffer.append(name).append("\t").append(ids[j]).append("\r\n");

                            if (this.kjson != null)
                                jsonObject.put(name, ids[j]);
                        }
                        if (this.kvson != null && !this.kvson.containsKey(abcode)) {

                            this.kvson.put(abcode, buffer.toString());
                        }

                        if (this.kjson != null && !this.kjson.containsKey(abcode)) {

                            this.kjson.put(abcode, jsonObject);
                        }
                    }
                }
            }
        } else if ("TREE".equals(this.formtype)) {
            // For TREE, the entry under aboutcode is cast to TreeDictionary, so any other type
            // throws ClassCastException. Its hn member is converted to JSON and stored in kjson,
            // and kvson is not touched. With kjson null, hn is never read.
            TreeDictionary tree = (TreeDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(this.getAboutcode());
            if (this.kjson != null)
                jsonObject = JSONObject.fromObject(tree.hn);


            if (this.kjson != null && !this.kjson.containsKey(this.getAboutcode())) {

                this.kjson.put(this.getAboutcode(), jsonObject);
            }
        }


    }

    public String getAboutcode() {
        return aboutcode;
    }

    public void setAboutcode(String aboutcode) {
        this.aboutcode = aboutcode;
    }

    public String getRelaaboutcode() {
        return relaaboutcode;
    }

    public void setRelaaboutcode(String relaaboutcode) {
        this.relaaboutcode = relaaboutcode;
    }

    public String getIsmultiple() {
        return ismultiple;
    }

    public void setIsmultiple(String ismultiple) {
        this.ismultiple = ismultiple;
    }

    public int getTaglength() {
        return taglength;
    }

    public void setTaglength(int taglength) {
        this.taglength = taglength;
    }

    public int getTagprecision() {
        return tagprecision;
    }

    public void setTagprecision(int tagprecision) {
        this.tagprecision = tagprecision;
    }

    public int getTagscale() {
        return tagscale;
    }

    public void setTagscale(int tagscale) {
        this.tagscale = tagscale;
    }

    public int getMinlength() {
        return minlength;
    }

    public void setMinlength(int minlength) {
        this.minlength = minlength;
    }

    public int getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(int maxlength) {
        this.maxlength = maxlength;
    }

    public String getIsempty() {
        return isempty;
    }

    public void setIsempty(String isempty) {
        this.isempty = isempty;
    }

    public String getIsreadonly() {
        return isreadonly;
    }

    public void setIsreadonly(String isreadonly) {
        this.isreadonly = isreadonly;
    }

    public String getRege() {
        return rege;
    }

    public void setRege(String rege) {
        this.rege = rege;
    }

    public String getRegextext() {
        return regextext;
    }

    public void setRegextext(String regextext) {
        this.regextext = regextext;
    }

    /**
     * Serialises the bean with json-lib, with CfgPropertyFilterImp keeping kjson out.
     */
    @Override
    public String toString() {

        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new CfgPropertyFilterImp());
        JSONObject json = JSONObject.fromObject(this, jsonConfig);

        return json.toString();
    }
}
