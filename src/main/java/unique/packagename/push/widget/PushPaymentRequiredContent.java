/*
 * A payment-required notification panel with a single top-up button that calls the listener's
 * onPaymentRequired. It reads nothing from the intent; the text and icon are set once, when the
 * layout finishes inflating.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class PushPaymentRequiredContent extends PushNotificationContent {
  LinearLayout mTopup;
  Context mContext;
  private TextView mTopupBtnText;
  PushPaymentContentListener mListener;

  public PushPaymentRequiredContent(Context context) {
    super(context);
    mContext = context;
  }

  public PushPaymentRequiredContent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  public PushPaymentRequiredContent(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }
  
  public void setListener(PushPaymentContentListener mListener) {
    this.mListener = mListener;
  }
  
  @Override
  protected int getNotificationLayout() {
    return R.layout.push_notification_payment_required;
  }

  @Override
  public void setNotificationContentFromIntent(Intent intent) {
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }
  
  @Override
  protected void onFinishInflate() {
    // The views are looked up before super.onFinishInflate. go_btn_text and go_btn_icon must exist
    // in the layout because they are used without null checks; only the top-up button is optional.
    mTopup = (LinearLayout) findViewById(R.id.push_payment_top_up_button);
    mTopupBtnText = (TextView) findViewById(R.id.go_btn_text);
    mTopupBtnText.setText(R.string.push_notification_payment_top_up);
    ImageView icon = (ImageView) findViewById(R.id.go_btn_icon);
    // The shared button layout's icon is hidden, so the top-up button shows text only.
    icon.setVisibility(View.GONE);
    if(mTopup != null){
      mTopup.setOnClickListener(new OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // A listener must be set before the button is clicked, since mListener is not checked
          // for null.
          mListener.onPaymentRequired();
        }
      });
    }
    super.onFinishInflate();
  }

  public interface PushPaymentContentListener {
    void onPaymentRequired();
  }
}
