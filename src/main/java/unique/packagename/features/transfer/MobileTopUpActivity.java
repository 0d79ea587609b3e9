/*
 * Hosts the mobile top-up flow and holds the state its fragments share: the looked-up number, the
 * offered products, the lookup result and the chosen product. Screens are swapped into one
 * container, starting with number entry. Each server call builds a JSON-RPC 2.0 request on one
 * background thread, posts it over HTTP from a second, parses the reply and hands it to mHandler,
 * which runs showResponseInfo on the main thread. That method reads a reply by the fragment
 * currently shown, so mCurrentFragment must be set through showFragment before a request goes out.
 */
package unique.packagename.features.transfer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.http.FastPostHttpUserAuth;

public class MobileTopUpActivity extends VippieActionBarActivity {
	private FragmentManager mFragmentManager;
	/**
	 * The placeholder inside the transfer layout that every screen replaces.
	 */
	private static final int mContainerId = R.id.transfer_fragment_placeholder;

	/**
	 * Empty until a lookup succeeds; then it holds the phoneNumber the server returned, not the
	 * typed text.
	 */
	private String mNumber = "";
	ProgressDialog mProgress;

	private TransferFragment mCurrentFragment;
	private ArrayList<TransferProduct> mProducts;

	private static final int HANDLE_RESPONSE = 0;

	private JSONObject mResponse = null;
	private TransferProduct mSelectedProduct = null;

	/**
	 * Receives replies posted by handleResponse from worker threads, so the dialog and fragment
	 * changes run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_RESPONSE:
				if (mProgress != null) {
					mProgress.dismiss();
				}
				JSONObject result = (JSONObject) msg.obj;
				showResponseInfo(result);
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		mFragmentManager = getSupportFragmentManager();
		showFragment(new SelectNumberFragment());
	};

	@Override
	public String getName() {
		return getString(R.string.account_mobile_top_up);
	}

	public void showFragment(TransferFragment fragment) {
		mCurrentFragment = fragment;
		// commitAllowingStateLoss lets the swap go through after the activity state has been
		// saved, as when a reply arrives while paused; a plain commit would throw
		// IllegalStateException then.
		mFragmentManager.beginTransaction()
				.replace(mContainerId, fragment).commitAllowingStateLoss();
	}

	public ArrayList<TransferProduct> getProducts() {
		return this.mProducts;
		
	}

	protected String getNumber() {
		return mNumber;
	}
	protected TransferProduct getSelectedProduct() {
		return mSelectedProduct;
	}
	protected void setSelectedProduct(TransferProduct mSelectedProduct) {
		this.mSelectedProduct = mSelectedProduct;
	}
	
	public JSONObject getResponse() {
		return this.mResponse;
	}

	/**
	 * The reply is expected to carry phoneNumber, an amounts array and the fields later read from
	 * mResponse.
	 */
	protected void MobileTopUpLookUp(final String number) {
		mProgress = new ProgressDialog(this);
		mProgress.setTitle(R.string.please_wait);
		mProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();

				try {
					JSONObject jsonRequestParams = new JSONObject();

					json.put("jsonrpc", "2.0");
					json.put("id", 1);
					json.put("method", "MobileTopUp.Lookup");

					jsonRequestParams.put("number", number);

					json.put("params", jsonRequestParams);
				} catch (JSONException e1) {
					Log.e(e1);

				}

				// prepare http request
				final FastPostHttpUserAuth fastPost = new FastPostHttpUserAuth();
				try {

					final StringEntity httpResponseEntity = new StringEntity(
							json.toString());
					new Thread(new Runnable() {

						@Override
						public void run() {

							final String httpResponse;
							try {
								httpResponse = fastPost
										.requestWithEntity(
												httpResponseEntity,
												System.getProperty("webapi.server", "https://api.topup-service.example") + "/VUP/webapi.rpc");
								JSONObject result = convertToJson(httpResponse);

								handleResponse(result);

							} catch (Exception e) {
								// Any failure in the call or parsing is passed on as an empty
								// object, which showResponseInfo turns into the failure toast with
								// the unknown reason.
								handleResponse(new JSONObject());
								Log.e(e);
							}

						}
					}).start();
				} catch (Exception e) {
					Log.e("Error transfering balance", e);
				}
			}

		}

		).start();
	}

	/**
	 * Sends the purchase with an always-empty recipientSmsText; a true result moves to the
	 * summary, anything else shows a failure toast.
	 */
	protected void MobileTopUpTransferDo(final String number, final String contryId, final String operatorId, final String productId) {
		mProgress = new ProgressDialog(this);
		mProgress.setTitle(R.string.please_wait);
		mProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();

				try {
					JSONObject jsonRequestParams = new JSONObject();

					json.put("jsonrpc", "2.0");
					json.put("id", 1);
					json.put("method", "MobileTopUp.Do");

					jsonRequestParams.put("number", number);
					jsonRequestParams.put("countryCode", contryId);
					jsonRequestParams.put("operatorId", operatorId);
					jsonRequestParams.put("productId", productId);
					jsonRequestParams.put("recipientSmsText", "");

					json.put("params", jsonRequestParams);
				} catch (JSONException e1) {
					Log.e(e1);

				}

				// prepare http request
				final FastPostHttpUserAuth fastPost = new FastPostHttpUserAuth();
				try {

					final StringEntity httpResponseEntity = new StringEntity(
							json.toString());
					new Thread(new Runnable() {

						@Override
						public void run() {

							final String httpResponse;
							try {
								httpResponse = fastPost
										.requestWithEntity(
												httpResponseEntity,
												System.getProperty("webapi.server", "https://api.topup-service.example") + "/VUP/webapi.rpc");
								JSONObject result = convertToJson(httpResponse);

								handleResponse(result);

							} catch (Exception e) {
								handleResponse(new JSONObject());
								Log.e(e);
							}

						}
					}).start();
				} catch (Exception e) {
					Log.e("Error transfering balance", e);
				}
			}

		}

		).start();
	}

	/**
	 * Returns null for a null body or one that is not a JSON object; showResponseInfo treats null
	 * like an empty object.
	 */
	final JSONObject convertToJson(String httpResponse) {

		JSONObject result = null;

		if (httpResponse != null) {
			try {
				result = new JSONObject(httpResponse);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			result = null;
		}

		return result;

	}

	final void handleResponse(JSONObject response) {

		Message msg = mHandler.obtainMessage(HANDLE_RESPONSE, response);
		mHandler.sendMessage(msg);
	}

	final void showResponseInfo(JSONObject result) {
		final String failedText = getString(R.string.transfer_balance_failed);
		String message;
		if (result == null) {
			result = new JSONObject();
		}

		// A non-empty result string covers both reply kinds: a lookup object prints as its JSON
		// text and a boolean as true or false. For example, {"result":false} passes here and then
		// reaches the summary_failed toast.
		if (!TextUtils.isEmpty(result.optString("result"))) {
			try {
				// The screen that sent the request decides how the reply is read; for any other
				// screen a successful reply changes nothing.
				if (mCurrentFragment instanceof SelectNumberFragment) {
					JSONObject resultParams = result.getJSONObject("result");
					mNumber = resultParams.getString("phoneNumber");
					mProducts = new ArrayList<TransferProduct>();
					
					JSONArray amounts = resultParams.getJSONArray("amounts");
					
					for (int i = 0; i < amounts.length(); i++) {
						JSONObject amount = new JSONObject(amounts.getString(i));
						TransferProduct product = new TransferProduct(amount);
						mProducts.add(product);
					}
					// Kept for ConfirmDetailsFragment. A missing key above throws JSONException,
					// which is only logged, and the screen stays put.
					mResponse = resultParams;
					showFragment(new SelectAmountFragment());
				}
				else if (mCurrentFragment instanceof ConfirmDetailsFragment) {
					if (result.optBoolean("result")) {
						showFragment(new SummaryFragment());
						// Balance is refreshed only after a successful transfer, and only when the
						// features manager provides a balance handler.
						refreshBalance();
					}
					else {
						Toast.makeText(this, getString(R.string.summary_failed), Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				Log.e(e);
			}
		} else {
			final String unknown = getString(R.string.transfer_balance_reason_unknown);
			JSONObject jsonError;
			String reason = null;
			// An error object with message "No credit" yields failedText formatted with "No
			// credit"; an error without a message, or no error at all, uses the unknown-reason
			// string.
			if ((jsonError = result.optJSONObject("error")) != null) {
				reason = jsonError.optString("message", unknown);
			} else {
				reason = unknown;
			}
			message = String.format(failedText, reason);
			showToastMsg(message);
		}

	}

	public void refreshBalance() {
		IBalanceHandler balanceHandler = VippieApplication
				.getFeaturesManager().getBalanceHandler();
		if (balanceHandler != null) {
			balanceHandler.check(this,
					IBalanceHandler.OnAction.REFRESH);
		}
		
	}

	private void showToastMsg(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only the dialog is closed; a reply arriving later is still handled and may swap
		// fragments.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
