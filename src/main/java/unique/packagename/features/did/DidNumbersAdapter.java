/*
 * Binds a list of number records to rows that show the number with a leading plus, a status label,
 * a formatted date and a delete button that appears only in edit mode. Clicking that button hands
 * the row's record to the callback. Switching edit mode redraws every visible row so the button
 * appears or disappears.
 */
package unique.packagename.features.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.StringUtils;

public class DidNumbersAdapter extends BaseAdapter {

    private ArrayList<DidNumber> mList = new ArrayList<DidNumber>();
    private Context mContext;
    private boolean mEditMode = false;
    IDidAdapterCallback mCallback;

    public DidNumbersAdapter(Context context, ArrayList<DidNumber> list, IDidAdapterCallback callback) {

	mContext = context;
	mCallback = callback;
	// Items are copied into the adapter's own list, so later adds or removes on the caller's list
	// do not show here.
	mList.addAll(list);
    }

    @Override
    public int getCount() {
	return mList.size();
    }

    @Override
    public Object getItem(int pos) {
	return mList.get(pos);
    }

    @Override
    public long getItemId(int position) {
	// Every row reports the same id, 0.
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// A row view is inflated once and then reused. Each bind sets the number, label, date and
	// button visibility again, so a reused row does not keep another number's values.
	if (convertView == null) {
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    convertView = inflater.inflate(R.layout.did_numbers_list_row, null);
	}
	ImageView editBtn = (ImageView) convertView.findViewById(R.id.row_edit);
	TextView numberTv = (TextView) convertView.findViewById(R.id.row_text);
	TextView dateTv = (TextView) convertView.findViewById(R.id.row_date);
	TextView descTv = (TextView) convertView.findViewById(R.id.row_description);
	DidNumber number = (DidNumber) getItem(position);
	numberTv.setText(addPlusToNumber(number.number));
	handleNumberStatus(descTv, number.didStatus);

	handleEditBtn(editBtn, number);
	setDate(dateTv, number);

	return convertView;
    }

    private String addPlusToNumber(String number) {

	// An empty number is returned as is; "123" becomes
	// "+123", "+123" is returned as is.
	if (StringUtils.isNullOrEmpty(number) || number.charAt(0) == '+')
	    return number;
	else
	    return "+" + number;
    }

    private void handleNumberStatus(TextView statusTxt, String didStatus) {

	// The label is cleared first, so a reused row shows no label for a status other than "a" or
	// "c", for example the empty status left by a failed parse.
	statusTxt.setText("");
	if (DidNumber.STATUS_ACTIVE.equals(didStatus)) {
	    statusTxt.setText(R.string.did_next_payment);
	} else if (DidNumber.STATUS_CANCELED.equals(didStatus)) {
	    statusTxt.setText(R.string.did_expires);
	}
    }

    private void setDate(TextView dateTv, DidNumber number) {

	String dateStr = number.timestamp;
	if (!StringUtils.isNullOrEmpty(dateStr)) {
	    try {
		// The timestamp is read as a UTC date in yyyy-MM-dd form. A value in any other form throws
		// here and leaves the date blank.
		Date date = DateAndTimeFormater.parseDateByFormatFromUTC(dateStr, "yyyy-MM-dd");
		dateTv.setText(DateAndTimeFormater.formatDateDayMedium(mContext, date));
	    } catch (ParseException e) {
		dateTv.setText("");
		e.printStackTrace();
	    }
	} else {
	    dateTv.setText("");
	}

    }

    private void handleEditBtn(ImageView editBtn, DidNumber number) {

	setEditBtnVisibility(editBtn);
	setEditListener(editBtn, number);
    }

    private void setEditBtnVisibility(ImageView editBtn) {

	if (isInEditMode()) {
	    editBtn.setVisibility(View.VISIBLE);
	} else {
	    editBtn.setVisibility(View.GONE);
	}
    }

    private void setEditListener(ImageView editBtn, final DidNumber number) {

	// The listener is attached only in edit mode, which is the only time the button is visible.
	if (isInEditMode()) {
	    editBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		    mCallback.onNumberToDelete(number);
		}
	    });
	}
    }

    public void setEditMode(boolean isEditMode) {

	mEditMode = isEditMode;
	// Redraws the rows so that each one reads the new mode again in setEditBtnVisibility.
	notifyDataSetChanged();
    }

    public boolean isInEditMode() {

	return mEditMode;
    }
}
