/*
 * Looks up the calling cost for a dialing prefix and shows its destination, rate and duration.
 * onCreate finishes at once when the features manager has no check-rate handler; otherwise it
 * registers a listener whose callback posts the RateInfo to mHandler, which fills the three text
 * views. A prefix passed in EXTRA_PREFIX is checked straight away with manual input hidden;
 * otherwise the Check button copies the typed text into mPrefix before checking. onDestroy
 * unregisters the listener.
 */
package unique.packagename.dialer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.widget.Button;

/**
 * This activity shows information about calling cost for the specified prefix.
 *
 */
public class CheckrateActivity extends VippieActivity
{
    public  static final String     EXTRA_PREFIX         = "EXTRA_PREFIX";
    
    private static final int        MSG_CHECK_RATE_INFO  = 1;
    
    private ICheckRateHandler       mCheckRateHandler;
    
    private TextView                mTitle;
    
    EditText                        mPrefixEdit;
    
    TextView                        mDestinationText;
    TextView                        mRateText;
    TextView                        mDurationText;
    
    private Button                  mButtonCheck;
    private Button                  mButtonCancel;
    
    String							mPrefix;
    
    /**
     * onError does nothing, so after a failed check the three fields stay empty, as checkRate
     * cleared them.
     */
    private ICheckRateHandler.ICheckRateListener mCheckRateListener = new ICheckRateHandler.ICheckRateListener()
    {
	@Override
	public void onCheckRate(ICheckRateHandler.RateInfo rateInfo)
	{
	    // Passes the result through mHandler so the views are updated on the handler's thread
	    // rather than on whatever thread delivers the callback.
	    mHandler.sendMessage(mHandler.obtainMessage(MSG_CHECK_RATE_INFO, rateInfo));
	}

	@Override
	public void onError()
	{
	}
	    
    };
    
    Handler mHandler = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    switch (msg.what)
	    {
	    case MSG_CHECK_RATE_INFO:
	    {
		ICheckRateHandler.RateInfo rateInfo = (ICheckRateHandler.RateInfo) msg.obj;
		mDestinationText.setText(rateInfo.mDestination);
		mRateText.setText(rateInfo.mRate);
		mDurationText.setText(rateInfo.mDuration);
		break;
	    }
	    }
	}

    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	
	mCheckRateHandler = VippieApplication.getFeaturesManager().getCheckRateHandler();
	
	// finish() does not end onCreate; the else branch skips all setup, and mCheckRateHandler stays
	// null so onDestroy skips unregistering.
	if (mCheckRateHandler == null)
	{
	    // check rate feature is not available, finish
	    finish();
	}
	else
	{
	    setContentView(R.layout.checkrate);
	    
	    mPrefix = getIntent().getStringExtra(EXTRA_PREFIX);
	    
	    mTitle = (TextView) findViewById(R.id.checkrate_title);
	    mTitle.setText(R.string.checkrate_title);
	    
	    mPrefixEdit = (EditText) findViewById(R.id.checkrate_prefix);
	    
	    mDestinationText = (TextView) findViewById(R.id.checkrate_info_destination_value);
	    mRateText = (TextView) findViewById(R.id.checkrate_info_rate_value);
	    mDurationText = (TextView) findViewById(R.id.checkrate_info_duration_value);
	    
	    mButtonCheck = (Button) findViewById(R.id.checkrate_btn_checkrate);
	    mButtonCancel = (Button) findViewById(R.id.checkrate_btn_cancel);
	    
	    mButtonCheck.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    mPrefix = mPrefixEdit.getText().toString();
		    checkRate();
		}

	    });
	    
	    mButtonCancel.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    finish();
		}

	    });

	    // Registered before the automatic check below, so the result of that first check is
	    // received.
	    mCheckRateHandler.registerListener(mCheckRateListener);

	    if (mPrefix != null)
	    {
		// prefix passed by the caller: hide manual input and check right away
		mPrefixEdit.setVisibility(View.GONE);
		mButtonCheck.setVisibility(View.GONE);
		checkRate();
	    }

	}
    }
    
    @Override
    public void onDestroy()
    {
	super.onDestroy();
	// Null when onCreate finished early without a handler.
	if (mCheckRateHandler != null)
	{
	    mCheckRateHandler.unregisterListener(mCheckRateListener);
	    mCheckRateHandler = null;
	}
    }

    
    /**
     * Works on mPrefix, so callers set it first; a null or empty prefix does nothing. Old values
     * are cleared before the request so stale results are not shown while waiting. Credentials
     * come from the app settings, and any exception from the request is only logged.
     */
    protected final void checkRate()
    {
	final String prefix = mPrefix;
	if (prefix != null && prefix.length() != 0)
	{
	    mDestinationText.setText(null);
	    mRateText.setText(null);
	    mDurationText.setText(null);
	    
	    try
	    {
		AndroidSettings settings = VippieApplication.getSettings();
		mCheckRateHandler.check(this,
					settings.getUserName(),
					settings.getPassword(),
					prefix);
	    }
	    catch (Exception ex)
	    {
		Log.e(ex);
	    }
	}
    }

}
