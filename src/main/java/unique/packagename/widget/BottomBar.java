/*
 * A button group that hands its layout id, button ids, setup and button presses to an event
 * handler. Without a handler it uses R.layout.bottom_bar and returns no button ids.
 * setEventHandler runs setupLayout again so the handler's choices take effect.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.beeptool.beeptool.R;

/**
 * Bar of buttons whose layout and button ids are supplied by an event handler.
 * 
 */
public class BottomBar extends ButtonGroupView {

	private BottomBarEventHandler mEventHandler;

	public BottomBar(Context context) {
		super(context);
		init(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

	}

	@Override
	public void onButtonUp(Button button) {
		// The button's own up action runs before the handler is told of the press.
		button.actionUp();
		if (mEventHandler != null) {
			mEventHandler.bottomBarButtonPressed(button);
		}
	}

	@Override
	public void setupLayout() {
		super.setupLayout();
		if (mEventHandler != null) {
			mEventHandler.onSetupBottomBar(this);
		}
	}

	@Override
	public int getLayoutId() {
		return mEventHandler != null ? mEventHandler.getBottomBarLayoutId() : R.layout.bottom_bar;
	}

	@Override
	public int[] getButtonsIds() {
		return mEventHandler != null ? mEventHandler.getBottomBarButtonsId() : null;
	}

	public void setEventHandler(BottomBarEventHandler eventHandler) {
		mEventHandler = eventHandler;
		setupLayout();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the handler on detach stops presses from being forwarded afterwards, and the
		// bar no longer keeps the handler referenced.
		mEventHandler = null;
	}

	public interface BottomBarEventHandler {
		public int getBottomBarLayoutId();

		public void onSetupBottomBar(BottomBar bottomBar);

		public void bottomBarButtonPressed(Button bottomBarButton);

		public int[] getBottomBarButtonsId();
	}
}
