package com.cyvolin.selfieplus.services;

import android.content.Context;

/**
 * Handles the pushed messages of the types it is registered for in MsgDispatcher.
 */
public interface MsgHandler {
    /** @return true when the message was used */
    boolean handle(Context context, int type, String content);
}
