/*
 * Singleton loader with two cache levels: an LRU memory cache keyed by url plus sample size, and
 * one file per url under external storage. setDrawableByUrl serves a memory hit at once; otherwise
 * it shows the default and schedules loadBitmap on a pool of three daemon threads.
 * getBitmapDrawableByUrl always goes through the pool. loadBitmap checks memory, then the file,
 * downloading it when absent, then decodes, caches and returns the bitmap, and the result is
 * posted to the main thread. mViewUrls holds the latest url per view so that stale results are
 * dropped.
 */
package com.lenovo.vcs.magicshow.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.common.utils.FileUtil;
import com.lenovo.vcs.magicshow.common.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images by URL in the background. A downloaded image is kept on external storage under
 * generateFilePath(url) and, once decoded, in a memory cache. Results reach the caller on the
 * main thread, after the file has been written.
 */
public class ImageLoadManager {
    private static final String TAG = "ImageLoadManager";
    private static final String IMAGE_DIR = "/magicshow/image/";
    private static final int TIMEOUT_MS = 15 * 1000;
    /**
     * At most three downloads or decodes run at once; further requests wait in the pool's queue.
     */
    private static final int LOAD_THREADS = 3;

    private static ImageLoadManager sInstance;

    /**
     * Limit and entry sizes are both in KB, so they compare in the same unit.
     */
    private final android.util.LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view was last asked to show; written and read on the main thread only. */
    private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

    public interface BitmapCallback {
        /**
         * Runs on the main thread. drawable is null when the image could not be loaded (or the
         * fallback given to getBitmapDrawableByUrl).
         */
        Bitmap onGetBitmapFinish(String url, BitmapDrawable drawable);
    }

    private ImageLoadManager() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // With a 256 MB heap the limit is 268435456 / 1024 / 8 = 32768 KB; once the summed entry
        // sizes pass it, the least recently used entries are evicted first.
        mMemoryCache = new android.util.LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bitmap size in KB rounded down, so a bitmap under 1 KB counts as 0 toward the
                // limit.
                return bitmap.getByteCount() / 1024;
            }
        };
        mExecutor = Executors.newFixedThreadPool(LOAD_THREADS, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Numbered names ImageLoad-1, -2 and -3 tell the pool threads apart; daemon so
                // they do not keep the process alive.
                Thread t = new Thread(r, "ImageLoad-" + mCount.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized ImageLoadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoadManager();
        }
        return sInstance;
    }

    /**
     * The cache file of url: <external storage>/magicshow/image/<md5 of url>, without an
     * extension. Null for a null url.
     */
    public String generateFilePath(String url) {
        if (url == null) {
            return null;
        }
        // The same url always maps to the same file, so the disk cache outlives the process;
        // sample size is not part of the path, so every size decodes from one full download.
        return Environment.getExternalStorageDirectory().getPath() + IMAGE_DIR + md5(url);
    }

    /**
     * Call on the main thread. Shows the image of url in view; defaultDrawable (may be null) is
     * shown while loading and when loading fails. sampleSize is the decode subsampling, 1 for
     * full size. When the view is handed another url meanwhile, the older result is dropped.
     */
    public void setDrawableByUrl(final String url, final ImageView view,
            final Drawable defaultDrawable, final int sampleSize) {
        // Recorded before anything else, so a load started earlier for this view sees the new url
        // and drops its result; the weak map does not keep the view alive.
        mViewUrls.put(view, url);
        // A null url skips the cache; loadBitmap also returns null for it, so the default stays
        // shown.
        Bitmap cached = url == null ? null : mMemoryCache.get(cacheKey(url, sampleSize));
        if (cached != null) {
            view.setImageDrawable(new BitmapDrawable(view.getResources(), cached));
            return;
        }
        // Without a default, the view keeps what it showed before, possibly an image of an earlier
        // url, until the load ends.
        if (defaultDrawable != null) {
            view.setImageDrawable(defaultDrawable);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, sampleSize);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread after the load: if the view was given another
                        // url meanwhile, for example as a reused list row, this result is dropped;
                        // a null url stored for the view also returns here.
                        String wanted = mViewUrls.get(view);
                        if (wanted == null || !wanted.equals(url)) {
                            return;
                        }
                        if (bitmap != null) {
                            view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
                        } else if (defaultDrawable != null) {
                            view.setImageDrawable(defaultDrawable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads url and hands the image to callback on the main thread; when loading fails the
     * callback gets failDrawable (may be null). On success the file generateFilePath(url) exists
     * when the callback runs.
     */
    public void getBitmapDrawableByUrl(final String url, final BitmapCallback callback,
            final BitmapDrawable failDrawable) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Always full size, so cacheKey gives the bare url and the entry is shared with
                // setDrawableByUrl calls that pass 1.
                final Bitmap bitmap = loadBitmap(url, 1);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable drawable = failDrawable;
                        if (bitmap != null) {
                            // The app context's resources are used because no view is at hand
                            // here.
                            drawable = new BitmapDrawable(MagicShowApplication.getAppContext()
                                    .getResources(), bitmap);
                        }
                        if (callback != null) {
                            callback.onGetBitmapFinish(url, drawable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a loader thread: memory cache, then the cache file, then the network.
     */
    private Bitmap loadBitmap(String url, int sampleSize) {
        if (url == null) {
            return null;
        }
        String key = cacheKey(url, sampleSize);
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // Not null here, since a null url returned above.
        File file = new File(generateFilePath(url));
        // An existing file is used as it is; download renames only a fully written temp file into
        // place, so a present file was written to the end.
        if (!file.exists() && !download(url, file)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values below 2 decode at full size; 4 decodes a 1600x1200 image as 400x300.
        options.inSampleSize = sampleSize > 1 ? sampleSize : 1;
        try {
            InputStream in = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
            return null;
        }
        if (bitmap == null) {
            Log.w(TAG, "not an image: " + url);
            return null;
        }
        // Stored under the sample-size key, so full and subsampled versions are separate entries.
        mMemoryCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Downloads into a temporary file beside target and renames it, so target is either absent
     * or complete.
     */
    private boolean download(String url, File target) {
        File dir = target.getParentFile();
        // Fails early when the image directory cannot be made, before any network use.
        if (!FileUtil.createParentDir(target)) {
            Log.e(TAG, "cannot create " + dir);
            return false;
        }
        File tmp = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Any code other than 200 counts as failure, and no file is written.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + " answered " + code);
                return false;
            }
            // Made in the same directory so the rename stays within one file system; its name
            // starts with the target's name.
            tmp = File.createTempFile(target.getName(), ".tmp", dir);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // out is closed first, so all data is written before the rename.
                out.close();
                in.close();
            }
            if (!tmp.renameTo(target)) {
                Log.e(TAG, "cannot move " + tmp + " to " + target);
                // When the rename fails but target exists, for example written by another loader
                // thread for the same url, the load still counts as success.
                return target.exists();
            }
            // Cleared so finally skips the delete; on every other exit the partial temp file is
            // removed.
            tmp = null;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed", e);
            return false;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String cacheKey(String url, int sampleSize) {
        // ("u", 4) gives "u#4", while sample sizes of 1 or less map to the bare url.
        return sampleSize > 1 ? url + "#" + sampleSize : url;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Two lowercase hex digits per byte, so the 16-byte digest gives a 32-character
                // name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required in every Java platform, so neither exception is expected;
            // both are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
