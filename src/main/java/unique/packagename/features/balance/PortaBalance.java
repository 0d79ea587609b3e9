/*
 * Takes the balance from SIP registration reply lines instead of an HTTP call. check with REFRESH
 * only starts a new registration through VippieApplication.register. check with ON_REGISTRATION
 * scans the supplied lines for the billing line and turns a match into a Balance for the
 * listeners. Nothing is stored: getCurrentBalance builds a Balance with text "-1" and getBonusList
 * returns null.
 */
package unique.packagename.features.balance;

import android.content.Context;

import com.jalvatra.util.Log;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.bonus.BonusItem;

public class PortaBalance implements IBalanceHandler {
    /**
     * Matches, for example, "PortaBilling: available-funds:12.5 currency:USD", capturing "12.5"
     * and "USD". The digits group also accepts strings such as "1.2.3".
     */
    private static final Pattern PATTERN = Pattern.compile("PortaBilling:\\s+available-funds:([0-9\\.]+)\\s+currency:(\\S+)");

    private CopyOnWriteArraySet<IBalanceListener> mListeners = new CopyOnWriteArraySet<IBalanceListener>();

    @Override
    public void registerListener(IBalanceListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(IBalanceListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void check(final Context context, OnAction action, String... data) {
        switch (action) {
            case REFRESH:
                Log.d("PortaBalance check() On finish Sip call: re-register action for retrieve balance");
                VippieApplication.register();
                break;
            case ON_REGISTRATION:
                // When no line matches, the result is null and no listener is called, though the
                // result is still logged.
                final String balanceString = parseBalance(data);
                if (balanceString != null) {
                    Balance b = new Balance(balanceString, -1, "");
                    onBalance(b);
                }
                Log.d(String.format("PortaBalance check() Balance on registration results: %s", balanceString));
                break;
        }
    }

    private void onBalance(Balance balance) {
        for (IBalanceListener listener : mListeners) {
            listener.onBalance(balance);
        }
    }

    private String parseBalance(final String... data) {
        // The first matching line wins and later lines are not examined; null entries are skipped.
        for (String line : data) {
            if (line != null) {
                Matcher m = PATTERN.matcher(line);
                if (m.find()) {
                    double val = 0;
                    try {
                        // An amount that does not parse, such as "1.2.3", leaves val at 0, so the
                        // text reads "0.00".
                        val = Double.parseDouble(m.group(1));
                    } catch (Exception e) {}
                    String currency = m.group(2);
                    // Always two decimals, e.g. 12.5 and USD give "12.50 USD". DecimalFormat uses
                    // the default locale's symbols, so the separator may be a comma.
                    return String.format("%s %s", new DecimalFormat("0.00").format(val), currency);
                }
            }
        }
        return null;
    }

    @Override
    public Balance getCurrentBalance() {
        return new Balance("-1", -1, "");
    }

    @Override
    public void updateBalance(double balance) {
        //balance not updated
    }

    @Override
    public CopyOnWriteArrayList<BonusItem> getBonusList() {
        // Returns null, so callers must handle a missing bonus list.
        return null;
    }
}
