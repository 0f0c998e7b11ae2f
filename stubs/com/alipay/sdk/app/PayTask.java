// Plain stand-in for Alipay billing: keeps the order and answers unpaid, unless a test sets paid; when paid it sends
// Alipay's asynchronous notice to the order's notify_url, as Alipay does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PayTask {
    public static volatile String lastOrderInfo;
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        if (!paid) return "resultStatus={6001};memo={用户中途取消};result={}";
        FormBody.Builder notice = new FormBody.Builder().add("trade_status", "TRADE_SUCCESS");
        String notifyUrl = null;
        for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo); m.find(); ) {
            if (m.group(1).equals("notify_url")) notifyUrl = m.group(2);
            else notice.add(m.group(1), m.group(2));
        }
        try {
            new OkHttpClient().newCall(new Request.Builder().url(notifyUrl).post(notice.build()).build()).execute().close();
        } catch (IOException e) {
            // the payment stands; Alipay sends its notice again later
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "}";
    }
}
