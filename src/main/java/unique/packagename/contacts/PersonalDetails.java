/*
 * Shows another user's profile as read-only text. The login comes from an intent extra that
 * callers set with setExtraLogin. After the views are bound, a background task fetches that
 * login's profile JSON through MyProfileManager. On the UI thread the result is wrapped in a
 * UserProfile and copied into the text views and a country flag image. A null result leaves the
 * views as the layout set them, and the home button closes the screen.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import java.io.IOException;

import org.json.JSONObject;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.features.profile.MyProfileManager;
import unique.packagename.features.profile.UserProfile;
import unique.packagename.features.search.UserAddActivity;

public class PersonalDetails extends VippieActionBarActivity {

    private static final String EXTRA_LOGIN = "extra_login";

    String mLogin;

    private AsyncTask<Void, Void, JSONObject> mGetProfileAsync;

    private Context mContext;

    UserProfile mUserProfile;

    private TextView mFirstName;
    private TextView mSecondName;
    private TextView mGender;
    private TextView mBirthday;
    private TextView mCountry;
    private TextView mCity;
    private ImageView mFlag;

    /**
     * Callers set this before starting the activity; without it getStringExtra yields null and the
     * profile is requested for a null login.
     */
    public static void setExtraLogin(Intent intent, String receiverLogin) {
        intent.putExtra(EXTRA_LOGIN, receiverLogin);
    }

    private void handleExtraLogin() {
        Intent intent = getIntent();
        mLogin = intent.getStringExtra(EXTRA_LOGIN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_info_personal_details);
        // The login is read and the views are bound before getProfile starts the task, because the
        // task reads mLogin and its result writes those views.
        handleExtraLogin();
        init();
        mContext = getApplicationContext();
        getProfile();
        setupActionBar();

    }

    @Override
    public String getName() {
        return "Personal details";
    }

    class GetProfile extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            MyProfileManager pm = new MyProfileManager();
            JSONObject profile = pm.getProfile(mLogin);
            return profile;
        }

        /**
         * Runs on the UI thread; a null profile skips the update entirely.
         */
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                mUserProfile = new UserProfile(result);
                setValues();
            }
        };

        protected void onCancelled() {
            super.onCancelled();
        };
    };

    final void setValues() {
        mFirstName.setText(mUserProfile.getFirtsName());
        mSecondName.setText(mUserProfile.getLastname());
        mGender.setText(mUserProfile.getSex());
        mBirthday.setText(mUserProfile.getBirthdayString(this));
        mCity.setText(mUserProfile.getCity());
        mCountry.setText(mUserProfile.getCountry());

        Bitmap flag;
        try {
            // The asset path comes from the lower-cased country, e.g. "PL" gives "flags/pl.png";
            // if that asset cannot be read, the IOException is printed and the flag stays unset.
            flag = UserAddActivity.getBitmapFromAsset(
                    String.format("flags/%s.png", mUserProfile.getCountry().toLowerCase()), getContext());
            mFlag.setImageBitmap(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void init() {
        mFirstName = (TextView) findViewById(R.id.profile_first_name_val);
        mSecondName = (TextView) findViewById(R.id.profile_last_name_val);
        mGender = (TextView) findViewById(R.id.profile_sex_val);
        mBirthday = (TextView) findViewById(R.id.profile_birthday_val);
        mCity = (TextView) findViewById(R.id.profile_city_val);
        mCountry = (TextView) findViewById(R.id.contact_personal_details_country);
        mFlag = (ImageView) findViewById(R.id.contact_personal_details_flag);
    }

    public void getProfile() {
        // The running task is kept in mGetProfileAsync.
        mGetProfileAsync = new GetProfile().execute();
    }

    /**
     * Sets up the action bar.
     */
    @Override
    public void setupActionBar() {
        super.setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; other items return false, so they are not consumed here.
        switch (item.getItemId()) {

        case android.R.id.home:
            finish();
            return true;
        }
        return false;
    }
}
