package util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Runs a prepared request off the UI thread and hands the answer's body to the callback on the UI
 * thread. When asked it shows a cancelable progress dialog (as CodecUtil.progressDialog); it stays
 * up after the answer, for the caller's listener to close, and cancelling it cancels the request.
 */
public class HttpTask extends AsyncTask<Void, Void, String> {

    public interface HttpCallback {
        void onSuccess(String response);
        void onError(String message);
        void onCancel();
    }

    public HttpURLConnection connection;
    public byte[] body;
    public HttpCallback callback;
    /** Why no answer came. */
    public String error;

    public void execute(Activity activity, HttpURLConnection connection, byte[] body, String message, boolean showProgress, HttpCallback callback) {
        this.connection = connection;
        this.body = body;
        this.callback = callback;
        if (showProgress) {
            CodecUtil.closeProgressDialog(activity);
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setOnCancelListener(d -> cancel(true));
            dialog.show();
            CodecUtil.progressDialog = dialog;
        }
        // Started after the caller returns: callers disconnect the connection in a finally right
        // after handing it over, which must come before it connects.
        new Handler(Looper.getMainLooper()).post(() -> executeOnExecutor(THREAD_POOL_EXECUTOR));
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // An error status still carries the server's JSON answer.
            connection.getResponseCode();
            InputStream in = connection.getErrorStream();
            if (in == null) {
                in = connection.getInputStream();
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (IOException e) {
            error = "IO エラーです。" + e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null) {
            callback.onError(error);
        } else {
            callback.onSuccess(response);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }
}
