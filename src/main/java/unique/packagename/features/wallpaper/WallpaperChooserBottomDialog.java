/*
 * Offers a bottom sheet for choosing a chat wallpaper from a built-in gallery, the camera, or the
 * device's image picker, or for resetting it. Camera and picker images go to a crop activity that
 * writes to a destination file derived from the policy arguments. The crop result, or a built-in
 * wallpaper taken as it is, is passed to the listener, and then the sheet closes. Request codes 11
 * (camera), 13 (picker), 100 (built-in gallery) and 12 (crop) route results in onActivityResult.
 * The source image URI and the destination URI are static, so they outlive a single dialog
 * instance.
 */
package unique.packagename.features.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.camera.CropImageActivityNew;
import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.io.File;

import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

public class WallpaperChooserBottomDialog extends BottomSheetDialogFragment {

    public static final String TAG = "WallpaperChooserBottomDialog";
    public static final String TYPE_LOGIN_CHAT = "login";
    public static final String TYPE_LOGIN_G_CHAT = "login_gc";
    public static final String EXTRA_WALLPAPER_URI = "extra_wallpaper_uri";

    public static final int PICK_FROM_WALLPAPER_GALERY_FILE = 100;
    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * The image about to be cropped. Static, so a value set by setExtraUri or by starting the
     * camera survives the fragment being recreated while another activity is in front.
     */
    private static Uri mPhotoImageUri;
    /**
     * The file the crop writes to and the URI handed to the listener. It is replaced by the chosen
     * file when a built-in wallpaper is picked.
     */
    private static Uri mUriToSave;
    private Policy.FetchValues mPolicyFV;

    private WallpaperChooserBottomDialogListener wallpaperChooserBottomDialogListener;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        mPolicyFV = Policy.FetchValues.getPolicyFetchValues(getArguments());
        // Computed again on each setup from the arguments, so it always matches the current chat
        // type and identifier.
        mUriToSave = getUriWallpaperToSave(mPolicyFV);

        final View contentView = View.inflate(getContext(), R.layout.wallpaper_chooser_dialog, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.wallpaper_galery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickWallpaperGalery();
            }
        });

        contentView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickCamera();
            }
        });

        contentView.findViewById(R.id.choose_galery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickChooseGalery();
            }
        });

        contentView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickreset();
            }
        });

        // The bottom sheet behavior belongs to the content view's parent container. Expanding is
        // posted so it runs after layout, and it is skipped if the fragment has been detached by
        // then.
        mBottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        contentView.post(new Runnable() {
            @Override public void run() {
                if(!isAdded()) {
                    return;
                }
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on first creation, and only when an image was supplied beforehand: the sheet then
        // goes straight to cropping that image.
        if (savedInstanceState == null && mPhotoImageUri != null) {
            startImageCropIntent();
        }
    }

    void onClickWallpaperGalery() {
        Intent intent = new Intent(getActivity(), WallpaperGalleryActivity.class);
        startActivityForResult(intent, PICK_FROM_WALLPAPER_GALERY_FILE);
    }

    void onClickCamera() {
        startImageCaptureIntent();
    }

    void onClickChooseGalery() {
        startPickFromFileIntent();
    }

    /**
     * The listener hears about the reset before the sheet closes.
     */
    void onClickreset() {
        onReset();
        dismiss();
    }

    private void startPickFromFileIntent() {
        final Intent intent;
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            intent.setType("image/*");

            // Limits the picker to images stored on the device, on API levels that support the
            // extra.
            if (VersionManager.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }

            startActivityForResult(
                    Intent.createChooser(intent, "Complete action using"), 13);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips the switch and just clears the pending source image
        // at the end.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera: the photo was written to the temp URI that startImageCaptureIntent
                // stored, so it only needs to fall through to cropping.
                case 11:
                    break;
                // Falls through into case 12, so a built-in wallpaper skips cropping. For example,
                // picking gallery file x.jpg sets the destination to that file's URI, and the
                // listener receives it directly before the sheet closes.
                case PICK_FROM_WALLPAPER_GALERY_FILE:
                    mUriToSave = data.getParcelableExtra(WallpaperGalleryFragment.KEY_RESULT_URI);
                case 12:
                    onCrop();
                    mPhotoImageUri = null;
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                // Google Photos content URIs are used as they are; any other URI is resolved to a
                // file path. An empty path shows a toast and stops without cropping.
                case 13:
                    final Uri uri = data.getData();
                    String uriString = uri.toString();
                    if (!uriString.startsWith("content://com.google.android.apps.photos.content")) {
                        uriString = BaseMessagesFragment.getImagePath(getActivity(), uri);
                        if (StringUtils.isNullOrEmpty(uriString)) {

                            showWrongProviderToast();
                            mPhotoImageUri = null;
                            super.onActivityResult(requestCode, resultCode, data);
                            return;
                        }
                        uriString = ImageCaptureFragmentActivity.fixFilePath(uriString);
                    }
                    mPhotoImageUri = Uri.parse(uriString);

                    // If the resolved path produced an empty URI, the picker's own URI is used
                    // instead.
                    if (StringUtils.isNullOrEmpty(mPhotoImageUri.toString())) {
                        mPhotoImageUri = data.getData();
                    }
                    break;
                default:
                    mPhotoImageUri = null;
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
            if (mPhotoImageUri == null) {
                mPhotoImageUri = getTempUri();
            }
            // The crop intent has already captured the source URI, so clearing it at the end of
            // this method does not affect the crop.
            startImageCropIntent();
        }
        mPhotoImageUri = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored before launch so the camera result (case 11) can find the photo in the same temp
        // file.
        mPhotoImageUri = getTempUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoImageUri);
        try {
            startActivityForResult(intent,
                    11);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Uri getTempUri() {
        return Uri.fromFile(new File(StorageUtils.getFolder("wallpaper/") + "temp.jpg"));
    }

    private void startImageCropIntent() {
        Intent intent = new Intent(getActivity(), CropImageActivityNew.class);

        intent.setDataAndType(mPhotoImageUri, "image/*");
        setCropIntentProperties(intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriToSave);

        startActivityForResult(intent, 12);
    }

    /**
     * Sizes the crop output in portrait form, whatever the current rotation, minus the toolbar and
     * bottom bar. For example, a 1920x1080 landscape display with a 168 px toolbar and 144 px bars
     * gives outputX 1080 and outputY 1920 - 312 = 1608. Aspect uses the same pair, so the crop box
     * keeps that ratio.
     */
    private void setCropIntentProperties(Intent intent) {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        //setting outputX and outputY relative to display orientation
        //this way cropping area will match width and height of display
        int outputX;
        int outputY;
        int heightToSubtracting = getheightToSubtracting();
        if (size.y >= size.x) {
            outputX = size.x;
            outputY = size.y;
        } else {
            outputX = size.y;
            outputY = size.x;
        }
        outputY = outputY - heightToSubtracting;
        Log.d(TAG + " setCropIntentProperties: "
                + "\noutputX: " + outputX
                + "\noutputY: " + outputY
        );
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("scale", true);
    }

    /**
     * Adds the two bar heights in pixels, truncating the sum to an int.
     */
    private int getheightToSubtracting() {
        Resources r = getActivity().getResources();
        float toolbarHeight = r.getDimensionPixelSize(R.dimen.toolbar_height);
        float bottomBarHeight = r.getDimensionPixelSize(R.dimen.bars_height);
        Log.d(TAG + " getheightToSubtracting: "
                + "\ntoolbarHeight: " + toolbarHeight
                + "\nbottomBarHeight: " + bottomBarHeight
        );
        return (int) (toolbarHeight + bottomBarHeight);
    }

    private int dpToPx(int dp) {
        return Math.round(getContext().getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    private void showWrongProviderToast() {
        Toast.makeText(getContext(), getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
    }

    private void onCrop() {
        onUriImage(mUriToSave);
        dismiss();
    }

    /**
     * Policy type 1 selects the "login_gc" prefix, and every other type selects "login". For
     * example, type 1 with identifier 42 gives wallpaper/login_gc42.jpg, so each chat keeps its
     * own file.
     */
    public static Uri getUriWallpaperToSave(Policy.FetchValues policyFV) {
        String typeLogin;
        switch (policyFV.type) {
            case 1:
                typeLogin = WallpaperChooserBottomDialog.TYPE_LOGIN_G_CHAT;
                break;
            default:
                typeLogin = WallpaperChooserBottomDialog.TYPE_LOGIN_CHAT;
        }
        return Uri.fromFile(new File(StorageUtils.getFolder("wallpaper/")
                + typeLogin + policyFV.identifier + ".jpg"));
    }

    public void registerWallpaperChooserBottomDialogListener(WallpaperChooserBottomDialogListener listener) {
        this.wallpaperChooserBottomDialogListener = listener;
    }

    public void unregisterWallpaperChooserBottomDialogListener() {
        this.wallpaperChooserBottomDialogListener = null;
    }

    private void onUriImage(Uri uri) {
        if (wallpaperChooserBottomDialogListener != null) {
            wallpaperChooserBottomDialogListener.onUriImage(uri);
        }
    }

    private void onReset() {
        if (wallpaperChooserBottomDialogListener != null) {
            wallpaperChooserBottomDialogListener.onReset();
        }
    }

    /**
     * Must be called before the activity is created to take effect: onActivityCreated then starts
     * cropping this image immediately.
     */
    public void setExtraUri(@NonNull final String pathExtra) {
        mPhotoImageUri = Uri.parse(MyProfileActivity.fixImagePath(pathExtra));
    }

    public interface WallpaperChooserBottomDialogListener {
        /**
         * Called with the uri of the chosen and cropped wallpaper image.
         *
         * @param uri location of the saved wallpaper
         */
        void onUriImage(Uri uri);

        /**
         * Called when the user chooses reset, just before the sheet is dismissed.
         */
        void onReset();
    }
}
