/*
 * Shows a splash layout for up to three seconds, then opens Main and closes itself; a touch ends
 * it early. onCreate posts a delayed stop message to the handler. Both the handler and the touch
 * path end in handleFinish, which uses isFinishing so Main starts only once. If the launch merely
 * brings an existing task to the front, the activity finishes at once, without initialising
 * anything or showing a layout.
 */
package unique.packagename.dialer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipMediaManager;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.features.event.SplashEventManager;

public class SplashActivity extends Activity {
  // Splash screen timer.
  private static final long SPLASHTIME = 3000;

  /**
   * Message code for the delayed stop; the touch path also uses it to cancel the pending message.
   */
  private static final int MSG_STOPSPLASH = 0;

  private ISipMediaManager mAudioManager;

  @TargetApi(21)
  private void setStatusBarColor() {
    // setStatusBarColor exists only from Lollipop, so older versions keep the default status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window w = getWindow();
      w.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
          WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
              WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      w.setStatusBarColor(getResources().getColor(R.color.registration_number_disabled));
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This flag means the app's task already exists, so the splash closes without initialising the
    // app or starting the timer.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
    } else {
      VippieApplication.init();
      splashLoaderDateDriven();
      setStatusBarColor();
      // After 3000 ms the handler calls handleFinish, unless a touch has already removed this
      // message.
      mHandler.sendEmptyMessageDelayed(MSG_STOPSPLASH, SPLASHTIME);
    }
  }

  protected void splashLoaderDateDriven() {
    setContentView(SplashEventManager.getSplashLayoutSafe());
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Removing the pending message first stops the timer from reaching handleFinish a second
      // time.
      mHandler.removeMessages(MSG_STOPSPLASH);
      handleFinish();
    }
    return super.onTouchEvent(event);
  }

  /**
   * The first call starts Main and calls finish; any later call then sees isFinishing as true and
   * does nothing.
   */
  final synchronized void handleFinish() {
    if (!isFinishing()) {
      Intent intent = new Intent(SplashActivity.this, Main.class);
      startActivity(intent);
      finish();
    }
  }

  /**
   * A Handler built with no arguments binds to the looper of the creating thread, the main thread
   * here, so handleFinish runs on that thread.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        case MSG_STOPSPLASH:
          handleFinish();
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
  };

}
