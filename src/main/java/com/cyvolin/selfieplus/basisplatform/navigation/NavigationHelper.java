/*
 * Opens a user's home page by intent action and records the visit for analytics.
 */
package com.cyvolin.selfieplus.basisplatform.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.core.GlobalEnv;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;

import java.util.HashMap;

public class NavigationHelper {
    public static void openPersonalPage(Context context, String uid, String enterFrom) {
        // The user's own page gets no uid extra; any other uid is passed along.
        boolean ifSelf = GlobalEnv.getInstance().getAccount().getUid().equals(uid);
        Intent intent = new Intent();
        if (ifSelf) {
            intent.setAction("com.lemon.faceu.MyHomePageActivity");
        } else {
            intent.setAction("com.lemon.faceu.OtherHomePageActivity");
            intent.putExtra("uid", uid);
        }
        intent.putExtra("entry", "h5");
        intent.addCategory("android.intent.category.DEFAULT");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        trackPageEntry(uid, enterFrom);
    }

    public static void trackPageEntry(String anchorId, String source) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("uid", anchorId);
        values.put("enter_from", source);
        // Sends the enter_personal_page event with uid and enter_from to the TOUTIAO channel only.
        AnalyticsReporter.report("enter_personal_page", values, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
    }
}
