/*
 * Reports connectivity changes to a Callback. The constructor registers a receiver for
 * connectivity change broadcasts, and each broadcast is turned into one of three states based on
 * the active network. onDestroy must be called to unregister the receiver from the same context
 * given at construction.
 */
package com.zt.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络状态变化，需要在清单文件添加权限
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
 */
public class NetworkChangeHelper {
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Values passed to Callback.onNetworkChange: 1 for none, 2 for WiFi, 3 for any other available
     * network type.
     */
    public static final int STATE_NETWORK_MOBILE = 3;
    public static final int STATE_NETWORK_NONE = 1;
    public static final int STATE_NETWORK_WIFI = 2;
    private Context context;
    private BroadcastReceiver broadcastReceiver;

    public NetworkChangeHelper(Context context, final Callback callback) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter(ACTION_CONNECTIVITY_CHANGE);
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                //获得网络连接服务
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without a ConnectivityManager, no connection is reported instead of failing.
                if (connectivityManager == null) {
                    callback.onNetworkChange(STATE_NETWORK_NONE);
                    return;
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A network that exists but is not available counts the same as having none.
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    networkInfo = null;
                }
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        callback.onNetworkChange(STATE_NETWORK_WIFI);
                    } else {
                        // Every non-WiFi type, not only cellular, is reported as mobile.
                        callback.onNetworkChange(STATE_NETWORK_MOBILE);
                    }
                } else {
                    callback.onNetworkChange(STATE_NETWORK_NONE);
                }
            }
        };
        // Registration happens in the constructor, so the callback can fire at any time until
        // onDestroy runs.
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void onDestroy() {
        if (broadcastReceiver != null && context != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    public interface Callback {
        void onNetworkChange(int i);
    }
}
