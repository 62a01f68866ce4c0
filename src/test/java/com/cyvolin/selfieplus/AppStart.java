/*
 * A single Robolectric test runs the app start and collects everything it reports in out, writing
 * it to stdout only at the end. start fakes the device, builds the intent and hands it to follow,
 * which walks hop by hop along the chain of activities that get started. activityClass resolves
 * each intent, while fragments and printView describe what is on screen, and line appends to the
 * shared buffer.
 */
package com.cyvolin.selfieplus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would: Robolectric creates the Application the manifest names, then
 * the launcher activity is started from a MAIN/LAUNCHER intent, or from a VIEW intent when a link
 * is given (-Dlink=faceu://...). Each activity it starts is followed, and the screen it ends on is
 * printed: the activity, its fragments, its visible views with their ids and texts, the last toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** RecyclerView reads this R at run time. */
    static final Class<?> RECYCLER_VIEW_ATTRS = android.support.v7.recyclerview.R.styleable.class;

    /**
     * Every line is buffered here and printed once, at the end of start.
     */
    private final StringBuilder out = new StringBuilder();

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        line("application: " + app.getClass().getName());
        // the device: a back and a front camera; the user granted the permissions
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            // Ids 0 and 1 match CameraInfo's facing values for back and front; the front sensor
            // gets 270 degrees, the back 90.
            info.orientation = id == 1 ? 270 : 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A missing or empty property falls back to the launcher intent.
        String link = System.getProperty("link");
        Intent intent;
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Restricting the intent to the app's package keeps the query in activityClass from
        // matching other packages' activities.
        intent.setPackage(app.getPackageName());
        line("intent: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));

        Activity top = follow(app, intent);
        assertNotNull(top);
        printScreen(top);

        System.out.print(out);
        System.out.flush();
    }

    private Activity follow(Application app, Intent intent) {
        Activity top = null;
        ActivityController<? extends Activity> topController = null;
        // At most 10 hops, so activities that keep starting each other cannot loop forever; the
        // chain ends when a hop starts nothing.
        for (int hop = 0; intent != null && hop < 10; hop++) {
            Class<? extends Activity> cls = activityClass(app, intent);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            // as on Android, an activity that finishes in onCreate is not started or resumed
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            // Half a second of main-looper time lets posted and briefly delayed work run before
            // the next started activity is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Activity activity = controller.get();
            // A start made from the activity is looked for first, then one made through the
            // application context.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            line("started: " + cls.getName() + (activity.isFinishing() ? " (finished itself)" : "") + fragments(activity));
            // The previous top is paused and stopped once a newer activity has been started over
            // it.
            if (topController != null && !top.isFinishing()) {
                topController.pause().stop();
            }
            // A finished activity is torn down and never becomes top, so the report shows the last
            // activity that is still alive.
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
            } else {
                top = activity;
                topController = controller;
            }
            intent = next;
        }
        // Drains whatever the last hop left queued before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Application app, Intent intent) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // An intent without a component takes the first activity that resolves it; if none does,
        // getComponent stays null and the resulting exception becomes the AssertionError below.
        if (intent.getComponent() == null && !found.isEmpty()) {
            intent.setClassName(app, found.get(0).activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            throw new AssertionError("no activity takes " + intent);
        }
    }

    /**
     * Gives " [fragment Name]" for each support fragment, marking those not visible, or an empty
     * string for activities that are not a FragmentActivity.
     */
    private static String fragments(Activity activity) {
        StringBuilder s = new StringBuilder();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                s.append(" [fragment ").append(f.getClass().getSimpleName()).append(f.isVisible() ? "" : " (hidden)").append(']');
            }
        }
        return s.toString();
    }

    private void printScreen(Activity activity) {
        line("screen: " + activity.getClass().getName() + fragments(activity));
        printView(activity.getWindow().getDecorView(), 1, activity.getResources());
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            line("toast: \"" + toast + "\"");
        }
    }

    private void printView(View view, int depth, Resources res) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder s = new StringBuilder();
        // Two spaces per level; the decor view starts at depth 1, under the screen line.
        for (int i = 0; i < depth; i++) {
            s.append("  ");
        }
        s.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids that have no resource entry, such as ones generated at run time, are printed as
            // numbers.
            try {
                s.append(" id/").append(res.getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                s.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            s.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            s.append(" url=").append(((WebView) view).getUrl());
        }
        if (view.getContentDescription() != null) {
            s.append(" desc=\"").append(view.getContentDescription()).append('"');
        }
        line(s.toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), depth + 1, res);
            }
        }
    }

    private void line(String s) {
        out.append(s).append('\n');
    }
}
