/*
 * Keeps decoded bitmaps in memory, keyed by URL, for Volley's ImageLoader, with the cache size and
 * each entry's cost counted in kilobytes.
 */
package com.syvarix.universalnewsfeed;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public LruBitmapCache() {
        this(getDefaultLruCacheSize());
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }
    public static int getDefaultLruCacheSize() {
        final long maxMemory =
                Runtime.getRuntime().maxMemory();
        // This is the heap limit in KB, and one eighth of it becomes the cache: a 256 MB heap
        // gives 262144 KB and a 32768 KB cache.
        final int cacheSize = (int) (maxMemory / 1024);
        return cacheSize / 8;
    }
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Cost in KB: a 1000×500 ARGB_8888 bitmap has 4000 row bytes, and 4000×500/1024 = 1953 KB.
        // Integer division rounds down, so bitmaps under 1 KB cost 0.
        return  value.getRowBytes() * value.getHeight() / 1024;
    }
    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
