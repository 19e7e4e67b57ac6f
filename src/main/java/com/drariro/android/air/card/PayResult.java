package com.drariro.android.air.card;

import java.util.Map;

/** The result map of an Alipay payV2 call: "resultStatus" ("9000" = paid), "result" and "memo". */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
