/*
 * Full-screen viewer for either a contact's photo or an image file passed as a URI string; it
 * fades in and out and closes on any touch that reaches the activity. For a file, it decodes the
 * file once, only to learn its size. It then sizes the ImageView to the screen width in portrait
 * or the screen height in landscape, keeping the aspect ratio, and the image loader draws the
 * image. A static flag shows whether a viewer is between onCreate and onDestroy.
 */
package unique.packagename.features.attachment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact.Phone;
import com.jalvatra.util.Log;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.messages.types.AttachmentMessage;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;

public class ImageViewer extends VippieActionBarActivity {

    private static final String EXTRA_CONTACT_ID = "extra_contact_id";
    private static final String EXTRA_URI = "extra_uri";
    protected static final String EXTRA_TITLE = "extra_title";
    protected static final String EXTRA_URIS = "extra_uris";
    protected static final String EXTRA_POSITION = "extra_position";

	/**
	 * Static, so it is shared by every instance; isRunning exposes it.
	 */
	private static boolean mRunning = false;

	private int mWidth;
	private int mHeight;
    ImageView mImage;
	Bitmap mSrcBitmap;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout mLayout;
	private int mScreenWidth;
	private int mScreenHeight;
	private Contact mContact;
	/**
	 * Final and created once, so onPause can mark this same object destroyed before later photo
	 * deliveries arrive.
	 */
	private final ImageReadyCallback mImageReadyCallback = new ImageReadyCallback();
    /**
     * Made while the activity is constructed, so posted Runnables run on that thread's looper.
     */
    Handler mHandler = new Handler();
    private Uri mSrcUri;

	public static void addExtraUriToIntent(Intent i, String uri) {
		i.putExtra(EXTRA_URI, uri);
	}

	public static void addExtraContactToIntent(Intent i, Contact contact) {
		i.putExtra(EXTRA_CONTACT_ID, contact.getId());
	}
	
	public static void addExtraTitleToIntent(Intent i, String title) {
		i.putExtra(EXTRA_TITLE, title);
	}

	@Override
	public void onPause() {
		// Only a real exit stops later photo callbacks; a pause for any other reason keeps them.
		if (isFinishing()) {
			mImageReadyCallback.destroy();
		}
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRunning = true;
		setContentView(R.layout.image_viewer);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		mImage = (ImageView) findViewById(R.id.image);
		mLayout = (LinearLayout) findViewById(R.id.layout);

		String uri = getIntent().getStringExtra(EXTRA_URI);
		if (uri != null) {
			mSrcUri = Uri.parse(uri);
		}

		// With no contact extra the id is -1. When the fetch yields no contact, the file path
		// below is used instead.
		mContact = VippieApplication.getContactsRepository().fetch(
				getIntent().getLongExtra(EXTRA_CONTACT_ID, -1), true);

		
		setupWindowParameters();

		if (mContact != null) {
			Phone phone = getCurrentPhone();

			if (phone != null) {
				Log.v("ContactInfoActivity load avatar for phone: "
						+ phone.getUri());
				// A bitmap returned here is shown at once; bitmaps delivered later through
				// mImageReadyCallback replace it.
				Bitmap bm = VippieApplication.getContactsRepository()
						.getContactPhoto(phone, mImageReadyCallback);

				if (bm != null) {
					mSrcBitmap = bm;
					mImage.setImageBitmap(mSrcBitmap);
				}
			}
		}else
			onDataReady(loadImageData());
	}

	private Phone getCurrentPhone() {
		Phone phone = mContact.getDefaultPhone();
		if (phone == null) {
			// With no default phone, the first phone is used; with no phones at all it returns
			// null and no photo is loaded.
			if (mContact.getPhones().size() > 0) {
				phone = mContact.getPhones().get(0);
			}
		}
		return phone;
	}

	protected void onDataReady(boolean ready) {
		if (!ready) {
			Toast.makeText(this, R.string.image_not_ready, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			setupImage(this.getResources().getConfiguration().orientation);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRunning = false;
	}

	@Override
	public void finish() {
		super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private boolean loadImageData() {
        // Decodes the whole file only to read its dimensions. A null Uri or an unreadable file
        // leaves mSrcBitmap null, which makes the load fail.
        mSrcBitmap = mSrcUri != null ? BitmapFactory.decodeFile(mSrcUri.getPath()) : null;
		return decodeBitmap();
	}

	protected boolean decodeBitmap() {
		boolean decoded = mSrcBitmap != null;
		if (decoded) {
			mWidth = mSrcBitmap.getWidth();
			mHeight = mSrcBitmap.getHeight();
			// The decoded copy is no longer needed once its size is stored; the loader draws the
			// visible image.
			mSrcBitmap.recycle();
		}
		return decoded;
	}

	private void setupWindowParameters() {
		// The screen size is only measured when the layout exists. Otherwise both sizes stay 0,
		// and the showImage methods then do nothing.
		if (mLayout != null) {
            // Display.getSize exists from API 13; older systems use the deprecated width and
            // height getters.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                mScreenWidth = size.x;
                mScreenHeight = size.y;
            }else{
                mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
                mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
            }
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-measures first, because width and height swap on rotation before the image is
		// resized.
		setupWindowParameters();
		setupImage(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	private void setupImage(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showImageHorizontal();
            Log.d("Orientation: Landscape");
		} else {
			showImageVertical();
            Log.d("Orientation: Portrait");
		}
		mImage.invalidate();
	}

	private void showImageVertical() {
		if (mImage != null && mScreenWidth > 0) {

			float ratio = (float) mHeight / (float) mWidth;

			ViewGroup.LayoutParams params = mImage.getLayoutParams();

			// Fills the width and derives the height. For an 800x600 image the ratio is 0.75, so a
			// 1080-pixel-wide screen gives a height of 810.
			params.width = mScreenWidth;
			params.height = (int) (ratio * mScreenWidth);
			mImage.setLayoutParams(params);

			loadImageForUri(mSrcUri);
		}
	}

	private void showImageHorizontal() {
		if (mImage != null && mScreenHeight > 0) {

			double ratio = (double) mHeight / (double) mWidth;

			ViewGroup.LayoutParams params = mImage.getLayoutParams();

			// Fills the height and derives the width. For the same 800x600 image (ratio 0.75), a
			// 1080-pixel-high screen gives a width of 1440.
			params.width = (int) (mScreenHeight / ratio);
			params.height = mScreenHeight;
			mImage.setLayoutParams(params);

			loadImageForUri(mSrcUri);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The check stops a second finish(), and a second fade transition, when more touch events
		// arrive.
		if (!isFinishing()) {
			finish();
		}

		return super.onTouchEvent(event);
	}

    protected void loadImageForUri(Uri uri){
        Log.d("xxx start inJustDecodeBounds");
        if (uri != null) {
            imageLoader.displayImage(uri.toString(), mImage, AttachmentMessage.options_display_imm);
        }
    }
	
	public static boolean isRunning() {
		return mRunning;
	}

	private class ImageReadyCallback implements
			IImageRepositoryCallback<Phone>, Runnable {

		private Bitmap mBitmap;
		private boolean mDestroyed;

		@Override
		public void onImageReady(Phone phone, Bitmap bitmap) {
			// Deliveries after destroy() or with a null bitmap are dropped. The bitmap is then
			// handed to the handler so run() updates the view on the handler's thread.
			if (!mDestroyed && bitmap != null) {
				mBitmap = bitmap;
				mHandler.post(this);
			}
		}

		public void destroy() {
			mDestroyed = true;
		}

		@Override
		public void run() {
			// Only the last delivered bitmap is kept; each delivery overwrites mBitmap before
			// run() reads it.
			mSrcBitmap = mBitmap;
			if(mBitmap!=null)
			mImage.setImageBitmap(mSrcBitmap);
			Log.e("Bitmap exist in callback");
		}
	}

    @Override
    public String getName() {
        return getString(R.string.image_viewer);
    }
}
