/*
 * Copies resultStatus and result out of the payment result map; a null map leaves both fields null
 * instead of throwing, so the getters then return null.
 */
package com.melradex.workerfix.pay;

import java.util.Map;

/** Reads the map Alipay's PayTask.payV2 returns; "9000" in resultStatus means paid. */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
