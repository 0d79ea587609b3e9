/*
 * Turns a list of recharge amounts into rows for the account screen. A row shows a label and the
 * amount formatted without decimals, or a plain description when there is no amount. Each row's
 * background image cycles through five drawables by position. Clicking a row sends its position to
 * AccountFragmentActivity.requestPurchaseOnItemClick, which turns it into a purchase.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import java.util.List;

import unique.packagename.features.balance.Money;

class ChargeAmountsAdapter extends ArrayAdapter<RechargeAmount> {


    /**
     * Number of background drawables that getValueBgForPosition cycles through; it must match the
     * count of its cases.
     */
    private static final int VALUE_BG_IMAGES_AMOUNT = 5;
    /**
     * The same list given to ArrayAdapter, read directly by position in getView.
     */
    private final List<RechargeAmount> mAmountsArray;
    final AccountFragmentActivity activity;

    public ChargeAmountsAdapter(AccountFragmentActivity activity, Context context, int textViewResourceId,
                                List objects) {

        super(context, textViewResourceId, objects);
        this.activity = activity;
        this.mAmountsArray = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view;
        // A new row is inflated only when no recycled view is passed in.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.recharge_list_row, null);
        } else {
            view = convertView;
        }

        if (mAmountsArray != null) {
            final RechargeAmount dataEntry = mAmountsArray.get(position);
            if (dataEntry != null) {
                View rowDesc = view.findViewById(R.id.recharge_row_desc);
                TextView rowValue = (TextView) view.findViewById(R.id.recharge_row_value);
                ImageView bg = (ImageView) view.findViewById(R.id.row_value_bg);

                final Double amount = dataEntry.getAmount();
                final String description = dataEntry.getDescription();
                // An amount takes precedence over the description. For example, 25.0 is formatted
                // by VALUE_WITH_CURR to "25" and then passed through
                // Money.getFormatedValueCurrency. With neither an amount nor a description, both
                // texts are cleared.
                if (amount != null) {
                    ((TextView) rowDesc).setText(this.activity.getText(R.string.recharge_entry_text));

                    final String formatedFormatedValueCurrency = Money.getFormatedValueCurrency(AccountFragmentActivity.VALUE_WITH_CURR.format(amount));
                    rowValue.setText(formatedFormatedValueCurrency);

                    //changing bg
                    Drawable valueBg = getValueBgForPosition(position);
                    bg.setImageDrawable(valueBg);



                } else if (description != null) {
                    ((TextView) rowDesc).setText(description);
                    rowValue.setText("");

                } else {
                    ((TextView) rowDesc).setText("");
                    rowValue.setText("");
                }
            }

            // A new listener is set on every call, replacing the one on a recycled view, so a
            // click always uses the row's current position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    this.performPurchase(position);
                }

                void performPurchase(int position) {

                    activity.requestPurchaseOnItemClick(position);
                }

            });

        }
        return view;
    }

    /**
     * Chooses the image by position modulo 5: position 7 gives 2 and buy2, position 10 gives 0 and
     * buy. Java's % keeps the sign, so a negative position reaches the default case and gets buy.
     */
    public Drawable getValueBgForPosition(int position) {

        final int modulo = position % VALUE_BG_IMAGES_AMOUNT;
        Drawable ret = null;

        switch (modulo) {

            case 0:
                ret = this.activity.getResources().getDrawable(R.drawable.buy);
                break;

            case 1:
                ret = this.activity.getResources().getDrawable(R.drawable.buy1);
                break;

            case 2:
                ret = this.activity.getResources().getDrawable(R.drawable.buy2);
                break;

            case 3:
                ret = this.activity.getResources().getDrawable(R.drawable.buy3);
                break;

            case 4:
                ret = this.activity.getResources().getDrawable(R.drawable.buy4);
                break;

            default:
                ret = this.activity.getResources().getDrawable(R.drawable.buy);
                break;
        }

        return ret;
    }
}
