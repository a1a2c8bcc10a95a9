/*
 * Process-wide memory cache of decoded asset bitmaps, keyed by asset path. loadDrawable answers a
 * hit at once. On a miss it starts the given ImageLoadTask on the thread pool; the task's
 * background step calls decode, which reads the asset, stores the drawable and hands it back for
 * display. The map is guarded by its own lock because decode runs on pool threads while lookups
 * run on the UI thread.
 */
package landator.master.bathroom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One cache of decoded photo assets for the whole app, keyed by asset path.
 */
public class ImageCache {

    private static ImageCache instance;

    private final Context context;

    private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the cache holds no activity alive. Later
            // calls ignore their argument and return the first instance.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset. When it is not cached yet, null is returned and
     * the task is started: it decodes the asset off the UI thread, caches it and shows it.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable;
        synchronized (drawables) {
            drawable = drawables.get(assetPath);
        }
        if (drawable == null) {
            // The thread pool lets several misses decode in parallel. The null returned below
            // tells the caller the image will arrive through the task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    /** Decodes the asset and caches it; null when the asset cannot be read. */
    BitmapDrawable decode(String assetPath) {
        BitmapDrawable drawable = null;
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } finally {
                // The stream is closed even when decoding throws.
                in.close();
            }
            synchronized (drawables) {
                // Reached only after the asset opened. A path that cannot be read is never stored,
                // so every later load of it starts a new attempt.
                drawables.put(assetPath, drawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
