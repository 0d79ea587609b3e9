/*
 * Binds chat rows that carry an attachment to a BasicMessageViewHolder; concrete subclasses supply
 * the type-specific view, thumbnail, show and download steps. The constructor parses the message
 * body once and derives the attachment id, local filename and orientation code. putViewInHolder
 * runs handleAttachmentMessage, which resets the holder, lets the subclass fill the view, sets the
 * caption, sizes the attachment from the screen and shows download progress. Images load through
 * the shared ImageLoader, and LoadingDisplayListener drops callbacks that arrive after the image
 * view was reused for another row position.
 */
package unique.packagename.messages.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.AttachmentManager.AttachmentData;
import unique.packagename.ui.UIHelper;
import unique.packagename.util.FileUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.widget.RoundedImageView;

public abstract class AttachmentMessage extends MessageItem implements IMessage {

	/**
	 * Caches in memory only and clears the view before each load.
	 */
	public static final DisplayImageOptions options_display_imm = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true).resetViewBeforeLoading(true).build();

	/**
	 * Also caches on disk and keeps the previous image showing while loading.
	 */
	public static final DisplayImageOptions options_display_imm2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(false).build();

	/**
	 * Shows a placeholder while loading and subsamples by a power of two to save memory.
	 */
	public final static DisplayImageOptions options_thumb_display_attachment = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.background_attachments).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisc(true).build();

	/**
	 * Same settings as options_thumb_display_attachment; loadImageForUri uses these.
	 */
	protected final static DisplayImageOptions options_thumb_display_map = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.background_attachments).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisc(true).build();


	/**
	 * States for setAttachmentView; only DOWNLOAD changes the layout.
	 */
	public static final int ATTACHMENT_STATE_DOWNLOAD = 2;
	public static final int ATTACHMENT_STATE_DOWNLOADED = 1;

	public interface AttachmentDownloadListener {

		public void onAttachmentDownloaded(AttachmentMessage attachmentMessage, boolean error);
	}

	protected final int orientation;
	protected final AttachmentData messageData;
	protected final String attId;
	protected final String filename;

	/**
	 * Holds one listener at a time; registering a new one replaces the previous one.
	 */
	protected AttachmentDownloadListener mDownloadListener;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected AttComp attComp;

	/**
	 * super runs first so that getItem() returns the message whose body is parsed. For example, an
	 * id "a1" with extension ".jpg" gives the filename "a1.jpg".
	 */
	protected AttachmentMessage(Message sipMessage, AttComp attComp) {
		super(sipMessage);
		this.attComp = attComp;
		messageData = AttachmentManager.AttachmentData.parseFirst(getItem().getBody());
		attId = AttachmentManager.getAttMessageId(messageData);
		filename = attId + AttachmentManager.getAttMessageExtension(messageData);
		orientation = AttachmentManager.getAttOrientationExtension(messageData);
	}

	public String getFilePath() {
		return StorageUtils.getFolder("attachments/") + filename;
	}
	
	@Override
	public View getView() {
		// No view is built here. Callers pass an already inflated view whose tag holds a
		// BasicMessageViewHolder.
		return null;
	}

	@Override
	public void putViewInHolder(View view) {
		BasicMessageViewHolder holder = (BasicMessageViewHolder) view.getTag();
		handleAttachmentMessage(holder);
	}

	@Override
	public void setupHolder(View view) {

		BasicMessageViewHolder holder = (BasicMessageViewHolder) view.getTag();

		// Corners are rounded only when the attachment view is a RoundedImageView: green for
		// outgoing rows, white for incoming, radius 30.
		if (holder.attachment instanceof RoundedImageView) {

			if (getItem().isOutgoing()) {
				((RoundedImageView) holder.attachment).setRoundedCorners(R.color.vippie_green, 30);
			} else {
				((RoundedImageView) holder.attachment).setRoundedCorners(android.R.color.white, 30);
			}
		}
	}

	/**
	 * orientation is copied into the holder because sizing may overwrite holder.orientation.
	 * rowClickListener is cleared so a reused holder does not keep an earlier row's action;
	 * subclasses may set it again via setupShowButton.
	 */
	protected void handleAttachmentMessage(BasicMessageViewHolder holder) {
		// Unboxed when passed to handleProgress(int), so a null result here throws
		// NullPointerException.
		Integer progress = VippieApplication.getSipManager().getAttachmentManager().getFileProgress(attId);
		holder.orientation = orientation;
		holder.rowClickListener = null;

		handleAttachmentView(holder);

		holder.caption.setText(messageData.getCaption());

		if (holder.caption.getText().toString().isEmpty()) {
			holder.caption.setVisibility(View.GONE);
		}

		// A null URI means an unknown orientation (0) is treated as square.
		setViewSizeForAttachement(holder, null);
		handleProgress(holder, progress);
	}

	private void handleProgress(BasicMessageViewHolder holder, int progress) {
		// Any value other than ATTACHMENT_NONE or ATTACHMENT_READY is passed straight to the
		// progress bar as its progress value.
		if (progress == AttachmentManager.ATTACHMENT_NONE || progress == AttachmentManager.ATTACHMENT_READY) {
			setProgressBarState(false, holder);
		} else {
			holder.progress.setProgress(progress);
			setProgressBarState(true, holder);
		}
	}

	private void setProgressBarState(boolean visible, BasicMessageViewHolder holder) {
		if (visible) {
			holder.progress.setVisibility(View.VISIBLE);
		} else {
			holder.progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the attachment view from the screen and holder.orientation. Code 0 resolves the
	 * orientation, from the file when a URI is given and otherwise as 3, then recurses with null.
	 * A second 0 therefore becomes 3, so the recursion stops after at most two extra calls.
	 */
	protected void setViewSizeForAttachement(BasicMessageViewHolder holder, String attachmentFileUri) {
		Display display = ((WindowManager) attComp.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Example: a 1080 px wide display, a 120 px avatar, 10 dp = 30 px and a subclass extra of
		// 0 give fit = 930.
		int fit = countFit(display.getWidth());
		ViewGroup.LayoutParams params = holder.attachment.getLayoutParams();
		switch (holder.orientation) {
		case 0:
			Log.d("MessagesListAdapter handle att as unknown");
			if (!StringUtils.isNullOrEmpty(attachmentFileUri)) {
				holder.orientation = FileUtils.getBitmapFileOrientation(attachmentFileUri);
			} else {
				holder.orientation = 3;
			}
			setViewSizeForAttachement(holder, null);
			break;
		case 2:
			Log.d("MessagesListAdapter handle att as horizontal");
			handleHorizontal(fit, params);
			break;
		case 1:
			Log.d("MessagesListAdapter handle att as vertical");
			// Vertical starts from the square width and then halves it. For example, a square
			// width of 600 gives width 300 and height 533.
			handleSquare(display, params);
			handleVertical(fit, params);
			break;
		case 3:
			Log.d("MessagesListAdapter handle att as square");
			handleSquare(display, params);
			break;
		default:
			Log.d("MessagesListAdapter handle att as default");
			// Unrecognised codes use the full fit width with a height equal to the avatar size.
			params.width = fit;
			params.height = attComp.activity.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size);
			break;
		}
	}

	@Override
	public boolean isAttachment() {
		return true;
	}

	@Override
	public boolean isNotification() {
		return false;
	}

	private void handleHorizontal(int fit, LayoutParams params) {
		params.width = fit;
		// Integer division truncates, so fit 930 gives height 523.
		params.height = (params.width * 9) / 16;
	}

	/**
	 * Subtracts the avatar size and 10 dp from the given width, then adds the subclass's
	 * appendExtraSizeForAttachment value, which may shrink or grow the result.
	 */
	private int countFit(int width) {
		return width - attComp.activity.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size) - UIHelper.getDpAsPx(attComp.activity, 10)
				+ appendExtraSizeForAttachment();
	}

	private void handleVertical(int fit, LayoutParams params) {
		params.width = params.width / 2;
		params.height = (params.width * 16) / 9;
	}

	private void handleSquare(Display display, LayoutParams params) {
		// Uses the shorter screen side so the square still fits in landscape.
		params.width = countFit(Math.min(display.getWidth(), display.getHeight()));
		params.height = params.width;
	}

	protected void loadImageForView(final BasicMessageViewHolder holder, File attachmentFile) {
		loadImageForView(holder, attachmentFile, false);
	}

	protected void loadImageForView(final BasicMessageViewHolder holder, File attachmentFile, boolean attachmentOnly) {
		final String imageUri = "file://" + attachmentFile.getAbsolutePath();
		loadImageForUri(holder, imageUri, attachmentOnly);
	}

	protected void loadImageForUri(final BasicMessageViewHolder holder, final String imageUri, boolean attachmentOnly) {

		Log.d("xxx start inJustDecodeBounds");
		// Strips the scheme to get a filesystem path for reading the bitmap orientation. Sizing
		// runs before the load so the view already has its final dimensions.
		setViewSizeForAttachement(holder, imageUri.replace("file://", ""));
		// The listener captures holder.position, so its callbacks fire only while the image view
		// still belongs to this row.
		imageLoader.displayImage(imageUri, holder.attachment, options_thumb_display_map, new LoadingDisplayListener(holder.position) {

			@Override
			public void onStart(String imageUri, View view) {
				Log.d("MessagesListAdapter onLoadingStarted");
				holder.attachmentSpinner.setVisibility(View.VISIBLE);
				// Clears the placeholder background and crops the loaded image to fill the sized
				// view.
				view.setBackgroundDrawable(null);
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			@Override
			public void onSuccess(String imageUri, View view, Bitmap loadedImage) {
				holder.attachmentSpinner.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(String imageUri, View view) {
				holder.attachmentSpinner.setVisibility(View.GONE);
			}

			// A cancelled load hides the spinner exactly like a failure.
			@Override
			public void onCancel(String imageUri, View view) {
				onFailed(imageUri, view);
			}

		});
	}

	@Override
	public String toEmailString() {
		return filename;
	}

	/**
	 * The DOWNLOADED state leaves the layout untouched; the row click then opens the attachment
	 * through the subclass.
	 */
	protected void setupShowButton(final BasicMessageViewHolder holder) {
		setAttachmentView(holder, AttachmentMessage.ATTACHMENT_STATE_DOWNLOADED);
		holder.rowClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAttachmentShow();
			}
		};
	}

	public void setAttachmentView(BasicMessageViewHolder holder, int state) {
		switch (state) {
		case ATTACHMENT_STATE_DOWNLOAD:
			ViewGroup.LayoutParams params = holder.attachmentContainer.getLayoutParams();
			// Lets the container shrink to its content while the attachment still awaits download.
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;

		case ATTACHMENT_STATE_DOWNLOADED:
			break;
		}
	}
	
	public abstract int getAttachmentType();

	public abstract int appendExtraSizeForAttachment();

	public abstract void handleAttachmentView(BasicMessageViewHolder holder);

	public abstract void handleAttachmentShow();

	public abstract void handleAttachmentDownload();

	public abstract void setThumbnail(ImageView attachment);

	public abstract File getLocationFile();

	public String getAttachmentId() {
		return attId;
	}

	public void registerAttachmentDowloadListener(AttachmentDownloadListener listener) {
		mDownloadListener = listener;
	}

	public void unregisterAttachmentDowloadListener() {
		mDownloadListener = null;
	}

	@Override
	public boolean onMessageRowClicked() {
		// Returns true to report that the click was consumed.
		handleAttachmentShow();
		return true;
	}

	protected DisplayImageOptions getDisplayImageOptions() {
		return getDisplayImageOptionsBuilder().build();
	}

	/**
	 * A new builder on each call, so per-call displayers never leak into other options.
	 * EXACTLY_STRETCHED scales the image to the target size.
	 */
	private DisplayImageOptions.Builder getDisplayImageOptionsBuilder() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.background_attachments).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisc(true);
	}

	protected DisplayImageOptions getDisplayRoundedImageOptions() {
		int roundCornerValueInDp = 11;
		// The radius is fixed in dp and converted to pixels for the current screen density.
		int roundCornerValueInPx = UIHelper.getDpAsPx(attComp.activity, roundCornerValueInDp);
		return getDisplayImageOptionsBuilder().displayer(new RoundedBitmapDisplayer(roundCornerValueInPx)).build();
	}

	/**
	 * The image view's tag must hold an Integer row position. Each callback compares it with the
	 * position captured at creation and ignores results meant for a view that has since been
	 * reused.
	 */
	public static abstract class LoadingDisplayListener extends SimpleImageLoadingListener {

		private int position;

		public LoadingDisplayListener(int position) {
			this.position = position;
		}

		public abstract void onStart(String imageUri, final View view);

		public abstract void onSuccess(String imageUri, final View view, Bitmap loadedImage);

		public abstract void onFailed(String imageUri, final View view);

		public abstract void onCancel(String imageUri, final View view);

		@SuppressWarnings("deprecation")
		@Override
		public void onLoadingStarted(String imageUri, final View view) {
			// The Integer is unboxed for the comparison, so a null or non-Integer tag throws here.
			if (((Integer) view.getTag()) == position) {
				Log.d("zxz onStart");
				onStart(imageUri, view);
			} else {
				Log.d("zxz onStartBlocked");
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onLoadingFailed(String imageUri, final View view, FailReason failReason) {
			// Failures for a reused view are dropped, so the current row's spinner is left as it
			// is.
			if (((Integer) view.getTag()) == position) {
				onFailed(imageUri, view);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
			if (((Integer) view.getTag()) == position) {
				Log.d("zzz not blocked for pos: " + position);
				onSuccess(imageUri, view, loadedImage);
			} else {
				Log.d("zzz blocked");
			}
		}

		@SuppressWarnings({ "deprecation", "unused" })
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (((Integer) view.getTag()) == position) {
				onCancel(imageUri, view);
			}
		}

	}

}
