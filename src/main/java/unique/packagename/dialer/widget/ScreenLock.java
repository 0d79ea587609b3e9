/*
 * Implements a slide-to-act lock for an incoming call. Three action views (accept audio, accept
 * video, end call) can be dragged sideways. Touching one hides the other two and starts an
 * animated arrow hint. Dragging it past a point set by another action view's position fires the
 * matching listener callback, and releasing it snaps it back and restores the idle layout. The
 * listener starts as a no-op, so callbacks before setScreenLockListener do nothing.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

public class ScreenLock extends RelativeLayout implements View.OnTouchListener {

	// Display content
	private TextView centerText;

	// Containers
	private RelativeLayout rootLayout;

	// Actions
	private View acceptCall;
	private View acceptVideo;
	private View endCall;

	// Arrows
	private ImageView arrowLeft;
	private ImageView arrowRight;

	/**
	 * Offset from the finger's raw screen x to the view's x, captured at ACTION_DOWN, so the grab
	 * point stays under the finger: view at 100 and finger at 160 gives -60, and a finger moved to
	 * 220 places the view at 160.
	 */
	private float _xDelta;
	/**
	 * x the dragged view had when touched; ACTION_UP moves it back here.
	 */
	private float xStart;

	/**
	 * Read only by reset. The video view starts hidden by inflateLayout despite this being true,
	 * and setVideoEnabled(false) does not hide it until the next reset.
	 */
	private boolean isVideoEnabled = true;
	/**
	 * One-shot guard: each action method only sets it to false, so at most one listener callback
	 * fires for this view's lifetime.
	 */
	private boolean callOperationEnabled = true;

	private ScreenLockListener screenLockListener = new ScreenLockListener() {

		@Override
		public void endCall() {
		}

		@Override
		public void acceptVideo() {
		}

		@Override
		public void acceptCall() {
		}
	};

	public ScreenLock(Context context) {
		super(context);
		init();
	}

	/**
	 * In edit mode (layout preview) inflation is skipped, so every view field stays null there.
	 */
	public ScreenLock(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			init();
	}

	public ScreenLock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			init();
	}

	private void init() {
		inflateLayout();
	}

	/**
	 * Inflating with this as root adds the layout's views as children. All three action views
	 * route their touches to onTouch.
	 */
	private void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.new_calling_screenlock, this);

		centerText = (TextView) findViewById(R.id.screen_lock_text);

		rootLayout = (RelativeLayout) findViewById(R.id.layout_root);

		acceptCall = rootLayout.findViewById(R.id.active_main_accept_call);
		acceptVideo = rootLayout.findViewById(R.id.active_main_accept_video);
		acceptVideo.setVisibility(View.GONE);

		endCall = rootLayout.findViewById(R.id.active_main_call_end);

		arrowLeft = (ImageView) findViewById(R.id.arrow_left);
		arrowRight = (ImageView) findViewById(R.id.arrow_right);

		arrowRight.setVisibility(View.GONE);
		arrowLeft.setVisibility(View.GONE);

		endCall.setOnTouchListener(this);
		acceptCall.setOnTouchListener(this);
		acceptVideo.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// ACTION_MASK strips the pointer index so multi-touch events match the constants; extra
		// pointers are ignored.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			select(view);
			xStart = view.getX();
			_xDelta = view.getX() - event.getRawX();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			// Zero duration makes the move immediate instead of animated.
			view.animate().x(xStart).setDuration(0).start();
			reset();
			break;
		case MotionEvent.ACTION_MOVE:
			view.animate().x(event.getRawX() + _xDelta).setDuration(0).start();
			checkPosition(view, view.getX());
			break;
		}
		rootLayout.invalidate();
		// Returning true consumes the gesture, so MOVE and UP events keep arriving here.
		return true;
	}

	/**
	 * Accept call fires past 90% of end call's x (end at 600: beyond 540); end call fires below
	 * 110% of accept call's x (accept at 50: below 55); video fires at either bound. Since this
	 * runs on every move, the guard in the action methods keeps it to one callback.
	 */
	private void checkPosition(View view, float x) {
		switch (view.getId()) {
		case R.id.active_main_accept_call:
			if (x > endCall.getX() * 0.9) {
				Log.d("ScreenLock + AcceptCall ");
				acceptAudioCall();
			}
			break;

		case R.id.active_main_accept_video:
			if (x < acceptCall.getX() * 1.1 || x > endCall.getX() * 0.9) {
				Log.d("ScreenLock + AcceptVideo ");
				acceptVideoCall();
			}
			break;
		case R.id.active_main_call_end:
			if (x < acceptCall.getX() * 1.1) {
				Log.d("ScreenLock + EndCall ");
				endCall();
			}

			break;
		default:
			break;
		}
	}

	public void setScreenLockListener(ScreenLockListener screenLockListener) {
		this.screenLockListener = screenLockListener;
	}

	public void setVideoEnabled(boolean isVideoEnabled) {
		Log.d("ScreenLock + setVideoEnabled " + isVideoEnabled);
		this.isVideoEnabled = isVideoEnabled;
		if (isVideoEnabled)
			acceptVideo.setVisibility(View.VISIBLE);
	}

	public void onResume() {
	}

	private void select(View view) {
		switch (view.getId()) {
		case R.id.active_main_accept_call:
			selectAcceptCall();
			break;

		case R.id.active_main_accept_video:
			selectAcceptVideo();
			break;
		case R.id.active_main_call_end:
			selectEndCall();
			break;
		default:
			break;
		}
	}

	/**
	 * Accept is dragged toward end call on its right, so only the right arrow shows.
	 */
	private void selectAcceptCall() {
		centerText.setText(R.string.screen_lock_slide_answer);
		acceptCall.setVisibility(View.VISIBLE);
		acceptVideo.setVisibility(View.GONE);
		endCall.setVisibility(View.GONE);

		arrowRight.setImageResource(R.drawable.lock_answer);
		arrowRight.setVisibility(View.VISIBLE);
		arrowLeft.setVisibility(View.GONE);

		arrowRight.startAnimation(getAnimations(true));
	}

	/**
	 * Video can finish either way, so both arrows animate.
	 */
	private void selectAcceptVideo() {
		centerText.setText(R.string.screen_lock_slide_answer);
		acceptCall.setVisibility(View.GONE);
		acceptVideo.setVisibility(View.VISIBLE);
		endCall.setVisibility(View.GONE);

		arrowRight.setImageResource(R.drawable.lock_video_right);
		arrowRight.setVisibility(View.VISIBLE);
		arrowLeft.setImageResource(R.drawable.lock_video_left);
		arrowLeft.setVisibility(View.VISIBLE);

		arrowRight.startAnimation(getAnimations(true));
		arrowLeft.startAnimation(getAnimations(false));
	}

	/**
	 * End call is dragged left toward accept call, so only the left arrow shows.
	 */
	private void selectEndCall() {
		centerText.setText(R.string.screen_lock_slide_reject);
		acceptCall.setVisibility(View.GONE);
		acceptVideo.setVisibility(View.GONE);
		endCall.setVisibility(View.VISIBLE);

		arrowLeft.setImageResource(R.drawable.lock_reject);
		arrowLeft.setVisibility(View.VISIBLE);
		arrowRight.setVisibility(View.GONE);

		arrowLeft.startAnimation(getAnimations(false));
	}

	/**
	 * clearAnimation stops the infinitely repeating hints before the arrows are hidden.
	 */
	private void reset() {
		centerText.setText(R.string.screen_lock_slide_to_answer_or_reject);
		acceptCall.setVisibility(View.VISIBLE);

		if (isVideoEnabled)
			acceptVideo.setVisibility(View.VISIBLE);
		else
			acceptVideo.setVisibility(View.GONE);

		endCall.setVisibility(View.VISIBLE);

		arrowLeft.clearAnimation();
		arrowLeft.setVisibility(View.GONE);
		arrowRight.clearAnimation();
		arrowRight.setVisibility(View.GONE);
	}

	private void acceptAudioCall() {
		Log.d("ScreenLock + acceptAudioCall ");
		if (callOperationEnabled) {
			callOperationEnabled = false;
			screenLockListener.acceptCall();
		}
	}

	private void acceptVideoCall() {
		if (callOperationEnabled) {
			callOperationEnabled = false;
			screenLockListener.acceptVideo();
		}
	}

	private void endCall() {
		if (callOperationEnabled) {
			callOperationEnabled = false;
			screenLockListener.endCall();
		}
	}

	/**
	 * Each hint fades from transparent to opaque while sliding one of its own widths right (or
	 * left when right is false), both over 1500 ms and restarting without end.
	 */
	private AnimationSet getAnimations(boolean right) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setDuration(1500);

		TranslateAnimation translateAnimation;
		if (right) {
			translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		} else {
			translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		}
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setDuration(1500);
		translateAnimation.setFillAfter(true);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);

		return animationSet;
	}

	public interface ScreenLockListener {
		void acceptVideo();

		void acceptCall();

		void endCall();
	}

}
