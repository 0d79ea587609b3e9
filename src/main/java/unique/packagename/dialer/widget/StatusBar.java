package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

/**
 * Status bar showing the register state, the account state and a status icon.
 */
public class StatusBar extends LinearLayout {

    /**
     * Children come from dialer_status_bar, inflated in the constructor and looked up in
     * onFinishInflate().
     */
    private ImageView mStatusIcon;
    private TextView mStatusRegister;
    private TextView mStatusAccount;

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute-set constructor exists, so this view is meant to be created from XML.
        LayoutInflater.from(context).inflate(R.layout.dialer_status_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        // Lookups happen here rather than in the constructor, so the setters below fail if called
        // before inflation finishes.
        mStatusRegister = (TextView) findViewById(R.id.status_register);
        mStatusAccount = (TextView) findViewById(R.id.status_account);
        mStatusIcon = (ImageView) findViewById(R.id.status_vippie_presence_icon);
    }

    /**
     * Sets status register provided with a text argument.
     * 
     * @param status Text representation of status register.
     */
    public void setRegisterStateText(String status) {
        mStatusRegister.setText(status);
    }

    /**
     * Sets status register provided with a text resource identifier.
     * 
     * @param resid String resource id representing status register.
     */
    public void setRegisterStateText(int resid) {
        mStatusRegister.setText(resid);
    }

    public void setStatusIcon(int resid) {
        // The argument is a string resource id for the register state, mapped to an icon colour.
        switch (resid) {
            case R.string.account_not_registered:
                mStatusIcon.setImageResource(R.drawable.ic_status_gray);
                break;
            case R.string.account_registered:
                mStatusIcon.setImageResource(R.drawable.ic_status_green);
                break;
            case R.string.account_trying_register:
                mStatusIcon.setImageResource(R.drawable.ic_status_gray);
                break;
            default:
                // Unknown states hide the icon, and none of the other branches make it visible
                // again.
                mStatusIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Sets status provided with a text argument.
     * 
     * @param status Text representation of state.
     */
    public void setAccountStateText(String status) {
        mStatusAccount.setText(status);
    }

    /**
     * Sets status provided with access to string resources via identifier.
     * 
     * @param resid String resource id representing account state.
     */
    public void setAccountStateText(int resid) {
        mStatusAccount.setText(resid);
    }


}
