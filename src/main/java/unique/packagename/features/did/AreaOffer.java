/*
 * Holds one area entry, either built from four values or read from JSON with the short keys an,
 * ac, la and vg. Entries can be rendered as text, singly or as a list. The fields start as an
 * empty name and -999 numbers and keep those values when parsing fails.
 */
package unique.packagename.features.did;

import com.jalvatra.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class AreaOffer
{
	public String	areaName	= "";
	/**
	 * -999 marks a number that was never set.
	 */
	public int		areaCode	= -999;
	public int		localArea	= -999;
	public int		voxboneGroup= -999;


	public static String	JSON_AREA_NAME		= "an";
	public static String	JSON_AREA_CODE		= "ac";
	public static String	JSON_LOCAL_AREA		= "la";
	public static String	JSON_VOXBONE_GROUP	= "vg";

	public AreaOffer(String country, int a, int l, int v)
	{
		areaName = country;
		areaCode = a;
		localArea = l;
		voxboneGroup = v;
	}

	public AreaOffer(JSONObject jso)
	{
		try
		{
			// All four keys are read before any field is assigned, so a missing or non-numeric key
			// leaves every field at its default.
			String name = jso.getString(JSON_AREA_NAME);
			int ac = jso.getInt(JSON_AREA_CODE);
			int la = jso.getInt(JSON_LOCAL_AREA);
			int vg = jso.getInt(JSON_VOXBONE_GROUP);

			areaName = name;
			areaCode = ac;
			localArea = la;
			voxboneGroup = vg;
		}
		catch (Exception e)
		{
			Log.e("Error parsing areaOffer json: " + jso, e);
		}

	}

	@Override
	public String toString()
	{
		String result;
		result = areaName + " " + areaCode + " " + localArea+ " " + voxboneGroup +"\n";
		return result;
	}

	public static String arrayToString(ArrayList<AreaOffer> array)
	{
		String result = "";
		for (AreaOffer offer : array)
		{
			// toString already ends in a newline, so this leaves a blank line between entries.
			result += offer.toString() + "\n";
		}
		return result;
	}
}
