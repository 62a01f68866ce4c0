package com.cyvolin.selfieplus.services;

import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Type 0: a system message. It is only logged.
 */
public class SystemMsgHandler implements MsgHandler {
    @Override
    public boolean handle(Context context, int type, String content) {
        Logger.i("SystemMsgHandler", "system msg: %s", content);
        return true;
    }
}
