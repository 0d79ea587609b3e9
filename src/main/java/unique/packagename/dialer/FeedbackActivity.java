/*
 * Collects free-text feedback and hands it to an email app addressed to the support address.
 * Tapping send goes through handleFeedback: when the profile has no stored email, a dialog asks
 * for one, a worker thread registers it via sendEmailToWA, and sendFeedback then runs whether or
 * not that succeeded. sendFeedback builds a mailto link from the text, passes it to
 * TellFriendUtils and always closes the screen. Results from worker threads reach the user as
 * toasts posted through mHandler. doFeedback is a separate path that posts the message and account
 * details to the feedback web service.
 */
package unique.packagename.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.profile.MyProfileManager;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.http.FastPostHttp;
import unique.packagename.util.StringUtils;
import unique.packagename.util.UserEmailFetcher;

public class FeedbackActivity extends VippieActionBarActivity {
    private LinearLayout mSendButton;
    /**
     * Created along with the activity on the main thread, so runnables posted here run on the main
     * looper; the toast helpers rely on this because they are called from worker threads.
     */
    Handler mHandler = new Handler();
    /**
     * Placeholder image over the empty text box, shown or hidden by the text watcher.
     */
    ImageView mBg;

    private EditText mFeedback;

    private TextView mCaractersLeft;

    Context mContext;

    /**
     * Path appended to the server base URI by doFeedback.
     */
    private static final String WS_FEEDBACK_LINK = "/feedback.ashx";
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.help_feedback);
        
        mContext = this;
        mFeedback = (EditText) findViewById(R.id.feedback_text);
        mCaractersLeft = (TextView) findViewById(R.id.feedback_caracters_left);
        mSendButton = (LinearLayout) findViewById(R.id.feedback_send);
        mBg = (ImageView) findViewById(R.id.feedback_bg);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleFeedback();
            }
        });
        
        // Hides the background image as soon as there is any text and shows it again when the box
        // is emptied; e.g. typing the first character hides it, and deleting the last one restores
        // it.
        mFeedback.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >0) {
                    mBg.setVisibility(View.INVISIBLE);
                } else {
                    mBg.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    final void handleFeedback(){
        String email = new MyProfileManager().getEmailFromSettings();
        // Only an empty stored email triggers the prompt; any non-empty value goes straight to
        // composing the mail.
        if("".equals(email)){
            // No email in profile so lets ask for one 
            showSendFeedbackAlert();
        }else{
            sendFeedback();
        }
    } 
    
    /**
     * The dialog's edit box is prefilled with an address found on the device, so the user can
     * often just confirm it.
     */
    private void showSendFeedbackAlert(){
        AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackActivity.this);
        alert.setTitle(R.string.feedback_email_alert_title);
        alert.setMessage(R.string.feedback_email_alert_text);

        // Set an EditText view to get user email 
        final EditText input = getEditTextWithEmail(mContext);
        alert.setView(input);

        alert.setPositiveButton(R.string.feedback_email_alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String email = input.getText().toString();
                // Whatever was typed, including an empty string, is passed on without checks.
                handleFeedbackSend(email);
            }
        });

        // Cancel only closes the dialog; nothing is sent and the feedback screen stays open with
        // its text.
        alert.setNegativeButton(R.string.feedback_email_alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });
        
        alert.show();
    }
    
    /**
     * Runs on a new thread because sendEmailToWA makes a blocking profile call. A failed
     * registration shows an error toast but does not stop sendFeedback, so the mail is still
     * composed.
     */
    final void handleFeedbackSend(final String email){
        new Thread(){
            @Override
            public void run() {
                boolean issuccessful = sendEmailToWA(email);
                if(!issuccessful){
                    showEmailSetErrorMsg();
                }
                sendFeedback();
            }
        }.start();
    }
    
    /**
     * Static so other screens can reuse it; the address from UserEmailFetcher becomes the starting
     * text, and the input type asks for an email keyboard.
     */
    public static EditText getEditTextWithEmail(Context context){
        String emailString = UserEmailFetcher.getEmail(context);
        EditText et = new EditText(context);
        et.setText(emailString);
        int input = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        et.setInputType(input);
        
        return et;
    }
    
    /**
     * Each of the three toast helpers posts to mHandler, so it can be called from a worker thread
     * and still show the toast on the main thread.
     */
    protected void showOkMsg(){
        mHandler.post(new Runnable(){

            public void run() {
                Toast.makeText(mContext, getString(R.string.feedback_sent_ok), Toast.LENGTH_LONG).show();
            } 
        });
    }
    
    protected void showEmailSetErrorMsg(){
        mHandler.post(new Runnable(){

            public void run() {
                Toast.makeText(mContext, getString(R.string.feedback_email_sent_error), Toast.LENGTH_LONG).show();
            } 
        });
    }
    
    
    protected void showFeedbackErrorMsg(){
        mHandler.post(new Runnable(){

            public void run() {
                Toast.makeText(mContext, getString(R.string.feedback_sent_error), Toast.LENGTH_LONG).show();
            } 
        });
    }
    
    /**
     * Registers the address through the profile manager and stores it in settings only when the
     * reply, turned into a string, is exactly "200". For example, a reply of 200 becomes "200" and
     * the address is saved. A reply of 404, or any thrown exception, leaves settings untouched and
     * returns false.
     */
    protected boolean sendEmailToWA(String email) {
        MyProfileManager manager = new MyProfileManager();
        boolean succesfull         = false;
        try {
            String response = String.valueOf(manager.setEmail(email));

            if ("200".equals(response)) {
                manager.saveEmailIntoSettings(email);
                succesfull = true;

            }
        } catch (Exception e) {
        }
        return succesfull;
    }    
    
    /**
     * A null or empty message sends nothing, yet finish() still runs, so pressing send with no
     * text just closes the screen.
     */
    final void sendFeedback() {
        String message = mFeedback.getText().toString();
        if (!StringUtils.isNullOrEmpty(message)) {
            doMailFeedback(message);
        }
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.help_feedback);
    }
    
    private void doMailFeedback(String message){
        new MyProfileManager().getEmailFromSettings();
        // Subject and body are URI-encoded so that spaces, ampersands or line breaks in the
        // message cannot break the mailto query.
        String mailto =  "mailto:" + getString(R.string.support_email) +
                "?subject=" + Uri.encode("Feedback") +
                "&body=" + Uri.encode(message);
        TellFriendUtils.sendEmail(this, mailto );
    }
    
    /**
     * Posts from its own thread: login, password, an OS tag, the OS release, the device name, the
     * app version and the message go to the feedback endpoint. A reply of "200" shows the success
     * toast and anything else the error toast. An exception shows no toast and is only logged.
     */
    public void doFeedback(final String msg) {
        new Thread() {
            public void run() {
                Settings settings = VippieApplication.getSettings();
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("l", settings.getUserName()));
                params.add(new BasicNameValuePair("p", settings.getPassword()));
                params.add(new BasicNameValuePair("os", "and"));
                params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
                params.add(new BasicNameValuePair("d", Build.DEVICE));
                params.add(new BasicNameValuePair("vvn", VippieApplication.getAppVersion()));
                params.add(new BasicNameValuePair("msg",msg));

                FastPostHttp http = new FastPostHttp();
                try {
                    String response = http.request(params, VippieApplication.getWAServersProvider().createUri(WS_FEEDBACK_LINK));
                    if ("200".equals(response)) {
                        showOkMsg();
                    }else{
                        showFeedbackErrorMsg();
                    }
                    Log.d("FeedbackActivity: feedback send response" + response);

                } catch (Exception e) {
                    Log.e("Error setting voicemail attachmend send email " , e);
                }
            }
        }.start();
    }
    
}
