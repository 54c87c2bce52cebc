/*
 * Two string totals, an amount and a count, held as plain public fields.
 */
package com.bravavan.threetree.response;

public class AddToCarResponse {
	/**
	 * 合计
	 */
	public String totalamount;
	public String totalnum;
}
