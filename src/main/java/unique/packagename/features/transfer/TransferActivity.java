/*
 * Lets the user pick a contact, enter an amount and confirm a credit transfer, shown in
 * replaceable fragments in one container. When the SAS setting is on, the transfer is sent as a
 * JSON message to a bound external service, and a sticky EventBus String event brings up the
 * summary. Otherwise transfer() posts a JSON-RPC request on background threads and returns the
 * parsed reply through mHandler, so showResponseInfo runs on the main thread. onStart registers
 * with EventBus and binds the service, and onStop undoes both.
 */
package unique.packagename.features.transfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.http.FastPostHttpUserAuth;
import unique.packagename.messages.MessagesManager;
import unique.packagename.messages.senders.BaseMessageSender;
import unique.packagename.messages.sendtype.RawMessage;
import unique.packagename.settings.SASNetworkActivity;
import unique.packagename.util.NotificationHelper;
import unique.packagename.util.StringUtils;

public class TransferActivity extends VippieActionBarActivity {

	
	/**
	 * Starts disabled and is enabled only after a contact with a uri is picked.
	 */
	private LinearLayout mSendBtn;
	private static final int REQUEST_CODE_PICK_CONTACT =10001;
	private LinearLayout mSelect;
	private TextView mContact;
	private static final String TO_LOGIN = "toLogin";
	private static final String AMOUNT = "amount";
	private static final String PASSWORD = "fromPassword";
	private static final String FROM_LOGIN = "fromLogin";
	private static final String TRANSFER_OK = "[0]";
	private static final String TRANSFER_TOO_BIG = "[-4]";
	private static final String DESTINATION_NOT_SUPPORTED = "[-2]";
	private static final String INTERNAL_ERROR = "[-10]";
	/**
	 * Only the first entry is read, to seed mAmount in onCreate.
	 */
	private static final int[] mAmountArray = new int [] { 1, 5, 10 };
	/**
	 * Public so fragments can show it. The send button overwrites it with the raw edit-text
	 * content, so it can be "" or any unparsed text.
	 */
	public String mAmount;
	/**
	 * User part of the picked contact's uri. It stays null until a contact is picked, and the send
	 * button does nothing while it is null.
	 */
	public String mLogin;
	/**
	 * Created anew on each send click. Other paths check it for null because they can run before
	 * any click.
	 */
	ProgressDialog mProgress;
    private TransferFragment mCurrentFragment;
	private FragmentManager mFragmentManager;
	private static final int mContainerId = R.id.transfer_fragment_placeholder;

	private TextView sasNetworkInformation;
    private SipUri mUri;
   
	private MessagesManager msgManager;
	
	/**
	 * Set to true when a contact is picked and never reset to false, so the send button stays
	 * enabled after the first pick.
	 */
	private boolean isNumberValid = false;
	
	private final static int HANDLE_RESPONSE = 0;
	private final static int HANDLE_DISABLE_PROGRESS = 2;

	/**
	 * msgType value that prepareCashTransferMsg writes into the service message.
	 */
	static final String CASH_TRANSFER_MESSAGE_TYPE = "CashTransferMessage";
    EditText mEditTextAmount;
    public String currencySymbol;

	/**
	 * True from onServiceConnected until disconnect or onStop. It guards every use of mService.
	 */
	boolean mBound;
	Messenger mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
			mBound = false;
		}
	};

	/**
	 * The what code of messages sent to the bound service, separate from the handler codes above.
	 */
	static final int CASH_TRANSFER_MESSAGE = 1;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, and the activity is
	 * built on the main thread. Worker threads can therefore post results here for UI work.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_RESPONSE:
                if (mProgress != null)
                    mProgress.dismiss();
				// msg.obj is null when the reply could not be parsed, and showResponseInfo treats
				// that as a failure.
				showResponseInfo(( JSONObject ) msg.obj );
				break;
			case HANDLE_DISABLE_PROGRESS:
                if (mProgress != null)
                    mProgress.dismiss();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_transfer);
        mAmount = String.valueOf(mAmountArray[0]);
        initWidgets();
        // showFragment needs this manager. It is set after initWidgets, but the listeners that
        // call showFragment run only after onCreate returns.
        mFragmentManager = getSupportFragmentManager();
	}

	@Override
	public String getName() {
		return "Acme"+" "+ getString(R.string.more_credit_transfer);
	}



	private void initWidgets(){
		mSelect = (LinearLayout) findViewById(R.id.transfer_select_btn);
		mContact = (TextView) findViewById(R.id.transfer_contact);
        currencySymbol =VippieApplication.getSettings().getEditor().get("currency_symbol").getValue();

         ((TextView)findViewById(R.id.transfer_info_text)).setText(getString(R.string.transfer_info_text, currencySymbol,currencySymbol,currencySymbol));
        mEditTextAmount = (EditText) findViewById(R.id.transfer_amount_editText);
		mSendBtn = ((LinearLayout)findViewById(R.id.transfer_send_btn));
		mSendBtn.setEnabled(false);
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mLogin != null) {
					mProgress = new ProgressDialog(TransferActivity.this);
					mProgress.setTitle(R.string.please_wait);
                    // The text is copied as typed. prepareCashTransferMsg reads the field again
                    // instead of using this copy.
                    mAmount = String.valueOf(mEditTextAmount.getText());
					showFragment(new ConfirmDetailsSASTransferFragment());
				}
			}
		});

		mSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startPickContactActivity();
			}
		});


		sasNetworkInformation = (TextView) findViewById(R.id.sas_network_information);
        // When SAS is off, the view keeps its visibility from the layout.
        if (SASNetworkActivity.isSASEnable(getContext())) {
            sasNetworkInformation.setVisibility(View.VISIBLE);
        }

	}



    /**
     * Brings the given fragment up and removes the currently displayed fragment
     * (if any). With a null fragment the current one is only hidden.
     *
     * @param fragment the fragment to bring up.
     */
    public void showFragment(TransferFragment fragment) {

        if (fragment == null) {
            // With a null fragment and nothing shown, there is nothing to hide.
            if (mCurrentFragment != null)
                mFragmentManager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        } else {
            mFragmentManager.beginTransaction().replace(mContainerId, fragment)
                    .commitAllowingStateLoss();
        }
        // Storing null after a null call means a second null call finds nothing to hide.
        mCurrentFragment = fragment;
    }


    
    /**
     * Besides building the uri, this writes the generated user back into mLogin when mLogin is
     * empty.
     */
    private SipUri provideUriToSend(){
    	Settings settings = VippieApplication.getSettings();
	// we are creating uri to create proper call from it
	    SipUri uri = SipUri.create(mLogin, "" , settings.getDisplayName(), "");

	// without a login the uri is turned into a Vippie call
	if (StringUtils.isNullOrEmpty(mLogin)) {
	    uri =VippieApplication.changeToVippieCall(uri, true); 
	    mLogin = uri.getUser();
	}
	else {
	    // Rebuilds the uri for mLogin, keeping the host and params produced by the first create
	    // call.
	    uri = SipUri.create(mLogin, uri.getHost(), settings.getDisplayName(), uri.getParams());
	}
	
	return VippieApplication.getProperDestinationHost(uri);
    }
    
	/**
	 * Expects mProgress to have been created by the send button handler. On the SAS path nothing
	 * is sent and no progress shows while the service is unbound. A RemoteException from the
	 * service, or a JSONException from building the message, reaches the caller.
	 */
	public void sendCashTransferMessage() throws RemoteException, JSONException {
		if(SASNetworkActivity.isSASEnable(getContext())) {

			showFragment(new ConfirmDetailsSASTransferFragment());
			if(mBound) {
				mProgress.show();
				Message msg = Message.obtain(null, CASH_TRANSFER_MESSAGE, 0, 0);
				Bundle bundle = new Bundle();
				// The whole JSON message travels as one string under the MSG_CNT key.
				bundle.putString("MSG_CNT", prepareCashTransferMsg());
				msg.setData(bundle);
				mService.send(msg);
			}
		}else {
			mProgress.show();
			transfer(mAmount);
		}


	}

	/**
	 * Builds the service message. payload is serialized to a string before it is nested, so its
	 * value is quoted text. For example it might be "payload":"{\"amount\":\"5\",...}" rather than
	 * an object. The amount comes straight from the edit text.
	 */
	private String prepareCashTransferMsg() throws JSONException {
		JSONObject messageObject = new JSONObject();
		messageObject.put("msgType", CASH_TRANSFER_MESSAGE_TYPE);
		messageObject.put("msgId","1223233");
		
		messageObject.put("fromPhone", SASNetworkActivity.getPhone(getContext()));
		messageObject.put("fromImei", SASNetworkActivity.getImei(getContext()));
		
		messageObject.put("toPhone", mLogin);
		JSONObject payload = new JSONObject();
        Settings settings = VippieApplication.getSettings();
		payload.put("amount", mEditTextAmount.getText().toString());
        payload.put("currenySymbol", currencySymbol);
		payload.put("type", "request");
		payload.put("displayName", settings.getDisplayName());
		messageObject.put("payload", payload.toString());
	    return messageObject.toString();
	}

	@Override
	public void onPause() {
		super.onPause();
                // Dismissed here so the dialog does not stay over a paused screen.
                if (mProgress != null)
                    mProgress.dismiss();
	}

	final void startPickContactActivity() {
		startActivityForResult(getStartPickContactForFreeMsgIntent(),
				REQUEST_CODE_PICK_CONTACT);
	}

	public Intent getStartPickContactForFreeMsgIntent() {
		Intent intent = new Intent(this, ContactsFragmentActivity.class);
                ContactsFragment.setTypeFilter(intent, 1);
                ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER, intent);
		return intent;
	}

	// function to get the number returned from the contact picker
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a RESULT_OK from the contact picker is handled. A cancelled pick leaves the current
		// contact and button state unchanged.
		switch (requestCode) {
		case REQUEST_CODE_PICK_CONTACT:
			if (resultCode == Activity.RESULT_OK) {
				handleContactPicked(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the picked SipUri from the "uri" extra. A valid uri sets mUri and mLogin together,
	 * which showResponseInfo relies on later. A missing uri hides the label but leaves any earlier
	 * pick in place.
	 */
	private void handleContactPicked(Intent intent) {
		SipUri uri = (SipUri) intent
				.getParcelableExtra("uri");
		if (uri != null) {
			mUri = uri;
			mContact.setVisibility(View.VISIBLE);
			VippieApplication.getSipManager().getSipContactsSynchronizationManager();
			VippieApplication.getSettings().getCoutryCode();
			final String destination = uri.getUser();
			mLogin =  destination;
			mContact.setText("Transfer to: "+uri.getUriString());
			
			isNumberValid = true;
			enableButton();
		} else {
			mContact.setVisibility(View.GONE);
			Log.w("No uri in activity result!");
		}
	}
	private void enableButton() {
		
		if(isNumberValid) {
			mSendBtn.setEnabled(true);
		}else {
			mSendBtn.setEnabled(false);
		}

	}

	/**
	 * The outer thread builds a body such as
	 * {"jsonrpc":"2.0","id":"1","method":"BalanceTransfer.Do","params":{"targetLogin":"bob","amount":"5"}},
	 * and a second thread performs the POST. Any failure inside the POST posts an empty
	 * JSONObject, which shows a failure toast with the unknown reason, and hides the current
	 * fragment.
	 */
	private void transfer(final String anm) {

	final String amount= anm;
	Thread t = new Thread(new Runnable() {
	        @Override
	        public void run() {
	            Settings settings = VippieApplication.getSettings();
				try {
					settings.getPassword();
					settings.getUserName();
				} catch (Exception e) {
					Log.e(e);
				}
	            
				
	    		JSONObject body = new JSONObject();
	    		try {
	    			body.put("jsonrpc", "2.0");
	    			body.put("id", "1");
	    			body.put("method", "BalanceTransfer.Do");
	    			JSONObject params = new JSONObject();
	    			params.put("targetLogin", mLogin);
	    			params.put("amount", amount);
	    			body.put("params", params);
	    		} catch (JSONException e) {
	    			Log.e(e);
	    		}
	    		final FastPostHttpUserAuth request = new FastPostHttpUserAuth();
	    		try {
                    // Building the entity can throw, and that case is caught by the outer catch
                    // below without any response being posted.
                    final StringEntity entity = new StringEntity(body.toString());


                    Thread innerT = new Thread(new java.lang.Runnable() {

                        public void run() {
                            mProgress.dismiss();

                            try {
                                String response = request.requestWithEntity(
                                        entity,
                                        System.getProperty("webapi.server", "https://www.transfer-service.example") + "/VUP/webapi.rpc");
                                // convertToJson can return null, and that null is forwarded to the
                                // handler unchanged.
                                handleResponse(convertToJson(response));
                            } catch (RuntimeException e) {
                                handleResponse(new JSONObject());
                                Log.e(e);
                                showFragment(null);
                            } catch (Exception e) {
                                handleResponse(new JSONObject());
                                Log.e(e);
                                showFragment(null);
                            }
                        }
                    });
                    innerT.start();
                } catch (Exception ee) {
                    showFragment(null);
                    mProgress.dismiss();
                    Log.e("Error transfering balance", ee);
                }
	        }
	    });
	    t.start();
	}
	
	
	/**
	 * Returns null for a null or unparseable response. No exception leaves this method.
	 */
	final JSONObject convertToJson( String response){
		JSONObject json =null ;
		try {
                    if (response != null){
			json =new JSONObject(response);
                    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 catch (Exception e) {
			 e.printStackTrace();
			}
		return json;
		
	} 
	
	/**
	 * Can be called from any thread, because the work is handed to mHandler and showResponseInfo
	 * then runs on the main thread.
	 */
	final void handleResponse( JSONObject json){
		Message msg = mHandler.obtainMessage(HANDLE_RESPONSE, json);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Success needs a boolean true under "result". {"result":true} succeeds.
	 * {"error":{"message":"x"}} fails with reason x, and {} or null fails with the unknown reason.
	 */
	final void showResponseInfo( JSONObject json){
		// an unparseable response arrives as null and is reported as a failure
		boolean result = json != null && json.optBoolean("result",false);
				if (result) {
					showToastMsg( getString(R.string.transfer_balance_success) + currencySymbol+ mAmount);
					//update accountInfo on balance screen
					refreshBalance();
                                        // finish() only schedules the close, so the statements
                                        // below still run.
                                        closeActivity();
                                        showFragment(new SummaryFragmentSasNetwork());
                                        // Uses mUri, which is set whenever mLogin is, so it is
                                        // non-null once a send has happened.
                                        String displayName = VippieApplication.getDisplayName(VippieApplication.getContactsRepository()
                                                .fetch(mUri.getDisplayName(), true), mUri.getDisplayName());
                                        SharedPreferences settings = getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
                                        // Missing profile entries read as "", so the name can
                                        // start with stray spaces.
                                        String senderName = settings.getString("lastName", "") + " " + settings.getString("firstName", "") + " " + VippieApplication.getSettings().getDisplayName();
                                        String msgBody = senderName + ","+" You have sent "+currencySymbol + mAmount + " micro cash to " +displayName + " "+mUri.getDisplayName() +" . Thank you for using Acme MicroCash Transfer";
                                        NotificationHelper.showMessageNotification(0, TransferActivity.this, mUri.getDisplayName(), msgBody, mUri.getDisplayName());

                                    msgManager = new MessagesManager();
                                    // The login looked up for the picked number decides between a
                                    // direct uri and a Vippie call uri.
                                    SipUri uriToSend = provideUriToSend(mUri.getUser(), VippieApplication.getSipManager().getSipContactsSynchronizationManager()
                                        .getVippieLoginForNumber(mUri.getUser()));
                                    msgManager.sendMessage(new RawMessage(msgBody,uriToSend,RawMessage.MediaType.ON_NET_TEXT_MESSAGE, 0),BaseMessageSender.MessageSenderType.SIP_MESSAGE);
				} else {
                                    showFragment(null);
					String msg = getString(R.string.transfer_balance_failed);
					JSONObject errorJson = json != null ? json.optJSONObject("error") : null;
					String defaultReason = getString(R.string.transfer_balance_reason_unknown);
					String reason = null;
					if( errorJson !=null) {
						 reason = errorJson.optString("message",defaultReason);
					}else {
						reason = defaultReason;
					}
					// The failure string must hold one format placeholder for the reason.
					showToastMsg(String.format(msg,reason));
				}
		
	}
    /**
     * With login "bob" and destination "123", the result has user "bob", display name "123" and
     * the first uri's host and params. With an empty login, the uri for "123" is converted by
     * changeToVippieCall. In both cases getProperDestinationHost makes the final adjustment.
     */
    protected SipUri provideUriToSend(String destination, String vippieLoginOfDestination){

        // we are creating uri to create proper call from it
        SipUri uri = SipUri.create(destination, "", destination, "");

        // without a login of the destination the uri is turned into a Vippie call
        boolean jalvaTra = true;
        if (StringUtils.isNullOrEmpty(vippieLoginOfDestination)) {
            uri =VippieApplication.changeToVippieCall(uri, jalvaTra);
            vippieLoginOfDestination = uri.getUser();
        }
        else {
            uri = SipUri.create(vippieLoginOfDestination, uri.getHost(), destination, uri.getParams());
        }

        return VippieApplication.getProperDestinationHost(uri);
    }

	/**
	 * Does nothing when no balance handler is registered.
	 */
	public void refreshBalance() {
		IBalanceHandler balanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
		if (balanceHandler != null) {
			balanceHandler.check(this, IBalanceHandler.OnAction.REFRESH);
		}
	}

    protected void closeActivity() {
        finish();
    }
	private void showToastMsg(String msg){
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here means the sticky String event is delivered even if it was posted while
		// the activity was stopped.
		EventBus.getDefault().register(this);
		try {
			Intent sintent = new Intent();
			sintent
					.setComponent(new ComponentName(
							"com.ssg.android.chatellite",
							"com.ssg.android.chatellite.utils.service.BeepToolService"));
			sintent.setAction("com.ssg.android.chatellite.beeptool.action");

			// BIND_AUTO_CREATE starts the service if it is not running. mBound becomes true only
			// when onServiceConnected fires, and a failed bind is only printed.
			bindService(sintent, mConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


          /**
           * Sticky delivery means an event posted before registration in onStart still arrives.
           * Any String event is taken as SAS completion. mProgress may not exist yet here.
           */
          @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
           public void onEvent(String notifications) {
              if (mProgress != null)
                  mProgress.dismiss();
              showFragment(new SummaryFragmentSasNetwork());

          }

	@Override
	public void onStop() {
		super.onStop();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

		// Unbind from the service
		if (mBound) {
			// Unbinding does not call onServiceDisconnected, so mBound is cleared here and
			// mService keeps its old value behind that guard.
			unbindService(mConnection);
			mBound = false;
		}
	}





}
