/*
 * Drives an activity through a LaunchSequence. onCreate installs a white root layout and sets step
 * 0, and the first onResume with external storage available calls advance. Later callbacks branch
 * on the step: step 3 pauses and restarts the download progress timer, and step 4 calls the
 * matching native engine method while holding host.lock, passing any exception to reportError.
 * Managed dialogs are built and refreshed by id, offset from CodecUtil.dialogBase in step 3 and
 * AppConstants.dialogIdBase in step 4. onDestroy tears down the step's resources and the billing
 * client, then drops the sequence's references.
 */
package app.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;
import jp.co.talrovo.vaanigemalib.downloader.VAAnigemaLibDownloadService3;
import util.CodecUtil;
import billing.BillingManager;
import app.connection.Holder;
import app.logging.Logger;
import app.dialog.RetryDownloadListener;
import app.dialog.FinishActivityListener;
import app.dialog.FinishHostListener;
import app.dialog.ClearPauseListener;
import app.dialog.CancelDownloadListener;
import app.dialog.CancelDownloadOnCancelListener;
import app.dialog.FinishDialogListener;

/**
 * Every lifecycle callback dispatches on stateHolder.step. Steps 1 to 4 use configLoader, loader,
 * downloader and host, and only step 4 forwards into the native engine.
 */
public abstract class EngineActivity extends Activity {

    /**
     * Built with this activity at construction; each callback below reads its step field to choose
     * what to do, and onDestroy clears its other references but keeps the sequence itself.
     */
    public LaunchSequence stateHolder = new LaunchSequence(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Steps 1 and 4 only require their handler to be present before the default handling runs;
        // other steps go straight to super.
        if (stateHolder.step == 1) {
            Objects.requireNonNull(stateHolder.configLoader);
        } else if (stateHolder.step == 4) {
            Objects.requireNonNull(stateHolder.host);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so outside step 4 the back key does nothing, and in step 4 only
        // the engine hears it.
        if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            // Engine calls are serialized on host.lock, the same lock the other lifecycle
            // callbacks and the touch views take; failures go to reportError instead of escaping
            // the callback.
            synchronized (host.lock) {
                try {
                    host.engine.JniOnBackPressed();
                } catch (Exception ex) {
                    host.reportError(ex.toString());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stateHolder.savedState = savedInstanceState;

        stateHolder.rootLayout = new RelativeLayout(stateHolder.activity);
        stateHolder.rootLayout.setBackgroundColor(Color.WHITE);
        stateHolder.activity.setContentView(stateHolder.rootLayout);

        // Step 0 means nothing has started yet; onResume sees it and calls advance, so the first
        // real step begins only once the activity is resumed.
        stateHolder.step = 0;
        Objects.requireNonNull(stateHolder.configLoader);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // CodecUtil gets first chance at every id in every step; only when it returns null does
        // the step-specific handling run.
        Dialog dialog = CodecUtil.createDialog(stateHolder.activity, id, args);
        if (dialog != null) {
            return dialog;
        }
        // Steps 1 and 2 build no dialogs here and fall through to return null.
        if (stateHolder.step == 1) {
            Objects.requireNonNull(stateHolder.configLoader);
        } else if (stateHolder.step == 2) {
            Objects.requireNonNull(stateHolder.loader);
        } else if (stateHolder.step == 3) {
            DownloadController downloader = (DownloadController) stateHolder.downloader;
            Objects.requireNonNull(downloader);
            // Step 3 ids are offsets from CodecUtil.dialogBase; with a base of 100, the dialogs
            // below answer ids 120 to 124.
            int base = CodecUtil.dialogBase;
            if (id == base + 20) {
                AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                builder.setCancelable(false);
                builder.setTitle(downloader.title);
                // This placeholder is replaced by the bundle's "message" in onPrepareDialog
                // whenever args carry one.
                builder.setMessage("dummy");
                // Not cancelable, so OK is the only way out and hands control to
                // RetryDownloadListener.
                builder.setPositiveButton("OK", new RetryDownloadListener(downloader));
                return builder.create();
            }
            if (id == base + 21) {
                AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                builder.setCancelable(false);
                builder.setTitle(downloader.title);
                builder.setMessage("dummy");
                builder.setPositiveButton("退出游戏", new FinishActivityListener(downloader));
                return builder.create();
            }
            if (id == base + 22) {
                AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                builder.setCancelable(false);
                builder.setTitle(downloader.title);
                builder.setMessage("dummy");
                builder.setPositiveButton("退出游戏", new FinishHostListener(downloader));
                return builder.create();
            }
            // The only step-3 dialog the back key can close; cancelling it runs
            // CancelDownloadOnCancelListener, and touches outside are ignored so a stray tap does
            // not count as cancel.
            if (id == base + 23) {
                AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                builder.setCancelable(true);
                builder.setTitle(downloader.title);
                builder.setMessage("dummy");
                builder.setPositiveButton("开始下载", new ClearPauseListener(downloader));
                builder.setNegativeButton("取消", new CancelDownloadListener(downloader));
                builder.setOnCancelListener(new CancelDownloadOnCancelListener(downloader));
                Dialog downloadDialog = builder.create();
                downloadDialog.setCanceledOnTouchOutside(false);
                return downloadDialog;
            }
            if (id == base + 24) {
                AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                builder.setCancelable(false);
                builder.setTitle(downloader.title);
                builder.setMessage("dummy");
                builder.setPositiveButton("退出游戏", new FinishDialogListener(downloader));
                return builder.create();
            }
        } else if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            Objects.requireNonNull(host);
            // Step 4 ids sit 2000 to 2002 above AppConstants.dialogIdBase; with its initial value
            // of 0 they are 2000, 2001 and 2002.
            int base = AppConstants.dialogIdBase;
            if (id == base + 2000) {
                // The name field is stored on host so that onPrepareDialog can later put a default
                // name into the same view.
                host.nameEdit = new EditText(host.activity);
                PlayerNameDialogListener okListener = new PlayerNameDialogListener(host);
                AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
                builder.setCancelable(false);
                builder.setView(host.nameEdit);
                builder.setMessage("请输入名字。");
                builder.setPositiveButton("OK", okListener);
                return builder.create();
            } else if (id == base + 2001) {
                // args must be non-null and hold edit_start_str, because its length is read below
                // to set the selection.
                String title = args.getString("title_str");
                String startText = args.getString("edit_start_str");
                String okText = args.getString("ok_button_str");
                String cancelText = args.getString("cancel_button_str");
                EditText input = new EditText(host.activity);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(startText);
                // Selecting from 0 to the full length highlights all the starting text so typing
                // replaces it; for "abc" the selection runs from 0 to 3.
                input.setSelection(0, startText.length());
                EditBoxOkListener okListener = new EditBoxOkListener(host, input);
                EditBoxCancelListener cancelListener = new EditBoxCancelListener(host, startText);
                AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
                builder.setCancelable(false);
                builder.setView(input);
                builder.setTitle(title);
                builder.setPositiveButton(okText, okListener);
                builder.setNegativeButton(cancelText, cancelListener);
                return builder.create();
            } else if (id == base + 2002) {
                // Built the same way as 2001; only the OK and cancel listener types differ.
                String title = args.getString("title_str");
                String startText = args.getString("edit_start_str");
                String okText = args.getString("ok_button_str");
                String cancelText = args.getString("cancel_button_str");
                EditText input = new EditText(host.activity);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(startText);
                input.setSelection(0, startText.length());
                EditMsgOkListener okListener = new EditMsgOkListener(host, input);
                EditMsgCancelListener cancelListener = new EditMsgCancelListener(host, startText);
                AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
                builder.setCancelable(false);
                builder.setView(input);
                builder.setTitle(title);
                builder.setPositiveButton(okText, okListener);
                builder.setNegativeButton(cancelText, cancelListener);
                return builder.create();
            }
            // Step-4 ids outside 2000 to 2002 go back to CodecUtil, this time built on
            // host.activity.
            return CodecUtil.createDialog(host.activity, id, args);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            synchronized (host.lock) {
                try {
                    host.engine.JniOnCreateOptionsMenu();
                } catch (Exception ex) {
                    host.reportError(ex.toString());
                }
            }
            // Returning false keeps Android from showing an options menu in step 4, leaving the
            // menu to the engine; the other steps return true and let the menu open.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Objects.requireNonNull(stateHolder);
        // These static fields outlive the activity, so they are reset here to keep the next
        // instance's onResume from reshowing a cancel dialog.
        CodecUtil.activeDialog = null;
        CodecUtil.cancelPending = false;

        if (stateHolder.step == 2) {
            Objects.requireNonNull(stateHolder.loader);
        } else if (stateHolder.step == 3) {
            DownloadController downloader = (DownloadController) stateHolder.downloader;
            Activity downloadActivity = downloader.activity;
            // Unbinding and stopping need both the activity's context and a bound service; nulling
            // service afterwards keeps a second pass from unbinding twice.
            if (downloadActivity != null && downloader.service != null) {
                Context appContext = downloadActivity.getApplicationContext();
                appContext.unbindService(downloader.connection);
                appContext.stopService(new Intent(appContext, VAAnigemaLibDownloadService3.class));
                downloader.service = null;
            }
        } else if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            // The native destroy, video close and view release run under the lock so no other
            // holder of host.lock can call the engine mid-teardown; the host fields are nulled
            // only afterwards.
            synchronized (host.lock) {
                try {
                    host.engine.JniOnDestroy();
                } catch (Exception ex) {
                    host.reportError("onDestroy: " + ex.toString());
                }
                host.closeVideo();
                host.releaseViews();
            }
            host.rootView = null;
            host.engine = null;
            host.overlayView = null;
            host.activity = null;
            host.appContext = null;
        }

        // Billing cleanup runs only when billingCleanup is set and a client exists. Both static
        // billing fields are cleared after it.
        BillingServiceCleanup cleanup = stateHolder.billingCleanup;
        if (cleanup != null) {
            BillingClient client = BillingManager.client;
            if (client != null) {
                BillingClientImpl clientImpl = (BillingClientImpl) client;
                // Any failure while ending the connection is only logged, so the static client and
                // callback below are still cleared.
                try {
                    clientImpl.d.f();
                    Holder connection = clientImpl.g;
                    if (connection != null) {
                        // The listener is cleared and the disconnected flag set together under the
                        // connection's own lock, so another holder of that lock sees both changes
                        // or neither.
                        synchronized (connection.lock) {
                            connection.listener = null;
                            connection.disconnected = true;
                        }
                    }
                    // Unbinding is skipped unless both fields are set; the connection field is
                    // nulled after unbinding so it cannot be unbound again.
                    if (clientImpl.g != null && clientImpl.f != null) {
                        Logger.verbose("BillingClient", "Unbinding from service.");
                        clientImpl.e.unbindService(clientImpl.g);
                        clientImpl.g = null;
                    }
                    clientImpl.f = null;
                    ExecutorService executor = clientImpl.r;
                    if (executor != null) {
                        // shutdownNow stops the executor from taking tasks and interrupts running
                        // ones; nulling the field then drops it.
                        executor.shutdownNow();
                        clientImpl.r = null;
                    }
                } catch (Exception ex) {
                    String text = String.valueOf(ex);
                    // 48 is the exact length of the fixed prefix, so the builder is sized for the
                    // whole message; a 20-character exception text gives capacity 68.
                    Logger.warn("BillingClient",
                            new StringBuilder(text.length() + 48)
                                    .append("There was an exception while ending connection: ").append(text)
                                    .toString());
                } finally {
                    // 3 marks the client as closed
                    clientImpl.a = 3;
                }
                BillingManager.client = null;
                BillingManager.callback = null;
            }
        }

        // The sequence's references are dropped last, after each step's teardown above has used
        // them.
        stateHolder.host = null;
        stateHolder.rootLayout = null;
        stateHolder.configLoader = null;
        stateHolder.loader = null;
        stateHolder.downloader = null;
        stateHolder.billingCleanup = null;
        stateHolder.savedState = null;
    }

    @Override
    public void onLowMemory() {
        // The engine is told about low memory before the default handling runs.
        if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            synchronized (host.lock) {
                try {
                    host.engine.JniOnLowMemory();
                } catch (Exception ex) {
                    host.reportError(ex.toString());
                }
            }
        }
        super.onLowMemory();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (stateHolder.step == 1) {
            Objects.requireNonNull(stateHolder.configLoader);
        } else if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            Objects.requireNonNull(host);
            // Only intents carrying a data URI are forwarded, as its string form; in step 4 an
            // intent without one is ignored.
            if (newIntent != null) {
                Uri data = newIntent.getData();
                if (data != null) {
                    synchronized (host.lock) {
                        try {
                            host.engine.JniOnNewIntentUri(data.toString());
                        } catch (Exception e) {
                            host.reportError("onNewIntent: " + e.toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Activity activity = stateHolder.activity;

        // A showing cancel-progress dialog is dismissed on pause; onResume shows it again under id
        // dialogBase + 3 while CodecUtil.cancelPending is still set.
        Dialog activeDlg = CodecUtil.activeDialog;
        if (activeDlg != null) {
            CodecUtil.activeDialog = null;
            activity.dismissDialog(CodecUtil.dialogBase + 3);
        }

        if (stateHolder.step == 1) {
            Objects.requireNonNull(stateHolder.configLoader);
        } else if (stateHolder.step == 2) {
            Objects.requireNonNull(stateHolder.loader);
        } else if (stateHolder.step == 3) {
            DownloadController downloader = (DownloadController) stateHolder.downloader;
            // The progress timer is cancelled and dropped; onResume schedules a new ProgressTimer
            // instead of reusing this one.
            downloader.cancelProgress();
            downloader.progressTask = null;
        } else if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            // resumed is cleared before the engine hears about the pause.
            host.resumed = false;
            synchronized (host.lock) {
                try {
                    host.engine.JniOnPause();
                } catch (Exception ex) {
                    host.reportError("onPause: " + ex.toString());
                }
                // The receiver must be registered at this point, because unregisterReceiver throws
                // for one that is not and this call sits outside the try.
                host.activity.unregisterReceiver(host.receiver);
            }
            GLSurfaceView glView = host.glView;
            if (glView != null) {
                glView.setVisibility(View.VISIBLE);
                // GLSurfaceView.onPause pauses the view's rendering thread.
                host.glView.onPause();
            }
            VideoView videoView = host.videoView;
            // Playback is stopped, videoPlaying cleared and the video closed whenever a video view
            // exists.
            if (videoView != null) {
                host.videoPlaying = false;
                videoView.stopPlayback();
                host.closeVideo();
            }
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        Objects.requireNonNull(stateHolder);
        // CodecUtil prepares every id first, whatever the step.
        CodecUtil.prepareDialog(id, dialog, args);

        if (stateHolder.step == 1) {
            Objects.requireNonNull(stateHolder.configLoader);
        } else if (stateHolder.step == 2) {
            Objects.requireNonNull(stateHolder.loader);
        } else if (stateHolder.step == 3) {
            Objects.requireNonNull(stateHolder.downloader);
            int base = CodecUtil.dialogBase;
            if (id == base + 20 || id == base + 21 || id == base + 22
                    || id == base + 23 || id == base + 24) {
                // Without args or a message the dialog keeps the text it last showed, which is the
                // "dummy" placeholder on first use.
                if (args == null) {
                    return;
                }
                String message = args.getString("message");
                if (message == null) {
                    return;
                }
                ((AlertDialog) dialog).setMessage(message);
            }
        } else if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            Objects.requireNonNull(host);
            int base = AppConstants.dialogIdBase;
            if (id == base + 2000) {
                if (args != null) {
                    // The default name replaces the field's text each time the dialog is shown,
                    // and setView attaches the same field again.
                    String defaultName = args.getString("default_name");
                    if (defaultName != null) {
                        host.nameEdit.setText(defaultName);
                        ((AlertDialog) dialog).setView(host.nameEdit);
                    }
                }
                return;
            }
            // 2001 and 2002 get no refresh: their title, text and buttons come from the args seen
            // at creation, and Android calls onCreateDialog only once per id for managed dialogs.
            if (id == base + 2001 || id == base + 2002) {
                return;
            }
            // Other step-4 ids pass through CodecUtil.prepareDialog a second time.
            CodecUtil.prepareDialog(id, dialog, args);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a failed request with code 1000 in step 4 is reported, through JniLocationOnFail;
        // grants and other codes get only the default handling.
        if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            Objects.requireNonNull(host);
            // an interrupted request delivers empty results
            if (requestCode == 1000 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                synchronized (host.lock) {
                    try {
                        host.engine.JniLocationOnFail();
                    } catch (Exception ex) {
                        host.reportError(ex.toString());
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = stateHolder.activity;

        // A cancellation still in progress reshows its message dialog under the same id that
        // onPause dismisses.
        if (CodecUtil.cancelPending) {
            Bundle msgArgs = new Bundle();
            msgArgs.putString("message", "正在取消处理…。");
            CodecUtil.showDialog(activity, CodecUtil.dialogBase + 3, msgArgs);
        }

        File extDir = stateHolder.activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the error dialog's
        // callback then finishes the activity, and the return keeps any step from running or
        // advancing.
        if (extDir == null) {
            CodecUtil.showErrorDialog(stateHolder.activity, "错误",
                    "SD カードにアクセスできませんでした。アプリケーションを終了します。",
                    new FinishCallback(stateHolder));
            return;
        }

        if (stateHolder.step == 0) {
            // Step 0, set only in onCreate, starts the sequence through advance; later steps
            // resume their own work instead.
            stateHolder.advance();
        } else {
            if (stateHolder.step == 1) {
                Objects.requireNonNull(stateHolder.configLoader);
            } else if (stateHolder.step == 2) {
                Objects.requireNonNull(stateHolder.loader);
            } else if (stateHolder.step == 3) {
                DownloadController downloader = (DownloadController) stateHolder.downloader;
                (downloader.progressTask = downloader.new ProgressTimer()).schedule(0L);
            } else if (stateHolder.step == 4) {
                stateHolder.host.resumeEngine();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stateHolder.step == 4) {
            // The engine is started from onStart only once the sequence has reached step 4.
            stateHolder.host.startEngine();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (stateHolder.step == 4) {
            GameActivity host = stateHolder.host;
            synchronized (host.lock) {
                try {
                    host.engine.JniOnStop();
                } catch (Exception ex) {
                    host.reportError("onStop: " + ex.toString());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Objects.requireNonNull(stateHolder);
    }
}
