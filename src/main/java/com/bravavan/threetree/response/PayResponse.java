/*
 * Holds one order code string, null until assigned.
 */
package com.bravavan.threetree.response;

public class PayResponse {
    /**
     * 订单号
     */
    public String ORDERCODE;
}
