/*
 * Shows when a one-to-one message was delivered and read. onNewIntent stores the message from the
 * intent, and fetchMessages gives the base class that message as its only item. setupInfo then
 * starts a background thread that calls MessageInfo.fetch and posts the resulting dates to the UI
 * thread. initBasicWidgets must have run first, because the dates are written into the info view
 * it stores. A date the server does not report leaves its text view unchanged.
 */
package unique.packagename.messages.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;

import unique.packagename.messages.EmptyActivityTitle;
import unique.packagename.messages.MessagesFragment;
import unique.packagename.util.DateAndTimeFormater;

public class MessageInfoFragment extends MessagesFragment {
    /**
     * Package-visible; set in onNewIntent and read by the worker thread in setupInfo, so it must
     * be set before that thread starts.
     */
    Message message;
    private static final String EXTRA_MESSAGE = "extra_message";
    private View inflatedView;

    public static void addMessage(Intent intent, Message message) {

        intent.putExtra(EXTRA_MESSAGE, message);

    }


    @Override
    public void initBasicWidgets(final View inflatedView) {
        super.initBasicWidgets(inflatedView);
        mBottomMainPanel.setVisibility(View.GONE);
        this.inflatedView = inflatedView.findViewById(R.id.messages_info_data);
        this.inflatedView.setVisibility(View.VISIBLE);
    }

    private void setupInfo() {
        // fetch blocks on the network, and Android forbids that on the main thread. JSON and parse
        // errors are only printed, which leaves the date views as they were; other exceptions are
        // not caught here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageInfo messageInfo = new MessageInfo(message.getRawVippieIDid(), message.getLogin());
                try {
                    MessageInfo$MessageInfoResponse messageInfoResponse = messageInfo.fetch();
                    updateInfoFromUiThread(messageInfoResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    protected void updateInfoFromUiThread(final MessageInfo$MessageInfoResponse response) {
        // The thread may finish after the user has left, and getActivity() is null once the
        // fragment is detached, hence the check.
        if (isAdded()) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (response.isConfirmed()) {
                        findTvAndSetDate(R.id.messages_info_delivered_date, response.confirmed);
                    }
                    if (response.isRead()) {
                        findTvAndSetDate(R.id.messages_info_read_date, response.read);
                    }
                }
            });
        }
    }


    /**
     * Formats the date as one line into a view inside the info panel, and does nothing before
     * initBasicWidgets has stored that panel.
     */
    protected void findTvAndSetDate(int resId, Date date) {
        if (inflatedView != null) {
            TextView textview = (TextView) inflatedView.findViewById(resId);
            textview.setText(DateAndTimeFormater.formatDateAsDateAndTimeSingleLine(mContext, date));
        }


    }

    /**
     * Full width and content height, with params that suit a LinearLayout parent.
     */
    private void updateListViewLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getListView().setLayoutParams(params);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Set before super.onNewIntent and setupInfo so that fetchMessages and the worker thread
        // both see it.
        message = intent.getParcelableExtra(EXTRA_MESSAGE);

        super.onNewIntent(intent);
        setupInfo();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateListViewLayoutParams();
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public Vector<Message> fetchMessages(int filterEndMessageId, String continuation) {

       Vector<Message> vector = new Vector<Message>();

        if(message != null){
            vector.add(message);

        }
        return vector;

    }

    @Override
    public void setAvatar() {

    }


    @Override
    public void setupActivityTitleThings() {
        // Swaps the presence title for an empty one under a fixed info label.
        addActionbarToActivity();
        mActivityTitle = new EmptyActivityTitle(mPresenceActionView);
        setActionBarTitle(R.string.messages_menu_info_label);
    }
}
