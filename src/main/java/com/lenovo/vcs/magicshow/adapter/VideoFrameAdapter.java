/*
 * Supplies a strip of video thumbnails, one per 3 seconds of a clip, for a range-selection bar.
 * setTotalCount opens the video with a MediaMetadataRetriever, works out the item count and square
 * item size, reports them to the thumb listener and refreshes the list. getView sizes each cell,
 * shortening the last one to the leftover fraction, and asks getFrame for its image. getFrame
 * takes the image from an LRU memory cache or decodes it on a small thread pool, crops it to
 * 160x160 and posts it back through a Handler. Bitmaps leaving the cache or passed to recycle are
 * recycled, and release shuts down the pool and the retriever.
 */
package com.lenovo.vcs.magicshow.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.BaseActivity;
import com.lenovo.vcs.magicshow.common.LruCache;
import com.lenovo.vcs.magicshow.view.rangebar.RangeBar;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoFrameAdapter extends BaseAdapter {

    private static final int MIN_MEMORY_CACHE_COUNT = 12;
    /**
     * Cache limit in KB: an eighth of the heap, capped at 5 MB. For example, a 64 MB heap gives
     * 8192 KB, so the cap of 5120 KB applies.
     */
    private static final int MAX_MEMORY_CACHE_SIZE = Math.min(
            (int) Runtime.getRuntime().maxMemory() / 1024 / 8, 5 * 1024); // KB
    private int mTotalCount;
    /**
     * Fraction of a full 3-second item that the last item covers; it is 0 when the length is a
     * whole multiple of 3 s.
     */
    private float mLastItemPercent;
    private ThreadPoolExecutor mThreadPool;
    /**
     * Bounded, fair queue of pending decodes; with one core thread, extra threads up to five start
     * only once all 128 slots are full.
     */
    private final BlockingQueue<Runnable> WORK_QUEUE = new ArrayBlockingQueue<Runnable>(
            128, true);
    /**
     * A task rejected by a full queue replaces the oldest queued one, so the rows just shown are
     * decoded first; after shutdown it is dropped.
     */
    private final RejectedExecutionHandler REJECT_HANDLER = new ThreadPoolExecutor.DiscardOldestPolicy();

    private LruCache<String, Bitmap> mMemoryCache;
    private Handler mHandler;
    private BaseActivity mContext;
    private int mItemWidth;
    /**
     * Opened by setTotalCount and shared by every decode task running on the pool threads.
     */
    MediaMetadataRetriever retriever;

    public interface OnThumChangeListener {
        public void setRightThumX(long videoTotalTime, float thumLeftX);
    }

    private OnThumChangeListener mThumChangeListener;

    public void setmThumChangeListener(OnThumChangeListener mThumChangeListener) {
        this.mThumChangeListener = mThumChangeListener;
    }

    public VideoFrameAdapter(BaseActivity context) {
        mHandler = new Handler();
        // Idle threads above the single core thread end after 3000 microseconds.
        mThreadPool = new ThreadPoolExecutor(1, 5, 3000,
                TimeUnit.MICROSECONDS, WORK_QUEUE, REJECT_HANDLER);
        mContext = context;
        Log.e("cxx", "MAX_MEMORY_CACHE_SIZE=" + MAX_MEMORY_CACHE_SIZE
                + " MIN_MEMORY_CACHE_COUNT=" + MIN_MEMORY_CACHE_COUNT);
        mMemoryCache = new LruCache<String, Bitmap>(MAX_MEMORY_CACHE_SIZE,
                MIN_MEMORY_CACHE_COUNT) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB to match the KB limit; a null bitmap counts as 0.
                return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() / 1024 : 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                    Bitmap oldValue, Bitmap newValue) {
                Log.d("chenyi", "entryRemoved key...." + key);
                // A bitmap that leaves the cache, by eviction or by replacement, is recycled at
                // once.
                VideoFrameAdapter.this.doIfNeedToRecycle(oldValue);
            }

        };

    }

    public int getTotalCount() {
        return mTotalCount;
    }
    
    /**
     * Recycles every cached bitmap but leaves the entries in the cache; getFrame treats a recycled
     * hit as a miss and decodes the frame again.
     */
    public void recycle() {
        Log.d("chenyi", "recyle all pic");
        Set<Map.Entry<String, Bitmap>> set = mMemoryCache.getAll();
        if (set != null) {
            Iterator<Map.Entry<String, Bitmap>> iterator = set.iterator();
            if (iterator != null) {
                while(iterator.hasNext()){
                    Map.Entry<String, Bitmap> entry = iterator.next();
                    Bitmap bitmap = entry.getValue();
                    doIfNeedToRecycle(bitmap);
                }
            }
        }
        
    }

    /**
     * time is the clip length in ms. getCount stays 0 until this sets mTotalCount, so no row asks
     * for a frame before the retriever is opened.
     */
    public void setTotalCount(String path, long time) {
        releaseRetriever();
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // For example, time 10000 ms gives 3.333 items, so countI becomes 4 and the last item
        // covers 0.333 of a full one.
        float count = Float.valueOf(time) / 1000 / 3;
        int countI = (int) count;
        mLastItemPercent = count - countI;
        if (mLastItemPercent != 0)
            countI++;
        mTotalCount = countI;
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Items are one fifth of the screen width less RangeBar.SEEK_BAR_IMAGE_WIDTH and 1 px; for
        // example, 1000 px left over gives 200 px squares.
        mItemWidth = (width - RangeBar.SEEK_BAR_IMAGE_WIDTH - 1) * 3 / 15;

        if (mThumChangeListener != null) {
            // The item width is passed to the listener as thumLeftX, together with the clip
            // length.
            mThumChangeListener.setRightThumX(time, mItemWidth);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTotalCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item objects; a row's content depends only on its position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.horizontal_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        int width;
        // Only a partial last item is narrowed: with 200 px items and 0.333 left over it becomes
        // 66 px wide, while its height stays the full item width.
        if (position == mTotalCount - 1 && mLastItemPercent != 0) {
            width = (int) (mItemWidth * mLastItemPercent);
        } else {
            width = mItemWidth;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
                .getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(width, mItemWidth);
        } else {
            layoutParams.width = width;
            layoutParams.height = mItemWidth;
        }
        Log.d("chenyi", "itemheight = " + mItemWidth);
        imageView.setLayoutParams(layoutParams);
        // The position tag lets a finished decode detect that this view was rebound to another
        // row.
        imageView.setTag(position);
        getFrame(imageView, position);

        return convertView;
    }

    /**
     * Center-crops the frame to a square and scales it to 160x160; for example, a 1280x720 frame
     * starts at x=280, is cropped to 720x720 and is scaled by 160/720.
     */
    private static Bitmap bitmapSmall(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int startX = 0;
        int startY = 0;
        if (width > height) {
            startX = (width - height) >> 1;
        }
        if (height > width) {
            startY = (height - width) >> 1;
        }
        int clipWidth = bitmap.getWidth() - startX * 2;
        int clipHeight = bitmap.getHeight() - startY * 2;
        float rw = 160f / clipWidth;
        float rh = 160f / clipHeight;
        matrix.postScale(rw, rh);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, startX, startY,
                clipWidth, clipHeight, matrix, true);
        return resizeBitmap;
    }

    private void getFrame(final ImageView view, final int position) {
        // Frame time in microseconds for getFrameAtTime, at 3 s per position, so position 2 asks
        // for 6000000; the same value keys the cache.
        final long time = position * 3L * 1000000;
        Bitmap cacheBitmap = mMemoryCache.get(String.valueOf(time));
        // A recycled cached bitmap is treated as missing, so a fresh one is decoded.
        if (cacheBitmap == null || cacheBitmap.isRecycled()) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    // OPTION_NEXT_SYNC takes the sync frame at or after this time; a null result
                    // leaves the cell empty.
                    Bitmap bitmap = retriever.getFrameAtTime(time,
                            MediaMetadataRetriever.OPTION_NEXT_SYNC);
                    if (bitmap != null) {
                        Log.e("cxx", "bitmap.size=" + bitmap.getWidth() + "x"
                                + bitmap.getHeight());
                        final Bitmap bitmap2 = bitmapSmall(bitmap);
                        Log.e("cxx", "bitmap2.size=" + bitmap2.getWidth() + "x"
                                + bitmap2.getHeight());
                        // Caching and display run on the Handler's thread, the one that built the
                        // adapter, rather than on the pool thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mMemoryCache.put(String.valueOf(time), bitmap2);
                                int tag = (Integer) view.getTag();
                                // If the view now shows another position, the frame is only cached
                                // and not shown.
                                if (tag == position) {
                                    view.setImageBitmap(bitmap2);
                                }
                            }
                        });
                    }
                }
            };
            // Clearing the image first keeps a recycled view from showing its previous row's frame
            // while the decode runs.
            view.setImageBitmap(null);
            mThreadPool.execute(task);
        } else {
            view.setImageBitmap(cacheBitmap);
        }

    }

    /**
     * For the owner that discards the adapter: queued decodes are dropped and the retriever is
     * released.
     */
    public void release() {
        mThreadPool.shutdownNow();
        releaseRetriever();
    }

    private void releaseRetriever() {
        if (retriever != null) {
            try {
                // Errors from release are ignored, so setTotalCount and release carry on past this
                // call.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * recycle bitmap
     * 
     * @param bitmap
     */
    public void doIfNeedToRecycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so a bitmap reached by both recycle and
        // eviction is not recycled twice.
        if (isValidBitmap(bitmap)) {
            Log.d("chenyi", "recyle....");
            bitmap.recycle();
        }
    }

    /**
     * check bitmap if valid
     * 
     * @param bitmap
     * @return true if not null and not recycled, false otherwise
     */
    public boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

}
