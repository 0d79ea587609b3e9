/*
 * Shows the end screen of a transfer. It inflates its layout through the base class and fills the
 * number and amount from the hosting TransferActivity's public fields. Tapping the confirm view
 * finishes that activity. It must be hosted by a TransferActivity, because onCreateView casts
 * getActivity() to that type.
 */
package unique.packagename.features.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class SummaryFragmentSasNetwork extends TransferFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View rootView = setLayout(inflater, container);

		final TransferActivity activity = (TransferActivity) getActivity();

		final TextView template = (TextView) rootView.findViewById(R.id.summary_number);
		template.setText(activity.mLogin);

		final TextView amount = (TextView) rootView.findViewById(R.id.summary_src_amount);
		// The symbol is appended after the amount, so an amount of "5" with symbol "$" reads "5$".
		amount.setText(activity.mAmount + activity.currencySymbol);

		final TextView okButton = (TextView) rootView.findViewById(R.id.confirm);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});
		return rootView;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.summary_fragment_sas_network;
	}

	protected void closeActivity() {
		getActivity().finish();
	}
}
