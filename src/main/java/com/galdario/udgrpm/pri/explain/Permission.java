/*
 * Holds one grant row and defines its identity so that grants gathered from several places merge
 * in hash-based collections without duplicates; equality and hashing both rest on one key string
 * built from five fields.
 */
package com.galdario.udgrpm.pri.explain;

import java.io.Serializable;

/**
 * 一条授权：权限(pcode)在权限类型(pmtcode)下对资源(resid)的授予，pgrecursive为"1"时递归授予
 * 该资源在pmtregres下的全部下级。
 */
public class Permission implements Serializable {
	/** BK_UP_P_* 表中 PGRECURSIVE 的递归取值 */
	public static final String RECURSIVE = "1";

	public String pcode = null;

	public String pmtcode = null;

	public String pname = null;

	public String resid = null;

	public String pgrecursive = null;

	public String pmtregres = null;

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getPmtcode() {
		return pmtcode;
	}

	public void setPmtcode(String pmtcode) {
		this.pmtcode = pmtcode;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getPgrecursive() {
		return pgrecursive;
	}

	public void setPgrecursive(String pgrecursive) {
		this.pgrecursive = pgrecursive;
	}

	public String getPmtregres() {
		return pmtregres;
	}

	public void setPmtregres(String pmtregres) {
		this.pmtregres = pmtregres;
	}

	/**
	 * 同一授权(类型、权限、资源、递归方式)只计一次，权限名称不参与比较。
	 */
	public int hashCode() {
		// Fields join with "@" and a null prints as "null", e.g. type A, permission P1, resource
		// R, recursive "1" and no pmtregres give "A@P1@R@1@null".
		return (pmtcode + "@" + pcode + "@" + resid + "@" + pgrecursive + "@" + pmtregres).hashCode();
	}

	public boolean equals(Object o) {
		// Two permissions are equal when the hash codes of their key strings match; an object of
		// another class is never equal.
		return o instanceof Permission && o.hashCode() == hashCode();
	}
}
