/*
 * Checks that a start date is not later than an end date, returning Boolean true when either date
 * is missing or when the start is on or before the end, and false otherwise.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/**
 * 毕业时间验证（开始日期不能晚于结束日期）
 */
public class BkIBYRQ extends Formula{
    // 公式命名空间
    public static final String NAME = "毕业日期";
    public static final String NOTE = "@BkIBYRQ(值,值)";

    private Date startDate;
    private Date endDate;

    /**
     * 构造方法
     */
    public BkIBYRQ(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * 接口实现
     */
    @Override
    public Object execute() {

        if (startDate == null || endDate == null) {
            return true;
        }
        
        // compareTo returns zero for equal instants, so a start equal to the end passes.
        int i = startDate.compareTo(endDate);
        if(i <= 0){
            return true;
        }else{
            return false;
        }
    }
}
