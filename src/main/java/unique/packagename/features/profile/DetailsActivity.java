/*
 * Screen for editing the user's profile details. onCreate reads a UserProfile from the
 * "extraUserProfile" extra. If one is present it fills the fields, sets up the country spinner and
 * adds click handlers; if not, it hides the spinner and shows an error toast. Sex and birthday are
 * written into mUserProfile as soon as they are picked. Names, city and country are copied from
 * the widgets only in finish(), which returns the profile as the result extra. mDatePickerAction
 * records which date-dialog button fired, so onDateSet knows whether to save, clear or ignore.
 */
package unique.packagename.features.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import android.content.DialogInterface;

import unique.packagename.VippieActionBarActivity;

public class DetailsActivity extends VippieActionBarActivity implements OnDateSetListener {

    private Context mContext;

    private EditText mFirstName;

    private EditText mLastName;

    private LinearLayout mSexSection;

    private TextView mSex;

    private TextView mBirthday;

    private Spinner mCountriesSpinner;

    private CountryAdapter mCountriesAdapter;

    private EditText mCity;

    /**
     * Null when the launching intent carried no profile; finish() uses this to choose between
     * RESULT_OK and RESULT_CANCELED.
     */
    UserProfile mUserProfile;

    /**
     * Index into mCountriesAdapter of the chosen country, read by getChosenCountryIso when the
     * screen closes.
     */
    int mCurrentPosition = 0;

    /**
     * Created anew each time the sex chooser opens; onBackPressed and finish dismiss it.
     */
    PopupWindow mSexPopup;

    private PopupWindow mDatePopup;

    /**
     * Holds NO_ACTION or one of DatePickerDialog's button constants, set by the dialog's click
     * listeners.
     */
    int mDatePickerAction = 999;

    private static final int NO_ACTION = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details_activity);

        mContext = this;
        
        // Must run before the setup methods, since they all use the view fields it looks up.
        initLayout();

        Intent in = getIntent();
        mUserProfile = (UserProfile) in.getParcelableExtra("extraUserProfile");
        if (mUserProfile != null) {
            setupCountriesSpiner();
            setupLayoutData();
            setupLayoutListeners();
        } else {
            hideCountrySpiner();
            Toast.makeText(mContext, getString(R.string.profile_problem_details),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setupLayoutData() {
        // The literal "NULL" marks an absent value. These checks call equals on each getter's
        // result, so the getters must return non-null strings.
        if (!mUserProfile.getFirtsName().equals("NULL")) {
            mFirstName.setText(mUserProfile.getFirtsName());
        }
        
        if (!mUserProfile.getLastname().equals("NULL")) {
            mLastName.setText(mUserProfile.getLastname());
        }
        
        if (!mUserProfile.getCity().equals("NULL")) {
            mCity.setText(mUserProfile.getCity());
        }
        
        // Only "f" and "m" change the label in setupSex; any other code leaves mSex as the layout
        // defines it.
        if (!mUserProfile.getSex().equals("NULL")) {
            setupSex();
        }
        
        setupBirthday();
    }

    private void setupLayoutListeners() {
        mSex.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                showSexChoosePopup(v);                
            }
        });
        
        mBirthday.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDatePickerDialog();
            }
        });
    }

    private void initLayout() {
        mFirstName = (EditText) findViewById(R.id.profile_first_name_val);
        mLastName = (EditText) findViewById(R.id.profile_last_name_val);
        mSexSection = (LinearLayout) findViewById(R.id.profile_sex_section);
        mSex = (TextView) findViewById(R.id.profile_sex_val);
        mBirthday = (TextView) findViewById(R.id.profile_birthday_val);
        mCountriesSpinner = (Spinner) findViewById(R.id.details_country_spiner);
        mCity = (EditText) findViewById(R.id.profile_city_val);
    }

    final void setupSex() {
        if (mUserProfile != null) {
            String sex = mUserProfile.getSex();
            setupSex(sex);
        }
    }

    private void setupSex(String data) {
        if (data.equals("f")) {
            mSex.setText(getString(R.string.profile_sex_female));
        } else if (data.equals("m")) {
            mSex.setText(getString(R.string.profile_sex_male));
        } 
    }

    private void setupBirthday() {
        // Records whether a real date was shown. The field is blanked when there is no date, when
        // the date counts as none, or when formatting throws.
        boolean isFilled = false;
        if (mUserProfile != null) {
            Date birthdayDate = mUserProfile.getBirthday();
            if (birthdayDate != null) {
                try {
                    // deleteBdDate stores "1900-01-01" as the cleared value; this check decides
                    // whether a stored date is shown.
                    if (!UserProfile.isDateNone(birthdayDate)) {
                        String birthday = mUserProfile.getBirthdayString(mContext);
                        mBirthday.setText(birthday);
                        isFilled = true;
                    }                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (isFilled == false) {
                mBirthday.setText("");
            }
        }
    }
    
    /**
     * Reverse of setupSex: maps the displayed localised label back to "f" or "m". Returns "" when
     * the text matches neither, for example when no sex was ever chosen.
     */
    private String getSexCodeFromDescription(String desc) {
        String result = "";
        if (desc.equals(getString(R.string.profile_sex_female))) {
            result = "f";
        } else if (desc.equals(getString(R.string.profile_sex_male))) {
            result = "m";
        }
        
        return result;
    }

    private void setupCountriesSpiner() {
        mCountriesAdapter = new CountryAdapter(this);
        mCountriesSpinner.setAdapter(mCountriesAdapter);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = mUserProfile.getCountry();
        Log.d("Recieved countryIso: " + countryIso);

        // An empty profile country falls back to the SIM's country code, upper-cased to match the
        // bracketed codes in the adapter entries; a non-empty value is used as given.
        String simCountryIso = "".equals(countryIso) ? tm.getSimCountryIso().toUpperCase() : countryIso;
        mCurrentPosition = findCountryPosByIso(simCountryIso);

        mCountriesSpinner.setSelection(mCurrentPosition);

        // Attached after the initial selection; from then on it keeps mCurrentPosition in step
        // with the user's choices.
        setupCountryChooseListener();
    }

    private void setupCountryChooseListener() {
        mCountriesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentPosition = position;
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first entry.
                mCurrentPosition = 0;
            }
        });
    }

    private void hideCountrySpiner() {
        if (mCountriesSpinner != null) {
            mCountriesSpinner.setVisibility(View.INVISIBLE);
        }
    }

    private int findCountryPosByIso(String iso) {
        int result = 0;
        // Entries are matched on the substring "[ISO]", e.g. iso "DE" matches the first entry
        // whose text contains "[DE]". An empty code or no match gives position 0.
        if (!"".equals(iso)) {
            for (int i = 0; i < mCountriesAdapter.getCount(); i++) {
                if (mCountriesAdapter.getItem(i).toString().contains("[" + iso + "]")) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    private String getChosenCountryIso() {
        String result = "";
        // Takes the text between the first "[" and the first "]", so an entry containing "[DE]"
        // yields "DE". The entry must contain both brackets in that order, or substring throws.
        String currentCountry = mCountriesAdapter.getItem(mCurrentPosition).toString();
        result = currentCountry.substring(currentCountry.indexOf("[") + 1,
                currentCountry.indexOf("]"));
        return result;
    }

    @Override
    public void finish() {
        // The text fields and country reach the caller only here, so they are saved only when the
        // activity closes through finish().
        if (mUserProfile != null) {
            updateUserProfileData();

            Intent result = new Intent();
            result.putExtra("extraUserProfile", mUserProfile);
            setResult(Activity.RESULT_OK, result);
        } else {
            Intent result = new Intent();
            setResult(Activity.RESULT_CANCELED, null);
        }

        // Dismissed so the popup does not outlive the activity's window.
        if (mSexPopup != null) {
            mSexPopup.dismiss();
        }
                
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open sex popup. Only when none is showing does it reach
        // default handling, which calls finish() and so saves the edits.
        if (mSexPopup != null) {
            if (mSexPopup.isShowing()) {
                mSexPopup.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void updateUserProfileData() {
        // handleSex re-derives the code from the displayed label, so a code the label cannot show
        // comes back as "".
        mUserProfile.setFirstName(handleFirstName());
        mUserProfile.setLastname(handleLastName());
        mUserProfile.setSex(handleSex());
        mUserProfile.setCountry(handleCountry());
        mUserProfile.setCity(handleCity());
    }

    final void showSexChoosePopup(View row) {
        LayoutInflater sexChooseInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sexChooseLayout = sexChooseInflater.inflate(R.layout.sex_choose, null);
        // Full-screen popup. Together with touchable, outside-touchable and focusable, the
        // background drawable lets outside touches and the back key dismiss it.
        mSexPopup = new PopupWindow(sexChooseLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                
        mSexPopup.setTouchable(true);
        mSexPopup.setOutsideTouchable(true);
        mSexPopup.setFocusable(true);
        mSexPopup.setBackgroundDrawable(new BitmapDrawable());
        
        // Marks the radio that matches the current profile value; for any other code neither is
        // marked.
        setSexChecked(sexChooseLayout);
        setupSexChoosePopupListeners(sexChooseLayout);
        
        mSexPopup.showAtLocation(row, Gravity.CENTER, 0, 0);
    }

    private void setSexChecked(View sexChooseLayout) {
            ImageView maleRadio = (ImageView) sexChooseLayout.findViewById(R.id.profile_sex_m_radio);
            ImageView femaleRadio = (ImageView) sexChooseLayout
                    .findViewById(R.id.profile_sex_w_radio);
        
            String value = mUserProfile.getSex();
            if (value.equals("f")) {
                femaleRadio.setImageResource(R.drawable.radiobutton_normal_checked);
           } else if (value.equals("m")) {
               maleRadio.setImageResource(R.drawable.radiobutton_normal_checked);
           }
    }

    private void setupSexChoosePopupListeners(View sexChooseLayout) {
        LinearLayout femaleChoose = (LinearLayout) sexChooseLayout.findViewById(R.id.profile_sex_w);
        LinearLayout maleChoose = (LinearLayout) sexChooseLayout.findViewById(R.id.profile_sex_m);

        femaleChoose.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Written into the profile at once, then shown again through setupSex.
                mUserProfile.setSex("f");
                setupSex();
                mSexPopup.dismiss();
            }
        });

        maleChoose.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mUserProfile.setSex("m");
                setupSex();
                mSexPopup.dismiss();
            }
        });
    }
    
    /**
     * month is zero-based, as DatePicker delivers it; the time of day comes from the current
     * clock.
     */
    public boolean isDateAfterNow(int year, int month, int day) {
        GregorianCalendar now = new GregorianCalendar();
        Calendar dateToSet = Calendar.getInstance();
        dateToSet.set(year, month, day);
        
        return dateToSet.after(now);
    }
    
    protected void saveBd(int day, int month, int year) {
        String date;
        // Builds "year-month-day" with no zero padding, e.g. day 5, month 3, year 1990 gives
        // "1990-3-5". month must already be one-based, which setupAndSaveDate ensures by adding 1.
        date = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
        saveBdToUserData(date);
    }

    public void showDatePickerDialog() {
        int year;
        int month;
        int day;
        Date birthDay = mUserProfile.getBirthday();
        // Date.getYear counts years since 1900 and getMonth is zero-based, which matches what the
        // dialog expects. With no usable birthday the dialog opens on today.
        if ((birthDay != null) && (!UserProfile.isDateNone(birthDay))) {
            year = birthDay.getYear() + 1900;
            month = birthDay.getMonth();
            day = birthDay.getDate();
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Reset before each showing, so a dialog closed without a button leaves onDateSet doing
        // nothing.
        mDatePickerAction = NO_ACTION;

        // Create a new instance of DatePickerDialog
        final DatePickerDialog dialog = new DatePickerDialog(this, this, year, month, day);

        // Each of the three buttons records itself in mDatePickerAction before acting, and
        // onDateSet dispatches on that value.
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getContext().getText(R.string.date_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDatePickerAction = DatePickerDialog.BUTTON_NEGATIVE;
                        deleteBdDate();
                    }
                });
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getContext().getText(R.string.date_set),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mDatePickerAction = DatePickerDialog.BUTTON_POSITIVE;
                        DatePicker datePicker = dialog.getDatePicker();
                        if (datePicker != null) {
                            // onDateSet is called directly with the picker's current values; since
                            // the action is already POSITIVE, it saves the date.
                            onDateSet(dialog.getDatePicker(), datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth());
                        }
                    }
                });
        dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getContext().getText(R.string.date_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only records the action; nothing is saved.
                        mDatePickerAction = DatePickerDialog.BUTTON_NEUTRAL;
                    }
                });
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // NEUTRAL and NO_ACTION match no case, so the profile stays unchanged.
        switch (mDatePickerAction) {
            case (DatePickerDialog.BUTTON_NEGATIVE):
                deleteBdDate();
                break;
            
            case (DatePickerDialog.BUTTON_POSITIVE):
                setupAndSaveDate(year, month, day);
                break;
        }
    }

    private void deleteBdDate() {
        // Clearing stores this fixed date rather than null, then redraws the field, which
        // setupBirthday leaves blank for a none date.
        String date = "1900-01-01";
        saveBdToUserData(date);
        setupBirthday();        
    }

    private void setupAndSaveDate(int year, int month, int day) {
        // A future date is rejected with a toast. month arrives zero-based and is converted for
        // saveBd.
        if (!isDateAfterNow(year, month, day)) {
            saveBd(day, month + 1, year);
            setupBirthday();
        } else {
            Toast.makeText(mContext, R.string.details_activity_birht_date_in_future_error,
                    Toast.LENGTH_LONG).show();
        }        
    }
    
    /**
     * A string that fails to parse leaves the birthday unchanged; the exception is only printed.
     */
    private void saveBdToUserData(String date) {
        try {
            Date d = UserProfile.parseBirthday(date);
            mUserProfile.setBirthday(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }        
    }
    
    private class DatePickerHolder { 
        public final int year;
        public final int month;
        public final int day; 

        public DatePickerHolder(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }            
    }

    private String handleFirstName() {
        return mFirstName.getText().toString();
    }

    private String handleLastName() {
        return mLastName.getText().toString();
    }

    private String handleSex() {
        return getSexCodeFromDescription(mSex.getText().toString());
    }

    private String handleCountry() {
        return getChosenCountryIso();
    }

    private String handleCity() {
        return mCity.getText().toString();
    }

    @Override
    public String getName() {
        // Screen label taken from string resources.
        return getString(R.string.more_my_profile_details);
    }

}
