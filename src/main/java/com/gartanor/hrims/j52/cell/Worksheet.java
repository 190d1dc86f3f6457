/*
 * A named sheet whose rows sit in a TreeMap keyed by row index, so getRows and the script text
 * list rows in ascending index order whatever order they were added in.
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
 * <p>Description: 表格(sheet)，按行号存放行数据</p>
 *
 */
public class Worksheet
{
    private String name;
    private Map rows = new TreeMap();

    public Worksheet(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * 往表格中添加行
     * @param row Row
     */
    public void addRow(Row row)
    {
        if (row == null) return;
        // A row whose index is already present replaces the earlier one.
        rows.put(new Integer(row.getIndex()), row);
    }

    public Row getRow(int index)
    {
        return (Row) rows.get(new Integer(index));
    }

    public Collection getRows()
    {
        return rows.values();
    }

    public int size()
    {
        return rows.size();
    }

    public String toString()
    {
        return this.toScriptString();
    }

    public String toScriptString()
    {
        // Builds a script literal, e.g. sheet S1 with two rows gives {name:"S1",rows:[r1,r2]}, r1
        // and r2 being each row's own script text; a sheet with no rows gives rows:[].
        StringBuilder result = new StringBuilder()
            .append("{name:\"").append(this.name)
            .append("\",rows:[");
        Iterator iterRow = this.getRows().iterator();
        while (iterRow.hasNext())
        {
            result.append(((Row) iterRow.next()).toScriptString());
            if (iterRow.hasNext())
                result.append(",");
        }
        return result.append("]}").toString();
    }
}
