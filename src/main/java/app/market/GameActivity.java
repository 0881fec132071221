package app.market;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import jp.co.talrovo.kineticlib.KineticNativeInterface;
import jp.co.talrovo.vaanigemalib.downloader.DownloadManager;
import jp.co.talrovo.vaanigemalib.downloader.DownloadWorker;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import app.dialog.CancelStaticDownloadListener;
import util.CodecUtil;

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
    /** Host of the open panel's page, whose web view cookies its close button copies. */
    public String baseUrl;

    // market
    public MarketBilling billing;
    public service.MarketService callbacks = new service.MarketService(this);

    // HTTP and Socket.IO
    public HttpContext httpContext;
    public CookieStore cookieStore;
    public SparseArray<GameAsyncTask> httpTasks = new SparseArray<>();
    public Socket socket;
    public int socketId;
    public Map<Integer, Ack> ackCallbacks = new ConcurrentHashMap<>();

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
        if (webPanel != null) {
            webPanel.destroy();
            webPanel = null;
        }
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

    // ---------------------------------------------------------------- movie

    /**
     * Hides the GL view so that the movie, added beneath it, shows. With its surface gone the
     * renderer stops; the frame timer drives the engine's sound until closeVideo.
     */
    public void prepareVideo() {
        glView.setVisibility(View.INVISIBLE);
        videoPlaying = true;
    }

    public void stopMovie() {
        if (videoView != null) {
            videoPlaying = false;
            videoView.stopPlayback();
        }
        closeVideo();
    }

    /** Ends the frame timer, removes the movie's views and shows the GL view again. */
    public void closeVideo() {
        if (frameTimer != null) {
            frameTimer.shutdown();
            frameTimer = null;
        }
        if (touchLayout != null) {
            rootLayout.removeView(touchLayout);
            touchLayout = null;
        }
        videoView = null;
        videoPlaying = false;
        glView.setVisibility(View.VISIBLE);
    }

    /** Plays the movie again from the start unless it is already playing. */
    public void restartMovie() {
        if (videoEnabled && !videoPlaying) {
            videoView.seekTo(0);
            videoView.start();
            videoPlaying = true;
        }
    }

    public void pauseMovie() {
        videoView.pause();
    }

    /** A touch handed to the engine starts the 3-second guard of both movie views again. */
    public void onUserTouch() {
        long now = System.currentTimeMillis();
        touchLayout.lastTouchTime = now;
        videoView.lastTouchTime = now;
    }

    // ---------------------------------------------------------------- shop

    /** Closes the shop's progress dialog when close is set; otherwise the engine closes it later. */
    public void closeDialog(boolean close) {
        if (close) {
            CodecUtil.closeProgressDialog(activity);
        }
    }

    /** A purchase that is no longer busy takes its progress dialog down. */
    public void setBusy(boolean busy) {
        closeDialog(!busy);
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Sets an alarm that, at {@code time} (wall-clock milliseconds, the engine's get_unix_time),
     * has {@link NotificationReceiver} post the message. There is one pending slot: a new reservation
     * replaces the previous one.
     */
    public void scheduleNotification(Context context, int iconId, String title, String message, String launchClass, long time) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(AppConstants.launchClassKey, launchClass);
        intent.putExtra(AppConstants.iconResourceKey, iconId);
        intent.putExtra(AppConstants.messageKey, message);
        intent.putExtra(AppConstants.descriptionKey, title);
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(android.app.AlarmManager.RTC_WAKEUP, time, notificationIntent(context, intent));
    }

    public void cancelNotifications(Context context) {
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        android.app.PendingIntent pending = notificationIntent(context, new Intent(context, NotificationReceiver.class));
        alarms.cancel(pending);
        pending.cancel();
    }

    /** The broadcast of the one notification slot; the extras do not change which slot it is. */
    private static android.app.PendingIntent notificationIntent(Context context, Intent intent) {
        return android.app.PendingIntent.getBroadcast(context, 0, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    // ---------------------------------------------------------------- in-game download

    /**
     * Fetches fileName from the download server (AppConstants.serverUrl) to zipFilePath under a
     * progress dialog whose cancel button stops it. checkConnectType: fail at once without a
     * connected network; renameFiles: write to a ".part" file renamed when complete. The outcome
     * goes to the engine; the engine closes the dialog (market_func_close_progress).
     */
    public void startDownload(String userId, String fileName, String zipFilePath, boolean checkConnectType, boolean renameFiles) {
        if (checkConnectType) {
            NetworkInfo network = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                synchronized (lock) {
                    engine.JniMarketFuncOnErrorOnDownload(fileName, "no network connection");
                }
                return;
            }
        }
        CodecUtil.showProgressDialog(activity, AppConstants.notificationTitle, new CancelStaticDownloadListener());
        DownloadManager.download(appContext, new DownloadWorker(
                Collections.singletonList(AppConstants.serverUrl + fileName),
                Collections.singletonList(new File(zipFilePath)), renameFiles, new DownloadReport(fileName, zipFilePath)));
    }

    /** Shows an in-game download's progress and tells the engine how it ended. */
    public class DownloadReport implements DownloadWorker.Listener {
        public final String fileName;
        public final String path;

        public DownloadReport(String fileName, String path) {
            this.fileName = fileName;
            this.path = path;
        }

        @Override
        public void onProgress(int percent) {
            if (CodecUtil.progressDialog != null) {
                CodecUtil.progressDialog.setProgress(percent);
            }
        }

        @Override
        public void onFinished(DownloadWorker worker) {
            synchronized (lock) {
                try {
                    if (worker.isCancelled()) {
                        engine.JniMarketFuncOnCancelOnDownload(fileName);
                    } else if (worker.failure != null) {
                        engine.JniMarketFuncOnErrorOnDownload(fileName, worker.failure.getMessage());
                    } else {
                        engine.JniMarketFuncOnSuccessOnDownload(fileName, path);
                    }
                } catch (Exception e) {
                    reportError(e.toString());
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP and Socket.IO

    /** Ids handed out for the acks that server events carry. */
    public int ackCount;

    public Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            synchronized (lock) {
                try {
                    engine.JniSocketIOOnConnect(socketId);
                } catch (Exception e) {
                    reportError(e.toString());
                }
            }
        }
    };

    public Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            synchronized (lock) {
                try {
                    engine.JniSocketIOOnConnectError(socketId, String.valueOf(args[0]));
                } catch (Exception e) {
                    reportError(e.toString());
                }
            }
        }
    };

    public Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            synchronized (lock) {
                try {
                    engine.JniSocketIOOnConnectTimeout(socketId);
                } catch (Exception e) {
                    reportError(e.toString());
                }
            }
        }
    };

    public Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            synchronized (lock) {
                try {
                    engine.JniSocketIOOnDisconnect(socketId, String.valueOf(args[0]));
                } catch (Exception e) {
                    reportError(e.toString());
                }
            }
        }
    };

    /** The server's events for the game come under the name "any". */
    public Emitter.Listener onAny = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ArrayList<Object> list = new ArrayList<>(Arrays.asList(args));
            int callbackId = prepareSocketArgs(list);
            Object[] converted = list.toArray(new Object[list.size()]);
            synchronized (lock) {
                try {
                    engine.JniSocketIOOnAny(socketId, converted, callbackId);
                } catch (Exception e) {
                    reportError(e.toString());
                }
            }
        }
    };

    /**
     * Moves the Ack that a server event carries (the library puts it last) into ackCallbacks, for
     * socketio_send_callback to answer, and returns its id; -1 when the event asks for none.
     */
    public int prepareSocketArgs(ArrayList<Object> args) {
        int last = args.size() - 1;
        if (last < 0 || !(args.get(last) instanceof Ack)) {
            return -1;
        }
        int id = ackCount++;
        ackCallbacks.put(id, (Ack) args.remove(last));
        return id;
    }

    public class GameAsyncTask extends AsyncTask<Void, Void, Object> {
        public final int requestId;
        public final HttpUriRequest request;
        public int status;

        public GameAsyncTask(int requestId, HttpUriRequest request) {
            this.requestId = requestId;
            this.request = request;
        }

        /** Runs the request with the host's context (its cookie store); the body, or the failure. */
        @Override
        protected Object doInBackground(Void... params) {
            try (CloseableHttpClient client = HttpClients.createDefault();
                 CloseableHttpResponse response = client.execute(request, httpContext)) {
                status = response.getStatusLine().getStatusCode();
                return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            } catch (IOException e) {
                return e;
            }
        }

        /** Not called for a cancelled task, so its answer never reaches the engine. */
        @Override
        protected void onPostExecute(Object result) {
            httpTasks.remove(requestId);
            synchronized (lock) {
                try {
                    if (result instanceof byte[]) {
                        engine.JniOnHttpResponse(requestId, status, (byte[]) result);
                    } else {
                        engine.JniOnHttpError(requestId, result.toString());
                    }
                } catch (Exception e) {
                    reportError(e.toString());
                }
            }
        }
    }
}
