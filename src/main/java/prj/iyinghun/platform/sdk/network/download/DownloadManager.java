/*
 * Queues HTTP file downloads, runs each on its own thread and reports to a listener on the main
 * thread. add stores a task that writes the url to dir/fileName. downloadAll starts one Thread per
 * stored task and empties the queue; both methods are synchronized on the instance. Each task
 * streams the body into the file and posts progress percentages, then onFinished or onFail.
 */
package prj.iyinghun.platform.sdk.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads files over HTTP: add queues a download (url to dir/fileName), downloadAll starts the
 * queued ones, a thread each. The listener hears on the UI thread: the progress in percent as it
 * grows, then onFinished or onFail.
 */
public final class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();
    private final List<Runnable> queue = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void add(final String url, String dir, String fileName, final DownloadListner listener) {
        final File file = new File(dir, fileName);
        queue.add(() -> download(url, file, listener));
    }

    public synchronized void downloadAll() {
        // Tasks added after this call wait for the next downloadAll.
        for (Runnable task : queue) {
            new Thread(task).start();
        }
        queue.clear();
    }

    private void download(String url, File file, final DownloadListner listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any code other than 200 becomes an IOException, so the listener gets onFail with
                // the HTTP code in the message.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length. In that case no
            // progress is posted, only the final callback.
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is posted only when the whole percent grows. With total 20000 and
                    // reads that fill the buffer, done reaches 8192, 16384 and 20000, which posts
                    // 40, 81 and 100.
                    if (total > 0 && done * 100 / total > percent) {
                        percent = (int) (done * 100 / total);
                        final float progress = percent;
                        mainHandler.post(() -> listener.onProgress(progress));
                    }
                }
            }
            // This is posted only after both streams have closed, so the file is complete when
            // onFinished runs.
            mainHandler.post(listener::onFinished);
        } catch (final IOException e) {
            mainHandler.post(() -> listener.onFail("下载失败: " + e.getMessage()));
        }
    }
}
