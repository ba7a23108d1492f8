/*
 * Routes a code and payload to a Handler, whose looper thread then runs handleMessage.
 */
package com.ralletec.utils;

import android.os.Handler;

public class MessageSender {

    /**
     * Sends what and obj to the handler; a null handler gets nothing.
     */
    public static void send(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
