/*
 * Steps through startup in a fixed order (config load, profile load, download), then fills in the
 * GameActivity made in the constructor and starts it. advance uses step to pick the next stage and
 * raises step before starting it. Loads run as tasks posted to a Handler, and DownloadCallback
 * calls startGame once the files are in. loader must be set before the profile stage.
 */
package app.market;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import jp.co.talrovo.kineticlib.KineticNativeInterface;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;
import jp.co.talrovo.vaanigemalib.downloader.VAAnigemaLibDownloadService3;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

import util.CodecUtil;
import app.common.ConfigLoadTask;
import app.common.ConfigLoader;
import app.common.ConfigSource;
import app.common.DownloadException;
import app.common.Downloader;
import app.common.ProfileLoadTask;
import app.common.ProfileLoader;
import app.common.ProfileStore;

/**
 * 起動時の初期化段階（設定読込→プロファイル読込→ダウンロード）を順に進め、
 * 最後に {@link GameActivity} を構築してゲームを開始する。
 */
public class LaunchSequence {

    /**
     * 現在の段階:
     * 0=未開始、1=設定読込中、2=プロファイル読込中、
     * 3=ダウンロード中、4=ゲーム開始済。
     */
    public int step;

    public Activity activity;
    public GameActivity host;

    // ゲーム層へ引き継ぐ状態
    public Bundle savedState;
    public RelativeLayout rootLayout;

    // 各段階で使うマネージャ類
    public ConfigLoader configLoader;
    public ProfileLoader loader;
    public Downloader downloader;
    public BillingServiceCleanup billingCleanup;

    public LaunchSequence(Activity activity) {
        step = 0;
        // The GameActivity is built here with the same activity for both arguments; startGame
        // fills in its fields later.
        host = new GameActivity(activity, activity);
        this.activity = activity;
        savedState = null;
        rootLayout = null;
        configLoader = null;
        loader = null;
        downloader = null;
        billingCleanup = null;
    }

    // ----------------------------------------------------------------- //

    /**
     * step に従って次の初期化段階を開始する。
     * 設定読込が無ければその段階は飛ばし、ダウンロードが無ければそのままゲームを開始する。
     */
    public final void advance() {
        // step is raised before each stage starts, so a callback that calls advance again lands in
        // the next branch. With step at 3 or 4, this method does nothing.
        if (step == 0) {
            step = 1;
            if (configLoader == null) {
                // With no config loader, the recursive call (now with step 1) goes straight on to
                // the profile stage.
                advance();
            } else {
                ConfigLoadedCallback callback = new ConfigLoadedCallback(this);
                ConfigSource source = configLoader;
                new Handler().post(new ConfigLoadTask(source, callback));
            }
        } else if (step == 1) {
            step = 2;
            ProfileLoadedCallback listener = new ProfileLoadedCallback(this);
            ProfileStore store = loader;
            // A null loader fails here with NullPointerException, before any task is posted.
            Objects.requireNonNull(store);
            new Handler().post(new ProfileLoadTask(store, listener));
        } else if (step == 2) {
            step = 3;
            if (downloader != null) {
                DownloadCallback callback = new DownloadCallback(this);
                // downloader must be a DownloadController, or this cast throws ClassCastException;
                // the controller's fields are then set up directly.
                DownloadController controller = (DownloadController) downloader;
                controller.listener = callback;
                try {
                    Context applicationContext = controller.activity.getApplicationContext();
                    // Without an output directory, the app's external files directory is used.
                    // getExternalFilesDir returns null when external storage is unavailable, which
                    // ends the stage with a DownloadException.
                    if (controller.outputDir == null) {
                        File externalFilesDir = applicationContext.getExternalFilesDir(null);
                        if (externalFilesDir == null) {
                            throw new DownloadException("SD \u30ab\u30fc\u30c9\u304c\u30de\u30a6\u30f3\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
                        }
                        controller.outputDir = externalFilesDir.toString();
                    }
                    // The service is started and then bound, so it keeps running apart from the
                    // binding. Progress polling begins at once through a ProgressTimer scheduled
                    // with zero delay.
                    applicationContext.startService(new Intent(applicationContext, VAAnigemaLibDownloadService3.class));
                    applicationContext.bindService(new Intent(applicationContext, VAAnigemaLibDownloadService3.class),
                            controller.connection, 0);
                    (controller.progressTask = controller.new ProgressTimer()).schedule(0L);
                } catch (DownloadException e) {
                    // On failure the reason is appended to a fixed prefix and shown with error
                    // code errorBase + 21. step stays at 3, and refresh can run the stage again.
                    Bundle bundle = new Bundle();
                    bundle.putString("message",
                            new StringBuilder("\u4e0b\u8f7d\u5931\u8d25\u4e86\u3002").append(e.reason)
                            .toString());
                    CodecUtil.showError(controller.activity, CodecUtil.errorBase + 21, bundle);
                }
            } else {
                startGame();
            }
        }
    }

    /**
     * Runs the download stage again: the retry that the download failure dialog offers.
     */
    public void refresh() {
        // advance's step 2 branch is the download stage, so this restarts it even after a failure
        // left step at 3.
        step = 2;
        advance();
    }

    /**
     * ゲーム層を構築して開始する。
     */
    public void startGame() {
        downloader = null;
        CodecUtil.initActivity(activity);
        step = 4;

        host.running = false;
        host.lock = new Object();
        host.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        host.itemIds = new ArrayList<>();
        for (int k = 0; k < 1; k++) {
            host.itemIds.add(Integer.valueOf(k));
        }
        host.loadStage = 1;
        host.sparseItems = new SparseArray<>();
        CookieSyncManager.createInstance(host.activity);
        CookieSyncManager.getInstance().startSync();
        // The HTTP context's cookie store is also kept on host.cookieStore, so WebPanel can copy
        // web view cookies into the store that requests made with this context use.
        host.httpContext = new BasicHttpContext();
        {
            BasicCookieStore store = new BasicCookieStore();
            host.cookieStore = store;
            host.httpContext.setAttribute(ClientContext.COOKIE_STORE, store);
        }
        host.sessionMap = new HashMap<>();
        host.billing = new MarketBilling();

        // The engine is created and initialised before JniOnCreate. JniOnCreate receives 1 for a
        // fresh start (savedState null) and 0 when state is being restored.
        host.engine = new KineticNativeInterface(host);
        host.engine.JniOnInit(AppConstants.emptyText);
        synchronized (host.lock) {
            if (savedState == null) {
                host.engine.JniOnCreate(1);
            } else {
                host.engine.JniOnCreate(0);
            }
        }
        {
            FrameLayout rootFrameLayout = new FrameLayout(host.activity);
            rootFrameLayout.setBackgroundColor(Color.BLACK);
            host.rootLayout = rootFrameLayout;
            host.activity.setContentView(rootFrameLayout);
        }
        host.pendingAction = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(AppConstants.channelId, AppConstants.notificationTitle, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }

        // Engine, lock and running are all set before setupViews and startRendering; the
        // renderer's callbacks use all three.
        host.setupViews();
        host.startRendering();
    }

}
