/*
 * Filters a contact's phone entries by type and a bit-flag filter and turns them into display
 * data. init builds two parallel arrays, so the label at each index describes the URI at the same
 * index. The static helpers use the same filter test to count matching numbers, pick a current URI
 * or report the type of the current phone.
 */
package unique.packagename.contacts;

import android.content.Context;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactNumbers 
{
	
	public static final int REGULAR =   0x00000001;
	/**
	 * Every bit except the sign bit is set, so ALL includes REGULAR and passes the filter test.
	 */
	public static final int ALL 	=  Integer.MAX_VALUE;
	
	
	private static final int REGULAR_PHONE_TYPES[] = new int[]
	{
		1,
		2,
		3,
		4,
		-1,
		6
	};
	
	private String mLabelArray[] ;
	private SipUri mUriArray[] ;
	
	public SipUri[] getUri()
	{
		return mUriArray;
	}
	public String[] getLabels()
	{
		return mLabelArray;
	}
	
	private static boolean isPhoneTypeValid(int filter, int phoneType)
	{
		// A type passes only when the filter has the REGULAR bit and the type is listed. For
		// example, type 5 always fails, and any type fails with filter 0.
		return (filter & REGULAR) != 0 && contains(REGULAR_PHONE_TYPES, phoneType);
	}
	
	
	private static boolean  contains(final int[] array, final int target) 
	{  
		for (int element : array)
		{
			if (element == target) 
			{
				return true;
			}
		}
		return false;  
	}  
	
	
	public void init(Context context,Contact contact, int filter)  
	{
		List<String>    labels = new ArrayList<String>(10);
		List<SipUri>    uris  = new ArrayList<SipUri>(10);

		for (Contact.Phone phone : contact.getPhones())
		{
			
			int currentPhoneType = phone.getType();
			if (isPhoneTypeValid(filter, currentPhoneType))
			{
				
				String label = context.getResources().getString(getPhoneTypeResorce(currentPhoneType));
				
				SipUri phoneUri = phone.getUri();
				uris.add(phoneUri);
				// A label that resolves to exactly "SIP:" is replaced by a fixed text; other
				// labels get the URI appended after a space.
				if (label.equals("SIP:"))
				{
					labels.add("Call for free");
				}
				else
				{	
					labels.add(label+" "+ phoneUri.getUriString());
				}
				Log.d("Dodany label: "+label);
			}
		}
		

		// Each array holds as many entries as getNumbersCount returns for the same contact and
		// filter; both are empty when nothing matches.
		mUriArray = new SipUri[uris.size()];
		uris.toArray(mUriArray);
		mLabelArray = new String[labels.size()];
		labels.toArray(mLabelArray);
		
	}
	
	
	public static int getPhoneTypeResorce(int phoneType)
	{
		
		int labelValue;
		switch (phoneType)
		{
		case 1:
			labelValue = R.string.phone_type_sip_uri;
			break;

		case 2:
			labelValue = R.string.phone_type_home;
			break;

		case 3:
			labelValue = R.string.phone_type_mobile;
			break;

		case 4:
			labelValue = R.string.phone_type_work;
			break;

		// Types outside 1 to 4, including the listed 6 and -1, fall back to the other label.
		default:
			labelValue = R.string.phone_type_other;
			break;
		}
		
		return labelValue;

	}
	
	
	public static int getNumbersCount(Contact contact, int filter)
	{
		int counter = 0;
		for (Contact.Phone phone : contact.getPhones())
		{
			if (isPhoneTypeValid(filter, phone.getType()))
			{
				counter++;
			}
		}
		return counter;
	}
	
	public static SipUri getCurrentUri(Contact contact, int filter)
	{
		SipUri resultUri = null;
		// A default phone wins even if the filter would reject it. Otherwise the first valid phone
		// that is not type 1 is used, and null is returned when none qualifies.
		Contact.Phone defaultPhone = contact.getDefaultPhone();
		if(defaultPhone == null)
		{
			for (Contact.Phone phone : contact.getPhones())
			{
				int currentPhoneType = phone.getType();
				// Type 1 is the SIP number, skipped here
				if (isPhoneTypeValid(filter, currentPhoneType) && currentPhoneType != 1)
				{
					resultUri = phone.getUri();
					break;
				}
			}
		}
		else
		{
			resultUri = defaultPhone.getUri();
		}
		return resultUri;
	}
	
	public static int getCurrentNumberType(Contact contact, int filter)
	{
		// Returns -1 when the filter lacks REGULAR or the contact has no current phone.
		if ((filter & REGULAR) != 0)
		{
			Contact.Phone defaultPhone = contact.getCurrentPhone();
			if (defaultPhone != null)
			{
				return defaultPhone.getType();
			}
		}
		return -1;
	}
	
	public static int getCurrentNumberTypeWithoutSip(Contact contact, int filter)
	{
		if ((filter & REGULAR) != 0)
		{
			Contact.Phone defaultPhone = contact.getCurrentPhoneWithoutSip();
			if (defaultPhone != null)
			{
				return defaultPhone.getType();
			}
		}
		return -1;
	}
}
