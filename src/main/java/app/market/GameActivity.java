package app.market;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import jp.co.talrovo.kineticlib.KineticNativeInterface;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * The in-game host: holds the engine bridge, the game's views and the state that the engine's
 * calls share. {@link LaunchSequence#startGame()} fills it in at step 4.
 */
public class GameActivity {

    public Activity activity;
    public Context appContext;
    public KineticNativeInterface engine;

    /** Every native call runs under this lock. */
    public Object lock = new Object();
    /** The renderer calls the engine only while this is true. */
    public boolean running;
    public boolean resumed;

    public FrameLayout rootLayout;
    public View rootView;
    public View overlayView;
    public GameSurfaceView glView;
    /** Frame interval the renderer keeps, in milliseconds. */
    public int renderSleepMillis = 13;

    public ArrayList<Integer> itemIds;
    public int loadStage;
    public SparseArray<Object> sparseItems;
    public HashMap<String, Object> sessionMap;
    public Runnable pendingAction;

    public EditText nameEdit;
    public EditText chatBox;

    // movie
    public TouchVideoView videoView;
    public TouchLayout touchLayout;
    public boolean videoEnabled = true;
    public boolean videoPlaying;
    public boolean movieStarting;
    public int movieLayer;
    public int volume = 255;
    public ScheduledExecutorService frameTimer;

    // web view
    public WebPanel webPanel;
    public boolean webPanelLoading;
    public ViewGroup webPanelContainer;
    public String baseUrl;
    public Object pendingCallback;

    // market
    public MarketBilling billing;
    public Object callbacks;

    // HTTP and Socket.IO
    public HttpContext httpContext;
    public CookieStore cookieStore;
    public SparseArray<GameAsyncTask> httpTasks = new SparseArray<>();
    public Socket socket;
    public int socketId;
    public HashMap<Integer, Ack> ackCallbacks = new HashMap<>();
    public Emitter.Listener onConnect;
    public Emitter.Listener onConnectError;
    public Emitter.Listener onConnectTimeout;
    public Emitter.Listener onDisconnect;
    public Emitter.Listener onAny;

    // device facts
    public ArrayList<Integer> freedMd5Ids = new ArrayList<>();
    public int md5Count;
    public int batteryLevel;
    public int batteryState;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        }
    };

    public GameActivity(Activity activity, Context appContext) {
        this.activity = activity;
        this.appContext = appContext;
    }

    public void reportError(String message) {
        Log.e("GameActivity", message);
    }

    /** Puts the GL view into the content frame. */
    public void setupViews() {
        glView = new GameSurfaceView(this);
        rootLayout.addView(glView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView = glView;
        webPanelContainer = rootLayout;
    }

    /** Lets the renderer call the engine, and brings the engine up to the running activity. */
    public void startRendering() {
        running = true;
        startEngine();
        resumeEngine();
    }

    public void startEngine() {
        synchronized (lock) {
            try {
                engine.JniOnStart();
            } catch (Exception e) {
                reportError("onStart: " + e.toString());
            }
        }
    }

    public void resumeEngine() {
        resumed = true;
        synchronized (lock) {
            try {
                engine.JniOnResume();
            } catch (Exception e) {
                reportError("onResume: " + e.toString());
            }
            activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        if (glView != null) {
            glView.onResume();
            glView.requestRender();
        }
    }

    public void releaseViews() {
        running = false;
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        glView = null;
        chatBox = null;
        webPanel = null;
        rootLayout = null;
    }

    /** An MD5 id freed by md5_free is handed out again before a new one. */
    public int nextMd5Id() {
        if (!freedMd5Ids.isEmpty()) {
            return freedMd5Ids.remove(0);
        }
        return md5Count++;
    }

    public class ToastTask implements Runnable {
        public final String message;

        public ToastTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------------------------------------------------- movie (J6)

    public void prepareVideo() {
        // PENDING(movie)
    }

    public void stopMovie() {
        // PENDING(movie)
    }

    public void closeVideo() {
        // PENDING(movie)
    }

    public void startMusic() {
        // PENDING(movie)
    }

    public void stopMusic() {
        // PENDING(movie)
    }

    public void onUserTouch() {
        // PENDING(movie)
    }

    // ---------------------------------------------------------------- shop (J14)

    public void closeDialog(boolean close) {
        // PENDING(shop)
    }

    public void setBusy(boolean busy) {
        // PENDING(shop)
    }

    // ---------------------------------------------------------------- notifications (J16)

    public void scheduleNotification(Context context, int iconId, String title, String message, String launchClass, long time) {
        // PENDING(notify)
    }

    public void cancelNotifications(Context context) {
        // PENDING(notify)
    }

    // ---------------------------------------------------------------- in-game download (J13)

    public void startDownload(String userId, String fileName, String zipFilePath, boolean checkConnectType, boolean renameFiles) {
        // PENDING(download)
    }

    // ---------------------------------------------------------------- HTTP and Socket.IO (J11, J12)

    public int prepareSocketArgs(ArrayList<Object> args) {
        // PENDING(net)
        return -1;
    }

    public class GameAsyncTask extends AsyncTask<Void, Void, Object> {
        public final int requestId;
        public final HttpUriRequest request;

        public GameAsyncTask(int requestId, HttpUriRequest request) {
            this.requestId = requestId;
            this.request = request;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // PENDING(net)
            return null;
        }
    }
}
