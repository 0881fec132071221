package app.market;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import jp.co.talrovo.vaanigemalib.downloader.VAAnigemaLibDownloadService3;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import util.CodecUtil;

/**
 * A real launch of LauncherActivity under Robolectric to step 4, its data download served by a
 * FileServer on 127.0.0.1. Use launch(), or prepare() (server, "config" prefs, download service),
 * change what the test needs, then open() (up to the download question, dialog dialogBase + 23).
 */
public class LaunchFixture {

    public static final String DATA_FILE = "data.bin";
    public static final byte[] DATA = "kinetic data".getBytes(StandardCharsets.UTF_8);

    /** JDK HttpServer on 127.0.0.1 (free port): serves the files put(), 404 otherwise. */
    public static class FileServer {
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final HttpServer http;

        public FileServer() throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            http.start();
        }

        public void put(String path, byte[] bytes) {
            files.put(path.startsWith("/") ? path : "/" + path, bytes);
        }

        public String url() {
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }
    }

    /**
     * Robolectric's showDialog(id, args) builds a dialog through onCreateDialog(id), which
     * EngineActivity does not override. This shadow (robolectric.properties) lets Android's own
     * managed-dialog code run, and keeps the dialogs shown by id.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        Activity real;
        public final Map<Integer, Dialog> shown = new HashMap<>();

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            boolean shownNow = reflector(ActivityDialogs.class, real).showDialog(id, args);
            if (shownNow) {
                shown.put(id, ShadowDialog.getLatestDialog());
            }
            return shownNow;
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(ActivityDialogs.class, real).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(ActivityDialogs.class, real).removeDialog(id);
            shown.remove(id);
        }

        @Override
        public Dialog getDialogById(int id) {
            return shown.get(id);
        }
    }

    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    public FileServer server;
    public ServiceController<VAAnigemaLibDownloadService3> service;
    public ActivityController<LauncherActivity> controller;
    public LauncherActivity activity;
    public GameActivity host;

    /** The server with the data file, the "config" prefs pointing at it, the download service. */
    public static LaunchFixture prepare() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LaunchFixture f = new LaunchFixture();
        f.server = new FileServer();
        f.server.put(DATA_FILE, DATA);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("title", "Kinetic").putString("server_url", f.server.url())
                .putString("data_files", DATA_FILE).putString("shop_url", f.server.url() + "api/").commit();
        // Robolectric neither creates services nor binds them: create it and hand out its binder.
        f.service = Robolectric.buildService(VAAnigemaLibDownloadService3.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, VAAnigemaLibDownloadService3.class), f.service.get().onBind(null));
        return f;
    }

    /** Builds the launcher and runs it until it asks to download (or reaches step 4). */
    public LaunchFixture open() {
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        idleUntil(() -> activity.stateHolder.step == 4 || dialogShown(CodecUtil.dialogBase + 23));
        return this;
    }

    public static LaunchFixture launch() throws IOException {
        LaunchFixture f = prepare().open();
        f.click(AlertDialog.BUTTON_POSITIVE);
        f.idleUntil(() -> f.activity.stateHolder.step == 4);
        f.host = f.activity.stateHolder.host;
        return f;
    }

    /** Whether the managed dialog id is on screen. */
    public boolean dialogShown(int id) {
        Dialog dialog = shadowOf(activity).getDialogById(id);
        return dialog != null && dialog.isShowing();
    }

    /** Clicks a button of the latest dialog and runs its listener. */
    public void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<String> engineCalls() {
        return ShadowLog.getLogsForTag("KineticNative").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Runs the main looper and waits until no background task runs. */
    public void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // quiet at three looks in a row: a task just handed to a pool thread is not counted active yet
        int[] quiet = {0};
        idleUntil(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) >= 3);
    }

    /** Runs the main looper (its clock too) and lets background threads work until done holds. */
    public void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    public void close() {
        service.destroy();
        server.http.stop(0);
    }
}
