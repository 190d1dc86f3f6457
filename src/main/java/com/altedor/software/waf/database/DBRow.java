/*
 * Represents one result row as a list of DataField objects, with lookups by field or
 * table-plus-field name, removal and replacement of fields, and serialization to JSON-like text or
 * a tab-separated header. Every element is cast to DataField, so adding anything else breaks these
 * methods. The serializers that take an index table look each field up in it to find a dictionary,
 * then add translated values beside the raw ones through hasDic and loadDicValue. Each row holds
 * its own date formatters, shared by all its serializers.
 */
package com.altedor.software.waf.database;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.export.Column;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import net.sf.json.util.JSONUtils;

/**
 * 行对象
 */
public class DBRow extends ArrayList {
    public DBRow() {
    }

    public DBRow(int size) {
        super(size);
    }

    /**
     * 根据字段名获取字段对象
     */
    public DataField getField(String fieldName) {
        // Returns the first field whose ID equals fieldName ignoring case, without trimming the
        // stored ID; returns null when none matches.
        Object obj;
        DataField field = null;
        for (int i = 0; i < size(); i++) {
            obj = get(i);
            DataField outField = (DataField) obj;
            if (outField.getFieldID().equalsIgnoreCase(fieldName)) {
                field = outField;
                break;
            }
        }
        return field;
    }

    /**
     * 根据表名和字段名获取字段对象
     */
    public DataField getField(String tableID, String fieldName) {
        Object obj;
        DataField field = null;
        for (int i = 0; i < size(); i++) {
            obj = get(i);
            DataField outField = (DataField) obj;
            // Stored table and field IDs are trimmed before comparison but the arguments are not,
            // so arguments with surrounding spaces never match.
            if (outField.getTableID().trim().equalsIgnoreCase(tableID) &&
                    outField.getFieldID().trim().equalsIgnoreCase(fieldName)) {
                field = outField;
                break;
            }
        }
        return field;
    }


    /**
     * 根据字段对象获取表名得到字段的索引值
     */
    public int getFieldIndex(DataField field) {
        DataField field2;
        // Stays -1 when no field has the same table and field ID, ignoring case.
        int index = -1;
        int length = size();
        for (int i = 0; i < length; i++) {
            field2 = (DataField) get(i);
            if (field2.getTableID().trim().equalsIgnoreCase(field.getTableID())
                    && field2.getFieldID().trim().equalsIgnoreCase(field.getFieldID())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 根据字段名删除字段
     */
    public void removeField(String fieldid) {
        Object obj;
        // Only the first match is removed; later duplicates with the same ID stay in the row.
        for (int i = 0; i < size(); i++) {
            obj = get(i);
            DataField outField = (DataField) obj;
            if (outField.getFieldID().trim().equalsIgnoreCase(fieldid.trim())) {
                remove(i);
                break;
            }
        }
    }

    /**
     * 删除字段对象
     */
    public void removeField(DataField field) {
        Object obj;
        for (int i = 0; i < size(); i++) {
            obj = get(i);
            DataField outField = (DataField) obj;
            if (outField.getFieldID().trim().equalsIgnoreCase(field.getFieldID().trim())
                    && outField.getTableID().trim().equalsIgnoreCase(field.getTableID().trim())) {
                remove(i);
                break;
            }
        }

    }

    /**
     * 根据字段对象更新字段对象
     */
    public void resetField(DataField field) {
        // The replacement is appended at the end, so the field's position changes; for example,
        // resetting A in [A, B, C] gives [B, C, A]. If no matching field existed, the field is
        // simply added.
        removeField(field);
        add(field);
    }


    /**
     * 将该行按照表格形式打印出来
     */
    public void printRow() {
        Object obj;
        DataField field = null;
        // Prints each field as table.field followed by its value, separated by tabs, all on one
        // line.
        for (int i = 0; i < size(); i++) {
            obj = get(i);
            DataField outField = (DataField) obj;
            System.out.print("\ufffd\ufffd" + outField.getTableID() + ".");
            System.out.print(outField.getFieldID() + "\ufffd\ufffd" + "=\t");
            System.out.print(outField.getValue() + "\t");

        }
        System.out.println();
    }



    /**
     * 获取表字段中的主键字段
     */
    public ArrayList getPrimaryKeys() {
        // Key fields keep their order from the row.
        ArrayList keyFields = new ArrayList();
        Iterator fieldIterator = this.iterator();
        while (fieldIterator.hasNext()) {
            DataField field = (DataField) fieldIterator.next();
            if (field.isPrimaryKey()) {
                keyFields.add(field);
            }
        }
        return keyFields;
    }

    private SimpleDateFormat stimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public String toString() {
        Object obj;
        DataField field = null;
        StringBuffer sb = new StringBuffer();
        // Builds a JSON-style object whose keys are upper-cased field IDs and whose values are
        // trimmed strings quoted by JSONUtils.quote; for example, field name with value " A1 "
        // becomes "NAME":"A1". The text ends with CR LF.
        sb.append("{");
        for (int i = 0; i < size(); i++) {
            if (i > 0) sb.append(",");
            obj = get(i);
            DataField outField = (DataField) obj;

            sb.append("\"" + outField.getFieldID().toUpperCase() + "\"" + ":");

            Object value = outField.getValue();
            Object _v;
            // A Timestamp becomes "yyyy-MM-dd HH:mm:ss" and a java.sql.Date becomes "yyyy-MM-dd".
            // Any other non-null value is turned into its string form.
            if (value != null && value instanceof Timestamp) {
                _v = stimeFormat.format((new Date(((Timestamp) value).getTime())));
            } else if (value != null && value instanceof java.sql.Date) {
                _v = sdateFormat.format(value);
            } else {
                _v = value != null ? value.toString() : null;
            }

            String _value = JSONUtils.quote(_v != null ? ((String) _v).trim() : (String) _v);
            sb.append(_value);
        }
        sb.append("}\r\n");
        return sb.toString();
    }

    /**
     * Like toString, but when a field's string value has a dictionary through index_h, a second
     * key FIELD_KEY follows with the translated value; for example, field sex with value 1 gives
     * "SEX":"1" and then "SEX_KEY" with the dictionary name. Date values are never translated.
     */
    public String toString( Hashtable index_h) {
        Object obj; DataField field = null;
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int i = 0;i < size();i++) {
            obj = get(i);
            DataField outField  = (DataField)obj;

            Object _v = null;
            Object value = outField.getValue();
            boolean hasdic = false;
            String _dicv=null;
            if(value != null && value instanceof Timestamp){
                _v = stimeFormat.format((new Date(((Timestamp)value).getTime())));
            }else if(value != null && value instanceof java.sql.Date){
                _v = sdateFormat.format(value);
            }else{
                _v = value != null ? value.toString() : null;
                hasdic = hasDic((String)_v,outField.getFieldID(),index_h);
                if(hasdic){
                    _dicv = loadDicValue((String)_v,outField.getFieldID(),index_h);
                }
            }

            if(i>0) sb.append(",");
            sb.append("\""+outField.getFieldID().toUpperCase()+"\""+":");
            String _value = JSONUtils.quote((_v != null ?((String)_v).trim():(String)_v));
            sb.append(_value);
            if(hasdic){
                sb.append(",");
                sb.append("\""+outField.getFieldID().toUpperCase()+"_KEY\"" + ":");
                String _value_key = JSONUtils.quote((_dicv != null ?_dicv.trim():_dicv));
                sb.append(_value_key);
            }
        }
        sb.append("}\r\n");
        return sb.toString();
    }

    /**
     * Dictionary lookups use the key fieldID_FCODE, so field sex with fcode ab uses sex_AB. When a
     * dictionary is found, the translated name goes under the field's own key and the raw value
     * under KEY_FIELD, the reverse of toString(Hashtable).
     */
    public String toStringReadV(String fcode) {
        Hashtable index_h = NrpUtils.getIndex_h();
        Object obj; DataField field = null;
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int i = 0;i < size();i++) {
            obj = get(i);
            DataField outField  = (DataField)obj;

            Object _v = null;
            Object value = outField.getValue();
            boolean hasdic = false;
            String _dicv=null;
            if(value != null && value instanceof Timestamp){
                _v = stimeFormat.format((new Date(((Timestamp)value).getTime())));
            }else if(value != null && value instanceof java.sql.Date){
                _v = sdateFormat.format(value);
            }else{
                // The raw value is cast to String rather than converted, so any non-date value
                // here must be a String or null, or a ClassCastException is thrown.
                _v = value;
                String itcode = outField.getFieldID()+"_"+fcode.toUpperCase();
                hasdic = hasDic((String)value, itcode, index_h);
                if(hasdic){
                    _dicv = loadDicValue((String)_v, itcode, index_h);
                }
            }

            if(i>0) sb.append(",");
            if(hasdic){
                sb.append("\""+outField.getFieldID().toUpperCase()+"\""+":");
                String _value_key = JSONUtils.quote((_dicv != null ?_dicv.trim():_dicv));
                sb.append(_value_key);
                sb.append(",");
                sb.append("\"KEY_"+outField.getFieldID().toUpperCase()+"\""+":");
                String _value = JSONUtils.quote((_v != null ?((String)_v).trim():(String)_v));
                sb.append(_value);
            }else{
                sb.append("\""+outField.getFieldID().toUpperCase()+"\""+":");
                String _value = JSONUtils.quote((_v != null ?((String)_v).trim():(String)_v));
                sb.append(_value);
            }
        }
        sb.append("}\r\n");
        return sb.toString();

    }

    public String toStringV() {
        // Uses the shared index table from NrpUtils.
        return toStringV(NrpUtils.getIndex_h());
    }

    /**
     * Same layout as toStringReadV, but the index key is the plain field ID and the value is first
     * converted with toString.
     */
    public String toStringV(Hashtable index_h) {
        Object obj; DataField field = null;
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int i = 0;i < size();i++) {
            obj = get(i);
            DataField outField  = (DataField)obj;

            Object _v = null;
            Object value = outField.getValue();
            boolean hasdic = false;
            String _dicv=null;
            if(value != null && value instanceof Timestamp){
                _v = stimeFormat.format((new Date(((Timestamp)value).getTime())));
            }else if(value != null && value instanceof java.sql.Date){
                _v = sdateFormat.format(value);
            }else{
                _v = value != null ? value.toString() : null;
                hasdic = hasDic((String)_v,outField.getFieldID(), index_h);
                if(hasdic){
                    _dicv = loadDicValue((String)_v,outField.getFieldID(), index_h);
                }
            }

            if(i>0) sb.append(",");
            if(hasdic){
                sb.append("\""+outField.getFieldID().toUpperCase()+"\""+":");
                String _value_key = JSONUtils.quote((_dicv != null ?_dicv.trim():_dicv));
                sb.append(_value_key);
                sb.append(",");
                sb.append("\"KEY_"+outField.getFieldID().toUpperCase()+"\""+":");
                String _value = JSONUtils.quote((_v != null ?((String)_v).trim():(String)_v));
                sb.append(_value);
            }else{
                sb.append("\""+outField.getFieldID().toUpperCase()+"\""+":");
                String _value = JSONUtils.quote((_v != null ?((String)_v).trim():(String)_v));
                sb.append(_value);
            }
        }
        sb.append("}\r\n");
        return sb.toString();
    }

    /**
     * Callers check hasDic first, because this method assumes the column, its dictionary and the
     * value all exist. A comma-separated value is translated piece by piece and any code the
     * dictionary cannot name is kept; for example, "01,99" where only 01 is known gives that name
     * followed by ",99".
     */
    public String loadDicValue(String value, String FieldID,Hashtable index_h){
        Column c = (Column)index_h.get(FieldID);
        String dicname = c==null?null:c.getAboutcode();

        BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
        if(value.indexOf(",")>=0){
            String rs="";
            String[] params = value.split(",");
            // split drops trailing empty strings, so a value of just "," gives no parts and an
            // empty result.
            if(params.length>0){
                for(int i=0;i<params.length;i++){
                    if(i>0) rs += ",";
                    String param = params[i];
                    String vs = dictionary.getName(param);
                    rs += vs==null?param:vs;
                }
                return rs;
            }else{
                return rs;
            }
        }else{
            String vs = dictionary.getName(value);
            return vs==null?value:vs;
        }
    }

    public boolean hasDic(String value, String FieldID,Hashtable index_h){

        // Returns true only when the value is non-empty, index_h has a Column for the field, that
        // column names a dictionary, and the dictionary index holds it.
        if(value==null || value.equals("")) return false;
        Column c = (Column)index_h.get(FieldID);
        String dicname = c==null?null:c.getAboutcode();

        if(dicname==null || dicname.equals("")) return false;
        BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
        if(dictionary==null){
            return false;
        }else{
            return true;
        }

    }

    public String toHeadString(boolean bdata, String tabCode){
        Object obj; DataField field = null;
        StringBuffer sb = new StringBuffer();
        // k counts the skipped ROWNUM_ fields so that no tab is written before the first emitted
        // column; for example, [ROWNUM_, A, B] gives A, then a tab and B.
        int k=0;

        for (int i = 0;i < size();i++) {
            obj = get(i);
            DataField outField  = (DataField)obj;

            if(outField.getFieldID().equals("ROWNUM_")) {
                k++;
                continue;
            }

            if(i>k) sb.append("\t");
            if(!bdata){
                sb.append(outField.getFieldID());
            }else{
                // loadHeadValue returns the field ID unchanged, so both branches produce the same
                // text.
                sb.append(loadHeadValue(outField.getFieldID(),tabCode));
            }

        }
        return sb.toString();
    }

    public Object getValue(String FieldID){
        // Returns null both for a missing field and for a field whose value is null.
        return this.getField(FieldID)==null?null:this.getField(FieldID).getValue();
    }

    public String getStringValue(String FieldID){
        // A missing field gives an empty string, but a present field with a null value gives null,
        // and a non-String value fails the cast.
        return this.getField(FieldID)==null?"":(String)this.getField(FieldID).getValue();
    }

    public String loadHeadValue(String FieldID, String tabCode){
        return FieldID;
    }
}
