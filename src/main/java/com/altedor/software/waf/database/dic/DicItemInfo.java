/*
 * Holds one dictionary item as a serializable bean of nine String fields. Each field has a plain
 * getter and setter with no checks, so every field starts as null and can be set to null or empty
 * text. The private writeObject and readObject hooks only call default serialization, so every
 * field is written and read as Java would do without them.
 */
package com.altedor.software.waf.database.dic;

/**
 *
 * <p>Title: 字典项详细信息</p>
 */
public class DicItemInfo implements java.io.Serializable {

    private String dicID         ; ///字典ID：所属于哪个字典
    private String dicItemID      ;///字典项ID
    private String dicItemIllus  ;///字典项说明
    private String parentID       ;///父ID
    private String fieldEx        ;///扩展字段
    /**
     * Kept as a String rather than a boolean, and the setter accepts any text, including null.
     */
    private String hasChild       ;///是否有子
    private String flag1          ;///冗余字段1
    private String dicItemType         ;///字典项类型
    private String dicItemSpell        ;///字典项的拼音字头

    public DicItemInfo() {

    }

    public String getDicID() {
        return dicID;
    }

    public String getDicItemID() {
        return dicItemID;
    }

    public String getDicItemIllus() {
        return dicItemIllus;
    }

    public String getDicItemSpell() {
        return dicItemSpell;
    }

    public String getDicItemType() {
        return dicItemType;
    }

    public String getFieldEx() {
        return fieldEx;
    }

    public String getFlag1() {
        return flag1;
    }

    public String getHasChild() {
        return hasChild;
    }

    public String getParentID() {
        return parentID;
    }

    public void setDicID(String dicID) {
        this.dicID = dicID;
    }

    public void setDicItemID(String dicItemID) {
        this.dicItemID = dicItemID;
    }

    public void setDicItemIllus(String dicItemIllus) {
        this.dicItemIllus = dicItemIllus;
    }

    public void setDicItemSpell(String dicItemSpell) {
        this.dicItemSpell = dicItemSpell;
    }

    public void setDicItemType(String dicItemType) {
        this.dicItemType = dicItemType;
    }

    public void setFieldEx(String fieldEx) {
        this.fieldEx = fieldEx;
    }

    public void setFlag1(String flag1) {
        this.flag1 = flag1;
    }

    public void setHasChild(String hasChild) {
        this.hasChild = hasChild;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Java serialization finds this hook by reflection; because it adds nothing beyond
     * defaultWriteObject, a new non-transient field is serialized without any change here.
     */
    private void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
        oos.defaultWriteObject();

    }

    /**
     * Must read fields in the same form writeObject wrote them; both use the default form, so they
     * stay matched.
     */
    private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, java.io.IOException {
        ois.defaultReadObject();
    }


}
