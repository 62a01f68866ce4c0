package com.cyvolin.selfieplus.effect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter2;
import com.cyvolin.selfieplus.beauty.BeautyBtnView;
import com.cyvolin.selfieplus.camera.MultiCameraFragment;
import com.cyvolin.selfieplus.mainpage.MainActivity;
import com.cyvolin.selfieplus.style.StyleBtnView;
import com.cyvolin.selfieplus.view.CameraBgView;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.openglfilter.gpuimage.group.SlotFilterChain;
import com.lemon.faceu.plugin.camera.cutecamera.CuteCameraFragment;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The camera screen's part for the panels: a root with the three containers, the stand-in
 * buttons and the camera background, an EffectController on it, a recording effect callback, and
 * a 127.0.0.1 server for the group list, icons and packages (a path in failing fails). Like the
 * camera screen, the host is the panels' parent fragment (they take their callback from it).
 */
class PanelsHost implements BaseEffectFragment.EffectCallback, BaseEffectFragment.EffectListener {

    /**
     * Built once when the class loads; every icon request gets these same bytes.
     */
    static final byte[] PNG = png();

    /** A 1x1 opaque PNG. */
    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Writes the eight-byte PNG signature, then IHDR, one IDAT and an empty IEND, each
            // through chunk.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0});
            // Deflater() without nowrap writes the zlib wrapper that PNG's IDAT data requires.
            java.util.zip.Deflater deflater = new java.util.zip.Deflater();
            deflater.setInput(new byte[]{0, (byte) 0xff, 0x5a, 0x78, (byte) 0xff});
            deflater.finish();
            byte[] buf = new byte[64];
            // deflate returns how many bytes it wrote into buf, and copyOf trims buf to exactly
            // those.
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, deflater.deflate(buf)));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        // A PNG chunk is a 4-byte length of the data alone (ByteBuffer writes it big-endian), the
        // 4-byte type, the data and a CRC-32 taken over type and data.
        java.nio.ByteBuffer len = java.nio.ByteBuffer.allocate(4).putInt(data.length);
        out.write(len.array());
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        // The cast keeps the CRC's low 32 bits, which are all of it.
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** RecyclerView reads these at run time; naming them gets them compiled with the test. */
    static final Class<?> RECYCLER_STYLEABLE = android.support.v7.recyclerview.R.styleable.class;

    /**
     * Written on the server's dispatcher thread and read by the test thread, hence a concurrent
     * map; the key is the path without its leading slash.
     */
    final ConcurrentHashMap<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Filled by tests before the screen is built and read by the server thread on each request.
     */
    final java.util.Set<String> failing = ConcurrentHashMap.newKeySet();
    HttpServer server;
    String base;
    FragmentActivity activity;
    EffectController controller;
    CameraRegion[] lastRegions;
    /**
     * Holds the defaultIndex from the last onFilterItems; it stays -2 until that call.
     */
    int lastFilterId = -2;
    /**
     * The id from the last onEffectCleared; it stays -1 until that call.
     */
    long clearedEffect = -1;

    void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            // "/icon/10001.png" becomes "icon/10001.png", the form that failing and hits use, as
            // in "10026.zip".
            String path = exchange.getRequestURI().getPath().substring(1);
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = null;
            // A failing path keeps body null, which is answered with 404 further down.
            if (failing.contains(path)) {
                body = null;
            } else if (path.equals("groups.json")) {
                // The list is built on each request, so a moreLooks set after startServer shows in
                // the served list.
                body = groupList().getBytes("UTF-8");
            } else if (path.startsWith("icon/")) {
                body = PNG;
            } else if (path.endsWith(".zip")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(zip);
                out.putNextEntry(new ZipEntry("config.json"));
                // For "10001.zip" this writes {"id":10001,"type":5,"tipText":"tip 10001"}; the id
                // is inserted without quotes, so a numeric name gives a JSON number.
                out.write(("{\"id\":" + path.replace(".zip", "") + ",\"type\":5,\"tipText\":\"tip " + path.replace(".zip", "")
                        + "\"}").getBytes("UTF-8"));
                // beauty and makeup packages describe their engine filter in "params"
                out.putNextEntry(new ZipEntry("params"));
                out.write("{}".getBytes("UTF-8"));
                out.close();
                body = zip.toByteArray();
            }
            // In HttpServer a length of -1 means no body follows, which is used for the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
            exchange.close();
        });
        server.start();
        GlobalEnv.getInstance().getSettings().setString("filter_info_url", base + "groups.json");
        // The cached list gives the app its groups before the server is asked.
        GlobalEnv.getInstance().getSettings().setString("filter_info_cache", groupList());
    }

    String groupList() {
        // Lists groups 1, 2, 3 and 10; group 3 has Original (10026, its default), Film (10001),
        // Fresh (10002) and any further looks.
        return "{\"urlPrefix\":\"" + base + "\",\"groups\":["
                + group(1, 81001, item(81001, 3, "Smooth", 3), item(82001, 4, "Natural", 4), item(82002, 4, "Slim", 4)) + ","
                + group(2, 60006, item(60006, 3, "Rose", 6), item(61001, 3, "Peach", 7)) + ","
                + group(3, 10026, item(10026, 5, "Original", 5), item(10001, 5, "Film", 5), item(10002, 5, "Fresh", 5) + moreLooks()) + ","
                + group(10, 70001, item(70001, 5, "Retro", 5)) + "]}";
    }

    /** How many looks group 3 lists after Fresh: 10003 on. */
    int moreLooks;

    private String moreLooks() {
        StringBuilder looks = new StringBuilder();
        // With moreLooks 5 this appends 10003 to 10007, named Look3 to Look7.
        for (int id = 10003; id < 10003 + moreLooks; id++) {
            looks.append(",").append(item(id, 5, "Look" + (id - 10000), 5));
        }
        return looks.toString();
    }

    private static String group(long id, long def, String... items) {
        // group(3, 10026, …) gives {"groupId":3,"defaultFilterId":10026,"filters":[…]}; the key
        // order and the "]}" ending are what LooksBarTest's pattern relies on.
        return "{\"groupId\":" + id + ",\"defaultFilterId\":" + def + ",\"filters\":[" + String.join(",", items) + "]}";
    }

    private static String item(long id, int type, String name, int detail) {
        // Both icon URLs start with icon/, so the server answers each with PNG, for example
        // icon/10001.png and icon/10001_s.png.
        return "{\"id\":" + id + ",\"type\":" + type + ",\"name\":\"" + name + "\",\"iconUrl\":\"icon/" + id
                + ".png\",\"selectedIconUrl\":\"icon/" + id + "_s.png\",\"params\":{\"detail_type\":" + detail + "}}";
    }

    /**
     * Builds the screen and attaches the panels, once the group list from the server has landed.
     */
    void open() {
        // Screen's methods forward to this static field, so it must point at this host before the
        // panels call back.
        current = this;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Screen screen = new Screen();
        // commitNow creates the Screen's view at once, which EffectController's constructor takes.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        controller = new EffectController(screen.getView(), this);
        // Unlike cameraOpens, this also needs a request for groups.json, so the server must have
        // been asked, not only the cache read.
        waitFor("group list loaded", () -> hits.containsKey("groups.json")
                && GlobalEnv.getInstance().getFilterStorage().getItem(10001) != null
                && GlobalEnv.getInstance().getFilterStorage().getItem(10001).getStatus() == 3);
        // The main looper is idled after attaching and after binding, so each step's posted
        // transactions run before the next one.
        controller.attachFragments(screen.getChildFragmentManager(), false, this, this, 0);
        idle();
        controller.bindButtons();
        idle();
        // panels() uses screen when camera is null, which holds on this path because only
        // cameraOpens sets camera.
        this.screen = screen;
    }

    Screen screen;
    static PanelsHost current;
    MultiCameraFragment camera;

    /**
     * Starts the camera screen (MainActivity, a back and a front camera, the camera permission
     * granted) once the group list from the server has landed; the panels are its children.
     */
    void openCamera() throws Exception {
        startCameraScreen();
        cameraOpens();
    }

    /** Builds the camera screen; its camera opens, and its panels are made, 100 ms later. */
    void startCameraScreen() throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            // The front camera (id 1) gets orientation 270 and the back camera 90.
            info.orientation = id == 1 ? 270 : 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The same reset of the static flag as LooksBarTest's cameraNotYetOpened.
        Field started = CuteCameraFragment.class.getDeclaredField("cameraInitialized");
        started.setAccessible(true);
        started.set(null, false);
        MultiCameraFragment.resetSettingsFlags();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the camera open, once the group list from the server has landed. */
    void cameraOpens() {
        // 400 ms of looper time covers the 100 ms after which the camera opens and the panels are
        // made.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        camera = (MultiCameraFragment) activity.getSupportFragmentManager().findFragmentByTag("multi_camera");
        waitFor("group list loaded", () -> GlobalEnv.getInstance().getFilterStorage().getItem(10001) != null
                && GlobalEnv.getInstance().getFilterStorage().getItem(10001).getStatus() == 3);
        idle();
    }

    /** The panels' parent: the camera screen, or the stand-in screen. */
    android.support.v4.app.FragmentManager panels() {
        return camera != null ? camera.getChildFragmentManager() : screen.getChildFragmentManager();
    }

    /** The camera's render chain, as it was last handed to the renderer. */
    SlotFilterChain chain() throws Exception {
        // Read on each call, so a chain replaced since the last call is what is returned.
        Field chain = CuteCameraFragment.class.getDeclaredField("filterChain");
        chain.setAccessible(true);
        return (SlotFilterChain) chain.get(camera);
    }

    /**
     * The panels' parent: it holds the containers and hands the calls to the host.
     */
    public static class Screen extends android.support.v4.app.Fragment
            implements BaseEffectFragment.EffectCallback, BaseEffectFragment.EffectListener {

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            // Every child fills the root and carries an id from the app's R, so a lookup by id in
            // this root finds them.
            RelativeLayout root = new RelativeLayout(getContext());
            add(root, new CameraBgView(getContext()), R.id.view_camera_bg);
            add(root, new FrameLayout(getContext()), R.id.filter_container);
            add(root, new FrameLayout(getContext()), R.id.beauty_container);
            add(root, new FrameLayout(getContext()), R.id.style_container);
            add(root, new FilterBtnView(getContext()), R.id.btn_switch_filter_tmp);
            add(root, new BeautyBtnView(getContext()), R.id.btn_beauty_tmp);
            add(root, new StyleBtnView(getContext()), R.id.btn_style_tmp);
            return root;
        }

        public boolean hasPendingChanges() {
            // Screen keeps no state of its own; this and the other forwarding methods need
            // PanelsHost.current set, as open does.
            return current.hasPendingChanges();
        }

        public void onEffectChanged(long effectId, int defaultValue, int currentIntensity) {
        }

        public void setEffectFilterLocked(boolean isAlive) {
        }

        public void onEffectSelected(long effectId) {
        }

        public void onEffectCleared(long effectId) {
            current.onEffectCleared(effectId);
        }

        public void onFilterItems(CameraRegion[] cameraRegions, int defaultIndex) {
            current.onFilterItems(cameraRegions, defaultIndex);
        }

        public GpuFilterInfo getFilterItem(int id) {
            return null;
        }

        public void resumeAll() {
            current.resumeAll();
        }

        public void pauseAll() {
            current.pauseAll();
        }

        public void stopAll() {
            current.stopAll();
        }

        public void onItemSelected(int tabId, boolean fromUser) {
        }
    }

    private static void add(ViewGroup root, View view, int id) {
        view.setId(id);
        // Every child gets MATCH_PARENT in both directions, so they overlap and fill the root.
        root.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The level slider of this bar, as its layout holds it (the SeekBar beside the level text). */
    static SeekBar slider(Fragment bar) {
        // Child 1 of that bar; a different child order in the layout makes this cast fail.
        return (SeekBar) ((ViewGroup) bar.getView().findViewById(R.id.lv_face_model_adjustor_bar)).getChildAt(1);
    }

    static void idle() {
        // Runs the tasks due now on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 s of wall time; fail throws an AssertionError naming what was waited
        // for.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            idle();
            try {
                // Real time passes between checks, so the server and background threads can make
                // progress.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The row of a filter in a looks/style list, once its icon and region are there and it is not
     * downloading.
     */
    static FilterAdapter2.FilterViewHolder readyRow(RecyclerView list, long filterId) {
        // One-element arrays, so the lambda can write a result and a state that the method reads
        // afterwards.
        FilterAdapter2.FilterViewHolder[] found = new FilterAdapter2.FilterViewHolder[1];
        String[] seen = {"no row"};
        BooleanSupplier ready = () -> {
            // Only rows the RecyclerView currently holds as children are searched, so a row
            // scrolled out of view is never found.
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof FilterAdapter2.FilterViewHolder) {
                    FilterAdapter2.FilterViewHolder row = (FilterAdapter2.FilterViewHolder) holder;
                    // The tag must be a Long equal to filterId; a tag of another boxed type does
                    // not match.
                    if (Long.valueOf(filterId).equals(row.iconImage.getTag(R.id.filter_id_key))) {
                        // Keeps the latest state of the matching row for the timeout message.
                        seen[0] = "icon " + row.iconImage.getDrawable() + ", region " + row.iconImage.getTag(R.id.filter_data_key)
                                + ", loading " + row.loadingIndicator.getVisibility() + ", refresh " + row.refreshIcon.getVisibility();
                        if (row.iconImage.getDrawable() != null && row.iconImage.getTag(R.id.filter_data_key) != null
                                && row.loadingIndicator.getVisibility() != View.VISIBLE) {
                            found[0] = row;
                            return true;
                        }
                    }
                }
            }
            return false;
        };
        try {
            waitFor("row " + filterId, ready);
        } catch (AssertionError e) {
            // The timeout is rethrown with the row's last seen state appended, or "no row" if the
            // row never appeared.
            throw new AssertionError(e.getMessage() + " (" + seen[0] + ")");
        }
        return found[0];
    }

    /**
     * Lets the app's background queue finish what this test gave it, against this test's server,
     * before the server stops: a download left queued would otherwise end in the next test and
     * put this test's item, failed, into that test's store.
     */
    void stop() throws InterruptedException {
        drain();
        if (server != null) {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Lets the app's background queue finish what it holds, and what that queues in turn. */
    static void drain() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            // Each round queues a countDown task with TaskExecutor.runInBackground, waits up to 10
            // s for it to run and then idles the main looper; await's result is ignored, so a
            // stuck queue costs 10 s per round without failing.
            java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
            TaskExecutor.runInBackground(drained::countDown, "drain");
            drained.await(10, TimeUnit.SECONDS);
            idle();
        }
    }

    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public void onEffectChanged(long effectId, int defaultValue, int currentIntensity) {
    }

    @Override
    public void setEffectFilterLocked(boolean isAlive) {
    }

    @Override
    public void onEffectSelected(long effectId) {
    }

    @Override
    public void onEffectCleared(long effectId) {
        // Recorded so tests can check which effect was cleared.
        clearedEffect = effectId;
    }

    @Override
    public void onFilterItems(CameraRegion[] cameraRegions, int defaultIndex) {
        lastRegions = cameraRegions;
        lastFilterId = defaultIndex;
    }

    @Override
    public GpuFilterInfo getFilterItem(int id) {
        return null;
    }

    @Override
    public void resumeAll() {
        // Forwards to controller, which only open sets, so these three calls need open to have
        // run.
        controller.resumeAll();
    }

    @Override
    public void pauseAll() {
        controller.pauseAll();
    }

    @Override
    public void stopAll() {
        controller.stopAll();
    }

    @Override
    public void onItemSelected(int tabId, boolean fromUser) {
    }
}
