/*
 * Checks and requests Android runtime permissions. A request whose permissions are all granted (or
 * that names none) is answered with onResult(true) at once. Otherwise a FragmentActivity gets one
 * retained RequestFragment, cached per activity and found again by FRAGMENT_TAG. That fragment
 * issues the system request and pairs each answer with its callback in request order. dispatch
 * turns the grant array into one boolean and tells PermissionManager, then the callback; an empty
 * array becomes onRetry instead.
 */
package com.lemon.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.lemon.faceu.common.core.PermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runtime permissions. A request from a FragmentActivity goes through a small headless fragment
 * that hears the system's answer and hands it to the callback (and to PermissionManager's
 * listeners); permissions already granted are answered at once.
 */
public final class PermissionUtils {

    static final String FRAGMENT_TAG = "lemon_permission_request";
    /**
     * The code every request through this class carries; RequestFragment ignores answers that come
     * with any other code.
     */
    static final int REQUEST_CODE = 0x2e1;

    /**
     * Weak keys let a finished activity, and its fragment entry, be collected without explicit
     * removal.
     */
    private static final Map<Activity, RequestFragment> fragments = new WeakHashMap<>();

    private PermissionUtils() {
    }

    /** True when every permission given is granted (none given: true). */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        // Stops at the first permission not granted; an empty array skips the loop and returns
        // true.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same result as hasPermissions, for callers that hold an array.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    /** True when the user denied the permission before and the system would show it again. */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (activity == null) {
            return;
        }
        // Asking for a permission that is already granted never shows a system dialog; the
        // callback hears true before this method returns.
        if (permissions == null || permissions.length == 0 || hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            // Without a fragment host the answer cannot be heard; the request still goes out.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            return;
        }
        // Lookup order: the cache, then a fragment already in the manager under FRAGMENT_TAG, then
        // a new fragment.
        RequestFragment fragment = fragments.get(activity);
        if (fragment == null) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                // Added without waiting: the request may come while fragments are being set up.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
            // Cached right after the commit, so a second request made before the transaction runs
            // reuses this fragment instead of adding another.
            fragments.put(activity, fragment);
        }
        // A freshly committed fragment is not added yet, so this first request is queued until the
        // fragment's onCreate.
        fragment.request(permissions, callback);
    }

    static void dispatch(PermissionCallback callback, String[] permissions, int[] grantResults) {
        // No results means the request ended without an answer, so the caller is asked to retry
        // and PermissionManager is not told.
        if (grantResults == null || grantResults.length == 0) {
            if (callback != null) {
                callback.onRetry();
            }
            return;
        }
        boolean granted = true;
        // One denial makes the whole request denied: results GRANTED, DENIED give false.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Global listeners hear the result before the request's own callback.
        PermissionManager.getInstance().notifyResult(granted);
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    /** Hears the system's answer for the requests made through it, in order. */
    public static class RequestFragment extends Fragment {

        /**
         * Permission sets asked for before the fragment was attached; onCreate sends them.
         */
        private final List<String[]> queued = new ArrayList<>();
        /**
         * Callbacks in the order their requests went out; each answer takes the oldest one.
         */
        private final List<PermissionCallback> pending = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes, so the pending callbacks survive when the
            // activity is re-created.
            setRetainInstance(true);
            for (String[] permissions : queued) {
                requestPermissions(permissions, REQUEST_CODE);
            }
            // Cleared after sending, so a later onCreate does not ask again.
            queued.clear();
        }

        void request(String[] permissions, PermissionCallback callback) {
            // The callback is queued even when the request itself has to wait, which keeps
            // callbacks and answers in the same order.
            pending.add(callback);
            if (isAdded()) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                queued.add(permissions);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Answers with another request code, or with nothing pending, are dropped.
            if (requestCode != REQUEST_CODE || pending.isEmpty()) {
                return;
            }
            PermissionCallback callback = pending.remove(0);
            dispatch(callback, permissions, grantResults);
        }
    }
}
