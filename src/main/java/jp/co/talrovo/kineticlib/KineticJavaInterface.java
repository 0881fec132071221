/*
 * Connects the game layer to Android: views, video, dialogs, web panels, billing queries, sockets,
 * notifications, crypto and file helpers. Methods that touch views or the activity post a Runnable
 * or a task object to the UI thread with runOnUiThread, so they return before that work runs.
 * Flags such as movieStarting and webPanelLoading are set on the caller's thread first, so the
 * polling methods report activity during that gap. Shared state lives in fields of KINETIC
 * (chatBox, videoView, cookieStore, freedMd5Ids), in the static maps of BillingManager and in a
 * local map of MD5 digests keyed by id. Crypto, encoding and file helpers run synchronously and
 * turn checked exceptions into empty or zero results.
 */
package jp.co.talrovo.kineticlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.talrovo.vaanigemalib.downloader.DownloadManager;

import app.market.DownloadTaskRunnable;
import app.market.AppConstants;
import app.market.CancelHttpRequestTask;
import app.market.CancelPendingNotificationsTask;
import app.market.CheckDownloadCompletedTask;
import app.market.CheckItemCallback;
import app.market.MessageTaskStarter;
import app.market.CloseProgressTask;
import app.market.CloseWebViewTask;
import app.market.DrawFrameTimerTask;
import app.market.TitleTaskStarter;
import app.market.HostGuardTask;
import app.market.HttpRequestRunnable;
import app.market.InitHelperTask;
import app.market.InvokeCallbackTask;
import app.market.LocationRequestTask;
import app.market.MediaCompletionListener;
import app.market.MediaPreparedListener;
import app.market.GameActivity;
import app.market.NoopTask;
import app.market.OpenWebViewTask;
import app.market.PermissionRequestTask;
import app.market.PurchaseCallback;
import app.market.PurchaseCallback2;
import app.market.PurchaseItemTask;
import app.market.PurchaseRequestTask;
import app.market.ScheduleNotificationTask;
import app.market.ScheduledLoad;
import app.market.ShowAlertDialogTask;
import app.market.SocketAckTask;
import app.market.SocketCloseTask;
import app.market.SocketConnectTask;
import app.market.SocketFlushTask;
import app.market.SocketSendTask;
import app.market.StartDownloadTask;
import app.market.TextTaskStarter;
import app.market.TouchLayout;
import app.market.TouchVideoView;

import app.purchase.DeviceIdentity;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.cookie.BasicClientCookie;

import util.CodecUtil;

import billing.BillingManager;

/**
 * Holds no view state of its own; every UI object it changes is a field of KINETIC, so these
 * methods assume that object's activity and layout are set up before they are called.
 */
public class KineticJavaInterface {
    /**
     * Set once in the constructor. Almost every method dereferences it and its activity; only the
     * branches that test activity for null fall back to appContext or call KINETIC directly.
     */
    private GameActivity KINETIC = null;

    /**
     * Live digests keyed by the ids md5_init hands out. A digest stays mapped until md5_free
     * removes it, so one hash can be fed across many md5_append calls. HashMap is not
     * synchronized, so md5 calls from several threads need outside ordering.
     */
    private HashMap< Integer, MessageDigest > m_md5_map = null;

    public KineticJavaInterface( GameActivity kinetic )
    {
        KINETIC = kinetic;
        m_md5_map = new HashMap< Integer, MessageDigest >();
    }

    /**
     * Maps fix to a requested orientation: -1 lifts the lock (UNSPECIFIED), 0 follows the sensor
     * within landscape and 1 within portrait. Any other value leaves the runnable null, so nothing
     * is posted and the current request stays. The change is applied on the UI thread after this
     * method has returned.
     */
    public void set_orientation_fix( final int fix ) {
        Runnable orientationFixRunnable = null;

        switch (fix)
        {
            case -1:
                orientationFixRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = KINETIC.activity;
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
                    }
                };
                break;

            case 0:
                orientationFixRunnable = new Runnable() {
                    @Override
                    public void run() {
                        KINETIC.activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
                    }
                };
                break;

            case 1:
                orientationFixRunnable = new Runnable() {
                    @Override
                    public void run() {
                        KINETIC.activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
                    }
                };
                break;

            default:
                break;
        }

        if ( orientationFixRunnable != null ) {
            KINETIC.activity.runOnUiThread( orientationFixRunnable );
        }
    }

    /**
     * Raises the priority of whichever thread calls this, not of the UI thread, and it lasts for
     * the life of that thread.
     */
    public void set_thread_priority_max() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }
    /**
     * Blocks the calling thread. An interrupt ends the wait early and is swallowed, so the caller
     * cannot tell a full sleep from a cut-short one.
     */
    public void sleep(int millisec) {
        try {
            Thread.sleep( millisec );
        } catch ( Exception e ) {
            ;
        }
    }

    /**
     * Returns 1 only when an active network exists and reports itself connected. No network and a
     * present but disconnected network both give 0. Runs on the caller's thread.
     */
    public int get_internet_connect_state()
    {
        ConnectivityManager manager =
                (ConnectivityManager)KINETIC.activity.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        if ( activeNetwork == null ) {
            return 0;
        }
        else if ( activeNetwork.isConnected() == false ) {
            return 0;
        }

        return 1;
    }

    /**
     * Hands url to whatever app handles ACTION_VIEW for it. The intent is started on the UI
     * thread, so if no app can handle the uri, startActivity throws there and not in the caller.
     */
    public void open_url( final String url )
    {
        KINETIC.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse( url );
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                KINETIC.activity.startActivity( intent );
            }
        });
    }

    public void open_twitter( final String text )
    {
        KINETIC.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The text is URL-encoded so spaces, ampersands and non-ASCII characters
                    // travel as a single query value. If encoding fails, the compose screen is not
                    // opened and nothing is reported.
                    Uri uri = Uri.parse( "https://twitter.com/intent/tweet?text=" + CodecUtil.urlEncode( text ) );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    KINETIC.activity.startActivity( intent );
                } catch ( UnsupportedEncodingException e ) {
                    ;
                }
            }
        });
    }

    public void open_facebook( String app, String url )
    {
        ;
    }

    /**
     * ACTION_SENDTO with a mailto: uri limits the choice to mail apps, and subject and body travel
     * as extras. address is appended verbatim, so it must already be a valid recipient string.
     */
    public void open_mailer( final String address, final String subject, final String body )
    {
        KINETIC.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent( Intent.ACTION_SENDTO );
                intent.setType( "text/plain" );
                intent.setData( Uri.parse( "mailto:" + address ) );
                intent.putExtra( Intent.EXTRA_SUBJECT, subject );
                intent.putExtra( Intent.EXTRA_TEXT, body );
                KINETIC.activity.startActivity( intent );
            }
        });
    }

    /**
     * Packs the six strings into a Bundle under fixed keys and shows dialog id dialogIdBase + 2001
     * through CodecUtil. The key names and the id offset are the only link between this call and
     * the dialog that appears, so changing either here needs a matching change where that dialog
     * is built.
     */
    public void open_edit_box( final String title, final String start, final String begin,
                               final String ok, final String cancel, final String init )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle bundle = new Bundle();
                bundle.putString( "title_str", title );
                bundle.putString( "edit_start_str", start );
                bundle.putString( "edit_initial_str", begin );
                bundle.putString( "ok_button_str", ok );
                bundle.putString( "cancel_button_str", cancel );
                bundle.putString( "init_button_str", init );
                CodecUtil.showDialog( KINETIC.activity, AppConstants.dialogIdBase + 2001, bundle );
            }
        });
    }

    /**
     * Same bundle and keys as open_edit_box. Only the dialog id differs (dialogIdBase + 2002),
     * which is how the two dialogs are told apart.
     */
    public void open_edit_msg( final String title, final String start, final String begin,
                               final String ok, final String cancel, final String init )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle bundle = new Bundle();
                bundle.putString( "title_str", title );
                bundle.putString( "edit_start_str", start );
                bundle.putString( "edit_initial_str", begin );
                bundle.putString( "ok_button_str", ok );
                bundle.putString( "cancel_button_str", cancel );
                bundle.putString( "init_button_str", init );
                CodecUtil.showDialog( KINETIC.activity, AppConstants.dialogIdBase + 2002, bundle );
            }
        });
    }

    /**
     * Unlike the edit-box methods, this calls Activity.showDialog directly rather than going
     * through CodecUtil. It uses id dialogIdBase + 2000 and puts only the default_name key in the
     * bundle.
     */
    public void start_input_name( final String default_name )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle bundle = new Bundle();
                bundle.putString( "default_name", default_name );
                KINETIC.activity.showDialog( AppConstants.dialogIdBase + 2000, bundle );
            }
        });
    }

    /**
     * Copies the raw pixel memory, not an encoded image: a 100 by 50 ARGB_8888 bitmap has
     * getByteCount() 20000, laid out in the bitmap's own row format. The result is not input for
     * byte_to_bitmap, which expects encoded data.
     */
    public byte[] bitmap_to_byte_array( Bitmap image ) {
        final int byteCount = image.getByteCount();
        byte[] output = new byte[byteCount];
        ByteBuffer out = ByteBuffer.wrap( output );
        image.copyPixelsToBuffer( out );

        return output;
    }

    /**
     * Decodes encoded image data such as PNG or JPEG. Returns null when BitmapFactory cannot read
     * the bytes, and a null array throws on data.length.
     */
    public Bitmap byte_to_bitmap( byte[] data ) {
        Bitmap image = BitmapFactory.decodeByteArray( data, 0, data.length );
        return image;
    }

    /**
     * mediaControlStyle and scalingMode are reduced to two flags, where non-zero means show media
     * controls and non-zero means allow touch. bgColor is a packed color int for the container,
     * and zOrder is stored in movieLayer.
     */
    public void play_movie( final String pathToMovie,
                            final int bgColor,
                            final int zOrder,
                            final int mediaControlStyle,
                            final int scalingMode )
    {
        // Set before posting so check_movie_is_alive reports 1 in the gap before the UI thread
        // creates videoView. The runnable clears it at its end whether or not a video was started.
        KINETIC.movieStarting = true;

        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean showMediaControl = mediaControlStyle != 0;
                boolean allowTouch = scalingMode != 0;

                // While a video view still exists, a second call does nothing but clear
                // movieStarting, so a new movie needs stop_movie to run first.
                if( KINETIC.videoEnabled == true
                  && KINETIC.videoView == null )
                {
                    KINETIC.prepareVideo();

                    // ビデオ再生のセットアップが成功した場合
                    if( KINETIC.videoEnabled == true )
                    {
                        KINETIC.movieLayer = zOrder;

                        KINETIC.touchLayout = new TouchLayout( KINETIC, showMediaControl, allowTouch );
                        KINETIC.touchLayout.setGravity( Gravity.CENTER );
                        KINETIC.touchLayout.setBackgroundColor( bgColor );
                        // Inserting at child index 0 puts the touch layout beneath every view
                        // already in rootLayout. Both the layout and the video view below fill
                        // their parent.
                        KINETIC.rootLayout.addView(
                                KINETIC.touchLayout,
                                0,
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT ) );

                        KINETIC.videoView = new TouchVideoView( KINETIC, showMediaControl, allowTouch );
                        KINETIC.videoView.setVideoPath( pathToMovie );
                        KINETIC.touchLayout.addView(KINETIC.videoView,
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT ) );

                        // The prepared and completion listeners are attached after the path is
                        // set, and both are given KINETIC.
                        KINETIC.videoView.setOnPreparedListener( new MediaPreparedListener( KINETIC ) );

                        // 再生が終了した場合
                        KINETIC.videoView.setOnCompletionListener( new MediaCompletionListener( KINETIC ) );

                        // A new single-thread scheduler runs DrawFrameTimerTask at once and then
                        // every 100 ms, about ten times a second, until frameTimer is shut down.
                        KINETIC.frameTimer = Executors.newSingleThreadScheduledExecutor();
                        KINETIC.frameTimer.scheduleAtFixedRate(new DrawFrameTimerTask( KINETIC ),
                                0, 100, TimeUnit.MILLISECONDS);
                    }
                }

                KINETIC.movieStarting = false;
            }
        });
    }

    /**
     * All teardown is left to KINETIC.stopMovie on the UI thread. This method returns before that
     * runs, so check_movie_is_alive may still report 1 right after it.
     */
    public void stop_movie()
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                KINETIC.stopMovie();
            }
        });
    }

    /**
     * Polled from the caller's thread without synchronization. Returns 1 while a start is pending
     * or a video view exists, and 0 otherwise.
     */
    public int check_movie_is_alive()
    {
        if( KINETIC.movieStarting == true
           || KINETIC.videoView != null )
        {
            return 1;
        }
        return 0;
    }

    /**
     * Stores the value unchanged. init_render_sleep_time_mills resets it to 13.
     */
    public void set_render_sleep_time_mills( final int sleep_time_mills )
    {
        KINETIC.renderSleepMillis = sleep_time_mills;
    }

    public void show_alert_dialog( final String message )
    {
        // The message is carried by the task object, and the dialog is built on the UI thread.
        KINETIC.activity.runOnUiThread( new ShowAlertDialogTask( KINETIC, message ) );
    }

    public void disp_toast( final String message )
    {
        // ToastTask is an inner class of GameActivity, hence the KINETIC.new form, which binds the
        // task to this activity instance.
        KINETIC.activity.runOnUiThread( KINETIC.new ToastTask( message ) );
    }

    public void open_web_view( final String url, final String params )
    {
        // Raised before posting so check_web_view sees a panel in progress even before
        // OpenWebViewTask has run.
        KINETIC.webPanelLoading = true;
        KINETIC.activity.runOnUiThread( new OpenWebViewTask( KINETIC, url, params ) );
    }

    public void close_web_view()
    {
        // Removal of the panel is posted as CloseWebViewTask, so webPanel can still be set right
        // after this returns.
        KINETIC.activity.runOnUiThread( new CloseWebViewTask( KINETIC ) );
    }

    /**
     * Returns 0 only when no load is pending and no panel exists. Either condition alone gives 1.
     */
    public int check_web_view()
    {
        if( KINETIC.webPanelLoading == false
           && KINETIC.webPanel == null )
        {
            return 0;
        }
        return 1;
    }

    public void finish_game()
    {
        // Finishes the activity on the UI thread through the normal lifecycle.
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                KINETIC.activity.finish();
            }
        });
    }

    /**
     * Uses the older android.text.ClipboardManager, which takes plain text through setText. The
     * write is posted to the UI thread and happens after this call returns.
     */
    public void copy_text_to_clipboard( final String text )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipped = (ClipboardManager)KINETIC.activity.getSystemService( KINETIC.activity.CLIPBOARD_SERVICE );
                clipped.setText( text );
            }
        });
    }

    /**
     * Reads chatBox from the calling thread, so a box that a still-pending UI runnable is creating
     * or deleting is not reflected yet.
     */
    public int chatbox_check_exist()
    {
        return KINETIC.chatBox == null ? 0 : 1;
    }

    public void chatbox_create(
            final String value,
            final int x, final int y, final int width, final int height,
            final int direct )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A direct of 0 creates the box hidden, so it can be placed and sized first and
                // shown later with chatbox_set_disp.
                final boolean needDirect = direct != 0;

                // Only one chat box exists at a time: any old one is detached from rootLayout and
                // dropped before the new one is built.
                if( KINETIC.chatBox != null )
                {
                    if( KINETIC.rootLayout != null )
                    {
                        KINETIC.rootLayout.removeView( KINETIC.chatBox );
                    }

                    KINETIC.chatBox = null;
                }

                KINETIC.chatBox = new EditText( KINETIC.activity );
                KINETIC.chatBox.setBackgroundColor( Color.WHITE );
                KINETIC.chatBox.setTextColor( Color.BLACK );
                KINETIC.chatBox.setWidth( width );
                KINETIC.chatBox.setHeight( height );
                KINETIC.chatBox.setText( value );
                KINETIC.chatBox.setPadding( 0, 0, 0, 0 );
                KINETIC.chatBox.setVisibility( !needDirect ? View.INVISIBLE : View.VISIBLE );
                // Clears the multi-line flag from the default input type, so the field becomes
                // single-line.
                KINETIC.chatBox.setInputType( KINETIC.chatBox.getInputType() & (~
                          InputType.TYPE_TEXT_FLAG_MULTI_LINE ) );

                // x and y become the left and top margins of FrameLayout params, so they are pixel
                // offsets from the root layout's top-left corner. The position setters below cast
                // the box's params back to FrameLayout.LayoutParams.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT );
                params.topMargin = y;
                params.leftMargin = x;
                // When rootLayout is null, the box is created but never attached, so it has no
                // layout params for the position setters to read.
                if( KINETIC.rootLayout != null )
                {
                    KINETIC.rootLayout.addView( KINETIC.chatBox, params );
                }
            }
        });
    }

    /**
     * Reads the text on the caller's thread and passes it through CodecUtil.filterText. Without a
     * box it returns an empty string, never null.
     */
    public String chatbox_get_value()
    {
        String ret = "";

        if( KINETIC.chatBox != null )
        {
            ret = CodecUtil.filterText(KINETIC.chatBox.getText().toString());
        }

        return ret;
    }

    /**
     * Each channel is expected in 0 to 255 and combined by Color.argb. For example, r=255, g=0,
     * b=0, a=128 gives a half-transparent red.
     */
    public void chatbox_set_background_color(final int r, final int g, final int b, final int a)
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setBackgroundColor( Color.argb( a, r, g, b ) );
                }
            }
        });
    }

    /**
     * 0 hides the box with INVISIBLE, so it keeps its space in the layout. Any other value shows
     * it.
     */
    public void chatbox_set_disp( final int disp )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setVisibility( disp == 0 ? View.INVISIBLE : View.VISIBLE );
                }
            }
        });
    }

    /**
     * setHeight fixes an exact pixel height and replaces the height given at creation. Nothing
     * happens without a box.
     */
    public void chatbox_set_height(final int height )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setHeight( height );
                }
            }
        });
    }

    public void chatbox_set_moji_color(final int r, final int g, final int b, final int a)
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setTextColor( Color.argb( a, r, g, b ) );
                }
            }
        });
    }

    public void chatbox_set_moji_size(final int textSize )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    // setTextSize takes scaled pixels, so the incoming pixel size is divided by
                    // scaledDensity. For example, 48 px at a scaledDensity of 3.0 becomes 16 sp,
                    // which draws at 48 px again.
                    float scaledDensity = KINETIC.appContext.getResources().getDisplayMetrics().scaledDensity;
                    KINETIC.chatBox.setTextSize( textSize / scaledDensity );
                }
            }
        });
    }

    public void chatbox_set_pos(final int x, final int y )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    // The existing params are changed and then reassigned. Setting them again is
                    // what makes the view lay out at the new margins.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)KINETIC.chatBox.getLayoutParams();
                    params.topMargin = y;
                    params.leftMargin = x;
                    KINETIC.chatBox.setLayoutParams( params );
                }
            }
        });
    }

    /**
     * Does the work of chatbox_set_size and chatbox_set_pos in one UI-thread step, so size and
     * position change together.
     */
    public void chatbox_set_rect(final int x, final int y, final int width, final int height)
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setWidth( width );
                    KINETIC.chatBox.setHeight( height );
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)KINETIC.chatBox.getLayoutParams();
                    params.topMargin = y;
                    params.leftMargin = x;
                    KINETIC.chatBox.setLayoutParams( params );
                }
            }
        });
    }

    public void chatbox_set_size(final int width, final int height )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setWidth( width );
                    KINETIC.chatBox.setHeight( height );
                }
            }
        });
    }

    /**
     * Replaces the whole text. Nothing happens when no box exists.
     */
    public void chatbox_set_value( final String value )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setText( value );
                }
            }
        });
    }

    public void chatbox_set_width(final int width )
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    KINETIC.chatBox.setWidth( width );
                }
            }
        });
    }

    /**
     * Changes only leftMargin; topMargin keeps its last value.
     */
    public void chatbox_set_x(final int x)
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)KINETIC.chatBox.getLayoutParams();
                    params.leftMargin = x;
                    KINETIC.chatBox.setLayoutParams( params );
                }
            }
        });
    }

    /**
     * Changes only topMargin; leftMargin keeps its last value.
     */
    public void chatbox_set_y(final int y)
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)KINETIC.chatBox.getLayoutParams();
                    params.topMargin = y;
                    KINETIC.chatBox.setLayoutParams( params );
                }
            }
        });
    }

    /**
     * Repeats the removal step of chatbox_create. Once it has run, chatbox_check_exist returns 0.
     */
    public void chatbox_delete()
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( KINETIC.chatBox != null )
                {
                    if( KINETIC.rootLayout != null )
                    {
                        KINETIC.rootLayout.removeView( KINETIC.chatBox );
                    }

                    KINETIC.chatBox = null;
                }
            }
        });
    }

    public void init_render_sleep_time_mills()
    {
        // 13 ms is the reset value for renderSleepMillis.
        KINETIC.renderSleepMillis = 13;
    }

    public void exit_force()
    {
        KINETIC.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // raises a NullPointerException on the UI thread
                throw null;
            }
        });
    }

    public String get_platform_device_id()
    {
        // Returns TelephonyManager.getDeviceId() unchanged, which may be null.
        TelephonyManager tm = (TelephonyManager)KINETIC.activity.getSystemService( Context.TELEPHONY_SERVICE );

        return tm.getDeviceId();
    }

    /**
     * Delegates to CodecUtil.sha1. If the algorithm is unavailable, the result is an empty string
     * rather than null.
     */
    public String sha_1_encode( byte[] bytes )
    {
        String ret = "";

        try
        {
            ret = CodecUtil.sha1(bytes);
        }
        catch (NoSuchAlgorithmException e)
        {
            ;
        }
        return ret;
    }

    public String sha_1_encode( String value )
    {
        String ret = "";

        try
        {
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android. The
            // same text therefore hashes like its UTF-8 bytes passed to the byte-array overload.
            byte[] bytes = value.getBytes();
            ret = CodecUtil.sha1( bytes );
        }
        catch (NoSuchAlgorithmException e)
        {
            ;
        }
        return ret;
    }

    /**
     * keyString goes to CodecUtil.hmacSha1 as text. An unavailable algorithm and a rejected key
     * both yield an empty string.
     */
    public String hmac_sha_1_encode( byte[] bytes, String keyString )
    {
        String ret = "";
        try
        {
            ret = CodecUtil.hmacSha1(bytes, keyString);
        }
        catch (NoSuchAlgorithmException | InvalidKeyException e)
        {
            ;
        }
        return ret;
    }

    public String sha_256_encode( byte[] bytes )
    {
        String ret = "";
        try
        {
            ret = CodecUtil.sha256(bytes);
        }
        catch (NoSuchAlgorithmException e)
        {
            ;
        }
        return ret;
    }

    /**
     * Like the SHA-1 string form, the text is hashed as default-charset bytes, and a failure gives
     * an empty string.
     */
    public String sha_256_encode( String string )
    {
        String ret = "";
        try
        {
            ret = CodecUtil.sha256( string.getBytes() );
        }
        catch (NoSuchAlgorithmException e)
        {
            ;
        }
        return ret;
    }

    /**
     * An unavailable algorithm and a rejected key both give an empty string.
     */
    public String hmac_sha_256_encode( byte[] bytes, String keyString )
    {
        String ret = "";
        try
        {
            ret = CodecUtil.hmacSha256(bytes, keyString);
        }
        catch (NoSuchAlgorithmException | InvalidKeyException e)
        {
            ;
        }
        return ret;
    }

    /**
     * xdpi is the physical horizontal density the display reports. It can differ from the bucketed
     * densityDpi that get_display_scale returns.
     */
    public double get_display_dpi()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = KINETIC.activity.getWindowManager().getDefaultDisplay();
        display.getMetrics( displayMetrics );
        double xdpi = displayMetrics.xdpi;
        return xdpi;
    }

    /**
     * The Build fields are fixed per device and are read without any context or thread hop.
     */
    public String get_spec_brand()
    {
        return Build.BRAND;
    }

    public String get_spec_device()
    {
        return Build.DEVICE;
    }

    public String get_spec_manufacture()
    {
        return Build.MANUFACTURER;
    }

    public String get_spec_model()
    {
        return Build.MODEL;
    }

    public String get_spec_product()
    {
        return Build.PRODUCT;
    }

    /**
     * Build.CPU_ABI gives only the primary ABI.
     */
    public String get_spec_cpu_abi()
    {
        return Build.CPU_ABI;
    }

    public int get_spec_sdk_version()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns -1 with no active network and 0 when one exists but is not connected. Otherwise it
     * returns the ConnectivityManager type constant, for example 1 (TYPE_WIFI) for Wi-Fi.
     */
    public int get_spec_connected_state()
    {
        int ret = -1;
        ConnectivityManager manager = (ConnectivityManager)KINETIC.appContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if( activeNetworkInfo != null )
        {
            if( activeNetworkInfo.isConnected() )
            {
                ret = activeNetworkInfo.getType();
            }
            else
            {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Empty string when the telephony service is unavailable. Otherwise the SIM operator name,
     * which can itself be empty.
     */
    public String get_spec_sim_name()
    {
        String ret = "";

        TelephonyManager telephonyManager = (TelephonyManager)KINETIC.appContext.getSystemService( Context.TELEPHONY_SERVICE );
        if( telephonyManager != null )
        {
            ret = telephonyManager.getSimOperatorName();
        }
        return ret;
    }

    public void google_play_func_start_up()
    {
        Activity activity = KINETIC.activity;
        // Billing set-up is started from the UI thread by InitHelperTask.
        activity.runOnUiThread(new InitHelperTask(KINETIC));
    }

    public void google_play_func_get_item_info( String query )
    {
        // query is a comma-separated id list: "a,b,c" becomes three entries. There is no trimming,
        // so "a, b" keeps the space in " b".
        String[] arraySkuDetails = query.split( "," );

        Activity activity = KINETIC.activity;
        activity.runOnUiThread(new PermissionRequestTask(KINETIC, arraySkuDetails));
    }

    public void google_play_func_purchase_item( final String productId, final int view )
    {
        Activity activity = KINETIC.activity;
        // view is reduced to a flag, where non-zero is true. The Log.e line marks each call in the
        // log before TitleTaskStarter is posted.
        boolean flag = (view != 0);
        Log.e("TAG", "\u2605google_play_func_purchase_item_on_ui_thread");
        activity.runOnUiThread(new TitleTaskStarter(KINETIC, productId, flag));
    }

    public void google_play_func_use_item( String productId )
    {
        Activity activity = KINETIC.activity;
        // Posts a task carrying productId to the UI thread and returns at once; there is no return
        // value to wait on.
        activity.runOnUiThread(new TextTaskStarter(KINETIC, productId));
    }

    public void google_play_func_acknowledge_item( String productId )
    {
        Activity activity = KINETIC.activity;
        // Posts DownloadTaskRunnable with productId to the UI thread and returns at once.
        activity.runOnUiThread(new DownloadTaskRunnable(KINETIC, productId));
    }

    public void google_play_func_check_item_in_hand( String productId )
    {
        Activity activity = KINETIC.activity;
        // Posts MessageTaskStarter with productId to the UI thread and returns at once.
        activity.runOnUiThread(new MessageTaskStarter(KINETIC, productId));
    }

    /**
     * Checks ownership without the network: the preference stored under BillingManager.itemKey
     * must equal BillingManager.itemValue for the same product. A match returns 79 and anything
     * else 56, and a missing hash algorithm counts as no match.
     */
    public int google_play_func_check_item_in_hand_local( String productId )
    {
        Context context = KINETIC.activity;
        boolean inHand = false;
        try
        {
            if( context.getSharedPreferences( "VAMarketPref", Context.MODE_PRIVATE )
                    .getString( BillingManager.itemKey( context, productId ), "" )
                    .equals( BillingManager.itemValue( context, productId ) ) )
            {
                inHand = true;
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            ;
        }
        return inHand ? 79 : 56;
    }

    public int google_play_func_get_item_num()
    {
        // Size of the shared BillingManager.itemList. Valid indexes for the accessors below run
        // from 0 to this value minus 1.
        return BillingManager.itemList.size();
    }
    /**
     * Out-of-range indexes and null fields both come back as an empty string, never null. For a
     * list of 3 items, index 3 or -1 returns "".
     */
    public String google_play_func_get_item_id_for_index( final int index )
    {
        String ret = null;
        if( index >= 0 && index < BillingManager.itemList.size() )
        {
            ret = BillingManager.itemList.get( index ).id;
        }
        return ret == null ? "" : ret;
    }
    /**
     * Same bounds check and empty-string result as the id accessor, reading title.
     */
    public String google_play_get_item_title_for_index( final int index )
    {
        String ret = null;
        if( index >= 0 && index < BillingManager.itemList.size() )
        {
            ret = BillingManager.itemList.get( index ).title;
        }
        return ret == null ? "" : ret;
    }
    /**
     * Reads price with the same bounds check. The value is returned as stored, with no formatting
     * here.
     */
    public String google_play_get_item_price_for_index( final int index )
    {
        String ret = null;
        if( index >= 0 && index < BillingManager.itemList.size() )
        {
            ret = BillingManager.itemList.get( index ).price;
        }
        return ret == null ? "" : ret;
    }
    public String google_play_get_item_description_for_index( final int index )
    {
        String ret = null;
        if( index >= 0 && index < BillingManager.itemList.size() )
        {
            ret = BillingManager.itemList.get( index ).description;
        }
        return ret == null ? "" : ret;
    }
    /**
     * Looks up jacketId as a key in BillingManager.itemMap. An unknown key or a null field yields
     * an empty string.
     */
    public String google_play_func_get_item_id_for_id( final String jacketId )
    {
        String ret = null;
        if( BillingManager.itemMap.containsKey( jacketId ) )
        {
            ret = BillingManager.itemMap.get( jacketId ).id;
        }
        return ret == null ? "" : ret;
    }
    public String google_play_get_item_title_for_id( final String jacketId )
    {
        String ret = null;
        if( BillingManager.itemMap.containsKey( jacketId ) )
        {
            ret = BillingManager.itemMap.get( jacketId ).title;
        }
        return ret == null ? "" : ret;
    }
    public String google_play_get_item_price_for_id( final String jacketId )
    {
        String ret = null;
        if( BillingManager.itemMap.containsKey( jacketId ) )
        {
            ret = BillingManager.itemMap.get( jacketId ).price;
        }
        return ret == null ? "" : ret;
    }
    public String google_play_get_item_description_for_id( final String jacketId )
    {
        String ret = null;
        if( BillingManager.itemMap.containsKey( jacketId ) )
        {
            ret = BillingManager.itemMap.get( jacketId ).description;
        }
        return ret == null ? "" : ret;
    }
    /**
     * The purchase accessors read BillingManager.purchaseMap the same way: a missing entry or a
     * null field gives an empty string.
     */
    public String google_play_func_get_purchase_data( final String jacketId )
    {
        String ret = null;
        if( BillingManager.purchaseMap.containsKey( jacketId ) )
        {
            ret = BillingManager.purchaseMap.get( jacketId ).data;
        }
        return ret == null ? "" : ret;
    }
    public String google_play_func_get_purchase_signature( final String jacketId )
    {
        String ret = null;
        if( BillingManager.purchaseMap.containsKey( jacketId ) )
        {
            ret = BillingManager.purchaseMap.get( jacketId ).signature;
        }
        return ret == null ? "" : ret;
    }
    public String google_play_func_get_purchase_token( final String jacketId )
    {
        String ret = null;
        if( BillingManager.purchaseMap.containsKey( jacketId ) )
        {
            ret = BillingManager.purchaseMap.get( jacketId ).token;
        }
        return ret == null ? "" : ret;
    }

    /**
     * Encoding is left to CodecUtil.urlEncode. An unsupported encoding gives an empty string.
     */
    public String url_encode( String string )
    {
        String ret = "";

        try
        {
            ret = CodecUtil.urlEncode(string);
        }
        catch( UnsupportedEncodingException e )
        {
            ;
        }

        return ret;
    }

    /**
     * Decodes as UTF-8, turning "+" and "%20" into spaces. A malformed escape such as a lone "%"
     * throws IllegalArgumentException, which is not caught here.
     */
    public String url_decode( String string )
    {
        String ret = "";

        try
        {
            ret = URLDecoder.decode( string, "utf-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            ;
        }

        return ret;
    }

    /**
     * Returns milliseconds since the epoch, not seconds; divide by 1000 to get a Unix timestamp.
     */
    public long get_unix_time()
    {
        return Calendar.getInstance().getTimeInMillis();
    }

    public byte[] base_64_decode( String base64 )
    {
        byte[] ret = CodecUtil.decodeBase64(base64);

        return ret;
    }

    public String base_64_encode( byte[] binary )
    {
        String ret = CodecUtil.encodeBase64(binary);

        return ret;
    }

    /**
     * cmode is a full transformation string such as "AES/CBC/PKCS5Padding". The key's
     * default-charset bytes are used directly, so their length must be 16, 24 or 32. Any other
     * length makes init throw InvalidKeyException and returns an empty array, as every caught
     * failure does.
     */
    public byte[] aes_encrypt( String key, byte[] srcByte, String cmode ) {
        byte[] encrypted = new byte[0];
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(cmode);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            encrypted = cipher.doFinal(srcByte);

        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }

        return encrypted;
    }

    /**
     * Expects data laid out as a 16-byte IV followed by ciphertext: 48 bytes give a 16-byte IV and
     * 32 bytes to decrypt. Only the first 16 characters of key are used, which gives AES-128 when
     * they are single-byte characters.
     */
    public byte[] aes_decrypt( String key, byte[] data, String cmode ) {
        byte[] decrypted = new byte[0];

        // These copies run before the try, so data shorter than 16 bytes throws from copyOfRange
        // to the caller instead of returning an empty array.
        byte[] iv = Arrays.copyOfRange(data, 0, 16);
        byte[] encrypted = Arrays.copyOfRange(data, 16, data.length);

        try{
            // A key shorter than 16 characters makes substring throw. The final catch turns that
            // into the empty result.
            byte[] raw = key.substring(0, 16).getBytes();
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(cmode);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            decrypted = cipher.doFinal(encrypted);

        }catch (NoSuchAlgorithmException e)
        {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (Exception e) {
        }

        return decrypted;
    }

    /**
     * Creates a digest and registers it under an id from KINETIC.nextMd5Id(). Returns -1, with
     * nothing stored, only if MD5 is unavailable.
     */
    public int md5_init()
    {
        int ret = -1;

        try {
            MessageDigest dig = MessageDigest.getInstance( "MD5" );

            // The id is taken only after getInstance succeeds, so a failed init does not consume
            // one.
            ret = KINETIC.nextMd5Id();
            m_md5_map.put( ret, dig );
        } catch (NoSuchAlgorithmException e) {
        }

        return ret;
    }

    /**
     * Drops the digest and records the id in KINETIC.freedMd5Ids. The contains check keeps an id
     * from being recorded twice when it is freed again, but an id that was never issued is still
     * recorded.
     */
    public void md5_free( int id )
    {
        m_md5_map.remove( id );

        do
        {
            if( KINETIC.freedMd5Ids.contains( id ) == true )
            {
                break;
            }

            KINETIC.freedMd5Ids.add( id );
        }
        while( false );
    }

    /**
     * Unknown or freed ids are ignored silently. A null buffer throws on buffer.length.
     */
    public void md5_append( int id, byte[] buffer )
    {
        MessageDigest dig = m_md5_map.get( id );

        do
        {
            if( dig == null )
            {
                break;
            }

            dig.update( buffer, 0, buffer.length );

        }
        while( false );
    }

    /**
     * Returns "" for an unknown id; otherwise the hex text that CodecUtil.toHexString builds from
     * the digest.
     */
    public String md5_to_hex_string( int id )
    {
        String ret = "";

        MessageDigest dig = m_md5_map.get( id );

        do
        {
            if( dig == null )
            {
                break;
            }

            ret = CodecUtil.toHexString(dig);

        }
        while( false );

        return ret;
    }

    /**
     * An IOException gives a zero-length array, not null.
     */
    public byte[] gzip_compress( byte[] data )
    {
        byte[] ret = new byte[0];
        try
        {
            ret = CodecUtil.gzipCompress(data);
        }
        catch( IOException e )
        {
            ;
        }

        return ret;
    }

    /**
     * Expansion is left to CodecUtil.gzipExpand. An IOException gives a zero-length array.
     */
    public byte[] gzip_expand( byte[] data )
    {
        byte[] ret = new byte[0];
        try
        {
            ret = CodecUtil.gzipExpand(data);
        }
        catch( IOException e )
        {
            ;
        }

        return ret;
    }

    /**
     * versionName comes from the package info, or "" if the lookup fails. versionName itself can
     * be null when none is declared.
     */
    public String get_app_version() {
        PackageManager packageManager = KINETIC.activity.getPackageManager();
        String packageName = KINETIC.activity.getPackageName();

        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;

        } catch ( PackageManager.NameNotFoundException e ) {
            ;
        }

        return versionName;
    }

    /**
     * Reads the int versionCode field, or 0 if the package lookup fails.
     */
    public int get_app_version_code() {
        PackageManager packageManager = KINETIC.activity.getPackageManager();
        String packageName = KINETIC.activity.getPackageName();

        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;

        } catch( PackageManager.NameNotFoundException e ) {
            ;
        }

        return versionCode;
    }

    public String get_advertising_id(int optout)
    {
        String ret = "";
        try
        {
            // The work happens in CodecUtil.getAdvertisingId with the application context. A
            // missing hash algorithm gives "".
            ret = CodecUtil.getAdvertisingId(KINETIC.appContext);
        }
        catch (NoSuchAlgorithmException e)
        {
            ;
        }

        return ret;
    }

    /**
     * Expires only the named cookie for url, in both cookie stores. The WebView CookieManager gets
     * an empty value with an expiry of now, and KINETIC.cookieStore gets an expired
     * BasicClientCookie for the URL's host with path "/".
     */
    public void delete_cookie( String url, String name )
    {
        try
        {
            String cookies = CookieManager.getInstance().getCookie( url );
            if( cookies != null )
            {
                // getCookie returns a header such as "a=1; b=2". Splitting on ";" and trimming
                // gives "a=1" and "b=2", and the text before the first "=" is the name.
                for( String cookie : cookies.split( ";" ) )
                {
                    String[] pair = cookie.trim().split( "=" );
                    if( pair.length >= 1 )
                    {
                        String cookieName = pair[0];
                        if( cookieName.equals( name ) )
                        {
                            CookieManager.getInstance().setCookie( url, cookieName + "=;Expires=" + new Date() );
                            BasicClientCookie clientCookie = new BasicClientCookie( cookieName, "" );
                            // new URL throws MalformedURLException for text without a scheme. That
                            // jumps to the catch and also skips the sync steps below.
                            clientCookie.setDomain( new URL( url ).getHost() );
                            clientCookie.setPath( "/" );
                            clientCookie.setExpiryDate( new Date() );
                            KINETIC.cookieStore.addCookie( clientCookie );
                        }
                    }
                }
            }
            // The expiries are written first, so removeExpiredCookie can purge them; the sync
            // manager then flushes the change to storage.
            CookieSyncManager syncManager = CookieSyncManager.createInstance( KINETIC.appContext.getApplicationContext() );
            syncManager.startSync();
            CookieManager.getInstance().removeExpiredCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
        catch( MalformedURLException e )
        {
            ;
        }
    }

    /**
     * Like the two-argument form, but expires every cookie sent to domain. domain must parse as a
     * URL with a scheme, because its host is taken from new URL(domain).
     */
    public void delete_cookie( String domain )
    {
        try
        {
            String cookies = CookieManager.getInstance().getCookie( domain );
            if( cookies != null )
            {
                for( String cookie : cookies.split( ";" ) )
                {
                    String[] pair = cookie.trim().split( "=" );
                    if( pair.length >= 1 )
                    {
                        String cookieName = pair[0];
                        CookieManager.getInstance().setCookie( domain, cookieName + "=;Expires=" + new Date() );
                        BasicClientCookie clientCookie = new BasicClientCookie( cookieName, "" );
                        clientCookie.setDomain( new URL( domain ).getHost() );
                        clientCookie.setPath( "/" );
                        clientCookie.setExpiryDate( new Date() );
                        KINETIC.cookieStore.addCookie( clientCookie );
                    }
                }
            }
            CookieSyncManager syncManager = CookieSyncManager.createInstance( KINETIC.appContext.getApplicationContext() );
            syncManager.startSync();
            CookieManager.getInstance().removeExpiredCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
        catch( MalformedURLException e )
        {
            ;
        }
    }

    /**
     * Returns the last value stored in KINETIC; nothing is queried here.
     */
    public int get_battery_level()
    {
        return KINETIC.batteryLevel;
    }

    /**
     * Returns the stored batteryState unchanged.
     */
    public int get_battery_state()
    {
        return KINETIC.batteryState;
    }

    public void reserve_notification( final String title, final String message, final long time )
    {
        // With an activity, scheduling runs on the UI thread. Without one, KINETIC schedules
        // directly with the application context and the icon id and launch class from
        // AppConstants. time is passed through unchanged in both paths.
        if( KINETIC.activity != null )
        {
            KINETIC.activity.runOnUiThread( new ScheduleNotificationTask( KINETIC, title, message, time ) );
        }
        else
        {
            KINETIC.scheduleNotification( KINETIC.appContext, AppConstants.appIconId, title, message, AppConstants.launchClassName, time );
        }
    }

    public void cancel_all_notification()
    {
        // GameActivityのインスタンスがあるので、メインスレッドに飛ばす
        if( KINETIC.activity != null )
        {
            KINETIC.activity.runOnUiThread( new CancelPendingNotificationsTask( KINETIC ) );
        }
        else
        {
            KINETIC.cancelNotifications( KINETIC.appContext );
        }
    }

    /**
     * Behaves the same as cancel_all_notification: both end in CancelPendingNotificationsTask or
     * cancelNotifications.
     */
    public void cancel_notification()
    {
        // GameActivityのインスタンスがあるので、メインスレッドに飛ばす
        if( KINETIC.activity != null )
        {
            KINETIC.activity.runOnUiThread( new CancelPendingNotificationsTask( KINETIC ) );
        }
        else
        {
            KINETIC.cancelNotifications( KINETIC.appContext );
        }
    }

    /**
     * Estimates rather than measures: 25 dp converted to pixels and rounded up. A density of 2.625
     * gives ceil(65.625) = 66 px.
     */
    public int get_status_bar_height()
    {
        int statusbar = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        final Activity activity = KINETIC.activity;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        statusbar = (int)Math.ceil(25 * displayMetrics.density);

        return statusbar;
    }

    /**
     * 0 hides and any other value shows. On API 31 (VERSION_CODES.S) and later, the insets
     * controller acts on all system bars, including the navigation bar. Earlier versions only
     * toggle FLAG_FULLSCREEN.
     */
    public void set_status_bar_disp( final int disp )
    {
        final Activity activity = KINETIC.activity;
        if( disp == 0 )
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Window window = KINETIC.activity.getWindow();

                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
                    {
                        window.getInsetsController().hide(WindowInsets.Type.systemBars());
                    }
                    else
                    {
                        window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                    }
                }
            });
        }
        else
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Window window = KINETIC.activity.getWindow();

                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
                    {
                        window.getInsetsController().show(WindowInsets.Type.systemBars());
                    }
                    else
                    {
                        window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                    }
                }
            });
        }
    }

    public void websocket_open( int id, String url )
    {
    }

    public void websocket_send( int id, String data )
    {
    }

    public void websocket_close( int id )
    {
    }

    public void socketio_send_with_ack(
            final int socket_id,
            final String event,
            final int[] callback_types,
            final String[] string_callback_values,
            final Object[] callback_values )
    {
        // The event, all three callback arrays and socket_id go together into SocketAckTask, which
        // runs on the UI thread.
        KINETIC.activity.runOnUiThread( new SocketAckTask( KINETIC, event, callback_values, socket_id, callback_types, string_callback_values ) );
    }

    public void socketio_send_callback(
            final int socket_id,
            final Object[] callback_values,
            final int callback_id )
    {
        // callback_id and the values are handed to InvokeCallbackTask on the UI thread.
        KINETIC.activity.runOnUiThread( new InvokeCallbackTask( KINETIC, callback_id, callback_values ) );
    }

    public void socketio_send( final int socket_id, final String event, final Object[] args )
    {
        KINETIC.activity.runOnUiThread( new SocketSendTask( KINETIC, event, args ) );
    }

    public void socketio_connect( final int socket_id, final String url, final String event, final String eventWithAck )
    {
        // Stored on the caller's thread before the connect task is posted, so KINETIC.socketId is
        // already set when the task runs.
        KINETIC.socketId = socket_id;

        KINETIC.activity.runOnUiThread( new SocketConnectTask( KINETIC, url, url ) );
    }

    public void socketio_disconnect( final int socket_id )
    {
        KINETIC.activity.runOnUiThread( new SocketFlushTask( KINETIC ) );
    }

    public void socketio_free( int socket_id )
    {
        KINETIC.activity.runOnUiThread( new SocketCloseTask( KINETIC ) );
    }

    /**
     * The integer options become booleans, where non-zero is true. With an activity the download
     * starts from the UI thread; without one, startDownload runs on the caller's thread.
     */
    public void market_func_download( final String user_id, final String servername, final String filename, final String zipfilepath, final int check_connect_type, final int rename_option )
    {
        Activity activity = KINETIC.activity;

        boolean checkConnectType = false;
        boolean doRenameFiles = false;
        if( check_connect_type != 0 )
        {
            checkConnectType = true;
        }
        if( rename_option != 0 )
        {
            doRenameFiles = true;
        }

        if( activity != null )
        {
            activity.runOnUiThread( new StartDownloadTask( KINETIC, user_id, filename, zipfilepath, checkConnectType, doRenameFiles ) );
        }
        else
        {
            KINETIC.startDownload( user_id, filename, zipfilepath, checkConnectType, doRenameFiles );
        }
    }

    // Purchase Api ↓

    public void start_purchase(int purchase_number, final String itemId, final String label)
    {
        // With an activity, PurchaseRequestTask runs on the UI thread. Otherwise billing.checkItem
        // is called directly with a PurchaseCallback2.
        if(KINETIC.activity != null)
        {
            KINETIC.activity.runOnUiThread(new PurchaseRequestTask(KINETIC, itemId));
        }
        else
        {
            KINETIC.billing.checkItem(KINETIC.activity, itemId, true, new PurchaseCallback2(KINETIC, false, itemId));
        }
    }

    /**
     * Rebuilds the stored preference key and its expected value by hashing "null", the item id,
     * DeviceIdentity.computeDeviceHash and a constant; the two inputs differ only in their
     * trailing suffix. Returns 79 on a match and 56 otherwise, including when hashing fails.
     */
    public int check_purchase(String itemId)
    {
        Activity activity = KINETIC.activity;
        boolean read_status = false;
        try
        {
            String key = CodecUtil.hashString("null" + itemId + DeviceIdentity.computeDeviceHash(activity) + "PURCHASE_SALT_PLACEHOLDER");
            String value = CodecUtil.hashString("null" + itemId + DeviceIdentity.computeDeviceHash(activity) + "PURCHASE_SALT_PLACEHOLDER_True");
            if(activity.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE).getString(key, "").equals(value))
            {
                read_status = true;
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            ;
        }
        if(read_status)
        {
            return 79;
        }

        return 56;
    }

    /**
     * A non-zero view sets the flag carried by the task or callback. Without an activity,
     * purchaseItem is called directly with canDismiss true.
     */
    public void market_func_purchase_item(final String itemId, final int view)
    {
        boolean flag = view != 0;
        if(KINETIC.activity != null)
        {
            KINETIC.activity.runOnUiThread(new PurchaseItemTask(KINETIC, itemId, flag));
        }
        else
        {
            boolean canDismiss = true;

            KINETIC.billing.purchaseItem(KINETIC.activity, itemId, canDismiss, new PurchaseCallback(KINETIC, flag));
        }
    }

    /**
     * Same split as the purchase call: CheckItemCallback carries the view flag when checkItem is
     * called directly.
     */
    public void market_func_check_item_in_hand(String assetId, int view)
    {
        boolean flag = view != 0;
        if(KINETIC.activity != null)
        {
            KINETIC.activity.runOnUiThread(new ScheduledLoad(KINETIC, assetId, flag));
        }
        else
        {
            KINETIC.billing.checkItem(KINETIC.activity, assetId, true, new CheckItemCallback(KINETIC, flag));
        }
    }

    /**
     * Acts only when an activity exists; without one the call does nothing.
     */
    public void market_func_check_game_purchased(String SaveData, int view)
    {
        boolean flag = (view != 0);

        if(KINETIC.activity != null)
        {
            KINETIC.activity.runOnUiThread(new NoopTask(KINETIC, SaveData, flag));
        }
    }

    /**
     * With an activity, the work is posted as CloseProgressTask. Otherwise the dialog close and
     * DownloadManager.downloadClose run on the caller's thread.
     */
    public void market_func_close_progress()
    {
        if (KINETIC.activity != null)
        {
            KINETIC.activity.runOnUiThread(new CloseProgressTask(KINETIC));
        }
        else
        {
            CodecUtil.closeProgressDialog(KINETIC.activity);
            DownloadManager.downloadClose();
        }
    }

    /**
     * Posts HostGuardTask only when an activity exists; without one nothing happens.
     */
    public void market_func_cancel_download()
    {
        if (KINETIC.activity != null)
        {
            KINETIC.activity.runOnUiThread(new HostGuardTask(KINETIC));
        }
    }

    public void market_func_delete_save_item_in_hand(String SaveData)
    {
    }

    public void market_func_delete_save_game_token()
    {
    }

    public String market_func_get_save_shared_key()
    {
        return null;
    }

    public String market_func_get_save_game_token()
    {
        return null;
    }

    public String market_func_get_device_id()
    {
        return null;
    }

    public void market_func_login(int check_connect_type)
    {
        return;
    }

    public void market_func_logout(int SaveData)
    {
        return;
    }

    public int market_func_download_get_kbytes()
    {
        return 0;
    }

    public int market_func_download_get_max_kbytes()
    {
        return 0;
    }

    /**
     * A non-zero extract_option becomes true. Acts only when an activity exists.
     */
    public void market_func_check_download_completed( final String user_id, final String server_name, final String filename, final String zipfilepath, final int extract_option )
    {
        Activity activity = KINETIC.activity;
        boolean flag = extract_option != 0;
        if( activity != null )
        {
            activity.runOnUiThread( new CheckDownloadCompletedTask(KINETIC, user_id, server_name, filename, zipfilepath, flag) );
        }
    }

    public void market_func_download_multi( String[] files, String base_url, final int check_header )
    {
        for( String file : files )
        {
        }
    }

    // Purchase Api ↑

    public Bitmap load_bitmap(final String filePath ) {
        // Returns null if the file is missing or cannot be decoded, as BitmapFactory.decodeFile
        // does.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return bitmap;
    }

    /**
     * data must hold raw ARGB_8888 pixels, width * height * 4 bytes, so a 640 by 480 image needs
     * 1228800. A shorter buffer makes copyPixelsFromBuffer throw an uncaught RuntimeException.
     * Returns 0 when the file cannot be opened and 1 once compress has been called; the stream is
     * closed in every case.
     */
    public int save_jpg(final String filePath, final byte[] data, int width, int height, int quality) {
        File file = new File(filePath);
        FileOutputStream fOut = null;
        boolean result = false;
        try {
            fOut = new FileOutputStream(file);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            result = true;
        } catch (FileNotFoundException e) {
            ;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
        return result ? 1 : 0;
    }

    /**
     * Same pixel layout and return values as save_jpg. PNG is lossless, so compress ignores the
     * quality of 100.
     */
    public int save_png( final String filePath, final byte[] data, int width, int height )
    {
        File file = new File(filePath);
        FileOutputStream fOut = null;
        boolean result = false;
        try {
            fOut = new FileOutputStream(file);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            result = true;
        } catch (FileNotFoundException e) {
            ;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
        return result ? 1 : 0;
    }

    /**
     * Returns the activity, which is null in the cases where the activity-null branches above
     * apply.
     */
    public Context get_activity_context()
    {
        return KINETIC.activity;
    }

    /**
     * Root of shared external storage, as a path string.
     */
    public String GetEnvironmentExternalStorageDirectory()
    {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * getExternalFilesDir can return null when storage is not ready, which makes toString throw.
     * The catch waits 100 ms and tries once more, and a second failure propagates to the caller.
     */
    public String GetActivityExternalFilesDir() throws InterruptedException
    {
        String ret = "";
        try
        {
            ret = KINETIC.appContext.getExternalFilesDir(null).toString();
        }
        catch( Exception e )
        {
            Thread.sleep(100);
            ret = KINETIC.appContext.getExternalFilesDir(null).toString();
        }
        return ret;
    }

    /**
     * Returns 1 for any existing path, whether a file or a directory.
     */
    public int CheckFileExist( final String filePath )
    {
        File file = new File(filePath);
        int ret = 0;
        if( file.exists() )
        {
            ret = 1;
        }
        return ret;
    }

    /**
     * Returns File.renameTo's result as 1 or 0. It can fail, for example across mount points.
     */
    public int RenameFile( final String oldFilePath, final String newFilePath )
    {
        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        int ret = 0;
        if( oldFile.renameTo(newFile) )
        {
            ret = 1;
        }
        return ret;
    }

    /**
     * mkdir creates only the last path element, so this returns 0 when the directory already
     * exists or its parent is missing.
     */
    public int CreateDirectory( final String dirPath )
    {
        File dir = new File(dirPath);
        int ret = 0;
        if( !dir.mkdir() )
        {
            ret = 0;
        }
        else
        {
            ret = 1;
        }
        return ret;
    }

    public int CopyFile( final String srcFilePath, final String destFilePath )
    {
        File srcFile = new File(srcFilePath);
        File destFile = new File(destFilePath);

        // try-with-resources closes both channels and both streams, in reverse order, whether or
        // not the copy throws. destFile is created or truncated when its stream opens.
        try( FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile);
             FileChannel sourceC = fis.getChannel();
             FileChannel dstC = fos.getChannel() )
        {
            // One transferTo call from position 0 for the source's full size. Returns 1 as soon as
            // that call returns.
            sourceC.transferTo(0, sourceC.size(), dstC);

            return 1;
        }
        catch( FileNotFoundException e )
        {
            // Both failure kinds are reported through KINETIC.reportError with the exception text,
            // and the method then returns 0.
            KINETIC.reportError( "CopyFile に失敗しました。" + e.toString() );
        }
        catch( IOException e )
        {
            KINETIC.reportError( "CopyFile に失敗しました。" + e.toString() );
        }
        return 0;
    }

    public void LOG( String text )
    {
    }

    // Mobage API START ↓
    public void mobage_func_open_portal()
    {
        return;
    }

    public void mobage_func_open_user_profile(String user_id)
    {
        return;
    }

    public void mobage_func_open_friend_picker(String title, String msg)
    {
        return;
    }

    public void mobage_func_authorize_token(String params)
    {
        return;
    }

    public void mobage_func_get_current_user()
    {
        return;
    }


    public int mobage_func_get_market_type()
    {
        return 0;
    }

    public void mobage_func_set_remote_notification_request(int check_type)
    {
        return;
    }

    public void mobage_func_get_remote_notification_request()
    {
        return;
    }

    public void mobage_func_logout()
    {
        return;
    }

    public void mobage_func_open_document_contact()
    {
        return;
    }

    public void mobage_func_open_document_agreement()
    {
        return;
    }

    public void mobage_func_open_document_legal()
    {
        return;
    }

    public void mobage_func_continue_debit_transaction(String token)
    {
        return;
    }
    // Mobage API END ↑

    // Smartbeat API START ↓
    public void smartbeat_func_set_user_id(String user_id)
    {
        return;
    }

    public void smartbeat_func_add_extra_data(String key, String param)
    {
        return;
    }

    public void smartbeat_func_leave_bread_crumbs(final String param)
    {
        return;
    }
    // Smartbeat API END ↑

    // Partytrack API START ↓
    public void partytrack_func_start(int server, String clientId)
    {
        return;
    }

    public void partytrack_func_set_configure(String useridParam, String userNameParam)
    {
        return;
    }

    public void partytrack_func_set_debug_mode(int enableParam)
    {
        return;
    }

    public void partytrack_func_send_payment(String item, double price, String currencyParam, int transactionStatus)
    {
        return;
    }

    public void partytrack_func_send_event(int eventIndex)
    {
        return;
    }
    // Partytrack API END ↑

    // Appsflyer API START ↓
    public void appsflyer_func_track_event(String eventName, HashMap<String, Object> eventValue)
    {
        return;
    }

    public void appsflyer_func_set_customoer_user_id(String param)
    {
        return;
    }

    public String appsflyer_func_get_appsflyer_id()
    {
        String appsflyer_id = "";

        return appsflyer_id;
    }

    public void appsflyer_func_track_event_level_achieved(HashMap<String, Object> eventValue)
    {
        return;
    }
    // Appsflyer API END ↑

    // Firebase API START ↓
    public void  firebase_func_log_event(String name, Bundle bundle)
    {
        return;
    }

    public void  firebase_func_set_user_property(String key, String param)
    {
        return;
    }
    // Firebase API END ↑

    public void location_request()
    {
        // Location work is started from the UI thread by LocationRequestTask.
        KINETIC.activity.runOnUiThread( new LocationRequestTask( KINETIC ) );
    }

    public void location_delete()
    {
    }

    /**
     * Size of the default display in pixels. Display.getMetrics may leave out areas taken by
     * system decoration.
     */
    public int get_display_width()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        final Activity activity = KINETIC.activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Height counterpart of get_display_width, measured the same way.
     */
    public int get_display_height()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        final Activity activity = KINETIC.activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Returns densityDpi, the bucketed density (for example 480), as a double.
     */
    public double get_display_scale()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        final Activity activity = KINETIC.activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics( displayMetrics );
        return displayMetrics.densityDpi;
    }

    /**
     * Display.getOrientation gives the rotation index 0 to 3, for 0, 90, 180 and 270 degrees, not
     * portrait or landscape.
     */
    public int get_display_orientation()
    {
        final Activity activity = KINETIC.activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display.getOrientation();
    }

    public void start_connect( final int requestIndex, final HttpUriRequest in_request )
    {
        // The same requestIndex is what stop_connect later passes to CancelHttpRequestTask. The
        // request runs through HttpRequestRunnable on the UI thread.
        KINETIC.activity.runOnUiThread( new HttpRequestRunnable( KINETIC, requestIndex, in_request ) );
    }

    public void stop_connect( final int requestIndex )
    {
        KINETIC.activity.runOnUiThread( new CancelHttpRequestTask( KINETIC, requestIndex ) );
    }

}
