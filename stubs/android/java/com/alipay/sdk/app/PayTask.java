// Stand-in for the Alipay SDK's PayTask. Alipay is a billing service, which is not reached from
// here: payV2 always answers that the payment was not made (resultStatus "6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers at once with resultStatus, memo and result, like a finished payment flow. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未支付：本版本不连接支付宝");
        result.put("result", "");
        return result;
    }
}
