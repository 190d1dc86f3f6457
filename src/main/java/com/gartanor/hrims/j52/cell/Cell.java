/*
 * Holds one cell of a row: a numeric position plus a type string and a data string. Cells are
 * compared, hashed and ordered by position alone, and each can render itself as a script-style
 * object literal for output.
 */
package com.gartanor.hrims.j52.cell;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 * <p>Description: 单元格类型</p>
 *
 */
public class Cell implements Comparable
{
    /**
     * 定义单元格索引和单元格类型
     */
    private int index;
    /**
     * Free text with no checks; a null value is written as the word null by toScriptString.
     */
    private String type;
    private String data;


    /**
     * 定义一个空的构造函数
     */
    public Cell()
    {
    }

    public Cell(int index)
    {
        this.index = index;
    }

    public Cell(int index, String type, String data)
    {
        this.index = index;
        this.type = type;
        this.data = data;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }

    /**
     * 重写equals方法
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (! (obj instanceof Cell))
            return false;
        // Only the index counts, so two cells at the same position are equal even when their type
        // or data differ; hashCode follows the same rule.
        if (((Cell) obj).index == this.index)
            return true;
        return false;
    }

    /**
     * 重写compareTo方法
     * @param obj Object
     * @return int
     */
    public int compareTo(Object obj)
    {
        // Orders cells by ascending index; passing anything that is not a Cell raises
        // ClassCastException.
        return this.index - ((Cell) obj).index;
    }

    public String toString()
    {
        return this.toScriptString();
    }

    public int hashCode()
    {
        int result = 17;

        result = 37 * result + this.index;

        return result;
    }

    public String toScriptString()
    {
        // For index 3, type n and data 5 this yields {index:3,type:"n",data:"5"}.
        return new StringBuilder()
            .append("{index:").append(this.index)
            .append(",type:\"").append(this.type)
            .append("\",data:\"").append(this.data)
            .append("\"}")
            .toString();
    }
}
