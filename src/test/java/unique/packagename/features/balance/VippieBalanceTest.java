/*
 * Feeds raw balance replies to VippieBalance and records what its listener receives, one Balance
 * per reply plus the bonus items. The replies check the parsing, the default for an empty reply,
 * and the fallback to the last known value.
 */
package unique.packagename.features.balance;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unique.packagename.features.balance.bonus.BonusItem;

import static org.junit.Assert.assertEquals;

/**
 * The /balance.ashx reply as VippieBalance receives it: balance, bonus list and the currency format that later amounts
 * (rates, plan prices) are shown in.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class VippieBalanceTest {

	@Test
	public void balanceReply() {
		final List<Balance> balances = new ArrayList<Balance>();
		final List<BonusItem> bonuses = new ArrayList<BonusItem>();
		VippieBalance handler = new VippieBalance();
		handler.registerListener(new IBalanceHandler.IBalanceListener() {
			public void onBalance(Balance balance) {
				balances.add(balance);
			}

			public void onError() {
			}

			public void onBonus(CopyOnWriteArrayList<BonusItem> list) {
				bonuses.addAll(list);
			}
		});

		// An empty reply before any good one yields a Balance formatted as $0.
		handler.handleBalanceResponse("");
		assertEquals("$0", balances.get(0).getFormatedBalance());

		// bt is kept as the ready formatted text and bv as the value, and each bn entry becomes a
		// bonus item whose minutes come from m.
		handler.handleBalanceResponse("{\"bt\":\"12.50€\",\"bv\":12.5,\"bc\":\"EUR\",\"bn\":[{\"d\":\"Poland\",\"m\":30}]}");
		assertEquals("12.50€", balances.get(1).getFormatedBalance());
		assertEquals(12.5, balances.get(1).getValue(), 0);
		assertEquals(30, bonuses.get(0).minutes);
		// After the EUR reply, Money formats other amounts in that currency and cuts 0.129 down to
		// 0.12 rather than rounding it to 0.13.
		assertEquals("0.12€", Money.getFormatedValueCurrency(0.129));

		// a failed request shows the last known balance
		handler.handleBalanceResponse("");
		assertEquals(12.5, balances.get(2).getValue(), 0);
	}
}
