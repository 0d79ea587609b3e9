/*
 * Lets the user choose how to place a call to the number passed in EXTRA_NUMBER: the first list
 * row places a native call, and the second routes the number through the app's own SIP calling.
 * The title shows the contact's display name for the number. Leaving by Back or by being stopped
 * calls VippieApplication.nativeCallCancel, and onStop also finishes the activity, so it does not
 * stay in the back stack.
 */
package unique.packagename.dialer;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.VippieListActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;

public class NativeCallmodeActivity extends VippieListActivity {
    public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
    private String mNumber;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mNumber = getIntent().getStringExtra(EXTRA_NUMBER);
        // Without a number the activity closes before any layout is set, so mTitle and the list
        // stay unset.
        if(mNumber == null){
            finish();
        }else{
            setContentView(R.layout.native_callmode_dialog);
            mTitle = (TextView)findViewById(R.id.dialog_title);
           
            Contact contact = VippieApplication.getContactsRepository().fetch(mNumber,false);
            mTitle.setText(VippieApplication.getDisplayName(contact, mNumber));
            setListAdapter(createAdapter());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
        VippieApplication.nativeCallCancel();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        VippieApplication.nativeCallCancel();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions follow the order of the items array in createAdapter: 0 is the native row and
        // 1 the app-name row. The second case does not finish the activity itself.
        switch(position){
            case 0: nativeCall(); finish();break;
            case 1: vippieCall(); break;
        }
    }
    
    private void vippieCall(){
        // The number is normalised, parsed into a SIP URI, switched to the app's call form and
        // given a destination host before it is dialled.
        SipUri sipUri = SipUri.parse(SipContactsSynchronizationManager.prepareNumber(mNumber));
        sipUri = VippieApplication.changeToVippieCall(sipUri);
        SipUri destinationHost = VippieApplication.getProperDestinationHost(sipUri);
        VippieApplication.handleNumber(this, destinationHost,1);
    }
    
    private void nativeCall(){
        VippieApplication.nativeCall(mNumber);
    }

    private ListAdapter createAdapter() {
        String[] items = new String[]{getString(R.string.native_callmode_dialog_native),getString(R.string.app_name)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,items);
        return adapter;
    } 
}
