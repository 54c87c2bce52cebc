/*
 * Holds one double fee, which reads 0 until assigned.
 */
package com.bravavan.threetree.response;

public class GetSendMoneyResponse {
	public double FEE;
}
