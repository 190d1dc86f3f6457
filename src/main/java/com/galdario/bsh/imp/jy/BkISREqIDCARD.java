/*
 * Compares the string CheckIdCard.getSR derives from the ID number with the recorded birth date
 * formatted as yyyy-MM-dd; the result is true only on exact text equality, and a null ID, derived
 * value or birth date returns false.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.lantaria.util.CheckIdCard;

import java.text.SimpleDateFormat;

public class BkISREqIDCARD extends Formula{
    public static final String NAME = "出生与身份证一致";
    public static final String NOTE = "@BkISREqIDCARD(值,值)";

    /**
     *  基本信息表-A0184 身份证号码
     */
    private String IDCarD;

    /**
     * 基本信息表-A0153 出生日期
     */
    private Object csri;

    public BkISREqIDCARD(String idCarD,Object csr) {
        super();
        this.IDCarD = idCarD;
        this.csri = csr;
    }

    @Override
    public Object execute() {
        if(IDCarD==null){
            return false;
        }
        String SR = CheckIdCard.getSR(IDCarD);
        if(SR==null){
            return false;
        }
        if(csri==null){
            return false;
        }
        // SimpleDateFormat.format accepts a Date or a Number, the latter read as epoch
        // milliseconds, and throws IllegalArgumentException for other types; a Date on 4 May 1980
        // becomes "1980-05-04".
        String _SR = new SimpleDateFormat("yyyy-MM-dd").format(csri);
        return _SR.equals(SR);
    }
}
