/*
 * Collects up to ten photo and video attachments from the camera, a video recorder or the system
 * content picker, then returns them with their captions to the caller. Each request is started
 * with its own request code, and onActivityResult routes the answer. Photos are decoded, rotated,
 * scaled and saved as new files under an attachments folder, while gallery videos are used where
 * they lie. Every addition goes into mImageUris, one list object shared by the page adapter and
 * the thumbnail grid adapter, then both views are refreshed. Send returns the list; cancel or back
 * deletes the files the activity owns.
 */
package unique.packagename.features.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.text.Editable;
import android.text.TextWatcher;

import com.android.camera.ImageManager;
import com.android.camera.RotateBitmap;
import com.android.camera.Util;
import com.android.camera.gallery.IImage;
import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatra.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.util.Attachments;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

/**
 * Hosts the capture screen: a ViewPager with one page per attachment, a caption field bound to the
 * current page, a crop bar, and a four-column thumbnail grid.
 */
public class ImageCaptureFragmentActivity extends VippieActionBarActivity {

    /**
     * A picked item as returned to the caller: where it is stored, its caption, and its kind; this
     * activity adds type 0 for scaled images and type 1 for videos.
     */
    public static class Attachment implements Parcelable {

        public final Uri uri;
        /**
         * Mutable so the caption field's text watcher can write to the attachment in place while
         * the user types.
         */
        public String caption;
        public final int type;

        public Attachment(Uri uri, String caption, int type) {
            this.uri = uri;
            this.caption = caption;
            this.type = type;
        }

        /**
         * Copies uri and type into a new instance with the given caption, leaving the source
         * attachment untouched.
         */
        public static Attachment from(Attachment attachment, String caption) {
            return new Attachment(attachment.uri, caption, attachment.type);
        }

        /**
         * Reads fields in the same order writeToParcel writes them (uri, caption, type); changing
         * one order without the other corrupts restored attachments.
         */
        protected Attachment(Parcel parcel) {
            this.uri = (Uri)parcel.readValue(Uri.class.getClassLoader());
            this.caption = parcel.readString();
            this.type = parcel.readInt();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeValue(this.uri);
            parcel.writeString(this.caption);
            parcel.writeInt(this.type);
        }
         /**
          * Required by the Parcelable contract so attachment lists can go through a Bundle in
          * saved state and through the result intent.
          */
         public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
            public final Attachment createFromParcel(Parcel parcel) {
                return new Attachment(parcel);
            }

            public final Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };
    }

    /**
     * Crop and rotate actions with queries for whether each is available; the activity calls
     * methods of these names on the current CropImageFragment.
     */
    public interface IImageOperations {

        void onCrop();

        void onCropSave();

        boolean hasCrop();

        boolean isCropEnabled();

        boolean hasRotate();

        void onRotate();

    }

    /**
     * Bundle keys for state saved in onSaveInstanceState and read back in restoreUris and
     * restoreBooleans.
     */
    private final static String SAVED_STATE_URIS = "uris";
    private static final String SAVED_STATE_PHOTO_PATH = "photo_path";
    private static final String SAVED_STATE_VIDEO_PATH = "video_path";
    private static final String SAVED_STATE_FINISH_ON_CANCEL = "finish_on_cancel";
    private static final String SAVED_STATE_GALLERY_VIDEO_URIS = "gallery_video_uris";
    /**
     * Result-intent extra holding the attachment list, filled by onSendClick.
     */
    public static final String MULTI_CAPTURE_URIS = "multi_uris";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to pick the
     * handling for each source.
     */
    public static final int PICK_IMAGE_FROM_CAMERA = 2;
    public static final int PICK_FILE_FROM_GALLERY = 4;
    public static final int PICK_VIDEO_FROM_CAMERA = 5;
    private static final String START_TYPE = "start_type";
    public static final String START_PICK_ONE = "pick_one";
    /**
     * Bounds for scaled photos: the long side fits 1280 and the short side fits 768, whatever the
     * orientation.
     */
    private static final int sizeY = 768;
    private static final int sizeX = 1280;
    public static final int THUMBNAIL_SPAN_COUNT = 4;
    public static final int START_TYPE_GALLERY = 1;
    public static final int START_TYPE_PHOTO = 2;
    public static final int START_TYPE_VIDEO = 3;
    /**
     * Uri prefixes whose content is resolved to a file path through StorageUtils rather than
     * BaseMessagesFragment.
     */
    public static final String GOOGLE_PHOTOS_PROVIDER = "content://com.google.android.apps.photos.content";
    public static final String MEDIA_PROVIDER = "content://com.android.providers.media.documents";


    /**
     * When true, the first attachment added is sent straight back, so the screen acts as a single
     * picker.
     */
    private Boolean mPickOne = false;

    /**
     * Set to true only when the activity was launched with a start type, so a cancelled first pick
     * closes the screen; it stays null otherwise, and callers compare with Boolean.TRUE to treat
     * null as false.
     */
    private Boolean mFinishOnCancel;
    /**
     * One-shot EXIF rotation for the photo being processed; set by setupRotationMatrix and reset
     * to null by rotateMy once used.
     */
    private Matrix mRotationMatrix = null;
    /**
     * Output targets handed to the camera or recorder; saved in state so the result handler can
     * still find them after the activity is recreated.
     */
    private Uri mPhotoImageUri, mVideoFileUri;
    private ImagePagerAdapter mImagePagerAdapter;

    /**
     * The single list both adapters hold by reference; restoreUris replaces this object, which is
     * why it must run before the adapters are built.
     */
    ArrayList<Attachment> mImageUris = new ArrayList<Attachment>();

    // Videos picked from the gallery are added by their own path and are not copies.
    private ArrayList<Uri> mGalleryVideoUris = new ArrayList<Uri>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    EditText mCaption;
    ViewPager mViewPager;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ImageRecyclerAdapter mAdapter;

    private Button mSend, mCancel, mCropCancel, mCropSave;
    private View mCropBar;
    /**
     * Whether the crop bar is shown; kept in step with the bar by updateCropState.
     */
    private boolean mCropState;


    /**
     * Helper for callers building the launch intent: the start type opens one source immediately
     * on create.
     */
    public static Intent addStartType(Intent intent, int startType) {
        intent.putExtra(START_TYPE, startType);
        return intent;
    }

    /**
     * Helper for callers building the launch intent: marks the screen as pick-one so the first
     * item is returned at once.
     */
    public static Intent addPickOne(Intent intent, boolean pickOne) {
        intent.putExtra(START_PICK_ONE, pickOne);
        return intent;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.multi_image_capture);

        this.mSend = (Button)this.findViewById(R.id.send);
        this.mCancel = (Button)this.findViewById(R.id.cancel);
        this.mCaption = (EditText)this.findViewById(R.id.caption);
        this.mCropBar = this.findViewById(R.id.crop_bar);
        this.mCropCancel = (Button)this.findViewById(R.id.crop_cancel);
        this.mCropSave = (Button)this.findViewById(R.id.save);


        this.mViewPager = (ViewPager) this.findViewById(R.id.viewpager);

        this.mViewPager.setClipChildren(false);


        this.mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Runs before state is restored, so a start type launches its source even before views are
        // filled.
        this.handleStartTypeIntent();
        this.setupListeners();
        this.setupRecyclerView();

        // Restoring has to precede loadUris, because the adapters keep a reference to whichever
        // list object mScreen holds at that moment.
        this.restoreUris(savedInstanceState);
        this.restoreBooleans(savedInstanceState);

        this.loadUris();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getName() {
        return this.getString(R.string.image_capture_fragment_title);
    }


    /**
     * Reads the launch options once; the start type is removed from this intent object so later
     * reads in this instance don't launch the source again.
     */
    private void handleStartTypeIntent() {
        final Intent intent = this.getIntent();

        if (intent.hasExtra(START_TYPE)) {
            final int startType = intent.getIntExtra(START_TYPE, 0);
            this.handleStartType(startType);
            // Marks that a cancelled result from this first launch should close the activity (see
            // onActivityResult).
            this.mFinishOnCancel = true;
            intent.removeExtra(START_TYPE); // FIXME start again on rotate
        }

        if (intent.hasExtra(START_PICK_ONE)) {
            this.mPickOne = intent.getBooleanExtra(START_PICK_ONE, false);
        }
    }

    /**
     * Maps the start types to their launchers; video uses the custom recorder, and an unknown
     * value launches nothing.
     */
    private void handleStartType(final int startType) {
        switch (startType) {
            case START_TYPE_PHOTO:
                {
                    startCameraCaptureIntent();
                }
                break;
            case START_TYPE_GALLERY:
                startVideoImageFromGaleryChooseIntent();
                break;
            case START_TYPE_VIDEO:
                {
                    startVideoRecordIntent2();
                }
                break;
        }
    }

    /**
     * A fixed four-column grid of thumbnails, spaced by MarginDecoration.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(this, THUMBNAIL_SPAN_COUNT);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new MarginDecoration(this, this));
    }

    /**
     * Sets the flag and syncs the crop bar; the page listener calls this with the current
     * fragment's crop state whenever the page changes.
     */
    final void setCropEnabled(final Boolean cropState) {
        this.mCropState = cropState;
        this.updateCropState();
    }

    private void switchCropEnabled() {
        this.mCropState = !this.mCropState;
        this.updateCropState();
    }

    private void updateCropState() {
        this.mCropBar.setVisibility(this.mCropState ? View.VISIBLE : View.GONE);
    }


    /**
     * Builds the pager adapter and the thumbnail adapter over the same list; tapping a thumbnail
     * shows its page, and the add cell opens the source dialog.
     */
    private void loadUris() {
        this.loadPagerAdapter();
        float density = getRecyclerViewItemWidth(this, THUMBNAIL_SPAN_COUNT);
        // Despite the local's name, the value passed is the item size in dp from
        // getRecyclerViewItemWidth.
        mAdapter = new ImageRecyclerAdapter(this.mImageUris, density, new IOnOptionClicked() {

            @Override
            public void onItem(final int position) {
                ImageCaptureFragmentActivity.this.mViewPager.setCurrentItem(position);
            }

            @Override
            public void onAdd() {
                showImageSrcDialog();
            }
        });
        this.mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Returns the thumbnail size in dp as the smaller of one column's width and the
     * recycler_height dimension. Example: 1080 px wide at density 3 gives 360 dp; with a 4 dp
     * margin, 360 − 4·4·2 = 328 dp, so 82 dp a column; with a 100 dp height the result is 82.
     */
    public static float getRecyclerViewItemWidth(Activity activity, int spanCount) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = activity.getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        float horizontalMargin = activity.getResources().getDimension(R.dimen.recycler_margin) / density;
        // Each of the spanCount columns loses a margin on its left and on its right, hence the
        // factor of two.
        float recyclerWidth = dpWidth - horizontalMargin * spanCount * 2;
        float width = recyclerWidth / spanCount;
        float height = activity.getResources().getDimension(R.dimen.recycler_height) / density;
        if (width > height){
            return height;
        } else {
            return width;
        }
    }

    /**
     * Rebuilds the page adapter from the current list and reattaches it; it is called again after
     * every add and delete so the pager shows the new count.
     */
    private void loadPagerAdapter() {
        final boolean isReload = this.mImagePagerAdapter != null;
        this.mImagePagerAdapter = new ImagePagerAdapter(this, this.getSupportFragmentManager(), this.mImageUris);

        if (isReload) {
            // Detaching first lets the pager drop the pages made by the old adapter before the new
            // one supplies fresh ones.
            this.mViewPager.setAdapter(null);
        }

        this.mViewPager.setAdapter(this.mImagePagerAdapter);

        this.mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(final int position) {
                        // Loads the selected attachment's caption into the shared field; this
                        // fires the text watcher, which writes the same text back to that
                        // attachment.
                        ImageCaptureFragmentActivity.this.mCaption
                                .setText(ImageCaptureFragmentActivity.this.mImageUris
                                        .get(position).caption);

                        ImageCaptureFragmentActivity.this
                                .setCropEnabled(ImageCaptureFragmentActivity.this
                                        .isCropEnabledForFragment());
                    }

                    @Override
                    public void onPageScrolled(final int position,
                                               final float offset, final int offsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(final int state) {
                    }
                });
    }

    /**
     * Saves everything needed to rebuild the screen, including the pending camera and recorder
     * targets that onActivityResult reads after recreation.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putParcelableArrayList(SAVED_STATE_URIS, this.mImageUris);
        outState.putParcelableArrayList(SAVED_STATE_GALLERY_VIDEO_URIS, this.mGalleryVideoUris);
        outState.putParcelable(SAVED_STATE_PHOTO_PATH, this.mPhotoImageUri);
        outState.putParcelable(SAVED_STATE_VIDEO_PATH, this.mVideoFileUri);
        // A null flag is stored as false.
        outState.putBoolean(SAVED_STATE_FINISH_ON_CANCEL, Boolean.TRUE.equals(this.mFinishOnCancel));
        super.onSaveInstanceState(outState);
    }

    /**
     * Only runs on recreation; a fresh launch keeps the empty lists set at construction.
     */
    private void restoreUris(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.mImageUris = savedInstanceState
                    .getParcelableArrayList(SAVED_STATE_URIS);
            this.mGalleryVideoUris = savedInstanceState
                    .getParcelableArrayList(SAVED_STATE_GALLERY_VIDEO_URIS);

            this.mPhotoImageUri = savedInstanceState
                    .getParcelable(SAVED_STATE_PHOTO_PATH);
            this.mVideoFileUri = savedInstanceState
                    .getParcelable(SAVED_STATE_VIDEO_PATH);
        }
    }

    private void restoreBooleans(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.mFinishOnCancel = savedInstanceState
                    .getBoolean(SAVED_STATE_FINISH_ON_CANCEL);
        }
    }


    /**
     * Wires send, caption editing, crop cancel, crop save and cancel; cancel deletes owned files
     * before closing.
     */
    private void setupListeners() {
        this.mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ImageCaptureFragmentActivity.this.onSendClick();
            }
        });

        this.mCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                // With no pages there is no current attachment to store the caption on.
                if (ImageCaptureFragmentActivity.this.mViewPager
                        .getChildCount() > 0) {
                    final int position = ImageCaptureFragmentActivity.this.mViewPager
                            .getCurrentItem();

                    // Writes the caption into the attachment at the pager's current position, so
                    // each page keeps its own text.
                    ImageCaptureFragmentActivity.this.mImageUris.get(position).caption = ImageCaptureFragmentActivity.this.mCaption
                            .getText().toString();
                }

            }

            @Override
            public void beforeTextChanged(final CharSequence s,
                                          final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Crop cancel switches the current page's crop mode and hides the bar, only if the page
        // offers crop.
        this.mCropCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCaptureFragmentActivity.this.setCropStateForFragment(false);
            }
        });

        this.mCropSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCaptureFragmentActivity.this.setCropSaveForFragment();
            }
        });

        this.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTempImages();
                finish();
            }
        });

    }

    /**
     * Returns the list as it stands, captions included, with RESULT_OK; files are kept because
     * clearTempImages is not called here.
     */
    final void onSendClick() {
        final Intent result = new Intent();
        result.putParcelableArrayListExtra(MULTI_CAPTURE_URIS, this.mImageUris);
        this.setResult(RESULT_OK, result);
        this.finish();
    }



    /**
     * The item indexes match the handling order: 0 takes a photo, 1 records with the custom
     * recorder, 2 opens the picker.
     */
    final void showImageSrcDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Image source")
                .setItems(
                        new CharSequence[]{"Photo", "Video", "Gallery"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                switch (which) {
                                    case 0:
                                        ImageCaptureFragmentActivity.this.startCameraCaptureIntent();
                                        break;
                                    case 1:
                                        ImageCaptureFragmentActivity.this.startVideoRecordIntent2();
                                        break;
                                    case 2:
                                        ImageCaptureFragmentActivity.this.startVideoImageFromGaleryChooseIntent();
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * Only RESULT_OK adds attachments; any other result ends the screen only when it was launched
     * with a start type.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_FROM_CAMERA: {
                    this.startImageScaling(this.mPhotoImageUri);
                    break;
                }
                case PICK_FILE_FROM_GALLERY: {
                    // Collects the single data uri plus any clip items from a multiple selection,
                    // skipping clip items already in the list so no uri is handled twice.
                    List<Uri> uris = new ArrayList<>();
                    Uri uri = data.getData();
                    if (uri != null) {
                        uris.add(uri);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri clipUri = clipData.getItemAt(i).getUri();
                                if (!uris.contains(clipUri)) {
                                    uris.add(clipUri);
                                }
                            }
                        }
                    }

                    // Each uri is resolved to a path and routed by the provider's mime type; uris
                    // with no path or no mime type, and types other than image or video, are
                    // skipped.
                    for (Uri pickedUri : uris) {
                        String mimeType = this.getContentResolver().getType(pickedUri);
                        Uri properUri = obtainProperUriFromGalleryUriMagicWay(pickedUri);
                        if (properUri != null && mimeType != null){
                            // Gallery videos are remembered in mGalleryVideoUris so deleteAtt
                            // never removes the user's original file.
                            if (mimeType.startsWith("video")){
                                this.mGalleryVideoUris.add(properUri);
                                this.handleVideo(properUri);
                            }
                            else if (mimeType.startsWith("image")){
                                // Images are never used in place: processImage scales them into a
                                // new file under the attachments folder.
                                this.processImage(properUri);
                            }
                        }
                    }
                    break;
                }
                // On Nexus-branded devices the output file chosen in startVideoRecordIntent is
                // used; otherwise the path is resolved from the uri the recorder returned.
                case PICK_VIDEO_FROM_CAMERA: {
                    final Uri pathToVideoResult;
                    if (VersionManager.isGoogleNexusBranded() && ImageCaptureFragmentActivity.this.mVideoFileUri != null){
                        pathToVideoResult = ImageCaptureFragmentActivity.this.mVideoFileUri;
                    } else {
                        pathToVideoResult = Uri.parse(BaseMessagesFragment.getPath(this, data.getData()));

                    }

                    if (pathToVideoResult != null) {
                        handleVideo(pathToVideoResult);
                    }
                    break;
                }

                // Results with this code take the stored mVideoFileUri rather than data from the
                // result intent.
                case 2000: {
                    if (mVideoFileUri != null) {
                        handleVideo(mVideoFileUri);
                    }
                    break;
                }
            }
        } else {
            if (Boolean.TRUE.equals(this.mFinishOnCancel)) {
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns a uri parsed from the resolved path, or null when no path is found; the gallery
     * handler skips a null result.
     */
    private Uri obtainProperUriFromGalleryUriMagicWay(Uri data) {
        String fileUri = data.toString();
        // method necessary to obtain file:// from content:// for galleries
        String path;
        if (fileUri.startsWith(MEDIA_PROVIDER) || fileUri.startsWith(GOOGLE_PHOTOS_PROVIDER)) {
            path = StorageUtils.getPath(this, data);
        } else {
            path = BaseMessagesFragment.getPath(this, data);
        }
        Uri imageUri = null;
        if (!StringUtils.isNullOrEmpty(path)){
            imageUri = Uri.parse(path);
        }
        return imageUri;
    }

    /**
     * Turns the resolved path into a file uri and sends it through the same decode, rotate and
     * scale steps as a camera photo.
     */
    private void processImage(Uri uri){
        String picturePath = fixImagePath(uri.getPath());
        final Uri pathToSelectedImage = Uri.parse(picturePath);
        Log.d("Messages attachment path: " + picturePath);
        ImageCaptureFragmentActivity.this.startImageScaling(pathToSelectedImage);
    }

    public static String fixImagePath(String picturePath){
        if (!picturePath.startsWith("file://"))
            picturePath = "file://" + picturePath;
        return picturePath;

    }

    /**
     * Opens the system picker for images and videos; the result arrives under
     * PICK_FILE_FROM_GALLERY, and a missing picker app is only logged.
     */
    final void startVideoImageFromGaleryChooseIntent() {
        final Intent photoPickerIntent = new Intent();
        try {
            // Multiple selection is requested above API 18, where the result may carry several
            // items as ClipData.
            if (Build.VERSION.SDK_INT > 18) {
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            photoPickerIntent.setType("*/*");
            photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            this.startActivityForResult(Intent.createChooser(photoPickerIntent, "Complete action using"), PICK_FILE_FROM_GALLERY);
        } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }

    }

    /**
     * Starts the system recorder, with results under PICK_VIDEO_FROM_CAMERA; Nexus-branded devices
     * get an explicit output file that the result handler reads back.
     */
    protected void startVideoRecordIntent() {
        final Intent cameraIntent = new Intent(
                MediaStore.ACTION_VIDEO_CAPTURE);
        if (VersionManager.isGoogleNexusBranded()){
            Log.d("MessagesActivity: special case for google Nexus video capture");

            mVideoFileUri = BaseMessagesFragment.getOutputMediaFile(2);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoFileUri);
        }
        // Asks the recorder to stop after 10 seconds, the unit for EXTRA_DURATION_LIMIT.
        cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        this.startActivityForResult(cameraIntent, PICK_VIDEO_FROM_CAMERA);
    }

    /**
     * The uri returned by Attachments is kept in mVideoFileUri, which the result handler uses as
     * the video's location.
     */
    protected void startVideoRecordIntent2() {
        mVideoFileUri = Attachments.startCustomVideoRecordIntent(this);
    }


    /**
     * The camera writes to one fixed temporary file, so each capture overwrites the last;
     * saveOutput deletes it after scaling.
     */
    final void startCameraCaptureIntent() {
        final Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        this.mPhotoImageUri = Uri.fromFile(new File(StorageUtils
                .getStorageDirectory(), "tmp_sms_img.jpg"));

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.mPhotoImageUri);

        try {
            this.startActivityForResult(cameraIntent, PICK_IMAGE_FROM_CAMERA);
        } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }

    }

    /**
     * Pipeline for a photo: look up the image, read its orientation, decode, rotate, scale and
     * save, which ends in a new attachment; if the lookup finds nothing, nothing is added.
     */
    private void startImageScaling(final Uri path) {
        // Asks for a collection before decoding a full-size bitmap.
        System.gc();

        final ContentResolver cr = this.getContentResolver();
        final IImage image = ImageManager.makeImageList(cr, path,
                1).getImageForUri(path);

        if (image == null) {
            return;
        }

        this.setupRotationMatrix(image);

        final Bitmap bitmap = image.fullSizeBitmap(-1, 1048576,
                true, true);

        // Rotation runs before scaling, so the landscape or portrait test in scaleBitmap sees the
        // upright dimensions.
        this.scaleBitmap(this.rotateMy(bitmap));
    }

    /**
     * Picks one factor that fits the long side to 1280 and the short side to 768 and applies it to
     * both sides. Example: 4000×3000 gives 0.32 and 0.256; 0.256 is used, giving 1024×768. An
     * 800×600 photo gives 1.6 and 1.28, so neither branch runs and it keeps its size.
     */
    private void scaleBitmap(final Bitmap originalBitmap) {
        final int originalWidth = originalBitmap.getWidth();
        final int originalHeight = originalBitmap.getHeight();

        float scaleToLendscapeX = 1.0f;
        float scaleToLendscapeY = 1.0f;

        // Landscape compares width to 1280; portrait compares height, so a 3000×4000 photo gets
        // the same 0.256 and becomes 768×1024.
        if (originalWidth > originalHeight) {
            scaleToLendscapeX = (float) sizeX / originalWidth;
            scaleToLendscapeY = (float) sizeY / originalHeight;
        } else {
            scaleToLendscapeX = (float) sizeX / originalHeight;
            scaleToLendscapeY = (float) sizeY / originalWidth;
        }

        int destWidth = originalWidth;
        int destHeight = originalHeight;

        // The smaller ratio wins, and only when it is below 1; the compound assignment truncates
        // the scaled float to int.
        if (scaleToLendscapeX > scaleToLendscapeY && scaleToLendscapeY < 1) {
            destWidth *= scaleToLendscapeY;
            destHeight *= scaleToLendscapeY;
        } else if (scaleToLendscapeY > scaleToLendscapeX && scaleToLendscapeX < 1) {
            destWidth *= scaleToLendscapeX;
            destHeight *= scaleToLendscapeX;
        }

        this.saveOutput(Bitmap.createScaledBitmap(originalBitmap, destWidth,
                destHeight, true));
    }

    /**
     * Saves the scaled bitmap as a newly named file under the attachments folder and adds it as an
     * image attachment, then frees the bitmap and deletes the camera temp file.
     */
    private void saveOutput(final Bitmap bitmap) {

        final File directory = new File(StorageUtils
                .getFolder("attachments/"));

        // A fresh id for each file keeps several photos in one session from overwriting each
        // other.
        final Uri uri = Uri.fromFile(new File(directory, AttachmentManager
                .generateLocalAttId() + ".jpg"));

        if (uri != null) {

            OutputStream outputStream = null;
            try {
                // A failure to open or write is logged, and the stream is closed in every case.
                outputStream = this.getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    bitmap.compress(BaseMessagesFragment.IMAGE_OUTPUT_FORMAT,
                            100, outputStream);
                }
            } catch (final IOException ex) {
                Log.e("Cannot open file: " + uri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }

            this.handleCroppedImage(uri);
        }

        // The temp file is removed after every scaling, including gallery picks, where it may not
        // exist.
        bitmap.recycle();
        StorageUtils.delete(StorageUtils.getStorageDirectory()
                + "tmp_sms_img.jpg");
    }

    /**
     * Adds an image (type 0) only while fewer than ten attachments exist; above that the new file
     * is still on disk but is not listed.
     */
    private void handleCroppedImage(final Uri uri) {
        if (this.mImageUris.size() < 10) {
            this.mImageUris.add(new Attachment(uri, "", 0));
            this.notifyItemAdded();
        }
    }

    /**
     * Same ten-item limit for videos, added as type 1, which the page adapter shows with
     * VideoFragment.
     */
    private void handleVideo(final Uri uri) {
        if (this.mImageUris.size() < 10) {
            this.mImageUris.add(new Attachment(uri, "", 1));
            this.notifyItemAdded();
        }
    }

    /**
     * In pick-one mode the first addition ends the screen with that item; otherwise the grid is
     * told about the new slot, the pager is rebuilt and jumps to the new page.
     */
    private void notifyItemAdded() {
        if (mPickOne) {
            ImageCaptureFragmentActivity.this.onSendClick();
        } else {
            // The new item's index: the first item and the tenth notify a change at that slot, and
            // any other count notifies an insertion.
            int position = ImageCaptureFragmentActivity.this.mImageUris.size() - 1;
            if (position == 0) {
                ImageCaptureFragmentActivity.this.mAdapter.notifyItemChanged(0);
            } else if (ImageCaptureFragmentActivity.this.mImageUris.size() == 10) {
                ImageCaptureFragmentActivity.this.mAdapter.notifyItemChanged(position);
            } else {
                ImageCaptureFragmentActivity.this.mAdapter.notifyItemInserted(position);
            }
            ImageCaptureFragmentActivity.this.loadPagerAdapter();
            ImageCaptureFragmentActivity.this.mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Applies the pending matrix once and clears it, so a later photo without EXIF rotation is not
     * rotated by a stale value.
     */
    private Bitmap rotateMy(final Bitmap bitmap) {
        if (this.mRotationMatrix != null) {
            final Bitmap rotatedBitmap = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), this.mRotationMatrix, true);
            this.mRotationMatrix = null;
            return rotatedBitmap;
        }
        return bitmap;
    }

    /**
     * Only a non-zero orientation creates a matrix, rotated by that many degrees; zero leaves
     * mRotationMatrix as rotateMy last cleared it.
     */
    private void setupRotationMatrix(final IImage image) {
        final int orientation = RotateBitmap.getImageOrientation(image
                .getDataPath());

        if (orientation != 0) {
            this.mRotationMatrix = new Matrix();

            this.mRotationMatrix.postRotate(orientation);
        }
    }


    /**
     * Puts the output size and a 16:9 aspect ratio on a crop intent as extras.
     */
    protected void setCropIntentDimensions(final Intent intent) {
        intent.putExtra("outputX", sizeX);
        intent.putExtra("outputY", sizeY);
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
    }


    private void showWrongProviderToast() {
        Toast.makeText(this, this.getString(R.string.wrong_image_provider),
                Toast.LENGTH_SHORT).show();
    }


    /**
     * The page adapter looks up the fragment at the pager's current position.
     */
    private CropImageFragment getCurrentCropImageFragment() {
        return this.mImagePagerAdapter.getCurrent();
    }

    public static String fixFilePath(final String path) {
        String filePath = path;

        if (!filePath.startsWith("file://")) {
            filePath = "file://" + filePath;
        }

        return filePath;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every attachment's file except picked gallery videos is deleted when leaving by back or
        // cancel, because only the send path keeps them.
        this.clearTempImages();
    }

    /**
     * Deletes the file of every listed attachment through deleteAtt, which skips gallery videos;
     * the list itself is left as it is.
     */
    final void clearTempImages() {
        for (final Attachment attachment : this.mImageUris) {
            this.deleteAtt(attachment);
        }
    }

    private void deleteAtt(final Attachment attachment) {
            // Gallery videos are the user's own files, so they are left in place.
            if (this.mGalleryVideoUris.contains(attachment.uri)) {
                return;
            }
            // Deletes by the uri's path, which here names a file on disk; the result is only
            // logged.
            final boolean wasFileRemoved = new File(attachment.uri.getPath()).delete();
            Log.i("ImageCaptureActivity: file "+attachment.uri+" was  removed with result "+wasFileRemoved);
    }


    /**
     * Toggles crop mode on the current page and then sets the bar to the given state, only when a
     * page exists and offers crop.
     */
    final void setCropStateForFragment(final boolean cropState) {
        final CropImageFragment currentFragment = this.getCurrentCropImageFragment();

        if (currentFragment != null && currentFragment.hasCrop()) {
            currentFragment.onCrop();
            this.setCropEnabled(cropState);
        }
    }

    /**
     * The menu crop action: toggles both the page's crop mode and the bar, so the two stay in
     * step.
     */
    private void switchCropStateForFragment() {
        final CropImageFragment currentFragment = this.getCurrentCropImageFragment();

        if (currentFragment != null && currentFragment.hasCrop()) {
            currentFragment.onCrop();
            this.switchCropEnabled();
        }
    }

    /**
     * Asks the current page to save its crop and hides the bar; unlike the other crop calls it
     * doesn't check hasCrop.
     */
    final void setCropSaveForFragment() {
        final CropImageFragment currentFragment = this.getCurrentCropImageFragment();

        if (currentFragment != null) {
            currentFragment.onCropSave();
            this.setCropEnabled(false);
        }
    }

    /**
     * False when there is no current page, so an empty pager hides the crop bar.
     */
    final boolean isCropEnabledForFragment() {
        final CropImageFragment currentFragment = this.getCurrentCropImageFragment();

        return currentFragment != null ? currentFragment.isCropEnabled()
                : false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.image_capture, menu);
        return true;
    }

    /**
     * Handles delete, rotate and crop from the menu and passes any other item to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.image_delete:
                this.delete();
                break;
            case R.id.image_rotate:
                this.rotate();
                break;
            case R.id.image_crop:
                this.crop();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Removes the current page's attachment, updates the grid and pager, then keeps a valid page
     * selected; with no pages nothing happens.
     */
    private void delete() {
        if (this.mViewPager.getChildCount() == 0) {
            return;
        }

        final int currentPosition = this.mViewPager.getCurrentItem();
        // The attachment's file, unless it is a picked gallery video, is deleted from storage as
        // well as removed from the list.
        Attachment currentAtt = this.mImageUris.remove(currentPosition);
        this.deleteAtt(currentAtt);
        this.mAdapter.notifyItemRemoved(currentPosition);
        this.loadPagerAdapter();

        // Stays on the same index when it still exists, else steps back. Example: deleting index 2
        // of three leaves two, so index 1 is shown; deleting the only item gives −1, which is
        // raised to 0.
        int newPosition = currentPosition;
        if (currentPosition >= this.mImagePagerAdapter.getCount()) {
            newPosition--;
        }
        if (newPosition < 0) {
            newPosition = 0;
        }
        this.mViewPager.setCurrentItem(newPosition);
    }

    private void crop() {
        this.switchCropStateForFragment();
    }

    private void rotate() {
        final CropImageFragment fragment = this.getCurrentCropImageFragment();

        if (fragment != null && fragment.hasRotate()) {
            fragment.onRotate();
        }
    }


    /**
     * Page adapter over the activity's shared list; its page count is the list size.
     */
    static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Attachment> imageUris;
        private final ImageCaptureFragmentActivity activity;

        /**
         * Keeps the reference it is given rather than a copy, so it sees in-place caption edits; a
         * changed size takes effect when loadPagerAdapter builds a new adapter.
         */
        public ImagePagerAdapter(final ImageCaptureFragmentActivity activity, final FragmentManager fm, ArrayList imageUris) {
            super(fm);

            this.activity = activity;
            this.imageUris = imageUris;
        }

        /**
         * Type 1 yields a video page; any other type yields a crop page.
         */
        private Fragment getFragmentForPosition(final int position) {
            Attachment attachment = this.imageUris.get(position);
            return attachment.type == 1
                    ? VideoFragment.getInstance(attachment.uri)
                    : CropImageFragment.getInstance(attachment.uri);
        }

        @Override
        public Fragment getItem(int position) {
            return this.getCount() > 0
                    ? this.getFragmentForPosition(position)
                    : null;
        }

        @Override
        public int getCount() {
            return this.imageUris.size();
        }

        /**
         * Uses instantiateItem to get the page at the current position, returning null when there
         * are no attachments.
         */
        public CropImageFragment getCurrent() {
            final int position = this.activity.mViewPager.getCurrentItem();

            return this.activity.mImagePagerAdapter.getCount() > 0 ? (CropImageFragment) this.instantiateItem(this.activity.mViewPager, position) : null;
        }
    }

    /**
     * Callbacks from the thumbnail grid: a tap on an item at a position, or on the add cell.
     */
    public interface IOnOptionClicked {
        void onItem(int position);
        void onAdd();
    }

    /**
     * Gives every thumbnail the same pixel margins: recycler_margin at left and right, and a top
     * and bottom margin that centres the item within the row height.
     */
    public static class MarginDecoration extends RecyclerView.ItemDecoration {

        private final ImageCaptureFragmentActivity activity;
        private int marginLeftRight;
        private int marginBottomTop;

        public MarginDecoration(ImageCaptureFragmentActivity activity, final Context context) {
            this.activity = activity;
            this.marginLeftRight = context.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
            this.marginBottomTop = (int) getTopAndBottomMargin(context);
        }

        /**
         * Half the difference between the row height and the thumbnail size, in dp, scaled to
         * pixels by xdpi/160. Example: a 100 dp row with an 82 dp item gives 9 dp, and at xdpi 480
         * that becomes 27 px.
         */
        protected float getTopAndBottomMargin(Context context) {
            Resources resources = this.activity.getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = context.getResources().getDimension(R.dimen.recycler_height);
            float dp = px / metrics.density;
            float width = dp - ImageCaptureFragmentActivity.getRecyclerViewItemWidth(this.activity, THUMBNAIL_SPAN_COUNT);
            width /= 2.0f;
            width = Math.round(metrics.xdpi / 160 * width);
            return width;
        }

        /**
         * The same offsets are applied to every item, whatever its position.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(this.marginLeftRight, this.marginBottomTop, this.marginLeftRight, this.marginBottomTop);
        }
    }
}
