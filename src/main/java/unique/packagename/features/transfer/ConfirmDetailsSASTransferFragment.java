/*
 * Fills the confirmation step of a credit transfer from fields kept on the hosting
 * TransferActivity. The cast below means this fragment works only inside that activity. The
 * confirm button hands the send to the activity and only logs any exception, so a failed send
 * leaves the user on this step. The back button passes null to showFragment.
 */
package unique.packagename.features.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

/**
 * Credit transfer step before sending: shows the recipient and amount held by TransferActivity;
 * confirm sends the transfer, back hides this step.
 */
public class ConfirmDetailsSASTransferFragment extends TransferFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = setLayout(inflater, container);
		final TransferActivity activity = (TransferActivity) getActivity();

		final TextView number = (TextView) rootView.findViewById(R.id.summary_number);
		number.setText(activity.mLogin);

		final TextView amount = (TextView) rootView.findViewById(R.id.summary_src_amount);
		// Amount and symbol are joined with no space, e.g. amount 10 and symbol $ give "10$".
		amount.setText(activity.mAmount + activity.currencySymbol);

		rootView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					activity.sendCashTransferMessage();
				} catch (Exception e) {
					Log.e("Error sending cash transfer", e);
				}
			}
		});

		rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.showFragment(null);
			}
		});
		return rootView;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.confirm_details_for_sas_network;
	}
}
