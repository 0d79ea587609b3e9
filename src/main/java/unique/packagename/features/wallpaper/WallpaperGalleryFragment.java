/*
 * Shows the built-in wallpapers as a four-column grid. It lists the names in the "wallpaper" asset
 * folder and maps each name to a file URI of the same name under the storage folder
 * "wallpaper/gallery/". Tapping an item returns that URI as an activity result under
 * KEY_RESULT_URI, which WallpaperChooserBottomDialog reads for request 100.
 */
package unique.packagename.features.wallpaper;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatra.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.features.gallery.GalleryFragment;
import unique.packagename.util.StorageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Intent;

public class WallpaperGalleryFragment extends GalleryFragment {

    public final static String KEY_RESULT_URI = "key_result_uri";
    private static final int SPAN_COUNT = 4;
    private List<String> mUriPaths;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // getAdapter builds from mUriPaths, so the list is filled before the gallery is shown.
        loadUris();
        showGallery();

        return view;
    }

    private void loadUris() {
        String filesList[] = null;

        AssetManager assetManager = getContext().getAssets();

        try {
                filesList = assetManager.list("wallpaper");
        } catch (IOException e) {
            Log.e("StorageUtils", e);
        }


        mUriPaths = new ArrayList<>();
        for (int i = 0; i < filesList.length; i++) {
            mUriPaths.add(getWallpaperGalleryPath(filesList[i]));
        }

    }

    /**
     * For example, asset name "blue.jpg" becomes the file URI of the storage folder
     * "wallpaper/gallery/" followed by blue.jpg.
     */
    private String getWallpaperGalleryPath(String fileName) {
        return Uri.fromFile(new File
                (StorageUtils.getFolder("wallpaper/gallery/")
                        + fileName)).toString();
    }

    @Override
    public GalleryAdapter getAdapter() {
        return new MediaGalleryAdapter(this, mUriPaths, SPAN_COUNT);
    }

    /**
     * Intentionally empty: built-in wallpapers cannot be removed from this grid.
     */
    @Override
    public void deleteItem(Object item) {
    }


    public static class MediaGalleryAdapter extends GalleryAdapter<String> {

        private final WallpaperGalleryFragment fragment;
        private ImageLoader mLoader = ImageLoader.getInstance();

        public MediaGalleryAdapter(WallpaperGalleryFragment fragment, List<String> items, int spanCount) {
            // GalleryAdapter is an inner class of GalleryFragment, so its constructor needs this
            // enclosing fragment instance.
            fragment.super(items, spanCount);
            this.fragment = fragment;
        }

        /**
         * Returns the tapped item as a Uri extra with RESULT_OK and closes the hosting activity.
         */
        @Override
        public void onItemClick(String item) {
            Intent result = new Intent();
            result.putExtra(KEY_RESULT_URI, Uri.parse(item));
            fragment.getActivity().setResult(Activity.RESULT_OK, result);
            fragment.getActivity().finish();
        }


        @Override
        public void setThumbnail(ViewHolder holder, final String item) {
            // Images load from the file URI string through the shared ImageLoader instance.
            mLoader.displayImage(item, holder.imageView);
        }
    }
}
