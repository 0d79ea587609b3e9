/*
 * Receives the page HTML pushed by the injected cpjs call and turns it into outcomes. A canceled
 * page shows a reason and closes the activity. An approved page refreshes the balance and closes
 * it, and a page with a transaction element just closes it. Separately, every page sets the
 * activity's mBack flag, so the back key walks history only on pages containing Previous.
 */
package unique.packagename.features.custom;

import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

public class IJavascriptHandler
{
	final BeepToolActivity	activity;

	IJavascriptHandler(BeepToolActivity context)
	{
		activity = context;
	}

	public void onPageLoaded(String text)
	{
		// Checked in this order, so a page containing both canceled and approved counts as
		// canceled.
		if (text.contains("canceled"))
		{
			handleCanceled(text);
			activity.finish();
		}
		else if (text.contains("approved"))
		{
			Toast.makeText(activity.getApplicationContext(), "Transaction approved", Toast.LENGTH_LONG).show();
			activity.onTransactionApproved();
			activity.finish();
		}
		else if (text.contains("<transaction>"))
		{
			activity.finish();
		}

		// Runs for every page, including one that has just finished the activity.
		if (text.contains("Previous"))
		{
			activity.mBack = false;
		}
		else
		{
			activity.mBack = true;
		}
	}

	public void handleCanceled(String text)
	{
		if (text != null)
		{
			try
			{
				// 12 is the length of the opening tag, so s_i points just past it.
				int s_i = text.indexOf("<resultcode>") + 12;
				int e_i = text.indexOf("</resultcode>");
				String erCode = text.substring(s_i, e_i);
				int separatorIndex = erCode.indexOf("_");
				// A code like 41_7 splits into code 41 and subcode 7. With no underscore, or one
				// at position 0, the generic canceled message is shown.
				if (separatorIndex > 0)
				{
					String code = erCode.substring(0, erCode.indexOf("_"));
					String subcode = erCode.substring(erCode.indexOf("_") + 1);

					Toast toast = null;

					// Only code 41 gets specific messages: subcode 1 and subcode 7 each have their
					// own string, and any other subcode gets the unknown-transaction string.
					if ("41".equals(code) && subcode != null)
					{
						if ("1".equals(subcode))
						{
							toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_voucher_wrong), Toast.LENGTH_LONG);
						}
						else if ("7".equals(subcode))
						{
							toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_voucher_used), Toast.LENGTH_LONG);
						}
						else
						{
							toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_unknown), Toast.LENGTH_LONG);
						}
					}
					else
					{
						toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_canceled), Toast.LENGTH_LONG);
					}

					toast.show();
					Log.d("TopUp cancel error code: " + erCode + " " + code + " " + subcode);
				}
				else
				{
					Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_canceled), Toast.LENGTH_LONG);
					toast.show();
				}

			}
			catch (Exception e)
			{
				// A parse failure, e.g. a missing closing tag, ends here with no toast, and
				// onPageLoaded still finishes the activity.
				e.printStackTrace();
			}
		}
	};
}
