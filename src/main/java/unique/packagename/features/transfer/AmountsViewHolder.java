/*
 * Caches the views of one amounts row so AmountsListAdapter can fill a recycled row without
 * searching its view hierarchy again.
 */
package unique.packagename.features.transfer;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beeptool.beeptool.R;

class AmountsViewHolder {

	  TextView price;
	  TextView cost;

	  AmountsRow row;
	  
	private AmountsViewHolder() {
	}
	
	public static AmountsViewHolder createViewHolder(View view) {
		AmountsViewHolder holder = new AmountsViewHolder();

		holder.price = (TextView) view.findViewById(R.id.recharge_row_desc);
		holder.cost = (TextView) view.findViewById(R.id.recharge_row_value);
		
		holder.row = (AmountsRow) view.findViewById(R.id.amounts_row);
		// The row is handed the radio button found in the same row view.
		holder.row.setRadio((RadioButton) view.findViewById(R.id.amounts_radio));

		return holder;
	}
}
