/*
 * Shows a live camera preview on this SurfaceView. It registers itself as its own holder's
 * callback and passes each surface event to an optional extra callback first. It then attaches the
 * camera to the surface and starts the preview when the surface is created, and stops and restarts
 * it on each surface change. With a null camera it only forwards events.
 */
package unique.packagename.features.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.util.Log;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
   /**
    * Extra listener, null when the two-argument constructor is used, so each event method checks
    * it before forwarding.
    */
   private SurfaceHolder.Callback callback = null;
   private SurfaceHolder mHolder;
   private Camera camera;

   public CameraPreview(Context context, Camera camera)
   {
      super(context);
      this.camera = camera;

      mHolder = getHolder();
      mHolder.addCallback(this);
   }
   
   public CameraPreview(Context context, Camera camera, SurfaceHolder.Callback callback)
   {
      super(context);
      this.camera = camera;
      this.callback = callback;

      mHolder = getHolder();
      mHolder.addCallback(this);
   }

   public void surfaceCreated(SurfaceHolder holder)
   {
      if(callback != null)
         this.callback.surfaceCreated(holder);
      // With a null camera the event is still forwarded, but no preview is attached.
      if (camera != null) {
         // The Surface has been created, now tell the camera where to draw the preview.
         try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
         } catch (Throwable throwable) {
            Log.d("CameraPreview Error setting camera preview: ", throwable);
         }
      }
   }

   public void surfaceDestroyed(SurfaceHolder holder)
   {
      if(callback != null)
         this.callback.surfaceDestroyed(holder);
      // nothing to do
   }

   public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
   {
      if(callback != null)
         this.callback.surfaceChanged(holder, format, w, h);
      // Stop the current preview before restarting it
      if (mHolder.getSurface() != null && camera != null) {
         // Stopping is wrapped on its own so that a failure here does not skip the restart below.
         try {
            camera.stopPreview();
         } catch (Exception e) {
            // Ignore, the preview may not be running.
         }
         // Restart the preview on the holder.
         try {
            camera.setPreviewDisplay(mHolder);
            camera.startPreview();
         } catch (Throwable throwable) {
            Log.d("CameraPreview Error starting camera preview: ",throwable);
         }
      }
   }
}
