package unique.packagename.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.beeptool.beeptool.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unique.packagename.features.recorder.CustomRecorderPlayer;

/**
 * Starts camera captures. The returned Uri is the only handle on the output file; the result comes
 * back under IMAGE_CAPTURE_REQUEST_CODE or VIDEO_CAPTURE_REQUEST_CODE.
 */
public class Attachments {

    //image and mediarecorder
    public static final int IMAGE_CAPTURE_REQUEST_CODE = 1000;
    public static final int VIDEO_CAPTURE_REQUEST_CODE = 2000;

    public static Uri startImageGaleryChooseIntent(Fragment fragment) {

        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        fragment.startActivityForResult(imageCaptureIntent, IMAGE_CAPTURE_REQUEST_CODE);

        return fileUri;
    }

    public static Uri startVideoRecordIntent(Fragment fragment) {

        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // create a file to save the video
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        // set the video file name
        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // set the video image quality to high
        videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        // Recording stops after 60 seconds.
        videoCaptureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);

        // start the Video Capture Intent
        fragment.startActivityForResult(videoCaptureIntent, VIDEO_CAPTURE_REQUEST_CODE);

        return fileUri;
    }

    /**
     * CUSTOM RECORDER PLAYER
     */

    public static Uri startCustomVideoRecordIntent(Fragment fragment) {

        Intent videoCaptureIntent = new Intent(fragment.getActivity(), CustomRecorderPlayer.class);
        // The explicit class already picks the target activity; the action names the request
        // inside CustomRecorderPlayer.
        videoCaptureIntent.setAction("customRecorderPlayer.VIDEO_CAPTURE");

        // create a file to save the video
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        // set the video file name
        CustomRecorderPlayer.addOutputExtra(videoCaptureIntent, fileUri);

        CustomRecorderPlayer.addTitleExtra(videoCaptureIntent, fragment.getActivity().getString(R.string.profile_video_recorder));
        // start the Video Capture Intent
        fragment.startActivityForResult(videoCaptureIntent, VIDEO_CAPTURE_REQUEST_CODE);

        return fileUri;
    }

    /**
     * --- OtherUtils ---
     */

    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Only these two values give a file; any other type makes getOutputMediaFile return null.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;

	/*
     * Create a file Uri for saving an image or video
	 */

    public static Uri getOutputMediaFileUri(int type) {
        // getOutputMediaFile returns null when the directory cannot be created or the type is
        // unknown; in that case no Uri is produced and null is returned.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "avatar");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the directory cannot be made, no file path is produced and null goes back to the
            // caller.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            // Names are IMG_yyyyMMdd_HHmmss.jpg with one-second resolution, so two captures in the
            // same second map to the same path.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        }

        return mediaFile;
    }

    /**
     * Activity version of the fragment overload; the result returns to the activity under
     * VIDEO_CAPTURE_REQUEST_CODE.
     */
    public static Uri startCustomVideoRecordIntent(Activity activity) {

        Intent videoCaptureIntent = new Intent(activity, CustomRecorderPlayer.class);
        videoCaptureIntent.setAction("customRecorderPlayer.VIDEO_CAPTURE");

        // create a file to save the video
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        // set the video file name
        CustomRecorderPlayer.addOutputExtra(videoCaptureIntent, fileUri);

        CustomRecorderPlayer.addTitleExtra(videoCaptureIntent, activity.getString(R.string.profile_video_recorder));
        // start the Video Capture Intent
        activity.startActivityForResult(videoCaptureIntent, VIDEO_CAPTURE_REQUEST_CODE);

        return fileUri;
    }

}
