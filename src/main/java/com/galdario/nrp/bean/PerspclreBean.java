/*
 * Mutable data point of a pivot chart holding two labels, a grid position, a numeric value and a
 * date stored as a long. Each field has a plain getter and setter with no validation.
 */
package com.galdario.nrp.bean;

/**
 * 透视图的一个数据点: 列名, 行名, 位置, 值, 日期
 */
public class PerspclreBean {
	private String cname;
	private String rname;
	private int x;
	private int y;
	private double value;
	/**
	 * Kept as a raw long; this class applies no unit or conversion to it.
	 */
	private long date;

	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getRname() {
		return rname;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
}
