/*
 * Loads images from URLs on a new background thread per request and hands them back on the main
 * thread. loadDrawable first looks in a cache of soft references keyed by URL string. A hit is
 * returned at once with no callback. A miss starts a download and returns null. The download
 * decodes the stream into a Bitmap, wraps it with the context's resources, and posts both the
 * cache write and the callback to the main looper, so the map is only written there.
 */
package com.belvovik.insure.baobei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片：后台线程下载，主线程回调
 */
public class AsyncImageLoader {
    private Context context;
    /**
     * Values are soft references, so the garbage collector may clear them under memory pressure; a
     * cleared entry counts as a miss and the image is downloaded again.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    /**
     * 已缓存时直接返回图片（不回调）；否则返回 null，下载完成后在主线程回调
     *
     * @throws IOException 地址不合法
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) throws IOException {
        SoftReference<Drawable> ref = imageCache.get(imageUrl);
        if (ref != null && ref.get() != null) {
            return ref.get();
        }
        // A malformed URL throws here, before any thread starts, so the caller sees the
        // IOException directly.
        final URL url = new URL(imageUrl);
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = url.openStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // An image that cannot be decoded ends the thread without calling the
                    // callback, as does any IOException from the connection, so the caller keeps
                    // the null it got.
                    if (bitmap == null) {
                        return;
                    }
                    final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageCache.put(imageUrl, new SoftReference<>(drawable));
                            callback.imageLoaded(drawable, imageUrl);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return null;
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
