/*
 * Posts a status code to a Handler as the message's what field, with optional data as its obj.
 */
package com.aldavel.onplay.Common;

import android.os.Handler;

public class HandlerManager {
    public static void sendMessage(Handler handler, int status) {
        handler.obtainMessage(status).sendToTarget();
    }

    public static void sendMessage(Handler handler, int status, Object data) {
        handler.obtainMessage(status, data).sendToTarget();
    }
}
