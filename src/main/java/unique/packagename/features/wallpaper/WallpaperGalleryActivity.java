/*
 * Hosts WallpaperGalleryFragment in a plain frame so a built-in wallpaper can be picked; the
 * fragment sets the result and finishes this activity.
 */
package unique.packagename.features.wallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActionBarActivity;

public class WallpaperGalleryActivity extends VippieActionBarActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_frame);

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_frame, new WallpaperGalleryFragment());
        transaction.commit();
    }

    @Override
    public String getName() {
        // The screen title comes from the wallpaper gallery string resource.
        return getString(R.string.wallpaper_chooser_wallpaper_galery);
    }
}
