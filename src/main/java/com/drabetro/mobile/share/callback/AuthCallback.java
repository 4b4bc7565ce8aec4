package com.drabetro.mobile.share.callback;

import android.os.Bundle;

/**
 * 第三方登录结果回调
 */
public interface AuthCallback {

    /**
     * 登录成功
     *
     * @param result
     */
    public void onResult(AuthResult result);

    /**
     * 完成
     *
     * @param values
     */
    public void onComplete(Bundle values);

    /**
     * 登录错误
     *
     * @param e
     */
    public void onError(AuthException e);

    /**
     * 取消
     */
    public void onCancel();
}
