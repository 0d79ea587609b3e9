/*
 * Contract for getting an image by key right away or later through a callback, and for dropping a
 * stored image.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

public interface IImageRepository<T> {

    Bitmap requestImage(T key, IImageRepositoryCallback<T> callback);
    void invalidateImage(T key);

    interface IImageRepositoryCallback<T>{
        void onImageReady(T key, Bitmap image);
    }
}
