/*
 * Reads back the analytics reports a Robolectric test caused by filtering the lines ShadowLog
 * captured under the AnalyticsReporter tag. listen() must be called before the code under test
 * runs, because only lines logged after it reach logcat; of() and param() then parse those lines.
 */
package com.cyvolin.selfieplus.stats.report;

import com.lemon.faceu.sdk.utils.Logger;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The reports the app sent in this test, as AnalyticsReporter logs them: "event {params} -> [channels]". */
public final class SentReports {

    /** The app's log goes to logcat (where ShadowLog keeps it) from now on. */
    public static void listen() {
        Logger.setLogToLogcat(true);
    }

    /** The logged reports of this event, oldest first. */
    public static List<String> of(String event) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsReporter")) {
            // Matching the event name plus " {" keeps "share" from also matching lines for an
            // event such as "share_done".
            if (item.msg.startsWith(event + " {")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** The value of this parameter in the last report of this event, or null. */
    public static String param(String event, String key) {
        List<String> sent = of(event);
        // The key must follow "{" or a space, so "id" does not match inside "user_id". The value
        // runs up to the next comma or closing brace: for "{a=1, b=2}", key b gives "2". If there
        // is no report, the empty string is matched and null is returned.
        Matcher m = Pattern.compile("[{ ]" + key + "=([^,}]*)").matcher(sent.isEmpty() ? "" : sent.get(sent.size() - 1));
        return m.find() ? m.group(1) : null;
    }
}
