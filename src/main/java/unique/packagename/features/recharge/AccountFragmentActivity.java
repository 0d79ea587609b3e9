/*
 * Builds the account screen. It shows the current balance and bonus minutes, opens the plans,
 * numbers, rates, bonus and TopUpPopUp screens, and carries the Google Play in-app purchase flow.
 * onCreate binds the billing service through GooglePay, wires the rows, then asks the server for
 * recharge amounts, which fill a list. A row click calls requestPurchaseOnItemClick, which hands a
 * product id to GooglePay.buyItem. The purchase result comes back to onActivityResult with request
 * code 1001: the purchase is reported to the server on a worker thread and consumed at Google
 * Play. Balance and bonus updates arrive through a listener and are posted to the main thread.
 */
package unique.packagename.features.recharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.FeaturesManager;
import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.IBalanceHandler.IBalanceListener;
import unique.packagename.features.balance.bonus.BonusGetActivity;
import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.features.did.DidActivity;
import unique.packagename.features.plans.PlansFragmentActivity;
import unique.packagename.features.rates.RatesActivity;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.payment.PaymentsProvider;
import unique.packagename.payment.PaymentsProvider$PaymentAction;
import unique.packagename.widget.LinearListView;

public class AccountFragmentActivity extends VippieActionBarActivity {

    /**
     * Formats amounts with no decimals, rounding half-even, so 12.7 becomes "13" and 12.5 becomes
     * "12". It is package-visible because ChargeAmountsAdapter formats its row values with it.
     */
    static final DecimalFormat VALUE_WITH_CURR = new DecimalFormat("0");
    /**
     * Two-decimal pattern: 5 becomes "5.00" and 3.456 becomes "3.46".
     */
    private static final DecimalFormat VALUE_TOP_BALANCE = new DecimalFormat("0.00");
    /**
     * These ids are handed to showDialog and matched in onCreateDialog. RechargePaymentsObserver
     * passes the literal 2, so DIALOG_BILLING_NOT_SUPPORTED_ID must keep that value.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SIP_NOT_REGISTERED = 3;

    private LinearListView mRechargeList;
    private TextView mBalanceText;
    private TextView mWebPaymentRow;
    private TextView mGetMoreRow;
    private View mTopbar;
    private LinearLayout mBonusSection;
    private LinearLayout mBonusItemsSection;
    /**
     * Created together with the activity, so it already exists when setupInAppPayments or onStart
     * registers it with the provider.
     */
    private RechargePaymentsObserver mRechargePaymentsObserver = new RechargePaymentsObserver(this);
    private PaymentsProvider mPaymentProvider;
    /**
     * Read only as the format argument of the cannot-connect dialog message.
     */
    private String mAccountType;
    private IBalanceHandler mBalanceHandler;

    private LinearLayout mPlans;
    private LinearLayout mNumbers;
    private LinearLayout mRates;
    private View mButtonPayment;
    private TextView mOffers;
    private TextView mBonusEmpty;
    /**
     * Set to this in onCreate; the click listeners use it to start other activities.
     */
    Context mContext;
    /**
     * Created first in onCreate. BuyItemAsyncTask and the flow in onActivityResult reach the
     * billing service through it.
     */
    GooglePay mPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recharge_list);
        this.mContext = this;
        // Billing is bound before the widgets are set up and before queryForItems runs, so mPay is
        // set before anything in onCreate uses it.
        initGooglePay();
        initLayoutWidgets();
        // With the flag methods as shown, inAppPaymentsEnabled returns false and
        // webPaymentsEnabled returns true. So in-app setup is skipped and only the web payment row
        // gets a click handler.
        if (inAppPaymentsEnabled()) {
            setupInAppPayments();
        } else if (webPaymentsEnabled()) {
            setupWebPayments();
        } else if (webPaymentsDisabled()) {
            disabledWebPayments();
        }
        setupGetMoreBonus();

        // Starts the asynchronous request for recharge amounts; its response fills mRechargeList
        // through onRechargeAmounts.
        mPay.queryForItems();
    }

    private void initGooglePay() {
        mPay = new GooglePay(this);

        // Setting the package makes the intent explicit, which bindService requires on current
        // Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // The boolean from bindService is only logged. The binder arrives later and asynchronously
        // in GooglePay's onServiceConnected, which sets mService.
        Log.d("RechargeActivity google service bind result: "
                + this.getApplicationContext().bindService(serviceIntent, mPay.mServiceConn, Context.BIND_AUTO_CREATE));

    }

    public void onResume() {

        super.onResume();

        // Runs on every resume, so the bonus section is hidden each time the screen comes back to
        // the front.
        checkBonus();
    }

    private void setupWebPayments() {

        mWebPaymentRow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                openWebPayments();
            }

        });

    }

    private void disabledWebPayments() {

        mWebPaymentRow.setVisibility(View.GONE);

    }

    private boolean webPaymentsDisabled() {

        return false;
    }

    /**
     * Package-visible so the anonymous click handler can reach it; it opens TopUpPopUp on top of
     * this screen.
     */
    final void openWebPayments() {

        startActivity(new Intent(AccountFragmentActivity.this, TopUpPopUp.class));

    }

    private boolean webPaymentsEnabled() {

        return true;
    }

    private boolean inAppPaymentsEnabled() {

        return false;

    }

    private void setupInAppPayments() {
        // Without a registered SIP session, a dialog whose OK button finishes the activity is
        // shown and no provider is created. mPaymentProvider then stays null, so onStart, onStop
        // and onDestroy skip it.
        if (!VippieApplication.getSipManager().isRegistered()) {
            showDialog(DIALOG_SIP_NOT_REGISTERED);
            return;
        }

        mPaymentProvider = FeaturesManager.getInstance().getPaymentsProvider(this);
        // The observer is registered before the support check. If payments are unsupported, the
        // cannot-connect dialog is shown and the observer stays registered until onStop.
        mPaymentProvider.registerObserver(mRechargePaymentsObserver);
        mPaymentProvider.setAction(PaymentsProvider$PaymentAction.RECHARGE);
        if (!mPaymentProvider.isPaymentsSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
            return;
        }
    }

    private void setupGetMoreBonus() {

        mGetMoreRow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                openGetMoreWebsite(mContext);
            }

        });
    }

    /**
     * Static so any screen can open the bonus page with its own Context; it only starts
     * BonusGetActivity.
     */
    public static void openGetMoreWebsite(Context context) {

        context.startActivity(new Intent(context, BonusGetActivity.class));
    }

    private void initLayoutWidgets() {

        // The top bar and recharge list start hidden, while the web payment row is forced visible.
        mTopbar = findViewById(R.id.top_bar);
        mTopbar.setVisibility(View.GONE);
        mRechargeList = (LinearListView) findViewById(R.id.recharge_list);
        mRechargeList.setVisibility(View.GONE);

        mWebPaymentRow = (TextView) findViewById(R.id.row_web_payments);
        mWebPaymentRow.setVisibility(View.VISIBLE);

        mGetMoreRow = (TextView) findViewById(R.id.row_get_more);

        mBonusSection = (LinearLayout) findViewById(R.id.bonus_section);
        mBonusItemsSection = (LinearLayout) findViewById(R.id.bonus_items_section);
        mBonusEmpty = (TextView)findViewById(R.id.bonus_empty_text);

        mBalanceText = (TextView) findViewById(R.id.recharge_balance);



        // The handler can be null. In that case no listener is registered and the balance text
        // keeps its layout default.
        mBalanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
        String currentBalance = null;
        if (mBalanceHandler != null) {
            mBalanceHandler.registerListener(mBalanceListener);
            Balance balance = mBalanceHandler.getCurrentBalance();
            if (balance != null) {
                currentBalance = balance.getFormatedBalance();
            }
        }
        // Shows the cached balance at once; later changes arrive through
        // mBalanceListener.onBalance.
        if (currentBalance != null) {
            parseBalanceAndSet(currentBalance);
        }

        mPlans = (LinearLayout) findViewById(R.id.row_plans);
        mNumbers = (LinearLayout) findViewById(R.id.row_numbers);
        mRates = (LinearLayout) findViewById(R.id.row_rates);
        mOffers = (TextView) findViewById(R.id.offers);
        // Each row opens its own screen: numbers open DidActivity, plans open
        // PlansFragmentActivity and rates open RatesActivity.
        setupNumbersRow();
        setupPlansRow();
        setupRatesRow();
        setupOffersLabel();

    }

    private void checkBonus() {

        mBonusSection.setVisibility(View.GONE);
    }

    private void setupOffersLabel() {

        mOffers.setVisibility(View.VISIBLE);
    }

    private void setupPlansRow() {

        mPlans.setVisibility(View.VISIBLE);
        mPlans.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(mContext, PlansFragmentActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupNumbersRow() {

        mNumbers.setVisibility(View.VISIBLE);
        mNumbers.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                startActivity(new Intent(AccountFragmentActivity.this.getApplicationContext(), DidActivity.class));
            }
        });
    }

    private void setupRatesRow() {

        mRates.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                startActivity(new Intent(AccountFragmentActivity.this.getApplicationContext(), RatesActivity.class));
            }
        });
    }

    /**
     * Balance and bonus callbacks are posted to mHandler, so views are touched only on the main
     * thread that created the activity. onError does nothing, so the last shown values stay on
     * screen.
     */
    private IBalanceListener mBalanceListener = new IBalanceListener() {

        @Override
        public void onError() {

        }

        @Override
        public void onBalance(final Balance balance) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    parseBalanceAndSet(balance.getFormatedBalance());
                }
            });
        }

        @Override
        public void onBonus(final CopyOnWriteArrayList<BonusItem> bonus) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    setupBonus(bonus);
                }
            });
        }
    };
    /**
     * Created during construction on the main thread, so its posts run on the main looper. The
     * listener above reads it only when a callback fires, so declaring it after the listener
     * causes no problem.
     */
    Handler mHandler = new Handler();

    final void setupBonus(CopyOnWriteArrayList<BonusItem> bonus) {
        // Clearing first means each onBonus call replaces the rows instead of appending to them.
        mBonusItemsSection.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (BonusItem item : bonus) {
            View bonusItem = inflater.inflate(R.layout.bonus_list_row, null);
            TextView bonusDesc = (TextView) bonusItem.findViewById(R.id.bonus_min_desc);
            TextView bonusMinutesLeft = (TextView) bonusItem.findViewById(R.id.bonus_min_left);
            bonusDesc.setText(item.description);
            // Each row shows the item description and its minutes put into account_left; for
            // example, 30 minutes is passed as "30".
            bonusMinutesLeft.setText(getString(R.string.account_left, String.valueOf(item.minutes)));
            mBonusItemsSection.addView(bonusItem);
        }

        // An empty bonus list shows the bonus_empty_text label instead of rows.
        if (bonus.size() > 0)
            this.mBonusEmpty.setVisibility(View.GONE);
        else
            this.mBonusEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * The string is shown exactly as received; no parsing or reformatting is done.
     */
    final void parseBalanceAndSet(String balanceResponse) {

        mBalanceText.setText(balanceResponse);
    }

    /**
     * which is the row position from ChargeAmountsAdapter. The product id depends on the current
     * balance's currency code. The method therefore returns silently when the list has no adapter,
     * the item is null, or no balance is known yet.
     */
    final void requestPurchaseOnItemClick(int which) {

        // The cast holds because onRechargeAmounts is the only place in this class that sets this
        // list's adapter.
        ChargeAmountsAdapter adapter = (ChargeAmountsAdapter) mRechargeList.getAdapter();
        if (adapter != null) {
            RechargeAmount item = adapter.getItem(which);
            if (item == null)
                return;

            Balance balance = mBalanceHandler.getCurrentBalance();
            if (balance == null)
                return;

            Log.d("AccountFragmentActivity Purchase id: " + item.getProductId(balance.getCurrencyCode()));
            // buyItem runs BuyItemAsyncTask, whose purchase screen reports back to
            // onActivityResult.
            mPay.buyItem(item.getProductId(balance.getCurrencyCode()));
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // Re-registers the observer that onStop removed; the provider exists only if
        // setupInAppPayments passed the SIP check.
        if (mPaymentProvider != null) {
            mPaymentProvider.registerObserver(mRechargePaymentsObserver);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        if (mPaymentProvider != null) {
            mPaymentProvider.unregisterObserver();
        }
    }

    @Override
    public void onDestroy() {

        // Unregistering stops balance and bonus callbacks from posting work into a destroyed
        // activity.
        super.onDestroy();
        if (mBalanceHandler != null) {
            mBalanceHandler.unregisterListener(mBalanceListener);
            mBalanceHandler = null;
        }
        if (mPaymentProvider != null) {
            mPaymentProvider.close();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        // Ids not listed here return null.
        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(getString(R.string.billing_cannot_connect_title),
                        getString(R.string.billing_cannot_connect_message, mAccountType));
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(getString(R.string.billing_not_supported_title),
                        getString(R.string.billing_not_supported_message));
                break;
            case DIALOG_SIP_NOT_REGISTERED:
                dialog = createDialog(getString(R.string.billing_not_supported_title),
                        getString(R.string.regstate_default_error));
                break;
        }
        return dialog;
    }

    public String getName() {

        return getString(R.string.account_title);
    }

    /**
     * Replaces the adapter on every call, so the rows always reflect the latest amountsList in its
     * order.
     */
    final void onRechargeAmounts(List<RechargeAmount> amountsList) {

        mRechargeList.setAdapter(new ChargeAmountsAdapter(this, this, R.layout.recharge_list_row, amountsList));
    }

    /**
     * Each entry must be a JSON object with keys a (a number), d and ld. For example,
     * {"a":10,"d":"x","ld":"y"} becomes an amount of 10.0 with description "x". A JSONException
     * ends the loop: entries parsed before the bad one are returned and the rest are dropped. An
     * empty array gives an empty list.
     */
    final List<RechargeAmount> parseRechargeAmount(String[] rechargeAmounts) {
        List<RechargeAmount> retList = new ArrayList<RechargeAmount>();

        try {
            for (String rechargeAmount : rechargeAmounts) {
                JSONObject tmpObj = new JSONObject(rechargeAmount);
                Double amount = tmpObj.getDouble("a");
                String description = tmpObj.getString("d");
                String localDesc = tmpObj.getString("ld");
                RechargeAmount tmp = new RechargeAmount(amount, description);
                retList.add(tmp);
            }

        } catch (JSONException e) {
            Log.e("BillingService: problem with parsing response", e);
        }
        return retList;
    }

    // TODO Check for VALID signature
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code that BuyItemAsyncTask passes to startIntentSenderForResult.
        if (requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject purchase = new JSONObject(purchaseData);
                    // The value read here is the purchaseToken field, and it is what
                    // consumePurchase receives.
                    String sku = purchase.getString("purchaseToken");

                    final String p = data.getStringExtra("INAPP_PURCHASE_DATA");
                    final String sig = signature;
                    // The server call blocks on HTTP, so it runs on its own thread. Consumption
                    // runs on another thread inside consumePurchase, and neither waits for the
                    // other.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            finalizeTransactionOnRemoteServer(p, sig); // send the transaction to the remote server
                        }
                    });
                    thread.start();

                    mPay.consumePurchase(sku); // consume the purchase at Google Play

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks until the server answers, so call it only off the main thread. It sends the purchase
     * data and signature as the request body. On OK with results, it refreshes the balance and
     * collects the notificationId of every entry whose status is "0", logging the rest with their
     * message. A non-OK status also refreshes the balance and returns an empty list. For example,
     * [{"status":"0","notificationId":"n1","orderId":"o1"}] gives ["n1"].
     */
    final List<String> finalizeTransactionOnRemoteServer(String p, String sig) {
        // TODO check signature
        List<String> notificationsList = new ArrayList<String>();
        FinalizeTransactionTask task = new FinalizeTransactionTask(this, this);
        IHttpAction action = HttpAction.GooglePaymentFinalize;
        action.setRequestBody(new String[]{p, sig});
        HttpActionResponse resp = task.runInSyncMode(action);
        if (HttpActionResponse.Status.OK.equals(resp.getStatus())) {
            String[] results = resp.getResults();
            if (results != null) {
                mBalanceHandler.check(this, IBalanceHandler.OnAction.REFRESH);
                try {
                    // A malformed entry ends the loop, but notification ids already added stay in
                    // the returned list.
                    for (String resultEntry : results) {
                        JSONObject j = new JSONObject(resultEntry);
                        String status = j.getString("status");
                        String notification = j.getString("notificationId");
                        String orderId = j.getString("orderId");
                        if ("0".equals(status)) {
                            notificationsList.add(notification);
                            Log.d(String
                                    .format("BillingService.FinalizeTransaction OK, will send notification to Google Checkout for product orderId:%s, notificationId:%s",
                                            orderId, notification));
                        } else {
                            String message = j.getString("message");
                            Log.d(String
                                    .format("BillingService.FinalizeTransaction FAIL, product will not notify orderId:%s, notificationId:%s status:%s reason:%s",
                                            orderId, notification, status, message));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("BillingService: problem with parsing response", e);
                }
            }
        } else {
            mBalanceHandler.check(this, IBalanceHandler.OnAction.REFRESH);
            Log.w("BillingService.FinalizeTransaction FAILED");
        }

        return notificationsList;
    }

    @Override
    public void onPause() {
        // Unbinding only when finishing keeps the billing connection alive across pauses that do
        // not end the activity. Exceptions from unbind are only printed.
        if (this.isFinishing() && mPay != null)
            try {
                mPay.unbind();
            } catch (Exception e) {
                e.printStackTrace();
            }

        super.onPause();
    }

    private Dialog createDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        // The dialog cannot be cancelled and OK finishes the activity, so each of these dialogs
        // closes the account screen.
        builder.setIcon(android.R.drawable.stat_sys_warning).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        return builder.create();
    }

}
