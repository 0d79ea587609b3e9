/*
 * Shows the user's plans in a list, reloading them with a getPlans request every time the fragment
 * resumes and building a fresh PlansAdapter from the JSON reply. Tapping a row opens
 * PlanInfoFragmentActivity with the chosen Plan as the "key_plan" extra. A terms row opens the
 * terms URI in SimpleWebView.
 */
package unique.packagename.features.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieListFragment;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.plans.methods.GetPlansAsyncTask;
import unique.packagename.features.plans.methods.IPlansResponse;

public class PlansFragment extends VippieListFragment implements OnItemClickListener {

	Activity mActivity;
	PlansAdapter adapter;

	private RelativeLayout mTermsSection;
	OnItemClickListener onItemListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.plansactivity, container, false);

		mTermsSection = (RelativeLayout) v.findViewById(R.id.plan_terms_row);

		mActivity = getActivity();
		// Kept in a field because, inside the anonymous response callback, this refers to the
		// callback, not the fragment.
		onItemListener = this;
		setupTermsListener();
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reloads the list and replaces the adapter.
		getPlans();
	}

	private void setupTermsListener() {
		mTermsSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTersmWebView();
			}
		});

	}

	final void openTersmWebView() {
		String termsUri = getString(R.string.plan_terms_uri);
		Intent intent = new Intent(getActivity(), SimpleWebView.class);
		// The terms URI comes from a string resource, and zooming is forced on for the web view.
		SimpleWebView.setWebViewUri(intent, termsUri);
		SimpleWebView.setWebZoomingForce(intent, true);
		startActivity(intent);
	}

	private void getPlans() {
		new GetPlansAsyncTask(new IPlansResponse() {

			@Override
			public void onResponseReceived(String response) {

				try {
					ArrayList<Plan> plansList = new ArrayList<Plan>();
					// The reply must be a JSON array; anything else throws, is logged, and leaves
					// the current list untouched.
					JSONArray array = new JSONArray(response);
					for (int i = 0; i < array.length(); i++) {
						Plan plan = new Plan();
						JSONObject obj = array.getJSONObject(i);
						// Keys read with getX are required: one missing key in any element aborts
						// the whole list. "pr" and "dl" use optX and default to false and 0.
						plan.setName(obj.getString("n"));

						plan.setDescription(obj.getString("ds"));
						plan.setId(obj.getInt("id"));
						plan.setPeriodic(obj.optBoolean("pr"));
						plan.setPeriodNumber(obj.getInt("pn"));
						plan.setPeriodCost(obj.getDouble("pc"));
						plan.setStartupCost(obj.getDouble("sc"));
						plan.setActive(obj.getBoolean("a"));
						plan.setAvailable(obj.getBoolean("av"));
						plan.setExpiredDate(obj.getString("ex"));
						plan.setDaysLeft(obj.optInt("dl"));
						plansList.add(plan);

					}
					// Uses the activity captured in onCreateView as the adapter's context.
					adapter = new PlansAdapter(plansList, mActivity);
					setListAdapter(adapter);
					getListView().setOnItemClickListener(onItemListener);
				} catch (JSONException e) {
					Log.w("Error while parsing response Plan JSON", e);
				}
			}

			// Errors are ignored and the previous list stays.
			@Override
			public void onResponseError(String response) {

			}
		}, mActivity).execute();
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.plan_title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Plan plan = (Plan) getListAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), PlanInfoFragmentActivity.class);
		intent.putExtra("key_plan", plan);
		startActivity(intent);
	}
}
