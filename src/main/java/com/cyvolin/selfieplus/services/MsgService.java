package com.cyvolin.selfieplus.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cyvolin.selfieplus.booter.BooterReceiver;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The message service: it keeps running while the app's sub-core is up (SubCoreApp starts and
 * stops it), hands each message it is sent (extras "msg_type", "msg_content") to MsgDispatcher,
 * and keeps an alarm that wakes it again if it is stopped.
 */
public class MsgService extends Service {
    public static final String EXTRA_TYPE = "msg_type";
    public static final String EXTRA_CONTENT = "msg_content";

    private final IBinder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("MsgService", "onCreate");
        BooterReceiver.AlarmReceiver.setAlarm(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TYPE)) {
            MsgDispatcher.dispatch(this, intent.getIntExtra(EXTRA_TYPE, -1), intent.getStringExtra(EXTRA_CONTENT));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Logger.i("MsgService", "onDestroy");
        super.onDestroy();
    }
}
