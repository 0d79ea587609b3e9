/*
 * Fetches the account balance with the generic HTTP Balance action and passes each returned string
 * to the registered listeners as a Balance. The action and extra data given to check are not used,
 * and every call starts a new request task. Results arrive through the task's onResponseResult
 * callback. No balance is kept, so getCurrentBalance just builds a new Balance with text "-1".
 */
package unique.packagename.features.balance;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.features.balance.bonus.Bonus;
import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpRequestAsyncTask;

public class HttpBalance implements IBalanceHandler {
    protected static final int CONNECTION_TIMEOUT = 5000;

    /**
     * The copy-on-write set drops duplicates and lets listeners register or unregister while a
     * notification loop runs, without ConcurrentModificationException.
     */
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
        HttpRequestAsyncTask getBalanceTask = new HttpRequestAsyncTask(context) {
            @Override
            public void onResponseResult(HttpActionResponse policy) {
                // Non-OK responses are dropped silently; no listener gets onError here.
                if (HttpActionResponse.Status.OK.equals(policy.getStatus())) {
                    String[] results = policy.getResults();
                    for (String balance : results) {
                        // Only the text carries the amount; the numeric value is -1 and the code
                        // is empty. Each construction also overwrites the stored currency
                        // settings.
                        Balance b = new Balance(balance, -1, "");
                        onBalance(b);
                    }
                }
            }
        };
        getBalanceTask.execute(HttpAction.Balance);
    }

    /**
     * Called once per result string, so a reply with several results notifies every listener
     * several times.
     */
    final void onBalance(Balance balance) {
        for (IBalanceListener listener : mListeners) {
            listener.onBalance(balance);
        }
    }

    @Override
    public Balance getCurrentBalance() {
        return new Balance("-1", -1, "");
    }

    @Override
    public void updateBalance(double balance) {

    }

    @Override
    public CopyOnWriteArrayList<BonusItem> getBonusList() {
        // A new Bonus is created on every call, so nothing is kept between calls.
        return new Bonus().getBonusList();
    }
}
