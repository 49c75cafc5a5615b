// Stand-in for the Alipay SDK's PayTask. Alipay is a billing service, which is not reached from
// here: payV2 answers that the payment was not made (resultStatus "6001"), unless a test has set
// paidForTests.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Set only by test code, to make payV2 answer "9000" (paid). Never set by the app. */
    public static boolean paidForTests;

    public PayTask(Activity activity) {
    }

    /** Answers at once with resultStatus, memo and result, like a finished payment flow. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTests ? "9000" : "6001");
        result.put("memo", paidForTests ? "支付成功（测试）" : "未支付：本版本不连接支付宝");
        result.put("result", "");
        return result;
    }
}
