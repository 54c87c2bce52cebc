/*
 * Wraps one alipay string inside a Serializable data object.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;

public class PayMoneyResponse {

    public Data data;
    public  static class Data implements Serializable {
        public String alipay;
    }
}
