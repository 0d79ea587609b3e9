/*
 * Wraps an Android Dialog that holds a fixed registration layout: a background container, a
 * content area that callers fill with their own layout, and a back button and a go button, each
 * made of an icon and bold text. The constructor builds the dialog with the theme from getTheme,
 * looks up the views and sets default button texts, so every setter works right after
 * construction. Clicks on the buttons and the content area all pass through one
 * SingleActionHandler keyed by view id, and the listeners receive this wrapper rather than the
 * Android view.
 */
package unique.packagename.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.ui.UIHelper;

public class RegistrationDialog {

	/**
	 * Shared by the back, go and content listeners, and keyed by view id, so an accepted tap on
	 * one view does not block taps on the others.
	 */
	SingleActionHandler mSingleActionHandler = new SingleActionHandler();
	/**
	 * Lets the anonymous listeners pass this wrapper to IRegistrationDialog callbacks.
	 */
	RegistrationDialog me = this;
	
	Dialog mDialog;
	public LinearLayout mGoView;
	private TextView mGoTextView;
	private ImageView mGoIconView;
	public LinearLayout mBackView;
	private TextView mBackTextView;
	private ImageView mBackIconView;

	private int mMainViewRes;
	
	ViewGroup mMainView;
	
	private LinearLayout mMainViewBg;

	private View mSpacer;

	protected Activity mActivity;

	private View.OnClickListener mMainViewClickListener;
	
	public RegistrationDialog(Activity activity) {
		// getTheme runs here, before any subclass fields are assigned, so an override has to
		// return a value that does not depend on them.
		mDialog = new Dialog(activity, getTheme());
		mActivity = activity;
		// create needs mDialog and mActivity assigned first, because it inflates into the dialog
		// and reads strings from the activity.
		create();
	}

	protected int getTheme() {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	public void show() {
		// For a finishing activity the dialog is not shown, and the call only logs a warning.
		if (!mActivity.isFinishing()) {
			mDialog.show();
		}
		else {
			Log.w("RegistrationDialog: activity is finishing, dialog show aborted");
		}
	}
	
	public void cancel(){
		mDialog.cancel();
	}

	public void dismiss(){
		mDialog.dismiss();
	}

	private void create() {
		// The layout must be set before initLayout looks up views, and those views must exist
		// before defaults and listeners are applied.
		mDialog.setContentView(R.layout.registration_dialog);
		initLayout();
		setupDefaults();
		// At this point mMainViewClickListener is still null, so no content click handler is set
		// until the public overload is called.
		setMainViewClickListener();
	}


	private void initLayout() {
		mMainViewBg = (LinearLayout) mDialog.findViewById(R.id.registration_dialog_main_bg);
		mMainView = (ViewGroup) mDialog.findViewById(R.id.registration_dialog_main_view);
		mBackView = (LinearLayout) mDialog.findViewById(R.id.registration_dialog_back);
		mGoView = (LinearLayout) mDialog.findViewById(R.id.registration_dialog_go);
		mBackIconView = (ImageView) mDialog.findViewById(R.id.back_btn_icon);
		mGoIconView = (ImageView) mDialog.findViewById(R.id.go_btn_icon);
		mBackTextView = (TextView) mDialog.findViewById(R.id.back_btn_text);
		mGoTextView = (TextView) mDialog.findViewById(R.id.go_btn_text);
		mSpacer = mDialog.findViewById(R.id.registration_dialog_spacer);
	}
	
	private void setupDefaults() {
		// By default the back button only dismisses; setBackButtonListener replaces this, after
		// which the caller's listener must dismiss the dialog itself if needed.
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		setBackButtonText(mActivity.getString(R.string.registration_back));
		setGoButtonText(mActivity.getString(R.string.registration_go));
	}
	
	public void setFullscreen() {
		// Stretches the background container to the full dialog height and leaves the width as the
		// layout defines it.
		android.view.ViewGroup.LayoutParams params = mMainViewBg.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mMainViewBg.setLayoutParams(params);
	}
	

	public void setBackButtonVisibile(boolean visible) {
		mBackView.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The go button toggle also sets the spacer, so the spacer's visibility follows whichever
		// of the two setters ran last.
		mSpacer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	public void setBackButton(String string, int icon,
			final IRegistrationDialog.onClickListener listener) {
		setBackButtonText(string);
		// Icons are resource ids, and zero or a negative id keeps the current icon; for example,
		// setBackButton(text, 0, listener) changes only the text and the listener.
		if (icon > 0) {
			setBackButtonIcon(icon);
		}

		setBackButtonListener(listener);
	}
	public void setBackButtonText(String string) {
		// The text is wrapped in bold tags and parsed as HTML, so any markup in the string is
		// interpreted rather than shown literally.
		mBackTextView.setText(Html.fromHtml("<b>"+string+"</b>"));
	}
	
	public void setBackButtonIcon(int icon) {
		mBackIconView.setImageResource(icon);
	}

	public void setBackButtonIconVisible(boolean visible) {
		mBackIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The text gets a 10dp left gap next to a visible icon and no gap when the icon is hidden.
		setButtonTextMargin(mBackTextView, visible);
	}
	
	public void setBackButtonListener(final IRegistrationDialog.onClickListener listener) {
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap is accepted and starts the handler's delay. Further taps on this
				// view within that delay are ignored.
				if (mSingleActionHandler.canPerform(mBackView)) {
					listener.onClick(me);
				}
			}
		});
	}

	public void setGoButtonVisibile(boolean visible) {
		mGoView.setVisibility(visible ? View.VISIBLE : View.GONE);
		mSpacer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	/**
	 * Sets registration dialog go button
	 * @param string button text
	 * @param icon icon resource, ignored if not positive
	 * @param listener listener
	 */
	public void setGoButton(String string, int icon,
			final IRegistrationDialog.onClickListener listener) {
		setGoButtonText(string);
		if (icon > 0) {
			setGoButtonIcon(icon);
		}

		setGoButtonListener(listener);
	}
	/**
	 * Sets registration dialog go button text
	 * @param string button text
	 */
	public void setGoButtonText(String string) {
		mGoTextView.setText(Html.fromHtml("<b>"+string+"</b>"));
	}
	/**
	 * Sets registration dialog go button icon
	 * @param icon icon resource
	 */
	public void setGoButtonIcon(int icon) {
		mGoIconView.setImageResource(icon);
	}
	/**
	 * Hide/show registration dialog go button icon
	 * @param visible icon visibility
	 */
	public void setGoButtonIconVisible(boolean visible) {
		mGoIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
		setButtonTextMargin(mGoTextView, visible);
	}
	
	public void setGoButtonListener(final IRegistrationDialog.onClickListener listener) {
		mGoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSingleActionHandler.canPerform(mGoView)) {
					listener.onClick(me);
				}
			}
		});
	}
	
	/**
	 * Sets registration dialog background color
	 * @param bgColor background color resource
	 */
	public void setMainViewBgColorRes(int bgColor) {
		// Takes a color resource id, which is resolved through the activity's resources, not a raw
		// color value.
		mMainViewBg.setBackgroundColor(mActivity.getResources().getColor(bgColor));
	}
	
	/**
	 * Sets registration dialog background
	 * @param bgRes background resource
	 */
	public void setMainViewBgRes(int bgRes) {
		mMainViewBg.setBackgroundResource(bgRes);
	}

	/**
	 * Sets registration dialog content resource 
	 * @param res content view resource
	 */
	public View setMainViewRes(int res) {
		mMainViewRes = res;
		inflateMainView();
		// Returns the content container, not the inflated child, so callers find the views they
		// inflated by searching the container.
		return mMainView;
	}
	
	private void setMainViewClickListener() {
		// Installs whatever listener is stored in the field. It is called from create and again
		// each time the public overload stores a new listener.
		mMainView.setOnClickListener(mMainViewClickListener);
	}
	
	public void setMainViewClickListener(final IRegistrationDialog.onClickListener listener) {
		mMainViewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSingleActionHandler.canPerform(mMainView)) {
					listener.onClick(me);
				}
			}
		};
		setMainViewClickListener();
	}
	private void inflateMainView() {
		// A non-positive id inflates nothing. The layout is attached as a child of the container,
		// so a second call adds another layout next to the first.
		if (mMainViewRes > 0)
		{
			mDialog.getLayoutInflater().inflate(mMainViewRes, mMainView);
		}
	}


	/**
	 * Sets registration dialog cancel listener
	 * @param onCancelListener cancel listener
	 */
	public void setOnCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		mDialog.setOnCancelListener(onCancelListener);
	}
	
	private void setButtonTextMargin(TextView view, boolean withIcon) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		LinearLayout.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		if (withIcon) {
			margins.setMargins(UIHelper.getDpAsPx(mActivity, 10.0F), 0, 0, 0);
		}
		else {
			margins.setMargins(0, 0, 0, 0);
		}
	}
	
	/**
	 * Sets registration dialog cancelable status
	 * @param cancelable cancelable status
	 */
	public void setCancelable(boolean cancelable) {
		// With false, the back key no longer cancels the dialog, so the cancel listener is not
		// reached that way.
		mDialog.setCancelable(cancelable);
	}

}
