package com.drabetro.mobile.activity.pic.storage;

import android.os.Handler;
import android.os.Message;

/**
 * Posts what/arg1 (and an object) messages to a handler.
 */
public class MessageSender {

    public static void sendMessage(Handler handler, int what, int arg1) {
        sendMessageWithObject(handler, what, arg1, null);
    }

    public static void sendMessageWithObject(Handler handler, int what, int arg1, Object obj) {
        Message message = handler.obtainMessage(what, arg1, 0, obj);
        handler.sendMessage(message);
    }
}
