package com.galdario.cxhm.bean;

import com.lantaria.person.bean.IndexOrder;

/**
 * A sort order of a saved combined-query layout (a row of BK_CX_HM_ORDERS): the person
 * export's IndexOrder, kept under the layout's id hmselid.
 */
public class HmOrder extends IndexOrder {

	/**
	 * Ties the sort order to its layout; the order's own values come from IndexOrder.
	 */
	private String hmselid;

	public String getHmselid() {
		return hmselid;
	}

	public void setHmselid(String hmselid) {
		this.hmselid = hmselid;
	}
}
