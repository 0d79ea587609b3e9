/*
 * Stores bitmaps in memory by key and loads missing ones on a single background thread.
 * requestImage returns the stored bitmap if there is one. Otherwise it queues an ImageLoadTask and
 * returns the default bitmap. The task tries each IImageLoader in array order, stores the first
 * non-null result if that loader allows caching, and passes the bitmap to the callback. All cache
 * access is synchronized on the map, because the worker thread and callers touch it at the same
 * time.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSynchronizationManager;

public class ImageRepository<T> implements IImageRepository<T> {

    private final Map<T, BitmapWrapper> mBitmapCache = new HashMap<T, BitmapWrapper>();

    Bitmap mDefaultBitmap;

    /**
     * A single worker runs loads one at a time, in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    IImageLoader<T>[] mImageLoaders;

    public ImageRepository(IImageLoader<T>[] imageLoaders) {

        this.mImageLoaders = imageLoaders;
    }

    public void clear() {
        synchronized (mBitmapCache) {
            mBitmapCache.clear();
        }
    }

    public void close() {
        // Interrupts the worker. After this, submitLoad logs the rejected submission instead of
        // throwing.
        mExecutor.shutdownNow();
    }

    public void setDefaultBitmap(Bitmap defaultBitmap) {
        mDefaultBitmap = defaultBitmap;
    }

    @Override
    public Bitmap requestImage(T key, IImageRepositoryCallback<T> callback) {
        BitmapWrapper wrapper = getFromCache(key);

        Bitmap bitmap;
        if (wrapper != null) {
            bitmap = wrapper.getBitmap();
        } else {
            submitLoad(key, callback);
            bitmap = mDefaultBitmap; // real image is loaded asynchronously
        }

        return bitmap;
    }

    @Override
    public void invalidateImage(T key) {
        removeFromCache(key);
    }

    protected BitmapWrapper getFromCache(T key) {
        synchronized (mBitmapCache) {
            return mBitmapCache.get(key);
        }
    }

    protected boolean removeFromCache(T key) {
        synchronized (mBitmapCache) {
            return mBitmapCache.remove(key) != null;
        }
    }

    protected void addToCache(T key, BitmapWrapper bitmapWrapper) {
        synchronized (mBitmapCache) {
            mBitmapCache.put(key, bitmapWrapper);
        }
    }

    protected void submitLoad(T key, IImageRepositoryCallback<T> callback) {
        ImageLoadTask r = new ImageLoadTask(this, key, callback);

        try {
            mExecutor.submit(r);
        } catch (Exception e) {
            // never crash here if exception occurs when submitting runnable
            Log.w(e);
        }
    }

    /**
     * Assumes the keys are Contact objects. For each cached contact it asks the SIP
     * synchronization manager which of the contact's phones are known numbers, and it removes the
     * entry if one of them equals login. A key that fails the cast is logged and skipped, and
     * nothing is removed when the manager is null.
     */
    public boolean removeAvatarByLogin(String login) {
        synchronized (mBitmapCache) {
            boolean removed = false;
            Iterator<Entry<T, BitmapWrapper>> iterator = mBitmapCache.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<T, BitmapWrapper> next = iterator.next();

                Contact contact = null;
                try {
                    contact = (Contact) next.getKey();
                    SipContactsSynchronizationManager m = VippieApplication.getSipManager().getSipContactsSynchronizationManager();
                    if (m != null) {
                        List<String> existVippieNumber = m.containsVippieNumbersCached(contact.getPhones());
                        if (existVippieNumber != null && existVippieNumber.size() > 0) {
                            for (String num : existVippieNumber) {
                                if (login.equals(num)) {
                                    // Removing through the iterator is the only way to delete
                                    // while iterating the HashMap without a
                                    // ConcurrentModificationException.
                                    iterator.remove();
                                    removed = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.i("Error casting map item to Contact", e);
                }
            }
            return removed;
        }
    }

    /**
     * Records whether the loader that made the bitmap allows caching, so that ImageLoadTask can
     * decide whether to store it.
     */
    static class BitmapWrapper {

        private boolean mCachingAllowed;

        public Bitmap mBitmap;

        public BitmapWrapper(Bitmap bitmap, boolean cachingAllowed) {
            mBitmap = bitmap;
            mCachingAllowed = cachingAllowed;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public boolean cachingAllowed() {
            return mCachingAllowed;
        }
    }

    public interface IImageLoader<T> {
        Bitmap load(T key);

        boolean cachingAllowed();
    }

    class ImageLoadTask implements Runnable {
        private IImageRepositoryCallback mCallback;

        private Object mKey;
        final ImageRepository repository;

        public ImageLoadTask(ImageRepository imageRepository, Object key, IImageRepositoryCallback callback) {

            repository = imageRepository;
            mKey = key;
            mCallback = callback;
        }

        @Override
        public void run() {

            // The cache is checked again on the worker thread, because an earlier queued task for
            // the same key may already have stored the bitmap.
            BitmapWrapper wrapper = repository.getFromCache(mKey);

            // load only if no one else has done it before us
            if (wrapper == null) {
                wrapper = loadSafely();
                if (wrapper != null && wrapper.cachingAllowed()) {

                    repository.addToCache(mKey, wrapper);
                }
            }

            // The callback runs on the worker thread and is skipped when no bitmap was found, so
            // callers keep the default image in that case.
            if (mCallback != null) {
                Bitmap bitmap = null;
                if (wrapper != null) bitmap = wrapper.getBitmap();
                if (bitmap != null) mCallback.onImageReady(mKey, bitmap);
            }
        }

        /**
         * A loader that throws or returns null is logged or skipped, and the next one is tried.
         * For example, with loaders [A, B], if A returns null and B returns a bitmap, B's bitmap
         * is used together with B's caching flag.
         */
        private BitmapWrapper loadSafely() {
            for (IImageLoader loader : repository.mImageLoaders) {
                Bitmap bitmap = null;
                try {
                    bitmap = loader.load(mKey);
                    if (bitmap != null) {
                        return new BitmapWrapper(bitmap, loader.cachingAllowed());
                    }
                } catch (Throwable t) {
                    Log.e(String.format("Error while loading bitmap: %s", t));
                }
            }

            return null;
        }

        private Bitmap getDefaultIfNull(Bitmap bitmap) {
            return (bitmap == null) ? repository.mDefaultBitmap : bitmap;
        }
    }
}
