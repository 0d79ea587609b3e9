/*
 * Final screen of the top-up flow, shown after the server confirms the transfer. It repeats the
 * number and the selected product's source and destination amounts from the activity, and its
 * confirm button finishes the activity, ending the flow.
 */
package unique.packagename.features.transfer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class SummaryFragment extends TransferFragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = setLayout(inflater, container);
		final MobileTopUpActivity activity = (MobileTopUpActivity) getActivity();
		final String number = activity.getNumber();
		// Set in SelectAmountFragment before confirmation, so it holds the product just bought.
		final TransferProduct product = activity.getSelectedProduct();

		final TextView numberText = (TextView) result.findViewById(R.id.summary_number);
		numberText.setText(number);

		TextView srcAmount = (TextView) result.findViewById(R.id.summary_src_amount);
		srcAmount.setText(product.getSrcAmountFormatted());

		TextView destAmount = (TextView) result.findViewById(R.id.summary_dest_amount);
		destAmount.setText(product.getDestAmountFormatted());
		
		TextView confirnButton = (TextView) result.findViewById(R.id.confirm);
		confirnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});

		return result;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.transfer_summary;
	}
	
    /**
     * Finishes the host activity rather than popping a fragment, so the whole top-up flow closes
     * at once.
     */
    protected void closeActivity() {
    	final FragmentActivity activity = getActivity();
    	activity.finish();
    }
}
