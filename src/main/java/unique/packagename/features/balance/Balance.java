/*
 * Holds one account balance: the server-formatted text, a numeric value and a currency code. From
 * the currency it derives the symbol, the fraction digits and which side the symbol sits on. Each
 * construction writes those three traits to settings, where Money and its static formatters read
 * them back.
 */
package unique.packagename.features.balance;

import com.jalvatra.util.Log;

import java.util.Currency;
import java.util.Locale;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AndroidSettings;

public class Balance extends Money {
	
	private String formatedString;
	private final String currencyCode;
	private double value;

	public Balance(String formatedBalance, double val, String currencyCode){
		
		try {
			Currency currency = Currency.getInstance(currencyCode);
			this.currencySymbol = currency.getSymbol(Locale.US);
			this.fractionDigits = currency.getDefaultFractionDigits();
			// getDefaultFractionDigits returns -1 for pseudo-currencies that have no minor unit;
			// two digits are used then.
			if (this.fractionDigits == -1) {
	            this.fractionDigits = 2;
	        }
		} catch (IllegalArgumentException e) {
			Log.e(e);
			this.currencySymbol = currencyCode;
		}

		formatedString = formatedBalance;
		this.currencyCode= currencyCode;	
		value = val;
		this.numberFormat = intNumberFormat(fractionDigits);
		// Example: "$12.50" with USD, whose Locale.US symbol is "$", gives currency on the left.
		isCurrencyOnLeft = formatedString.startsWith(currencySymbol);
		saveSetingsCurrency();
	}
	
	/**
	 * save currency in settings
	 */
	public void saveSetingsCurrency(){
		AndroidSettings settings = VippieApplication.getSettings();
		settings.getEditor().get("currency_symbol").setValue(currencySymbol);
		settings.getEditor().get("currency_on_left").setValue(isCurrencyOnLeft);
		settings.getEditor().get("currency_fraction_digits").setValue(fractionDigits);					
		settings.getEditor().commit();
	}
	
	//return final string with balance value
	public String getFormatedBalance(){ 		
		return formatedString;
	}

	/**
	 * @return the currency
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}
	
	public void addBalance(double value)
	{
		this.value += value;
		// The text is rebuilt as the code plus the raw double, without symbol or number format.
		// Example: code "EUR", 7.5 plus 2.5 gives "EUR10.0".
		this.formatedString = this.currencyCode + this.value;
	}
}
