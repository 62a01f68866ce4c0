/*
 * Checks the fragment-for-result path of BaseActivity and BaseFragment. The activity shows a
 * fragment along with arguments, the fragment's visibility hooks follow the activity's pause and
 * resume, and when the fragment finishes, its result reaches the activity's onActivityResult
 * together with the request code. Both subclasses only record calls as strings, so each assertion
 * compares the exact order of the hooks and the exact request/result/path triple.
 */
package com.cyvolin.selfieplus.uimodule.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseFragmentResultTest {

    /**
     * Overrides the Bundle-taking onActivityResult offered by BaseActivity and records
     * "request/result/path", writing "null" when no data arrives.
     */
    public static class HostActivity extends BaseActivity {
        final List<String> results = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
            results.add(requestCode + "/" + resultCode + "/" + (data == null ? null : data.getString("path")));
        }
    }

    /**
     * Records initView with the argument it received, and each visibility change with its state,
     * in the order they are called.
     */
    public static class ShownFragment extends BaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void initView(View contentView, Bundle savedInstanceState) {
            calls.add("initView:" + getArguments().getString("upgrade_arg"));
        }

        @Override
        protected void onFragmentVisible() {
            calls.add("visible");
        }

        @Override
        protected void onFragmentInvisible(FragmentShowState state) {
            calls.add("invisible:" + state);
        }
    }

    @Test
    public void aFragmentStartedForAResultHandsItToTheActivityWhenItFinishes() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        ShownFragment fragment = new ShownFragment();
        Bundle args = new Bundle();
        args.putString("upgrade_arg", "v2");
        activity.startFragmentForResult(100, fragment, args);
        // The main looper is run so that any posted fragment transaction completes before the
        // fragment's state and hooks are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isAdded());
        assertEquals("[initView:v2, visible]", fragment.calls.toString());

        // Pausing the host reports the fragment invisible with state PAUSED, and resuming reports
        // it visible again; initView is not called a second time.
        controller.pause();
        controller.resume();
        assertEquals("[initView:v2, visible, invisible:PAUSED, visible]", fragment.calls.toString());

        Bundle data = new Bundle();
        data.putString("path", "/x.apk");
        // -1 is the value of Activity.RESULT_OK. The result reaches the activity once finish() has
        // removed the fragment and the looper has run, giving the entry "100/-1//x.apk": request
        // 100, result -1, path "/x.apk".
        fragment.setResult(-1, data);
        fragment.finish();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
        assertEquals("[100/-1//x.apk]", activity.results.toString());
    }
}
