/*
 * Holds the message of a failed authorisation, set once by the constructor.
 */
package com.drabetro.mobile.share.callback;

/**
 * 授权失败的结果
 */
public class AuthResult {
    private String message;

    public AuthResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
