/*
 * Schedules a repeating broadcast that starts MsgService each time it fires. setAlarm and
 * cancelAlarm build the same PendingIntent, so cancelAlarm removes what setAlarm scheduled, and
 * calling setAlarm again replaces the alarm rather than adding one.
 */
package com.cyvolin.selfieplus.booter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cyvolin.selfieplus.services.MsgService;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Receivers that bring the message service back.
 */
public class BooterReceiver {

    /**
     * Woken by a repeating alarm while the sub-core is up; it starts the message service again.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        /**
         * 15 minutes, 900 000 ms: the first fire comes one interval after setAlarm, then about
         * every interval, since inexact repeating lets the system shift them.
         */
        static final long INTERVAL_MS = 15 * 60 * 1000L;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system may refuse the start, e.g. while the app is in the background; the error
            // is logged and the next alarm tries again.
            try {
                context.startService(new Intent(context, MsgService.class));
            } catch (RuntimeException e) {
                Logger.e("AlarmReceiver", "cannot start msg service: " + e.getMessage());
            }
        }

        public static void setAlarm(Context context) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                // ELAPSED_REALTIME does not wake the device, so an alarm due during sleep is
                // delivered when it wakes.
                manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + INTERVAL_MS, INTERVAL_MS, pendingIntent(context));
            }
        }

        public static void cancelAlarm(Context context) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.cancel(pendingIntent(context));
            }
        }

        private static PendingIntent pendingIntent(Context context) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Request code 0 and an equal intent identify one PendingIntent, which is what makes
            // cancel match set.
            return PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
