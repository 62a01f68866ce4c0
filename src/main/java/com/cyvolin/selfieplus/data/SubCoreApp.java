/*
 * Attaches app-level services to the global environment as a sub-core with an init and release
 * pair. init registers message handlers and event listeners for network changes, going to
 * background and starting the main screen. It also resets pending log status on a background task,
 * starts the module initializer and login manager, posts the message-service start to the main
 * looper, and announces status 1. release undoes these steps, stops and unbinds the service,
 * cancels an alarm and announces status 0. The constructor records the static instance and creates
 * the module initializer, which init starts and release stops.
 */
package com.cyvolin.selfieplus.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lemon.faceu.common.events.StartMainActivityEvent;
import com.lemon.faceu.common.events.SubCoreStatusEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvolin.selfieplus.booter.BooterReceiver;
import com.cyvolin.selfieplus.services.ConfigMsgHandler;
import com.cyvolin.selfieplus.services.MsgDispatcher;
import com.cyvolin.selfieplus.services.MsgService;
import com.cyvolin.selfieplus.services.NotifyMsgHandler;
import com.cyvolin.selfieplus.services.SystemMsgHandler;

public class SubCoreApp implements com.lemon.faceu.common.core.SubCore {

    private static SubCoreApp instance;

    private ModuleInitializer subModule;
    /**
     * Bound to the main looper, so the service start runs on the main thread whichever thread
     * calls init.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field so release can remove it from the handler if it has not run yet.
     */
    private Runnable checkServiceRunnable = new Runnable() {
        @Override
        public void run() {
            startMsgService();
        }
    };

    private NetChangeLogUploader logNetListener;

    SubCoreApp() {
        instance = this;
        subModule = new ModuleInitializer();
    }

    /**
     * Binds with BIND_AUTO_CREATE and also starts the service, so the service keeps running after
     * an unbind until stopService is called in release. A failure is logged and swallowed; because
     * this runs from the handler after init has returned, init is not affected.
     */
    private void startMsgService() {
        try {
            com.lemon.faceu.sdk.utils.Logger.i("SubCoreApp", "start msg service");
            Context context = com.lemon.faceu.common.core.GlobalEnv.getInstance().getContext();
            Intent service = new Intent(context, MsgService.class);
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            context.startService(service);
        } catch (Exception exp) {
            com.lemon.faceu.sdk.utils.Logger.e("SubCoreApp",
                    "cannot start msg service!!!" + exp.getMessage());
        }
    }

    /**
     * Only logs connection changes; the IBinder is not stored.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            com.lemon.faceu.sdk.utils.Logger.i("SubCoreApp", "onServiceConnected, componentName: " + componentName);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            com.lemon.faceu.sdk.utils.Logger.i("SubCoreApp", "onServiceDisconnected, componentName: " + componentName);

        }
    };

    @Override
    public void init(com.lemon.faceu.common.core.EnvInfo env) {
        com.lemon.faceu.sdk.utils.Logger.i("SubCoreApp", "init");

        // Tags crash reports with the uid of the global environment's current account.
        CrashReport.setUserId(com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getUid());
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.util.StorageUtils.getDataDir());

        // Handlers are keyed by message type; release unregisters these three types as part of a
        // longer list.
        MsgDispatcher.register(0, new SystemMsgHandler());
        MsgDispatcher.register(600, new ConfigMsgHandler());
        MsgDispatcher.register(100, new NotifyMsgHandler());

        logNetListener = new NetChangeLogUploader();
        connectivityListener = new NetworkChangeListener();

        // 处理网络状态改变事件
        com.lemon.faceu.sdk.event.EventCenter.getInstance().addListener("NetworkStateChangeEvent", logNetListener);
        com.lemon.faceu.sdk.event.EventCenter.getInstance().addListener("NetworkStateChangeEvent", connectivityListener);
        // The network monitor is added unconditionally here, while release removes it only when
        // getNetworkMonitor is non-null.
        com.lemon.faceu.sdk.event.EventCenter.getInstance().addListener("NetworkStateChangeEvent", com.lemon.faceu.common.core.GlobalEnv.getInstance().getNetworkMonitor());
        com.lemon.faceu.sdk.event.EventCenter.getInstance().addListener("StartMainActivityEvent", startMainListener);

        // Runs off the caller's thread under the task name checkMsgStatus.
        com.lemon.faceu.sdk.task.TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getLogStorage().resetPendingStatus();
                refreshEffectState();
            }
        }, "checkMsgStatus");

        // Refreshes the monitor right after it has been added as a listener.
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getNetworkMonitor().refresh();
        com.lemon.faceu.sdk.event.EventCenter.getInstance().addListener("GoBackgroundEvent", backgroundListener);
        subModule.init();
        com.cyvolin.selfieplus.login.LoginManager.init();
        // The message service starts from the main looper once init has returned.
        handler.post(checkServiceRunnable);
        // Posted after everything above has been set up; release posts status 0 as its final step.
        com.lemon.faceu.sdk.event.EventCenter.getInstance().post(new SubCoreStatusEvent(1));
    }


    /**
     * Runs roughly in the reverse order of init.
     */
    @Override
    public void release() {
        com.lemon.faceu.sdk.utils.Logger.i("SubCoreApp", "release");

        subModule.stop();

        // Cancelled before unbinding, so a start that has not yet run cannot bind again after
        // release.
        cancelServiceStart();

        com.lemon.faceu.sdk.event.EventCenter.getInstance().removeListener("GoBackgroundEvent", backgroundListener);
        // unbindService throws when the connection is not bound, for example when the posted start
        // never ran or failed; the error is logged and release continues.
        try {
            com.lemon.faceu.common.core.GlobalEnv.getInstance().getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            com.lemon.faceu.sdk.utils.Logger.e("SubCoreApp", "unbindService failed, " + e.getMessage());
        }

        // The fixed list includes the 0, 600 and 100 types registered in init.
        MsgDispatcher.unregister(20);
        MsgDispatcher.unregister(21);
        MsgDispatcher.unregister(1);
        MsgDispatcher.unregister(30);
        MsgDispatcher.unregister(50);
        MsgDispatcher.unregister(100);
        MsgDispatcher.unregister(200);
        MsgDispatcher.unregister(300);
        MsgDispatcher.unregister(0);
        MsgDispatcher.unregister(500);
        MsgDispatcher.unregister(600);
        MsgDispatcher.unregister(700);
        MsgDispatcher.unregister(2000);

        com.lemon.faceu.sdk.event.EventCenter.getInstance().removeListener("NetworkStateChangeEvent", logNetListener);
        com.lemon.faceu.sdk.event.EventCenter.getInstance().removeListener("NetworkStateChangeEvent", connectivityListener);
        if (com.lemon.faceu.common.core.GlobalEnv.getInstance().getNetworkMonitor() != null) {
            com.lemon.faceu.sdk.event.EventCenter.getInstance().removeListener("NetworkStateChangeEvent", com.lemon.faceu.common.core.GlobalEnv.getInstance().getNetworkMonitor());
        }
        com.lemon.faceu.sdk.event.EventCenter.getInstance().removeListener("StartMainActivityEvent", startMainListener);

        BooterReceiver.AlarmReceiver.cancelAlarm(com.lemon.faceu.common.core.GlobalEnv.getInstance().getContext());
        // Stopping is needed as well as unbinding, because startMsgService also started the
        // service.
        Intent service = new Intent(com.lemon.faceu.common.core.GlobalEnv.getInstance().getContext(), MsgService.class);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getContext().stopService(service);
        com.lemon.faceu.sdk.event.EventCenter.getInstance().post(new SubCoreStatusEvent(0));
    }

    /**
     * Hands the work to a background task, which then starts a BackgroundCleanupTask thread, so
     * the event callback returns without waiting for cleanup.
     */
    private EventListener backgroundListener = new EventListener() {
        @Override
        public boolean onEvent(Event eventObj) {
            com.lemon.faceu.sdk.task.TaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    new BackgroundCleanupTask().start();
                }
            }, "background_check");
            return false;
        }
    };

    /**
     * Starts MainActivity from the event's context with the launch case and a marker extra.
     * NEW_TASK lets a non-activity context start it, and CLEAR_TOP finishes any activities above
     * an existing instance.
     */
    private EventListener startMainListener = new EventListener() {
        @Override
        public boolean onEvent(Event eventObj) {
            final StartMainActivityEvent event = (StartMainActivityEvent)eventObj;
            Intent intent = new Intent(event.context, com.cyvolin.selfieplus.mainpage.MainActivity.class);
            intent.putExtra("launch_case", event.launchCase);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_from_start_event", true);
            event.context.startActivity(intent);

            return false;
        }
    };

    /**
     * Set in init alongside logNetListener; both listen for NetworkStateChangeEvent.
     */
    private NetworkChangeListener connectivityListener;

    /**
     * Runs on the checkMsgStatus background task and only logs counts.
     */
    private void refreshEffectState() {

        logUnreadEffectCounts();
    }

    private void logUnreadEffectCounts() {
        int counts = com.lemon.faceu.common.core.GlobalEnv.getInstance().getEffectRepository().getUnreadCount();
        int interEffectCounts = com.lemon.faceu.common.core.GlobalEnv.getInstance().getEffectRepository().getUnreadCount();
        com.lemon.faceu.sdk.utils.Logger.i("SubCoreApp", "reset effect state to not download, effect unReadCount:%d, interEffect unReadCount:%d", counts, interEffectCounts);
    }

    /**
     * Removes only checkServiceRunnable; once that runnable has run, the bound service is handled
     * by the unbind and stop calls in release.
     */
    private void cancelServiceStart() {
        if (handler != null) {
            handler.removeCallbacks(checkServiceRunnable);
        }
    }
}
