/*
 * Binds a list of Plan objects to list rows, reusing inflated rows through a ViewHolder stored as
 * each row's tag. Active plans get green styling and a time-left line; inactive plans hide that
 * line. When an active plan has no cached formatted time, a GetSinglePlanAsyncTask fetches it. The
 * callback writes the text into the row only if the row still shows that plan, and caches the
 * parsed time and tariff names on the Plan so later binds skip the request.
 */
package unique.packagename.features.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.plans.methods.GetSinglePlanAsyncTask;
import unique.packagename.features.plans.methods.IPlansResponse;
import unique.packagename.util.StringUtils;
import unique.packagename.widget.TextLengthDependantTextView;

public class PlansAdapter extends BaseAdapter {

	List<Plan> entries;
	Context mContext;
	LayoutInflater mLayoutInflater;
	public static final int PLANS_COLORS_COUNT = 5;

	public PlansAdapter(List<Plan> entries, Context ct) {

		super();
		this.entries = entries;
		mContext = ct;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		return entries.get(position);
	}

	/**
	 * Every row reports id 0; PlansFragment.onItemClick looks plans up by position instead.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		Plan plan = entries.get(position);
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.plans_list_row, null);

			holder = new ViewHolder();
			holder.mainRow = (RelativeLayout) convertView.findViewById(R.id.main_plan_row);
			holder.title = (TextLengthDependantTextView) convertView.findViewById(R.id.plans_row_title);
			holder.description = (TextLengthDependantTextView) convertView.findViewById(R.id.plans_row_description);
			holder.arrow = (ImageView) convertView.findViewById(R.id.plans_row_arrow);
			holder.timeLeft = (TextView) convertView.findViewById(R.id.plans_row_time_left);
			holder.active = (TextView) convertView.findViewById(R.id.plans_row_text_active);

			// The 20 dp cap is set once per inflated row, and recycled rows keep it.
			holder.description.setMaxSizeInDP(20);
			holder.title.setMaxSizeInDP(20);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.boundPlan = plan;
		holder.description.setText(plan.getDescription());
		holder.title.setText(plan.getName());

		// boundPlan was set just above, before changeToActive can start a request, so any callback
		// compares against the plan this row now shows.
		if (plan.isActive()) {

			changeToActive(holder, plan);

		} else {

			// Resets every view that changeToActive alters, because a recycled row may last have
			// shown an active plan.
			changeToInActive(holder);
		}

		return convertView;
	}

	private void changeToActive(ViewHolder holder, Plan plan) {
		holder.mainRow.setBackground(mContext.getResources().getDrawable(R.drawable.button_shadow_green));
		holder.arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_right_active));
		holder.title.setTextColor(mContext.getResources().getColor(R.color.plans_text_active));
		holder.description.setTextColor(mContext.getResources().getColor(R.color.plans_text_active));
		holder.active.setVisibility(View.VISIBLE);
		holder.timeLeft.setVisibility(View.VISIBLE);

		String timeFormatted = plan.getTimeFormattedLeft();
		// A null or empty cached time triggers a fetch and the callback fills in the text;
		// otherwise the cached value is shown with no request.
		if (StringUtils.isNullOrEmpty(plan.getTimeFormattedLeft())) {
			getPlanInfo(holder, plan);

		} else {
			setTimeLeftAndExpiredDate(holder, timeFormatted, plan.getExpiredDate());

		}
	}

	/**
	 * The plan_time_left format string receives the time left and then the expiry date as its two
	 * arguments.
	 */
	final void setTimeLeftAndExpiredDate(ViewHolder holder, String timeLeft, String expiredDate) {
		String timeLeftText = mContext.getString(R.string.plan_time_left);
		holder.timeLeft.setText(String.format(timeLeftText, timeLeft, expiredDate));
	}

	private void changeToInActive(ViewHolder holder) {
		holder.mainRow.setBackgroundResource(R.drawable.button_shadow_white);
		holder.arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_right));
		holder.title.setTextColor(mContext.getResources().getColor(R.color.plans_text_inactive));
		holder.description.setTextColor(mContext.getResources().getColor(R.color.plans_text_inactive));
		holder.active.setVisibility(View.GONE);
		holder.timeLeft.setVisibility(View.GONE);
	}

	/**
	 * The callback writes into the holder it was given only while that holder is still bound to the
	 * same plan, since the row may have been recycled.
	 */
	private void getPlanInfo(final ViewHolder holder, final Plan plan) {
		// A new task starts on each bind of an active plan that has no cached time, so scrolling
		// back and forth before a reply arrives can start several requests for one plan.
		new GetSinglePlanAsyncTask(new IPlansResponse() {

			@Override
			public void onResponseReceived(String response) {
				String timeLeft = "";
				ArrayList<String> namesTariff = null;
				try {
					Log.d("GetSinglePlanAsyncTask response: " + response);
					JSONObject obj = new JSONObject(response);
					JSONArray arr = obj.getJSONArray("tp");
					timeLeft = PlanInfoFragment.parseTime(mContext, arr);
					// Identity comparison: if the row was recycled for another plan meanwhile,
					// only the Plan object is updated, not the view.
					if (holder.boundPlan == plan) {
						setTimeLeftAndExpiredDate(holder, timeLeft, plan.getExpiredDate());
					}
					// Tariff names are parsed after the text is set; if parsing throws here, the
					// time is still shown but namesTariff stays null.
					namesTariff = PlanInfoFragment.parseNamestariffs(arr);
				} catch (JSONException e) {
					Log.e(e);
				}

				// Runs after the catch, so a JSON failure caches "" as the time; the null-or-empty
				// check then causes the next bind to fetch again.
				plan.setTimeFormattedLeft(timeLeft);
				plan.setNamesTariff(namesTariff);
				Log.d("PlansAdapter Time left : " + timeLeft);
			}

			// No handling: nothing is cached, so the next bind of this plan retries the request.
			@Override
			public void onResponseError(String response) {

			}
		}, plan.getId()).execute();
	}

	/**
	 * Stored as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		TextView timeLeft;
		TextView active;
		TextLengthDependantTextView title;
		TextLengthDependantTextView description;
		ImageView arrow;
		RelativeLayout mainRow;
		/**
		 * The plan this row currently displays; async callbacks use it to detect recycled rows.
		 */
		Plan boundPlan;

	}

}
