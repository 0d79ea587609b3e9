/*
 * Contract for balance sources. Listeners register, check starts a lookup whose outcome reaches
 * them through IBalanceListener, and the handler reports the current balance and bonus list on
 * request.
 */
package unique.packagename.features.balance;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import unique.packagename.features.balance.bonus.BonusItem;

public interface IBalanceHandler {

    interface IBalanceListener {
        void onBalance(Balance balance);
        void onError();
        void onBonus(CopyOnWriteArrayList<BonusItem> list);
    }

    /**
     * Tells check why it was called; PortaBalance branches on it, while the HTTP handlers ignore
     * it.
     */
    enum OnAction {
        ON_REGISTRATION, REFRESH
    }

    void registerListener(IBalanceListener listener);

    void unregisterListener(IBalanceListener listener);

    void check(Context context, OnAction action, String... data);

    Balance getCurrentBalance();

    void updateBalance(double serviceCharge);

    CopyOnWriteArrayList<BonusItem> getBonusList();
}
