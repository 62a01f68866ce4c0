package com.cyvolin.selfieplus.services;

import android.content.Context;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Type 600: a config push, a JSON object of int app-config keys and int values, written into the
 * app-wide store.
 */
public class ConfigMsgHandler implements MsgHandler {
    @Override
    public boolean handle(Context context, int type, String content) {
        try {
            JSONObject json = new JSONObject(content);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                GlobalEnv.getInstance().getPreferences().setInt(Integer.parseInt(key), json.getInt(key));
            }
            return true;
        } catch (JSONException | NumberFormatException e) {
            Logger.e("ConfigMsgHandler", "bad config msg: " + content, e);
            return false;
        }
    }
}
