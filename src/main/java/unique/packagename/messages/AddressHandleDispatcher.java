/*
 * Routes an address to one of two IAddressHandler callbacks, depending on whether it matches
 * SIP_REGEX, and adds or strips a "prefix:" scheme, with sip as the default.
 */
package unique.packagename.messages;

public class AddressHandleDispatcher
{
	public static final String SIP_PREFIX = "sip";
	private static final String SIP_REGEX = "^" + SIP_PREFIX + ":\\S+@?[^@]*|\\S+@?[^@]*$";

	public void dispatch(String address, IAddressHandler handler)
	{
		if(isSipAddress(address))
		{
			handler.handleAsSipAddress(address);
		}
		else
		{
			handler.handleUnresolvedAddress(address);
		}
	}

	public static boolean isSipAddress(String address)
	{
		return address.matches(SIP_REGEX);
	}

	public static String appendPrefixIfNeeded(String prefix, String address)
	{
		// Adds the prefix only when it is absent, so "alice" becomes "sip:alice" and "sip:alice"
		// comes back unchanged.
		if(!address.startsWith(String.format("%s:", prefix)))
		{
			address = String.format("%s:%s", prefix, address);
		}
		return address;
	}

	public static String trimPrefix(String prefix, String address)
	{
		// replaceFirst reads the prefix as a regular expression and removes its first match
		// wherever it appears, so "sip:bob" gives "bob".
		return address.replaceFirst(String.format("%s:", prefix), "");
	}

	public static String trimSipPrefix(String address)
	{
		return trimPrefix(SIP_PREFIX, address);
	}
}
