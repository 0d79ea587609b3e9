/*
 * Formats money amounts with a currency symbol placed before or after the number, using currency
 * traits that Balance stores in settings. An instance copies the settings when it is constructed.
 * The static getFormatedValueCurrency methods read them on every call, so they follow the latest
 * saved balance.
 */
package unique.packagename.features.balance;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AndroidSettings;

public class Money {
	
	protected boolean isCurrencyOnLeft = true;
	protected String currencySymbol = "";
	protected int fractionDigits = 2;
	protected NumberFormat numberFormat;
	
	public Money(){
		//get setings
		AndroidSettings settings = VippieApplication.getSettings();
		currencySymbol = settings.getEditor().get("currency_symbol").getValue();		
		isCurrencyOnLeft = settings.getEditor().get("currency_on_left").getValueBoolean();		
		fractionDigits = settings.getEditor().get("currency_fraction_digits").getValueInt();
		numberFormat = intNumberFormat(fractionDigits);
	}
	
	
    /**
     * Fixed-digit US-locale format that truncates instead of rounding and leaves out grouping.
     * With 2 digits, 1234.567 gives "1234.56" and 5 gives "5.00".
     */
    protected static NumberFormat intNumberFormat(int digits)
    {
        final NumberFormat result = NumberFormat.getInstance(Locale.US);
        result.setMaximumFractionDigits( digits );
        result.setMinimumFractionDigits( digits );
        result.setRoundingMode( RoundingMode.DOWN );
        result.setGroupingUsed(false);
        return result;
    }
	
	public String getFormatedValue(String value){	
		
		String formatedBalance = value;
		// No space is inserted: symbol "$" gives "$1234.56" on the left or "1234.56$" on the
		// right.
		if ( isCurrencyOnLeft ) 
            formatedBalance = currencySymbol + value;
        else
        	formatedBalance = value + currencySymbol;
		return formatedBalance;
	}
	
	public String getFormatedValue(double value){
		return getFormatedValue(numberFormat.format(value));
	}

    public static String getFormatedValueCurrency(double value) {
        // The fraction digits come from settings, so the number follows the last stored currency,
        // not any instance.
        return getFormatedValueCurrency(Money.intNumberFormat(VippieApplication.getSettings().getEditor().get("currency_fraction_digits").getValueInt()).format(value));
    }

    public static String getFormatedValueCurrency(String value){
		AndroidSettings settings = VippieApplication.getSettings();
		String currencySymbol = settings.getEditor().get("currency_symbol").getValue();
		boolean isCurrencyOnLeft = settings.getEditor().get("currency_on_left").getValueBoolean();
        
        if ( isCurrencyOnLeft ) return currencySymbol + value;
        else                    return value + currencySymbol;
	}
}
