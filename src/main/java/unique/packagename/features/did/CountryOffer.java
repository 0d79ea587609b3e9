/*
 * Describes one offer for a country: an id, a country code and ISO code, a period with its count,
 * and per-period and startup costs. It is built either from seven values or from a JSON object
 * with short keys. treemapToString dumps a map from ISO code to offer arrays as text.
 */
package unique.packagename.features.did;

import com.jalvatra.util.Log;

import java.util.TreeMap;

import org.json.JSONObject;

public class CountryOffer
{

	public int id;
	public String countryCode= "";
	public String countryIso = "";
	public int period;
	public int periodNumber;
	public double periodCost;
	public double startupCost;

	public static String JSON_ID = "id";
	public static String JSON_CC = "cc";
	public static String JSON_CO = "co";
	private String JSON_PD = "pd";
	private String JSON_PN = "pn";
	private String JSON_PC = "pc";
	private String JSON_SC = "sc";

	
	public CountryOffer(int i, String c, String co,  int pd, int pn, double pc, double sc)
	{
		id = i;
		countryCode = c;
		countryIso = co;
		period = pd;
		periodNumber = pn;
		periodCost = pc;
		startupCost = sc;
	}
	
	public CountryOffer(JSONObject jso)
	{
		try
		{
			// All seven keys are read first. If any is missing or has the wrong type, nothing is
			// assigned and the object keeps empty strings and zero numbers.
			int i = jso.getInt(JSON_ID);
			String cc = jso.getString(JSON_CC);
			String co = jso.getString(JSON_CO);
			int pd = jso.getInt(JSON_PD);
			int pn = jso.getInt(JSON_PN);
			double pc = jso.getDouble(JSON_PC);
			double sc = jso.getDouble(JSON_SC);

			id = i;
			countryCode = cc;
			countryIso = co;
			period = pd;
			periodNumber = pn;
			periodCost = pc;
			startupCost = sc;
		}
		catch (Exception e)
		{
			Log.e("Error parsing DidOffer Json", e);
		}

	}
	
	@Override
	public String toString()
	{
		String result;
		result = id + " " + countryCode +" "+ countryIso + " " + period + " " + periodNumber + " " + periodCost  + " " + startupCost + "\n";
		return result;
	}
	
	public static String treemapToString(TreeMap<String,CountryOffer[]> treemap)
	{
		String result = "";
		// Countries come out in the map's key order and offers in array order. Each line ends with
		// two newlines, because toString already adds one.
		for (CountryOffer[] co_a : treemap.values())
		{
			for(int i=0 ; i<co_a.length; i++)
			{
				result += co_a[i].toString() +"\n";
			}
		}
		return result;
	}
}
