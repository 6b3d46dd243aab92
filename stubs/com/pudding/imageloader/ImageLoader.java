// A small stand-in for the com.pudding library, written for this project:
// loads a URL (downloaded into the cache dir) or a local file into an ImageView on a thread pool.
package com.pudding.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pudding.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    /** Order in which waiting requests run: oldest first or newest first. */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader sInstance;

    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        BlockingQueue<Runnable> queue;
        if (type == Type.LIFO) {
            queue = new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(Runnable r) {
                    return offerFirst(r);
                }
            };
        } else {
            queue = new LinkedBlockingQueue<Runnable>();
        }
        int n = Math.max(1, threadCount);
        executor = new ThreadPoolExecutor(n, n, 0L, TimeUnit.MILLISECONDS, queue);
    }

    /** The first call fixes the thread count and order. */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (sInstance == null) {
            sInstance = new ImageLoader(threadCount, type);
        }
        return sInstance;
    }

    public void loadImage(String path, ImageView view, boolean isFromNet) {
        loadImage(null, path, view, isFromNet, null, 0);
    }

    public void loadImage(String path, ImageView view, boolean isFromNet, Drawable placeholder, int n) {
        loadImage(null, path, view, isFromNet, placeholder, n);
    }

    /** n is accepted for the callers and not used by this stand-in. */
    public void loadImage(final ImageRequestListener listener, final String path, final ImageView view,
                          final boolean isFromNet, final Drawable placeholder, int n) {
        final File cacheDir = view.getContext().getCacheDir();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String file = null;
                Bitmap bitmap = null;
                try {
                    file = isFromNet ? download(path, cacheDir) : path;
                    bitmap = BitmapFactory.decodeFile(file);
                } catch (Exception e) {
                    Logger.e("ImageLoader: " + path + ": " + e.getMessage());
                }
                final String localPath = file;
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (listener == null || !listener.onResourceReady(localPath, result)) {
                                view.setImageBitmap(result);
                            }
                        } else if (listener == null || !listener.onLoadFailed(placeholder)) {
                            if (placeholder != null) {
                                view.setImageDrawable(placeholder);
                            }
                        }
                    }
                });
            }
        });
    }

    private static String download(String url, File dir) throws IOException {
        File target = new File(dir, "pud_img_" + Integer.toHexString(url.hashCode()));
        if (target.length() > 0) {
            return target.getAbsolutePath();
        }
        File part = new File(dir, target.getName() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        return target.getAbsolutePath();
    }
}
