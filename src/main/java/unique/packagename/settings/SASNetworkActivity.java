/*
 * Settings screen that chooses between the "4G" and "SAS" network modes and turns an SAS option on
 * or off. It keeps all of this in the private "SASNETWORK" preferences file under the keys MODE,
 * STATE, IMEI and PHONE. onCreate ties a spinner, backed by the inner adapter over mCountries, to
 * MODE and a checkbox to STATE. Ticking the checkbox first opens a dialog that collects an IMEI,
 * and STATE is stored only once that dialog is answered. The IMEI and phone labels are visible
 * only while STATE is true and show the stored values, and the static getters let other code read
 * the same keys without this screen.
 */
package unique.packagename.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.content.DialogInterface;

import com.beeptool.beeptool.R;

import java.util.ArrayList;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;

public class SASNetworkActivity extends VippieActionBarActivity {

    /**
     * Spinner entries, filled by the SasSpinnerAdapter constructor; the list is empty until that
     * adapter is built, and spinner positions index straight into it.
     */
    ArrayList<String> mCountries = new ArrayList<String>();
    private Spinner mSpinner;
    /**
     * Mode returned by getCurrentNetwork when MODE was never stored; it equals the first spinner
     * entry.
     */
    private static final String DEFAULT_NETWORK = "4G";
    CheckBox mSasEnable;
    /**
     * STATE value read when none is stored, so the SAS option starts off.
     */
    private static final boolean DEFAULT_STATE = false;
    TextView sasImei,sasPhone;

    @Override
    public String getName() {
        return getResources().getString(R.string.sasnetwork_tittle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_sasnetwork_activity);
        mSpinner = (Spinner) findViewById(R.id.callthrough_spinner);
        sasSpinnerAdapter = new SasSpinnerAdapter(this, getContext());
        mSpinner.setAdapter(sasSpinnerAdapter);
        // Must come after the adapter is built, because the adapter fills mCountries. A stored
        // "SAS" gives index 1; a stored value outside the list gives -1, so no selection is forced
        // and the spinner starts on its first entry.
        int savedIndex = mCountries.indexOf(getCurrentNetwork(getContext()));
        if (savedIndex >= 0) {
            mSpinner.setSelection(savedIndex);
        }
        mSpinner.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Android also fires this on the initial layout with the preselected stored mode,
                // so opening the screen rewrites the same value.
                setCurrentNetwork(mCountries.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSasEnable = (CheckBox) findViewById(R.id.sas_enable);

        // The checkbox starts from the stored STATE; setChecked does not fire the click listener
        // below, so this initial call stores nothing.
        mSasEnable.setChecked(isSASEnable(getContext()));
        mSasEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isChecked already reflects the click, so this branch runs right after the user
                // ticks the box; STATE is not written until a dialog button is pressed.
                if (mSasEnable.isChecked())
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    View dialogView = getLayoutInflater().inflate(R.layout.sas_initation_dialog, null);

                    alertDialogBuilder.setView(dialogView);


                    final EditText sas_imei = (EditText) dialogView.findViewById(R.id.sas_imei);

                    alertDialogBuilder.setTitle("Set your SAS Imei and Phone");

                    alertDialogBuilder.setPositiveButton("Done",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Stores the typed IMEI, while setSASParematers takes the
                                    // phone from the display name. apply() updates the in-memory
                                    // preferences at once, so setSASParemetersView below already
                                    // reads the new values.
                                    setSASParematers(sas_imei.getText().toString(), "");
                                    mSasEnable.setChecked(true);
                                    sasImei.setVisibility(View.VISIBLE);
                                    sasPhone.setVisibility(View.VISIBLE);
                                    setSASParemetersView();
                                    setEnable(true);
                                    dialog.dismiss();
                                }
                            });

                    alertDialogBuilder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling undoes the tick, hides both labels and records
                                    // SAS as off.
                                    mSasEnable.setChecked(false);
                                    sasImei.setVisibility(View.GONE);
                                    sasPhone.setVisibility(View.GONE);
                                    setEnable(false);
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
                else
                {
                    // Unticking needs no dialog: STATE is cleared at once and the labels are
                    // hidden, while the stored IMEI and phone stay in the file.
                    setEnable(false);
                    sasImei.setVisibility(View.GONE);
                    sasPhone.setVisibility(View.GONE);
                }
            }
        });

        // These fields are assigned after the click listener is registered but still within
        // onCreate, so they are set before any click can reach the handlers above that use them.
        sasImei = (TextView)findViewById(R.id.sas_imei);
        sasPhone = (TextView)findViewById(R.id.sas_phone);
        // Initial label visibility follows the stored STATE, matching what the dialog handlers do
        // later.
        if (isSASEnable(getContext())) {
            sasImei.setVisibility(View.VISIBLE);
            sasPhone.setVisibility(View.VISIBLE);
            setSASParemetersView();
        }
        else
        {
            sasImei.setVisibility(View.GONE);
            sasPhone.setVisibility(View.GONE);
        }
    }
    private SasSpinnerAdapter sasSpinnerAdapter;

    /**
     * Labels are built from the stored IMEI and PHONE, with an empty default when none was saved,
     * e.g. the label then reads "Imei: ".
     */
    final void setSASParemetersView()
    {
       sasImei.setText("Imei: "+getContext().getSharedPreferences(SASNETWORK, 0).getString(IMEI, ""));
       sasPhone.setText("Phone: "+getContext().getSharedPreferences(SASNETWORK, 0).getString(PHONE, ""));
    }

    private static final String SASNETWORK = "SASNETWORK";
    private static final String MODE = "MODE";
    private static final String STATE = "STATE";
    private static final String IMEI = "IMEI";
    private static final String PHONE = "PHONE";
    /**
     * Static so any Context can read the chosen mode; mode 0 is Context.MODE_PRIVATE, and every
     * accessor here uses the same file name.
     */
    public static String getCurrentNetwork(Context context) {
        return context.getSharedPreferences(SASNETWORK, 0).getString(MODE, DEFAULT_NETWORK);
    }

    public void setCurrentNetwork(String network) {
        getContext().getSharedPreferences(SASNETWORK, 0).edit().putString(MODE, network).apply();
    }
    public static boolean isSASEnable(Context context) {
        return context.getSharedPreferences(SASNETWORK, 0).getBoolean(STATE,DEFAULT_STATE);
    }
    /**
     * Writes STATE with apply(), which saves to disk in the background; readers in this process
     * see the new value immediately.
     */
    public void setEnable(boolean val) {
        getContext().getSharedPreferences(SASNETWORK, 0).edit().putBoolean(STATE,val).apply();

    }


    public static String getImei(Context context) {
        return context.getSharedPreferences(SASNETWORK, 0).getString(IMEI, "");
    }

    public static String getPhone(Context context) {
        return context.getSharedPreferences(SASNETWORK, 0).getString(PHONE, "");
    }

    // The phone value is taken from the display name, not from the second argument
    public void setSASParematers(String val1,String val2) {
        VippieApplication.getSettings().getDisplayName();
        getContext().getSharedPreferences(SASNETWORK, 0).edit().putString(IMEI,val1).apply();
        getContext().getSharedPreferences(SASNETWORK, 0).edit().putString(PHONE,VippieApplication.getSettings().getDisplayName()).apply();


    }

    /**
     * Fixed two-entry adapter; the entries never change after construction, so the observer
     * methods below keep no observers.
     */
    class SasSpinnerAdapter implements SpinnerAdapter {

        Context mContext;

        /**
         * Only the second Context is kept, for inflating rows; the first argument is not stored.
         * Construction appends the two modes to the activity's list.
         */
        SasSpinnerAdapter(Context ctx, Context context) {
            this.mContext = context;
            mCountries.add("4G");
            mCountries.add("SAS");

        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Each drop-down row is inflated fresh, without reusing convertView.
            View actualView = LayoutInflater.from(mContext).inflate(
                    R.layout.callthrough_number_row_open, null);
            final View viewBlock = actualView;
            final String item = this.getItem(position);
            final TextView title = (TextView) actualView.findViewById(R.id.spinner_name);
            final TextView description = (TextView) actualView.findViewById(R.id.spinner_number);
            title.setText(mCountries.get(position));

            // The check mark shows on the stored mode, not on the spinner's current position;
            // title and description both show the entry name.
            if (mCountries.get(position).equals(getCurrentNetwork(getContext()))) {
                viewBlock.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);

            }
            description.setText(item);
            return actualView;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            return mCountries.size();
        }

        @Override
        public String getItem(int index) {
            return mCountries.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Every id is 0 and hasStableIds is false, so rows are told apart only by position.
            return 0;
        }

        @Override
        public int getItemViewType(int index) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View actualView = convertView;
            if (actualView == null)
                actualView = LayoutInflater.from(mContext).inflate(R.layout.callthrough_number_row_closed, null);
            TextView title = (TextView) actualView.findViewById(R.id.spinner_name);
            TextView description = (TextView) actualView.findViewById(R.id.spinner_number);
            // The closed spinner shows the stored MODE in both text views rather than the entry at
            // position, so its label follows the preference.
            title.setText(getCurrentNetwork(getContext()));
            description.setText(getCurrentNetwork(getContext()));

            return actualView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }

}
