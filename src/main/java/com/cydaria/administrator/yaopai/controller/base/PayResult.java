/*
 * Extracts resultStatus and result from a raw payment result string, in the format shown below,
 * once at construction; the getters then return the stored values.
 */
package com.cydaria.administrator.yaopai.controller.base;

// 支付宝返回的结果：resultStatus={9000};memo={...};result={...}
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * Takes the text between key={ and the next }; after it, or up to the last } when no };
     * follows. For example, in resultStatus={9000};memo={};result={ok}, resultStatus gives 9000
     * and result gives ok. Returns null when the key is missing or no closing brace follows.
     */
    private static String getValue(String raw, String key) {
        String start = key + "={";
        int begin = raw.indexOf(start);
        if (begin < 0) {
            return null;
        }
        begin += start.length();
        int end = raw.indexOf("};", begin);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < begin ? null : raw.substring(begin, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
