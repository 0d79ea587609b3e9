/*
 * Shows one image in a CropImageView and lets a host activity rotate it, toggle crop mode and save
 * the crop through the IImageOperations methods. The image comes from either a Uri, drawn through
 * the shared ImageLoader, or a Bitmap placed in the arguments by the matching getInstance factory.
 * Rotating and saving a crop both overwrite the file at mUri's path with a PNG of the view's
 * current bitmap. Requests made before onCreateView has built the view are kept as flags that
 * checkForScheduledActions replays, rotation first.
 */
package unique.packagename.features.attachment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.jalvatra.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import unique.packagename.messages.types.AttachmentMessage;

public class CropImageFragment extends Fragment implements ImageCaptureFragmentActivity.IImageOperations {

    /**
     * Public so callers can build the same arguments; putUriKey and loadArguments use it.
     */
    public static final String URI_KEY = "uri";
    protected static final String BITMAP_KEY = "bitmap";

    protected CropImageView mImage;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Uri mUri;
    protected Bitmap mBitmap;
    /**
     * Current crop mode; only doCrop flips it, and every flip is pushed to the view.
     */
    protected boolean cropEnabled = false;
    /**
     * Set by onCrop or onRotate while mImage is still null, and cleared once the action is
     * replayed.
     */
    private boolean mCropScheduled;
    private boolean mRotateScheduled;


    public CropImageFragment() {
        // Required empty public constructor

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must already be set, through getInstance or putUriKey; without them
        // getArguments returns null and this throws.
        loadArguments();
        View v = inflater.inflate(R.layout.image_fragment, container, false);
        mImage = (CropImageView) v.findViewById(R.id.image);
        // Carries the current mode onto a freshly inflated view, so a recreated view keeps crop
        // mode on.
        mImage.setCropEnabled(cropEnabled);
        loadImage();
        return v;
    }

    protected void loadArguments(){
        Bundle bundle = getArguments();
        mUri = bundle.getParcelable(CropImageFragment.URI_KEY);
        mBitmap = bundle.getParcelable(CropImageFragment.BITMAP_KEY);
    }

    protected void loadImage(){
        // A Uri wins over a Bitmap; if neither was given, the view stays empty.
        if(mUri != null){
            String url = Uri.decode(mUri.toString());

            imageLoader.displayImage(url, getImageView(), AttachmentMessage.options_display_imm);
        }else if(mBitmap != null){
            getImageView().setImageBitmap(mBitmap);
        }
    }

    protected ImageView getImageView(){
        return mImage;
    }

    private void removeImageFromCache(Uri uri){
        // Evicts the cached entry by the decoded Uri string used in loadImage so the next display
        // reads the rewritten file instead of the old image.
        MemoryCacheUtils.removeFromCache(Uri.decode(uri.toString()),imageLoader.getMemoryCache());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(hasCrop())
            mImage.setCropEnabled(cropEnabled);
    }

    /**
     * Turns the overlay off on the view but leaves cropEnabled alone, so onViewCreated can restore
     * it later.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate){
        if(hasCrop())
            mImage.setCropEnabled(false);
    }

    @Override
    public void onDetach() {
        if(hasCrop())
            mImage.setCropEnabled(false);
        super.onDetach();
    }

    private void checkForScheduledActions() {

        // Rotation runs before the crop toggle, whatever order the requests came in.
        if(mRotateScheduled){
           doRotate();
            mRotateScheduled = false;
        }
        if(mCropScheduled){
            doCrop();
            mCropScheduled = false;
        }
    }

    public static CropImageFragment getInstance(Uri uri){

        CropImageFragment instance = new CropImageFragment();
        putUriKey(instance, uri);
        return instance;
    }

    /**
     * Replaces any arguments the fragment already had with a bundle holding only the Uri.
     */
    protected static void putUriKey(Fragment fragment,Uri uri){
        Bundle arguments = new Bundle();
        arguments.putParcelable(URI_KEY, uri);
        fragment.setArguments(arguments);
    }

    public static CropImageFragment getInstance(Bitmap bitmap){
        CropImageFragment instance = new CropImageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(BITMAP_KEY, bitmap);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public boolean hasRotate() {
        return true;
    }

    @Override
    public boolean hasCrop() {
        return true;
    }

    @Override
    public void onRotate(){
        if(mImage!=null)
        doRotate();
        else
        scheduleRotate();
    }

    /**
     * Rotates the view's bitmap, then saves the whole rotated bitmap over mUri's file. If mUri is
     * null, getPath throws inside saveBitmapToUri's try block and is only logged.
     */
    private void doRotate(){
        mImage.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
        Bitmap croppedImage = mImage.getImageBitmap();
        saveBitmapToUri(mUri, croppedImage);
    }

    private void scheduleRotate(){
        mRotateScheduled = true;
    }

    @Override
    public void onCrop(){
    if(mImage!=null)
        doCrop();
        else
        scheduleCrop();
    }

    /**
     * Acts as a toggle. With crop mode on, it shows and saves the cropped region, then doCrop
     * turns the mode off (true to false). With it off, only doCrop runs, turning it on (false to
     * true). mImage must already exist.
     */
    @Override
    public void onCropSave(){
        if(cropEnabled){
            if(mUri != null)
                removeImageFromCache(mUri);
            Bitmap croppedImage = mImage.getCroppedBitmap();
            mImage.setImageBitmap(croppedImage);
            saveBitmapToUri(mUri, croppedImage);
        }
        doCrop();
    }

    @Override
    public boolean isCropEnabled() {
        return cropEnabled;
    }

    private void doCrop(){
        cropEnabled = !cropEnabled;
        mImage.setCropEnabled(cropEnabled);
    }

    /**
     * Locks on this fragment, so a save waits for any save already running. The file is truncated
     * and rewritten; PNG is lossless, so the quality value 100 has no effect. Write and close
     * failures are logged, not thrown.
     */
    private synchronized void saveBitmapToUri(Uri uri, Bitmap bitmap){
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(uri.getPath());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("CropImageFragment problem saving bitmap",e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("CropImageFragment problem saving bitmap",e);
                }
            }
        }
    }

    private void scheduleCrop() {
        mCropScheduled = true;
    }
}
