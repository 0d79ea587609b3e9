package unique.packagename.features.balance.bonus;

import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the bonus list and parses it from JSON.
 */
public class Bonus {
	private static final String BONUS_LIST = "bn";
	private CopyOnWriteArrayList<BonusItem> mList = new CopyOnWriteArrayList<BonusItem>();

	public Bonus() {
	}
	
	/**
	 * Constructor will try to parse passed string to fill bonus list.
	 */
	public Bonus(String json) throws JSONException {
		parseBonusListString(json);
	}

	/**
	 * Constructor will try to parse passed JSONObject (from combined WebAPI
	 * response) to find bonus list's container and parse it.
	 */
	public Bonus(JSONObject jObject) throws JSONException {
		parseBonusListFromBalance(jObject);
	}

	public CopyOnWriteArrayList<BonusItem> getBonusList() {
		return mList;
	}

	/**
	 * Parses a JSON array string into the bonus list.
	 */
	public void parseBonusListString(String json) throws JSONException {
		JSONArray jArray = new JSONArray(json);
		parseBonusList(jArray);
	}

	/**
	 * Retrieves bonus list from passed JSONObject and parses its elements.
	 */
	public void parseBonusListFromBalance(JSONObject jObject) throws JSONException {
		// Throws JSONException when the "bn" key is missing or is not an array. In that case mList
		// is left unchanged.
		JSONArray jArray = jObject.getJSONArray(BONUS_LIST);
		parseBonusList(jArray);
	}

	/**
	 * Clears the list before refilling it, so a new response replaces the old bonuses instead of
	 * adding to them. Readers of the copy-on-write list may briefly see it empty.
	 */
	private void parseBonusList(JSONArray jArray) {
		// refreshing list
		mList.clear();
		for (int i = 0; i < jArray.length(); i++) {
			try {
				// Items that fail to parse are logged and skipped, so the list can be shorter than
				// the JSON array.
				BonusItem bonusProduct = new BonusItem(jArray.getJSONObject(i));
				mList.add(bonusProduct);
			} catch (JSONException e) {
				Log.e("BonusList error parsing item", e);
			}
		}
	}

	public int getSize() {
		return mList.size();
	}
}
