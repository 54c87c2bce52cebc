/*
 * Holds one lower-case order code string, null until assigned.
 */
package com.bravavan.threetree.response;

public class SubmitBuyResponse {
    /**
     * 订单号
     */
    public String ordercode;
}
