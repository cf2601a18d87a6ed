/*
 * Reuses Result's parsing and adds a public getter for the protected result value.
 */
package com.belvetia.butler.bloodpressure.bean;

/**
 * 支付宝支付结果, 解析同Result
 */
public class PayResult extends Result {

    public PayResult(String rawResult) {
        super(rawResult);
    }

    public String getResult() {
        return result;
    }
}
