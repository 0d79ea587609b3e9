/*
 * Holds the search screen's current state as one of six int constants and, on each change, sets
 * the visibility of the activity's sections to match. setState writes the views directly and so
 * must run on the UI thread. setStateFromUiThread posts the same call through the activity's
 * mHandler for callers on other threads. The activity reads getState to pick the invite channel,
 * allow contact creation and handle the back key.
 */
package unique.packagename.features.search;

import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

class UserAddStateHandler {

    /**
     * Views are read from the activity's package-private fields on every change, so setState needs
     * setupUI to have run.
     */
    final UserAddActivity activity;

    public static final int START = 1;
    public static final int FOUND_VIPPIE = 2;
    public static final int NOT_FOUND_EMAIL = 3;
    public static final int NOT_FOUND_VIPPIEID = 4;
    public static final int NOT_FOUND_NUMBER = 5;
    public static final int NOT_FOUND_AT_ALL = 6;

    /**
     * Changed only inside setState, so a state posted through setStateFromUiThread is not seen by
     * getState until the posted Runnable has run.
     */
    private int mActState;

    UserAddStateHandler(UserAddActivity activity) {
        this.activity = activity;
        mActState = START;
    }

    public void setState(int state)
    {
        // The value is stored before the views change. Any value not listed below, START included,
        // takes the default layout.
        mActState = state;
        switch (state) {
            // The search returned results but none passed the filter: the list section with the
            // no-match message, and no details, actions or add section.
            case NOT_FOUND_AT_ALL : {
                Log.d("setting layout for not found vippie id");

                activity.mFoundSection.setVisibility(View.VISIBLE);
                activity.mInviteSection.setVisibility(View.GONE);
                activity.mListSection.setVisibility(View.VISIBLE);
                activity.ratesRow.setVisibility(View.GONE);

                activity.mSearchMsg.setVisibility(View.VISIBLE);
                activity.mSearchMsg.setText(activity.getString(R.string.add_no_match_at_all));

                activity.foundUserInfo.setVisibility(View.GONE);
                activity.mFreeActions.setVisibility(View.GONE);
                activity.mPaidActions.setVisibility(View.GONE);
                activity.mAddSection.setVisibility(View.GONE);

                break;
            }
            // An email query with no match shows only the invite section and the invite-by-email
            // message.
            case NOT_FOUND_EMAIL : {

                activity.mFoundSection.setVisibility(View.VISIBLE);
                activity.mInviteSection.setVisibility(View.VISIBLE);
                activity.mListSection.setVisibility(View.GONE);
                activity.ratesRow.setVisibility(View.GONE);
                activity.foundUserInfo.setVisibility(View.GONE);

                activity.mSearchMsg.setVisibility(View.VISIBLE);
                activity.mSearchMsg.setText(String.format(activity.getString(R.string.add_not_found_invite_email), activity.getString(R.string.app_name)));

                activity.mFreeActions.setVisibility(View.GONE);
                activity.mPaidActions.setVisibility(View.GONE);
                activity.mAddSection.setVisibility(View.GONE);

                break;
            }
            // The filtered results are in the list, and the message is hidden so the list stands
            // alone.
            case NOT_FOUND_VIPPIEID : {
                Log.d("setting layout for not found vippie id");

                activity.mFoundSection.setVisibility(View.VISIBLE);
                activity.mInviteSection.setVisibility(View.GONE);
                activity.mListSection.setVisibility(View.VISIBLE);
                activity.ratesRow.setVisibility(View.GONE);
                activity.mSearchMsg.setVisibility(View.GONE);
                activity.foundUserInfo.setVisibility(View.GONE);

                activity.mFreeActions.setVisibility(View.GONE);
                activity.mPaidActions.setVisibility(View.GONE);
                activity.mAddSection.setVisibility(View.GONE);

                break;
            }
            // A number with no match shows the invite section, rates, the paid call and SMS
            // actions and the add section, so the number can still be saved.
            case NOT_FOUND_NUMBER : {

                activity.mFoundSection.setVisibility(View.VISIBLE);
                activity.mInviteSection.setVisibility(View.VISIBLE);

                activity.ratesRow.setVisibility(View.VISIBLE);
                activity.foundUserInfo.setVisibility(View.GONE);
                activity.mListSection.setVisibility(View.GONE);

                activity.mSearchMsg.setVisibility(View.VISIBLE);
                activity.mSearchMsg.setText(String.format(activity.getString(R.string.add_not_found_invite_number), activity.getString(R.string.app_name)));

                activity.mFreeActions.setVisibility(View.GONE);
                activity.mPaidActions.setVisibility(View.VISIBLE);
                activity.mAddSection.setVisibility(View.VISIBLE);
                break;
            }
            // A single user is shown with details, free actions and the add section.
            case FOUND_VIPPIE : {

                activity.mFoundSection.setVisibility(View.VISIBLE);
                activity.mInviteSection.setVisibility(View.GONE);
                activity.mListSection.setVisibility(View.GONE);
                activity.ratesRow.setVisibility(View.GONE);

                activity.mSearchMsg.setVisibility(View.VISIBLE);
                activity.mSearchMsg.setText(activity.getString(R.string.add_found_free));
                activity.foundUserInfo.setVisibility(View.VISIBLE);

                activity.mFreeActions.setVisibility(View.VISIBLE);
                activity.mPaidActions.setVisibility(View.GONE);
                activity.mAddSection.setVisibility(View.VISIBLE);
                break;
            }
            // The initial layout: an empty message and every result section hidden.
            default : {

                activity.mFoundSection.setVisibility(View.VISIBLE);
                activity.foundUserInfo.setVisibility(View.GONE);
                activity.mAddSection.setVisibility(View.GONE);
                activity.ratesRow.setVisibility(View.GONE);

                activity.mInviteSection.setVisibility(View.GONE);
                activity.mListSection.setVisibility(View.GONE);
                activity.mSearchMsg.setVisibility(View.VISIBLE);
                activity.mSearchMsg.setText("");

                activity.mFreeActions.setVisibility(View.GONE);
                activity.mPaidActions.setVisibility(View.GONE);
                break;
            }
        }
    }

    public int getState()
    {
        return mActState;
    }

    public void init()
    {

        // Acts only while the state is still START. A later call after a state change logs a
        // warning and leaves the layout alone.
        if (mActState == START)
        {
            setState(mActState);
        }
        else Log.w("UserAddActivity UserAddStateHandler: already inited, state " + mActState);
    }

    public void setStateFromUiThread(final int state)
    {
        // Runs setState later on the handler's thread, in order with other Runnables posted to the
        // same handler.
        activity.mHandler.post(new Runnable() {
            public void run()
            {
                setState(state);
            }
        });
    }
}
