/*
 * Shows the chosen number and the selected product's source and destination amounts for a last
 * check before the top-up is sent. Confirm starts the transfer request through the activity, whose
 * reply handler moves to the summary screen on success; Back returns to amount selection.
 */
package unique.packagename.features.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import org.json.JSONObject;

public class ConfirmDetailsFragment extends TransferFragment {
	private TextView mNumber;
	private TextView mSrcAmount;
	private TextView mDestAmount;
	private View mConfirm;
	private View mBack;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = setLayout(inflater, container);
		final MobileTopUpActivity activity = (MobileTopUpActivity) getActivity();
		String number = activity.getNumber();
		final TransferProduct product = activity.getSelectedProduct();
		
		mNumber = (TextView) result.findViewById(R.id.summary_number);
		mNumber.setText(number);
		
		mSrcAmount = (TextView) result.findViewById(R.id.summary_src_amount);
		mSrcAmount.setText(product.getSrcAmountFormatted());
		
		mDestAmount = (TextView) result.findViewById(R.id.summary_dest_amount);
		mDestAmount.setText(product.getDestAmountFormatted());
		
		mConfirm = result.findViewById(R.id.confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The lookup result saved by the activity supplies countryName and operatorId,
				// which MobileTopUpTransferDo sends as countryCode and operatorId along with the
				// product id.
				final JSONObject response = activity.getResponse();
				final TransferProduct product = activity.getSelectedProduct();
				activity.MobileTopUpTransferDo(activity.getNumber(),response.optString("countryName"),response.optString("operatorId"),product.id);
			}
		});
		
		mBack = result.findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new SelectAmountFragment rebuilds its list from the products the activity
				// still holds.
				activity.showFragment(new SelectAmountFragment());
			}
		});
		
		return result;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.confirm_details_summary;
	}
	
	
	
}
