package jp.co.talrovo.vaanigemalib.downloader;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.common.DownloadException;

/**
 * Fetches each URL over HTTP into its target file. It waits while paused; cancelling stops it
 * between reads and removes the partial file. The result is null on success, a DownloadException
 * when the server could not be read (worth a retry), or the IOException of a file that could not
 * be written.
 */
public class DownloadWorker extends AsyncTask<Void, Integer, Exception> {

    /** Hears progress and the end, on the main thread. */
    public interface Listener {
        void onProgress(int percent);

        void onFinished(DownloadWorker worker);
    }

    public final List<String> urls;
    public final List<File> targets;
    /** Write to "target.part" and rename it once complete, so a target is never partial. */
    public final boolean rename;
    public final Listener listener;

    public volatile boolean paused;
    /** Percent of all files done. */
    public volatile int progress;
    public Exception failure;

    public DownloadWorker(List<String> urls, List<File> targets, boolean rename, Listener listener) {
        this.urls = urls;
        this.targets = targets;
        this.rename = rename;
        this.listener = listener;
    }

    @Override
    protected Exception doInBackground(Void... none) {
        try {
            while (paused) {
                Thread.sleep(100);
            }
            for (int i = 0; i < urls.size() && !isCancelled(); i++) {
                fetch(i);
            }
            return null;
        } catch (InterruptedException e) {
            // cancel(true) interrupted the wait
            return null;
        } catch (IOException | DownloadException e) {
            return e;
        }
    }

    private void fetch(int index) throws IOException, DownloadException {
        File target = targets.get(index);
        File part = rename ? new File(target.getPath() + ".part") : target;
        target.getParentFile().mkdirs();
        boolean done = false;
        try (OutputStream out = new FileOutputStream(part)) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls.get(index)).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new DownloadException("HTTP " + code + " " + urls.get(index));
                }
                long length = connection.getContentLengthLong();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                while (!isCancelled() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    read += n;
                    progress = (int) ((index + (length > 0 ? (double) read / length : 0)) * 100 / urls.size());
                    publishProgress(progress);
                }
                done = !isCancelled();
            } catch (IOException e) {
                throw new DownloadException(e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } finally {
            if (!done) {
                part.delete();
            }
        }
        if (done && rename && !part.renameTo(target)) {
            throw new IOException("cannot rename " + part + " to " + target);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Exception result) {
        failure = result;
        if (listener != null) {
            listener.onFinished(this);
        }
    }

    @Override
    protected void onCancelled(Exception result) {
        failure = result;
        if (listener != null) {
            listener.onFinished(this);
        }
    }
}
