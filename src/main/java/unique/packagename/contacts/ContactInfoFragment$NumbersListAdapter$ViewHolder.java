/*
 * Holds the views of one row in the numbers list so that the adapter can refill them without
 * looking them up again. The constructor sets only the adapter, and every view field stays null
 * until it is assigned from outside.
 */
package unique.packagename.contacts;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class ContactInfoFragment$NumbersListAdapter$ViewHolder {
    TextView number;
    TextView type;
    LinearLayout mFreeRow;
    LinearLayout mInviteLayout;
    LinearLayout mNativeRow;
    TextView mCallRate;
    TextView mSmsRate;
    ProgressBar mCheckrateCallProgress;
    ProgressBar mCheckrateSmsProgress;
    ImageView mFreeCall;
    ImageView mFreeSms;
    ImageView mFreeVideo;
    ImageView mInvite;
    LinearLayout mNativeSms;
    LinearLayout mNativeCall;
    LinearLayout mShare;

    /**
     * The owning adapter, fixed at construction.
     */
    final ContactInfoFragment$NumbersListAdapter adapter;

    ContactInfoFragment$NumbersListAdapter$ViewHolder(ContactInfoFragment$NumbersListAdapter adapter) {
        this.adapter = adapter;
    }

}
