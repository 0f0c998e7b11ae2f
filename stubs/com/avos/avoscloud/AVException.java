// Working replacement of LeanCloud's error.
package com.avos.avoscloud;

public class AVException extends Exception {
    public final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }
}
