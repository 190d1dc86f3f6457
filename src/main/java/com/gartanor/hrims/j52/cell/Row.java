/*
 * Collects the cells of one row, keyed by cell index, and renders the row as a script-style object
 * literal with its cells in ascending index order. Like cells, rows are equal, hashed and ordered
 * by their index alone.
 */
package com.gartanor.hrims.j52.cell;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 * <p>Description: 行数据类</p>
 *
 */
public class Row implements Comparable
{
    /**
     * 定义Cells，存放行数据对象
     */
    private Map cells = new TreeMap();
    private int index;


    /**
     * 定义一个空的构造函数
     */
    public Row()
    {
    }

    public Row(int index)
    {
        this.index = index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return this.index;
    }

    /**
     * 往行数据对象中添加Cell
     * @param cell Cell
     */
    public void addCell(Cell cell)
    {
        // A null cell is dropped, so the map never holds a null value.
        if (cell == null) return;

        // Keyed by the boxed cell index in a TreeMap, so iteration runs in ascending index order,
        // and a second cell with the same index replaces the first.
        cells.put(new Integer(cell.getIndex()), cell);
    }

    /**
     * 获取行中指定索引的Cell
     * @param index int
     * @return Cell
     */
    public Cell getCell(int index)
    {
        return (Cell) cells.get(new Integer(index));
    }

    /**
     * 返回Cells
     * @return Collection
     */
    public Collection getCells()
    {
        // Returns the map's live values view, so cells added later by addCell also show up in it.
        return cells.values();
    }

    /**
     * 返回Cells的大小
     * @return int
     */
    public int size()
    {
        return cells.size();
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (! (obj instanceof Row))
            return false;
        if (((Row) obj).index == this.index)
            return true;
        return false;
    }

    public int compareTo(Object obj)
    {
        return this.index - ((Row) obj).index;
    }

    public int hashCode()
    {
        int result = 17;

        result = 37 * result + this.index;

        return result;
    }

    public String toString()
    {
        return this.toScriptString();
    }

    public String toScriptString()
    {
        String result = new StringBuilder()
            .append("{index:").append(this.index)
            .append(",cells:[")
            .toString();
        Iterator iterCell = this.getCells().iterator();
        while (iterCell.hasNext())
        {
            Cell cell = (Cell) iterCell.next();
            result += cell.toScriptString() + ",";
        }
        // Strips the trailing comma left by the loop. An empty row skips this and gives
        // {index:n,cells:[]}, while row 2 holding one cell gives {index:2,cells:[{...}]}.
        if (this.size() > 0)
            result = result.substring(0, result.length() - 1);
        result += "]}";

        return result;
    }
}
