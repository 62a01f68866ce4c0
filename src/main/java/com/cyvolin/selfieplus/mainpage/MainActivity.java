/*
 * Sets up the one camera screen and forwards hardware keys to it. onCreate reuses the
 * MultiCameraFragment the fragment manager restored under CAMERA_TAG, or creates one, applies the
 * launch intent to it and adds it at once. Because of this, handleLaunchIntent runs only for a new
 * fragment and not after the activity is recreated. Deferred launch work starts afterwards
 * whenever a LaunchInitManager instance exists.
 */
package com.cyvolin.selfieplus.mainpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.camera.MultiCameraFragment;
import com.cyvolin.selfieplus.data.LaunchInitManager;
import com.cyvolin.selfieplus.deeplink.DeeplinkHelper;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

/**
 * The main screen: it hosts the camera screen, MultiCameraFragment, and passes keys to it first.
 */
public class MainActivity extends FragmentActivity {
    static final String CAMERA_TAG = "multi_camera";

    private MultiCameraFragment cameraFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_camera);
        // After a recreation the fragment manager already holds the camera fragment; adding
        // another would put a second camera fragment in the container.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(CAMERA_TAG);
        if (existing instanceof MultiCameraFragment) {
            cameraFragment = (MultiCameraFragment) existing;
        } else {
            cameraFragment = new MultiCameraFragment();
            handleLaunchIntent(cameraFragment);
            // commitNow attaches the fragment before onCreate goes on, after the intent has
            // already been applied to it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_main_camera_container, cameraFragment, CAMERA_TAG)
                    .commitNow();
        }
        // The launch's deferred work starts once the camera screen is up (it runs once).
        if (LaunchInitManager.getInstance() != null) {
            LaunchInitManager.getInstance().startDeferredInit();
        }
    }

    /**
     * Applies what the launch intent asks of the camera screen before it is shown.
     */
    void handleLaunchIntent(MultiCameraFragment fragment) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Read as an Object, so any extra type is accepted; a missing value turns into the text
        // "null" in the report below.
        Object launchCase = extras == null ? null : extras.get("launch_case");
        String enterCase = intent.getStringExtra("enter_case");
        Uri link = intent.getParcelableExtra("uri_cmd_full");
        Logger.i("MainActivity", "launch_case %s, enter_case %s, action %s, from start event %b", launchCase,
                enterCase, intent.getStringExtra("uri_cmd_action"), intent.getBooleanExtra("is_from_start_event", false));
        // Without a uri_cmd_full link the intent is only logged: no report is sent and the
        // fragment is left as it is.
        if (link == null) {
            return;
        }
        // The link's target is handled before the camera screen is shown: a web page opens over
        // it, an unknown host gives the camera screen its invalid-link notice.
        DeeplinkHelper helper = new DeeplinkHelper(link);
        HashMap<String, String> params = new HashMap<>();
        params.put("launch_case", String.valueOf(launchCase));
        params.put("enter_case", String.valueOf(enterCase));
        params.put("page", String.valueOf(helper.getTargetPage()));
        AnalyticsReporter.report("deeplink_enter", params);
        helper.navigate(this, fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets keys only while it is added; if it returns false, the activity's
        // default handling applies.
        if (cameraFragment != null && cameraFragment.isAdded() && cameraFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
