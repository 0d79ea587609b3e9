/*
 * Shows one plan taken from the hosting activity's intent and lets the user buy, extend or cancel
 * it. onCreateView binds the views and builds the listeners. onViewCreated reads the plan, draws
 * the active or inactive layout, and shows the stored tariff names or fetches them. Buy and cancel
 * tasks run only after the user confirms, and their result goes to buyPlanListener. That listener
 * updates the shared mPlan, redraws the screen as active, refreshes the balance and asks for the
 * single plan again. The single-plan listener then fills the tariff list and the time-left text.
 */
package unique.packagename.features.plans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.VippieListFragment;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.Money;
import unique.packagename.features.plans.methods.BuyPlanAsyncTask;
import unique.packagename.features.plans.methods.CancelPlanAsyncTask;
import unique.packagename.features.plans.methods.GetSinglePlanAsyncTask;
import unique.packagename.features.plans.methods.IPlansResponse;
import unique.packagename.util.StringUtils;

public class PlanInfoFragment extends VippieListFragment
{
    /**
     * The activity's intent extras must hold a Plan parcelable under this key; onViewCreated reads
     * it.
     */
    public static final String      INTENT_EXTRA_PLAN = "key_plan";

    private LinearLayout            layoutValueDescription;
    private TextView                description;
    private String                  descriptionString;
    private TextView                priceValue;
    private TextView                buyClickReceiver;
    private TextView                timeLeft;

    /**
     * Both listeners are created in setListeners during onCreateView, before any task that
     * receives them is built.
     */
    IPlansResponse                  buyPlanListener;
    IPlansResponse                  singlePlanInfoListener;

    /**
     * Set in onViewCreated and then changed in place by the listeners: its availability, expiry
     * date and time left.
     */
    Plan                            mPlan;
    Context                         mContext;
    private RelativeLayout			mTermsSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are looked up before setListeners runs, because it attaches click listeners to
        // buyClickReceiver and mTermsSection.
        View v = inflater.inflate(R.layout.plan_info_activity, container, false);
        buyClickReceiver = (TextView) v.findViewById(R.id.plan_info_row_buy_click_receiver);
        priceValue = (TextView) v.findViewById(R.id.plan_info_row_value);
        description = (TextView) v.findViewById(R.id.plan_info_destrtipction);
        layoutValueDescription = (LinearLayout) v.findViewById(R.id.plan_info_row_layout_value_destrtiption);
        timeLeft = (TextView) v.findViewById(R.id.plan_info_time_left);
        mTermsSection = (RelativeLayout) v.findViewById(R.id.plan_terms_row);
        mContext = getActivity();
        // Every plan starts with the buy click listener here; changeToActive may later swap it for
        // a cancel listener.
        setListeners();
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // getExtras must be non-null and must contain the plan under INTENT_EXTRA_PLAN, or the
        // following calls fail.
        mPlan = (Plan) getActivity().getIntent().getExtras().getParcelable(INTENT_EXTRA_PLAN);
        setActionBarTitle(mPlan.getName());
        if (mPlan.isActive())
        {
            changeToActive();
        }
        else
        {
            changeToInactive();
        }

        // Only a null list triggers the server request; its response lands in
        // singlePlanInfoListener, which sets the adapter.
        if (mPlan.getNamesTariff() == null)
        {
            new GetSinglePlanAsyncTask(singlePlanInfoListener, mPlan.getId()).execute();
        }
        else
        {
            setNameTariffs(mPlan.getNamesTariff());
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Picks the action button from two flags. A periodic plan that is not available gets a red
     * cancel button. Available and periodic gets extend, and everything else gets buy. Both of
     * those are green, and both get the buy listener and the startup price. showConfirmDialog
     * accepts a CancelPlanAsyncTask, so it must be a BuyPlanAsyncTask subtype.
     */
    final void changeToActive()
    {
        if (mPlan.isPeriodic() && !mPlan.isAvailable())
        {
            buyClickReceiver.setText(R.string.plan_info_cancel);
            buyClickReceiver.setBackgroundResource(R.color.red);
            buyClickReceiver.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final CancelPlanAsyncTask task = new CancelPlanAsyncTask(buyPlanListener, mPlan.getId(), mContext);
                    showConfirmDialog(task);
                }
            });
        }
        else
        {
            if (mPlan.isAvailable() && mPlan.isPeriodic())
            {
                buyClickReceiver.setText(R.string.plan_info_extend);
            }
            else
            {
                buyClickReceiver.setText(R.string.plan_info_buy);
            }
            buyClickReceiver.setBackgroundResource(R.color.vippie_green);
            // Re-attaching the buy listener here replaces a cancel listener left by an earlier run
            // of this method.
            setBuyClickReceiver();
            priceValue.setText(Money.getFormatedValueCurrency(mPlan.getStartupCost()));
        }
        // An active plan hides the description and price rows and shows the time left instead.
        layoutValueDescription.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        timeLeft.setVisibility(View.VISIBLE);
        setTimeLeftAndExpiredDate();
    }

    final void setTimeLeftAndExpiredDate()
    {
        // Without a formatted time left, the line is blanked. Otherwise plan_time_left is
        // formatted with the time left first and the expiry date second.
        if (mPlan.getTimeFormattedLeft() == null)
        {
        	 timeLeft.setText("");
        }
        else
        {
            final String string = mContext.getString(R.string.plan_time_left);
            timeLeft.setText(String.format(string, mPlan.getTimeFormattedLeft(), mPlan.getExpiredDate()));
        }
    }

    /**
     * Leaves the button's text and listener as they are, so an inactive plan keeps the layout's
     * text and the buy listener from setListeners.
     */
    private void changeToInactive()
    {

        buyClickReceiver.setVisibility(View.VISIBLE);
        layoutValueDescription.setVisibility(View.VISIBLE);
        description.setVisibility(View.VISIBLE);
        description.setText(mPlan.getDescription());
        timeLeft.setVisibility(View.GONE);
        priceValue.setText(Money.getFormatedValueCurrency(mPlan.getStartupCost()));
    }

    final void setNameTariffs(ArrayList<String> namesTariff)
    {
        // Installs a fresh adapter on every call, replacing any list shown before.
        setListAdapter(new PlanInfoAdapter(mContext, namesTariff));
    }

    private void setListeners()
    {
        setBuyClickReceiver();
        // Reads the "tp" array: the name under "n" of every element fills the list, and parseTime
        // builds the time left from the first element. Malformed JSON is only logged, and error
        // responses are ignored.
        singlePlanInfoListener = new IPlansResponse()
        {
            @Override
            public void onResponseReceived(String response)
            {
                Log.d("xxxA Single =" + response);

                try
                {
                    final JSONObject jObj = new JSONObject(response);
                    final JSONArray tpJsonArray = jObj.getJSONArray("tp");
                    final ArrayList<String> nameTariffList = parseNamestariffs(tpJsonArray);
                    setNameTariffs(nameTariffList);
                    mPlan.setTimeFormattedLeft(parseTime(mContext,tpJsonArray));
                    // Redraws the time-left line now that mPlan holds the parsed value.
                    setTimeLeftAndExpiredDate();
                }
                catch (JSONException e)
                {
                    Log.e(e);
                }
            }

            @Override
            public void onResponseError(String errorCode)
            {

            }
        };
        // Receives the responses of both the buy task and the cancel task. Only a response whose
        // "id" equals this plan's id changes anything.
        buyPlanListener = new IPlansResponse()
        {
            @Override
            public void onResponseReceived(String response)
            {
                try
                {
                    Log.d("PlanInfoActivity response: " + response);
                    final JSONObject jsonObject = new JSONObject(response);
                    final int id = jsonObject.getInt("id");
                    if (mPlan.getId() == id)
                    {
                        displayInfoAlertWithMessage("Transaction has been accomplished");
                        Plan activePlan = mPlan;
                        // activePlan is the same object as mPlan. optBoolean gives false when "av"
                        // is missing.
                        activePlan.setAvailable(jsonObject.optBoolean("av"));
                        // This redraw runs before "ex" is stored, so it shows the old expiry date
                        // until the single-plan response redraws the line.
                        changeToActive();

                        // Update balance
                        VippieApplication.getFeaturesManager().getBalanceHandler().check(getActivity(), IBalanceHandler.OnAction.REFRESH, "");

                        // request single plan
                        mPlan.setExpiredDate(jsonObject.getString("ex"));
                        // Re-requests the plan so singlePlanInfoListener can refresh the tariff
                        // names and the time left. If "ex" is missing, getString throws first and
                        // the request is skipped.
                        final GetSinglePlanAsyncTask task = new GetSinglePlanAsyncTask(singlePlanInfoListener, mPlan.getId());
                        task.execute();
                    }
                }
                catch (JSONException e)
                {
                    Log.e(e);
                }
            }

            @Override
            public void onResponseError(String errorCode)
            {
                // errorCode must be a decimal integer string for parseInt to succeed.
                int code = Integer.parseInt(errorCode);
                switch (code)
                {
                // Code 442 shows the not-enough-money dialog and 999 shows the cannot-connect
                // toast; every other code is ignored.
                case 442:
                {
                    displayInfoAlertWithMessage(getString(R.string.plan_info_not_enough_money));
                    break;
                }
                case 999:
                {
                    displayToastWithMessage(getString(R.string.plan_info_cannot_connect_with_server));
                    break;
                }
                default:
                    break;
                }

            }

        };

            // The terms row opens the terms page in SimpleWebView.
            mTermsSection.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	openTersmWebView();
                }
            });
    }
    


    private void setBuyClickReceiver()
    {
        buyClickReceiver.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new task is built on each click, so each confirmation executes its own
                // instance.
                final BuyPlanAsyncTask task = new BuyPlanAsyncTask(buyPlanListener, mPlan.getId(), mContext);
                showConfirmDialog(task);
            }
        });
    }

    final void openTersmWebView()
    {
        // The page address comes from the plan_info_terms_uri string resource, and zooming is
        // forced on.
        final String uri = getString(R.string.plan_info_terms_uri);
        final Intent intent = new Intent(mContext, SimpleWebView.class);
        SimpleWebView.setWebViewUri(intent, uri);
        SimpleWebView.setWebZoomingForce(intent, true);
        startActivity(intent);
    }

    final void displayToastWithMessage(String message)
    {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    final void displayInfoAlertWithMessage(String message)
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage(message);
        // The OK button only dismisses the dialog.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        alert.show();
    }

    @Override
    public String getName(Context context)
    {
        // Returns null, so this fragment supplies no name.
        return null;
    }

    /**
     * The task runs only when the user presses Confirm; Cancel just closes the dialog and drops
     * the task.
     */
    final void showConfirmDialog(final BuyPlanAsyncTask task)
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage("Please confirm");
        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                task.execute();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alert.show();

    }

    /**
     * Uses only the first element of the array; an empty array yields "". Values under "ut" and
     * "ft" decide the conversion, and integer division truncates. Example: as=45, ut="ss" and an
     * "ft" other than "ss" give isSec=true and 45/60=0, so the result is "< 1" plus plan_min.
     * as=150 with the same keys gives 2 and plan_min. An "ft" of "ss" with a different "ut" and
     * as=3 gives 180 and plan_sec.
     */
    public static String parseTime(Context context, JSONArray jarray) throws JSONException
    {
        boolean isSec = false;
        String value = "";
        if (jarray.length() > 0)
        {
            final JSONObject object = (JSONObject) jarray.get(0);
            int quantity = object.getInt("as");
            final String unitType = object.getString("ut");
            final String nameTariff = object.getString("ft");
    
            if (unitType.equals("ss"))
            {
                // less than a full minute
            	isSec = (quantity < 60) && (quantity != 0);
            }
    
            if (!nameTariff.equals(unitType))
            {
                if (nameTariff.equals("ss"))
                {
                    // Convert to sec
                    quantity = quantity * 60;
                }
                else
                {
                    // Convert to min
                    quantity = quantity / 60;
                }
            }
            else if (StringUtils.isNullOrEmpty(nameTariff))
            {
                quantity = quantity / 60;
            }
            value = nameTariff.equals("ss") ? (quantity + " " + context.getString(R.string.plan_sec))
                    : isSec ? ("< " + (quantity + 1) + " " + context.getString(R.string.plan_min)) : (quantity + " " + context.getString(R.string.plan_min));
        }
        return value;
    }

    /**
     * Collects the "n" value of every element in array order; an empty array gives an empty list.
     * One element without "n" throws a JSONException and aborts the whole list.
     */
    public static ArrayList<String> parseNamestariffs(JSONArray jarray) throws JSONException
    {
        final ArrayList<String> namestariffs = new ArrayList<String>();
        for (int i = 0; i < jarray.length(); i++)
        {
            final JSONObject obj = jarray.getJSONObject(i);
            namestariffs.add(obj.getString("n"));
        }
        return namestariffs;
    }
}
