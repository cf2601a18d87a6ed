/*
 * Parses a raw payment result string once, in the constructor, into a status and a result value.
 */
package com.belvetia.butler.bloodpressure.bean;

import android.text.TextUtils;

/**
 * 支付宝支付结果, 原始串形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

    private String resultStatus;
    protected String result;

    public Result(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Each ';' piece is matched by its key: for resultStatus={9000};memo={m};result={ok} this
        // sets resultStatus to 9000 and result to ok and ignores memo, and empty or null input
        // leaves both null.
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus=")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result=")) {
                result = getValue(param, "result");
            }
        }
    }

    private String getValue(String param, String key) {
        String prefix = key + "={";
        return param.substring(prefix.length(), param.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
