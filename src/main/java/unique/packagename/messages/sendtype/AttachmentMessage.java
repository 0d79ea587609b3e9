/*
 * Describes an outgoing message that carries a local file. It builds on RawMessage and also
 * records the file's extension and optional metadata. Each constructor takes the extension from
 * the metadata filename when it has one, and otherwise from the media type through
 * determineExtension.
 */
package unique.packagename.messages.sendtype;

import com.jalvatra.sip.SipUri;

import unique.packagename.util.StorageUtils.FileMetadata;

public class AttachmentMessage extends RawMessage {

	public final static String FILE_EXTENSION_JPG = ".jpg";
	public final static String FILE_EXTENSION_MP4 = ".mp4";

	private String mFilePath;
	/**
	 * No constructor sets this field. The caption constructor passes its caption to RawMessage as
	 * raw text, so getCaption returns only what setCaption stored.
	 */
	private String mCaption;
	private String mExtension;
	private FileMetadata mMetadata;

	public AttachmentMessage(String caption, String filePath,
							 SipUri receiverUri, MediaType mediaType, int attachmentType) {
		super(caption, receiverUri, mediaType, attachmentType);
		this.mFilePath = filePath;
		determineExtension();
	}

	public AttachmentMessage(String filePath, SipUri receiverUri, MediaType mediaType, int attachmentType) {
		super("", receiverUri, mediaType, attachmentType);
		this.mFilePath = filePath;
		determineExtension();
	}

	public AttachmentMessage(String filePath, SipUri receiverUri, MediaType mediaType, int attachmentType,
							 FileMetadata metadata) {
		super("", receiverUri, mediaType, attachmentType);
		this.mFilePath = filePath;
		if (metadata != null) {
			String filename = metadata.filename;
			// The test is > 0 rather than >= 0, so names with no dot, or whose only dot comes
			// first such as ".profile", fall back to the media type. For example, "clip.v2.mov"
			// yields ".mov".
			if (filename.lastIndexOf(".") > 0) {
				mExtension = filename.substring(filename.lastIndexOf("."));
			} else {
				determineExtension();
			}
			mMetadata = metadata;
		} else {
			determineExtension();
		}
	}

	/**
	 * Only image, audio and video types set an extension; image gives ".jpg", and audio and video
	 * give ".mp4". Any other media type leaves mExtension as it was, which is null when called
	 * from a constructor.
	 */
	private void determineExtension() {
		switch (getMediaType()) {
			case IMAGE_MESSAGE:
				mExtension = FILE_EXTENSION_JPG;
				break;
			case AUDIO_MESSAGE:
				mExtension = FILE_EXTENSION_MP4;
				break;
			case VIDEO_MESSAGE:
				mExtension = FILE_EXTENSION_MP4;
				break;
		}
	}

	public String getFileExtension() {
		return mExtension;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String caption) {
		this.mCaption = caption;
	}

	public FileMetadata getMetadata() {
		return mMetadata;
	}
}
