/*
 * Checks that the actual raise A2015 equals the expected raise capped so that the normal ratio
 * plus the raise stays within 100, that is min(A2014, 100 - A2013).
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkITXSJBL extends Formula {
    public static final String NAME = "退休费实际提高比例";
    public static final String NOTE = "@BkITXSJBL(退休费正常计发比例,退休费应提高比例,退休费实际提高比例)";
    /**
     * 退休费正常计发比例
     */
    private double A2013;
    /**
     * 退休费应提高比例
     */
    private double A2014;
    /**
     * 退休费实际提高比例
     */
    private double A2015;

    public Object value = null;

    public BkITXSJBL(double a2013,double a2014,double a2015) {
        A2013 = a2013;
        A2014 = a2014;
        A2015 = a2015;
    }
    @Override
    public Object execute() {
        // Example: A2013 80 and A2014 15 sum to 95, so A2015 must be 15; A2013 90 and A2014 15 sum
        // to 105, so A2015 must be 10.
        double sum = A2013 + A2014;
        if (sum <= 100) {
            if (A2014 == A2015) {
                return true;
            } else {
                return false;
            }
        } else {
            // The comparison uses == on doubles, so A2015 must equal the computed value exactly.
            if (100 - A2013 == A2015) {
                return true;
            } else {
                return false;
            }
        }
    }
}
