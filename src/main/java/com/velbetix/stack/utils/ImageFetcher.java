/*
 * Maps each request to a cache key: the address, plus a suffix for thumbnails. A hit in the shared
 * memory cache is shown at once. Otherwise a BitmapWorkerTask downloads into the disk cache
 * through VelbetixHttpClient and decodes the file. mPendingTasks ties each view to its latest
 * task, so a reused view, as in a list, shows only the image asked for last. The memory cache is
 * static and shared, while the disk folder and the pending-task map belong to each fetcher.
 */
package com.velbetix.stack.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.velbetix.network.client.VelbetixHttpClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Loads images from the web into ImageViews in the background. Each image is downloaded once into
 * a disk cache (the "images" folder of the app's cache dir); decoded bitmaps are kept in a memory
 * cache shared by all fetchers once addImageCache() was called. Until an image is ready the view
 * shows the loading image given, or nothing. A null address just shows the loading image.
 * Call from the main thread.
 */
public class ImageFetcher {
    private static final String TAG = ImageFetcher.class.getSimpleName();
    private static final String DISK_CACHE_FOLDER = "images";
    // thumbnails are decoded down to about this many pixels a side
    private static final int THUMBNAIL_SIZE = 100;
    private static final String THUMBNAIL_KEY_SUFFIX = "#thumbnail";

    private static LruCache<String, Bitmap> sMemoryCache;

    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;
    // The task each view waits for; a newer request for the same view replaces it.
    private WeakHashMap<ImageView, BitmapWorkerTask> mPendingTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

    public ImageFetcher(Context context) {
        mDiskCacheDir = new File(context.getCacheDir(), DISK_CACHE_FOLDER);
    }

    /**
     * Attaches the memory cache, sized to an eighth of the heap and shared by every fetcher.
     */
    public void addImageCache(FragmentActivity activity) {
        if (sMemoryCache == null) {
            // maxMemory is in bytes. A 64 MB heap gives 67108864 / 1024 / 8 = 8192 KB, and sizeOf
            // counts in KB to match.
            int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            sMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        // A fetcher that never calls this keeps a null mMemoryCache, so it always decodes from
        // disk and keeps nothing in memory.
        mMemoryCache = sMemoryCache;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, false, 0, null);
    }

    public void loadImage(String url, ImageView imageView, int loadingResId) {
        loadImage(url, imageView, false, loadingResId, null);
    }

    public void loadImage(String url, ImageView imageView, Bitmap loadingBitmap) {
        loadImage(url, imageView, false, 0, loadingBitmap);
    }

    /**
     * Like loadImage, but decodes the image down to a thumbnail.
     */
    public void loadThumbnailImage(String url, ImageView imageView, int loadingResId) {
        loadImage(url, imageView, true, loadingResId, null);
    }

    /**
     * Empties the memory cache and deletes the downloaded files.
     */
    public void clearCache() {
        // Evicting empties the shared cache for every fetcher, while only this fetcher's folder is
        // emptied below.
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
        // listFiles gives null when the folder does not exist yet.
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void loadImage(String url, ImageView imageView, boolean thumbnail, int loadingResId,
            Bitmap loadingBitmap) {
        // The previous task for this view is cancelled before anything else, so a late result for
        // an older address cannot replace the new one. cancel(false) does not interrupt a download
        // already running.
        BitmapWorkerTask pendingTask = mPendingTasks.remove(imageView);
        if (pendingTask != null) {
            pendingTask.cancel(false);
        }

        String key = thumbnail ? url + THUMBNAIL_KEY_SUFFIX : url;
        Bitmap bitmap = null;
        if (url != null && mMemoryCache != null) {
            bitmap = mMemoryCache.get(key);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // A resource id wins over loadingBitmap. With neither, setImageBitmap(null) clears the
        // view, so a reused view does not keep its old image.
        if (loadingResId != 0) {
            imageView.setImageResource(loadingResId);
        } else {
            imageView.setImageBitmap(loadingBitmap);
        }
        if (url == null) {
            return;
        }

        BitmapWorkerTask task = new BitmapWorkerTask(url, key, thumbnail, imageView);
        mPendingTasks.put(imageView, task);
        // THREAD_POOL_EXECUTOR lets images load in parallel instead of queueing on AsyncTask's
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        int inSampleSize = 1;
        // For 1000x600 and reqSize 100, the halves 500x300 and 250x150 pass and 125x75 fails. The
        // result is 4, and the bitmap decodes at 250x150.
        while (options.outWidth / (inSampleSize * 2) >= reqSize
                && options.outHeight / (inSampleSize * 2) >= reqSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private String mUrl;
        private String mKey;
        private boolean mThumbnail;
        private WeakReference<ImageView> mImageViewReference;

        BitmapWorkerTask(String url, String key, boolean thumbnail, ImageView imageView) {
            mUrl = url;
            mKey = key;
            mThumbnail = thumbnail;
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The name is the MD5 of the full address, so thumbnail and full-size requests for one
            // address share a single stable file.
            File file = new File(mDiskCacheDir, EncyptUtil.md5(mUrl));
            // An existing file is taken as complete, because downLoadImgFile only renames a
            // finished temp file into place.
            if (!file.exists()) {
                String path = VelbetixHttpClient.downLoadImgFile(mUrl, file.getName(), mDiskCacheDir.getPath());
                if (path == null) {
                    Log.d(TAG, "could not load " + mUrl);
                    return null;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (mThumbnail) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE);
                options.inJustDecodeBounds = false;
            }
            // Gives null when the file cannot be decoded. The file stays on disk and is decoded
            // again on the next request.
            return BitmapFactory.decodeFile(file.getPath(), options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Called on the main thread only for tasks that were not cancelled. A cancelled task's
            // bitmap goes to onCancelled and is neither cached nor shown.
            if (bitmap != null && mMemoryCache != null) {
                mMemoryCache.put(mKey, bitmap);
            }
            ImageView imageView = mImageViewReference.get();
            // The identity check drops results for a view that has since had a newer request. A
            // failed load leaves the loading image in place.
            if (imageView != null && mPendingTasks.get(imageView) == this) {
                mPendingTasks.remove(imageView);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
