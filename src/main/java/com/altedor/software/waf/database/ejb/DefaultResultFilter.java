/*
 * Decides row by row whether a query result may be returned under the permissions held in a
 * DBAuthorization. setAuthor must be called first, because with no authorization every row is
 * refused. An authorization whose isImmission() is true passes every row. Otherwise a row is
 * checked against the permission array by its unitID alone or by unitID joined with personID.
 */
package com.altedor.software.waf.database.ejb;

import com.altedor.software.waf.authentication.DBAuthorization;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.util.Arrays;

public class DefaultResultFilter implements ResultFilter {
    
    private DBAuthorization author = null;
    
    /**
     * Constructor for DefaultResultFilter.
     */
    public DefaultResultFilter() {
        super();
    }
    
    /**
     * 设置过滤器的权限
     * @param author The author to set
     */
    public void setAuthor(DBAuthorization author) {
        this.author = author;
    }
    
    /**
     * 判断该行是否可以被当前权限访问
     */
    public boolean filterRow(DBRow row) {
        if (author == null) 
            return false;
        else if (author.isImmission()) return true;
        
        if (row == null)
            return false;
        
        // A null or empty permission list imposes no limit, so the row passes.
        if (author.getPermissionPersons() == null || author.getPermissionPersons().length == 0)
            return true;
        
        DataField unitField = row.getField("unitID");
        // Rows with no unitID field are not restricted.
        if (unitField == null)
            return true;
        
        DataField personField = row.getField("personID");
        if (personField == null) {
            //该数据行中只有unitID,没有personID字段
            //而该用户具有可访问的unitID信息数组
            String[] protectedResources = author.getPermissionPersons();
            // As in the two-field case below, a null unit value does not restrict the row.
            if (unitField.getValue() == null)
                return true;
            String unitID = unitField.getValue().toString();
            boolean isFind = false;
            for (int i = 0; i < protectedResources.length; i++) {
                // Matches by prefix: a row with unitID "01" passes when any entry, such as "0105",
                // starts with it.
                if (protectedResources[i].startsWith(unitID)) 
                {
                    isFind = true;
                    break;
                }   
            }
            return isFind;
        }
        
        //该数据行既有unitID，又有personID
    //而该用户具有可操作的unitID+personID信息数组
        if (unitField.getValue() == null || personField.getValue() == null)
            return true;
        
        // Builds the key by plain concatenation, so unit "01" and person "07" give "0107", which
        // must equal an entry exactly.
        String key = unitField.getValue().toString() + personField.getValue().toString();
        String[] protectedResources = author.getPermissionPersons();
        // Arrays.binarySearch gives a defined answer only when the permission array is sorted in
        // natural String order. A negative index means there is no exact match, so the row is
        // refused.
        int index = Arrays.binarySearch(protectedResources, key);
        
        unitField = null;
        personField = null;
        key = null;
        protectedResources = null;
        
        if (index >= 0)
            return true;
        else 
            return false;
    }
    
}
