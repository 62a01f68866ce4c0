package com.cyvolin.selfieplus.services;

import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each pushed message to the handler registered for its type; one handler per type.
 */
public class MsgDispatcher {
    private static final Map<Integer, MsgHandler> handlers = new HashMap<>();

    public static synchronized void register(int type, MsgHandler handler) {
        handlers.put(type, handler);
    }

    public static synchronized void unregister(int type) {
        handlers.remove(type);
    }

    /** @return false when no handler is registered for the type or it did not use the message */
    public static boolean dispatch(Context context, int type, String content) {
        MsgHandler handler;
        synchronized (MsgDispatcher.class) {
            handler = handlers.get(type);
        }
        if (handler == null) {
            Logger.w("MsgDispatcher", "no handler for msg type %d", type);
            return false;
        }
        return handler.handle(context, type, content);
    }
}
