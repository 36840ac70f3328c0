package com.valreren.app.media;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Data sources for the video player that read through a disk cache (app cache dir, "video"):
 * at most maxCacheBytes in all, least recently used evicted first, cache files of at most
 * maxFileBytes each. Call release() when the player is done.
 */
public class VideoCache implements DataSource.Factory {

    // ExoPlayer allows one SimpleCache per folder at a time, so it is shared until released.
    private static SimpleCache simpleCache;

    private final DefaultDataSourceFactory upstreamFactory;
    private final long maxFileBytes;

    public VideoCache(Context context, long maxCacheBytes, long maxFileBytes) {
        this.upstreamFactory = new DefaultDataSourceFactory(context, "valreren");
        this.maxFileBytes = maxFileBytes;
        synchronized (VideoCache.class) {
            if (simpleCache == null) {
                simpleCache = new SimpleCache(new File(context.getCacheDir(), "video"),
                        new LeastRecentlyUsedCacheEvictor(maxCacheBytes), new ExoDatabaseProvider(context));
            }
        }
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource(simpleCache, upstreamFactory.createDataSource(), new FileDataSource(),
                new CacheDataSink(simpleCache, maxFileBytes),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    public void release() {
        synchronized (VideoCache.class) {
            if (simpleCache != null) {
                simpleCache.release();
                simpleCache = null;
            }
        }
    }
}
