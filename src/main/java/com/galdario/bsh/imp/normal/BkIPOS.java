/*
 * Picks one array element by a 1-based position N. It counts from the front when the direction is
 * 1 and from the back otherwise, and gives null when N exceeds the length.
 */
package com.galdario.bsh.imp.normal;

import com.galdario.bsh.Formula;

/**
 * 
 * @BkIPOS(指标,N,方向) 方向为1时从前往后取第N个，否则从后往前取
 * 
 */
public class BkIPOS extends Formula {
    public static final String NAME = "取最近(第)N个";
    public static final String NOTE = "@BkIPOS(指标,N,最近(第))";

    private Object[] Os;
    private int pos = 0;
    private int dir = 1;

    public BkIPOS(Object[] d1, int pos) {
        this.Os = d1;
        this.pos = pos - 1;
    }

    public BkIPOS(Object[] d1, int pos, int dir) {
        this.Os = d1;
        this.pos = pos - 1;
        this.dir = dir;
    }

    public Object execute() {
        if (dir == 1)
            return Os.length > pos ? Os[pos] : null;
        else {
            // With length 5 and N 2, pos is 1, so this returns Os[3], the second element from the
            // end.
            return Os.length > pos ? Os[Os.length - pos - 1] : null;
        }
    }
}
