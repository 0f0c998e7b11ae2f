// Plain stand-in for Alipay billing: keeps the order and answers unpaid, unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static volatile String lastOrderInfo;
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
