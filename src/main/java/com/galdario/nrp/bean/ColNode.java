/*
 * Table-column node whose own colrow field, read through overriding accessors, defaults to "col".
 */
package com.galdario.nrp.bean;

/**
 * 表格的列
 */
public class ColNode extends Node {
		public ColNode() {
                super();
        }

		public String getColrow() {
				return colrow;
		}

		public void setColrow(String colrow) {
				this.colrow = colrow;
		}
		private String colrow="col";
}
