/*
 * Holds a versioned, time-stamped set of worksheets keyed by name and renders the whole book,
 * using each worksheet's own script string, as one script-style object literal. Worksheets come
 * back in the order they were first added. Equality and hash code depend only on the version
 * string.
 */
package com.gartanor.hrims.j52.cell;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * <p>Title: IRIS360</p>
 *
 * <p>Description: 报表类型</p>
 *
 */
public class Workbook
{
    /**
     * 定义报表版本号
     */
    private String version;
    /**
     * Used only for output in toScriptString; it plays no part in equals or hashCode.
     */
    private String createdTime;
    /**
     * 定义一个Map，存放sheet
     */
    private Map worksheets = new LinkedHashMap();


    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }

    public void setCreatedTime(String createdTime)
    {
        this.createdTime = createdTime;
    }

    public String getCreatedTime()
    {
        return createdTime;
    }

    /**
     * 往报表对象中添加sheet
     * @param worksheet Worksheet
     */
    public void addWorksheet(Worksheet worksheet)
    {
        // Keyed by worksheet name, so adding a sheet whose name is already present replaces the
        // stored sheet but keeps its original position in the LinkedHashMap order.
        worksheets.put(worksheet.getName(), worksheet);
    }

    /**
     * 根据sheet名获取sheet的内容
     * @param name String
     * @return Worksheet
     */
    public Worksheet getWorksheet(String name)
    {
        return (Worksheet) worksheets.get(name);
    }

    /**
     * 返回worksheets对象
     * @return Collection
     */
    public Collection getWorksheets()
    {
        return worksheets.values();
    }

    /**
     * 返回worksheets的大小
     * @return int
     */
    public int size()
    {
        return worksheets.size();
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof Workbook))
            return false;

        Workbook workbook = (Workbook) obj;
        // Two books with null versions are equal; otherwise the versions are compared with
        // String.equals, and worksheets and created time are ignored.
        return this.version == null ?
            this.version == workbook.version :
            this.version.equals(workbook.version);
    }

    public String toString()
    {
        return this.toScriptString();
    }

    public int hashCode()
    {
        int result = 17;

        // A null version hashes as 0, which keeps hashCode consistent with the null case in
        // equals.
        result = 37 * result + (this.version == null ? 0 : this.version.hashCode());

        return result;
    }

    public String toScriptString()
    {
        String result = new StringBuilder()
            .append("{version:\"").append(this.version)
            .append("\",created:\"").append(this.createdTime)
            .append("\",worksheets:[")
            .toString();
        Iterator iterWorksheet = this.getWorksheets().iterator();
        while (iterWorksheet.hasNext())
        {
            Worksheet worksheet = (Worksheet) iterWorksheet.next();
            result += worksheet.toScriptString() + ",";
        }
        // Removes the comma after the last worksheet; with no worksheets the list stays empty as
        // worksheets:[].
        if (this.size() > 0)
            result = result.substring(0, result.length() - 1);
        result += "]}";

        return result;
    }
}
