/*
 * Checks a job code and salary grade against the rows of BkInRange.data, passing when any row has
 * the job code in column 2 and an integer in column 4 equal to the grade.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * @Description:岗位工资比对照（总）表-岗位工资
 *
 */
public class BkIGWGZ extends Formula {
    public final static String NAME = "岗位工资校验";
    public final static String NOTE = "@BkIGWGZ(岗位等级,薪级工资)";

    public Object value = null;
    private String jobCode;
    private double salaryGrade;

    public BkIGWGZ(Object _jobCode, Object _salaryGrade) {
        jobCode = _jobCode == null ? "" : _jobCode.toString();
        // A null grade becomes 0, and text that is not a number makes parseDouble throw here.
        salaryGrade = Double.parseDouble(_salaryGrade == null ? "0" : _salaryGrade.toString());
    }

    @Override
    public Object execute() {
        for(String[] item : BkInRange.data) {
            if (item[2].equals(jobCode)) {
                // A row with this job code and a non-integer column 4 makes parseInt throw and
                // ends the scan; a grade of 350.0 matches "350".
                int gwgz = Integer.parseInt(item[4]);
                if (salaryGrade == gwgz) {
                    return true;
                }
            }
        }
        return false;
    }

}
