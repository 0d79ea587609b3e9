/*
 * Lets the user pick one of the products returned by the lookup. The adapter is given the
 * activity's own product list, so a checked position indexes straight into getProducts(); Confirm
 * stores that product on the activity and moves to the confirmation screen.
 */
package unique.packagename.features.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class SelectAmountFragment extends TransferFragment {
	private ImageView mFlag;
	private TextView mNumber;
	ListView mList;
	private Button mConfirm;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = setLayout(inflater, container);
		final MobileTopUpActivity activity = (MobileTopUpActivity) getActivity();
		
		mFlag = (ImageView) result.findViewById(R.id.sel_amnt_flag);
		
		mNumber = (TextView) result.findViewById(R.id.sel_amnt_number);
		mNumber.setText(activity.getNumber());
		
		mList = (ListView) result.findViewById(R.id.sel_amnt_list);
		// Single choice mode makes the list track one checked row, which getCheckedItemPosition
		// reads later.
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		AmountsListAdapter adapter = new AmountsListAdapter(getActivity());
        adapter.setEntries(activity.getProducts());
		mList.setAdapter(adapter);
		
		mConfirm = (Button) result.findViewById(R.id.sel_amnt_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final MobileTopUpActivity activity = (MobileTopUpActivity) getActivity();
				int pos = mList.getCheckedItemPosition();
				// With no row checked the position is INVALID_POSITION and Confirm does nothing;
				// checking the third row gives 2 and selects getProducts().get(2).
				if (pos != ListView.INVALID_POSITION) {
					activity.setSelectedProduct(activity.getProducts().get(pos));
					activity.showFragment(new ConfirmDetailsFragment());
				}
			}
		});
		
		return result;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.select_amount;
	}	
}
