/*
 * Builds invite text and launches the sharing channels for one Activity: SMS, email through a
 * chooser, Facebook through FacebookUtility's wall dialog, and Twitter through a confirmation
 * dialog that opens Tweet. All text comes from contact_sms_invite_text, formatted with the app
 * name and either a refer link for a given number or the default download string.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.facebook.FacebookUtility;
import unique.packagename.util.StringUtils;

public class TellFriendUtils {
    Activity mActivity;
    
    public TellFriendUtils(Activity activity){
        mActivity=activity;
    }

    public void tellBySms() {
        tellBySms(null);
    }
    
    public void tellBySms(String number) {
        String text = getTellFriendText(mActivity, number);

        Intent it;
        // On KitKat and above, ACTION_SENDTO with an "smsto:" URI is used. Older versions use
        // ACTION_VIEW and set "sms:" data only when a number is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            it = new Intent(Intent.ACTION_SENDTO);
            // With no number the intent has an empty "smsto:" URI, so the user picks the recipient
            // in the SMS app.
            if (!StringUtils.isNullOrEmpty(number)){
                it.setData(Uri.parse("smsto:"+ number));
            } else {
                it.setData(Uri.parse("smsto:"));
            }
            it.putExtra("sms_body", text);
        } else {
            it = new Intent(Intent.ACTION_VIEW);
            if (!StringUtils.isNullOrEmpty(number)){
                it.setData(Uri.parse("sms:" + number));
            }   
            it.putExtra("sms_body", text);
        }
        // If no app can take the intent, the exception is only logged, so the click has no visible
        // effect.
        try {
            mActivity.startActivity(it);
        } catch (Exception e) {
            Log.e(e);
        }
    }
    
    public void tellByEmailWithInviteNumber(String number) {
        tellByEmail("", number);

    }
    
    public void tellByEmail() {
        tellByEmail("", "");

    }

    public void tellByEmail(String toemail){
        tellByEmail(toemail, "");
    }

    public void tellByEmail(String toemail, String number) {
        String text = "";
        // The number only selects refer-link text; it never becomes a recipient address.
        if (!StringUtils.isNullOrEmpty(number))
            text = getTellFriendText(mActivity, number);
        else
            text = getTellFriendText(mActivity);

        // Subject and body are URI-encoded so spaces, "&" or "?" in the text can't break the
        // mailto query. toemail is inserted as is, so the default "" gives
        // "mailto:?subject=…&body=…".
        String email = "mailto:"+toemail+"?subject="
                + Uri.encode(mActivity.getString(R.string.tell_friends_email_title, mActivity.getString(R.string.app_name)))
                + "&body=" + Uri.encode(text);
        
        sendEmail(mActivity, email);
    }
    
    /**
     * Static so it works with any Context. NEW_TASK lets it start from a non-Activity context.
     */
    public static void sendEmail(Context ctx, String email) {
        Uri uri = Uri.parse(email);

        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setData(uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(Intent.createChooser(it, "Send email"));
    }
    
    public void tellByFacebook() {
        FacebookUtility.getInstance().postOnWallDialogBox(mActivity);
    }
    
    public void tellByTwitter(){
        showTwittSureDialog(mActivity);
    }
    
    private void showTwittSureDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format(
                activity.getResources().getString(R.string.twitter_post_on_wall_question),
                activity.getResources().getString(R.string.app_name)));
        // "Yes" opens the Tweet screen, and "No" just dismisses the dialog.
        builder.setPositiveButton(R.string.button_yes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mActivity.startActivity(new Intent(activity.getApplicationContext(), Tweet.class));
            }
        });
        builder.setNegativeButton(R.string.button_no, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static String getTellFriendText(Context ctx) {
        return String.format(ctx.getString(R.string.contact_sms_invite_text),
                ctx.getString(R.string.app_name),
                ctx.getString(R.string.dialer_get_vippie));
    }
    
    /**
     * Falls back to the default text when ReferUtil.getReferLink returns null or empty for the
     * number.
     */
    public static String getTellFriendText(Context ctx, String number) {
        String referLink = ReferUtil.getReferLink(number);
        if (StringUtils.isNullOrEmpty(referLink))
            return getTellFriendText(ctx);
        return String.format(ctx.getString(R.string.contact_sms_invite_text),
                ctx.getString(R.string.app_name), referLink);
    }
}
