/*
 * Gives all callers one shared profile, created lazily on the first getProfile call, and maps
 * presence status codes to drawables.
 */
package unique.packagename.features.profile;

import com.beeptool.beeptool.R;

public class MyProfileProvider
{
	private static IMyProfile sProfile;

	private MyProfileProvider() {}

	public static IMyProfile getProfile()
	{
		if (sProfile == null)
		{
			sProfile = new MyProfile();
		}

		return sProfile;
	}

	public static int getPresenceIcon(int presenceStatus)
	{
		int presenceRes;
		// Codes 2, 4 and 5 give online, away and busy; every other code shows offline, while the
		// PRESENCE_STATUS default of 2 shows online.
		switch (presenceStatus)
		{
		case 4:
			presenceRes = R.drawable.presence_away;
			break;
		case 2:
			presenceRes = R.drawable.presence_online;
			break;
		case 5:
			presenceRes = R.drawable.presence_busy;
			break;
		default:
			presenceRes = R.drawable.presence_offline;
			break;
		}

		return presenceRes;
	}
}
