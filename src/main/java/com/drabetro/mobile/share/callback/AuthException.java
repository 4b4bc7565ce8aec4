/*
 * Checked exception for login failures that can wrap another exception or carry a message with an
 * optional integer error code.
 */
package com.drabetro.mobile.share.callback;

public class AuthException extends Exception {

    /**
     * Stays -1 unless the message-and-code constructor sets it.
     */
    private int errorCode = -1;

    public AuthException() {
        super();
    }

    /**
     * 包装其他异常
     *
     * @param e
     */
    public AuthException(Exception e) {
        super(e);
    }

    /**
     * 只携带错误的信息
     *
     * @param detailMessage
     */
    public AuthException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 携带错误的信息和码
     *
     * @param detailMessage
     * @param code
     */
    public AuthException(String detailMessage, int code) {
        super(detailMessage);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
