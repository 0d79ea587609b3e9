/*
 * Collects changes to the user's own profile in a SharedPreferences.Editor and persists them only
 * when commit or commitAndNotify runs. Each setter writes one MyProfileEntry key and returns this,
 * so calls can be chained before a single commit. A few setters also queue a broadcast Intent
 * whose action is that entry's key, and commitAndNotify sends the queue once the write succeeds.
 * The avatar is the exception: it goes straight to AvatarManager and never passes through the
 * editor.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.VersionManager;

class MyProfileEditor implements IMyProfileEditor
{
    /**
     * Intents queued by setAvatarTimestamp(String) and setPresenceText. Plain commit() leaves them
     * here, and only a successful commitAndNotify sends and clears them, so after a failed commit
     * they wait for a later attempt.
     */
    private List<Intent> notifers = new ArrayList<Intent>();
	private SharedPreferences.Editor mEditor;

	public MyProfileEditor(SharedPreferences.Editor editor)
	{
		mEditor = editor;
	}

	@Override
	public IMyProfileEditor setFirstName(String value)
	{
		mEditor.putString(MyProfileEntry.FIRST_NAME.getKey(), value);

		return this;
	}

	@Override
	public IMyProfileEditor setLastName(String value)
	{
		mEditor.putString(MyProfileEntry.LAST_NAME.getKey(), value);

		return this;
	}

	@Override
	public IMyProfileEditor setEmail(String value)
	{
		mEditor.putString(MyProfileEntry.EMAIL.getKey(), value);

		return this;
	}

	@Override
    public IMyProfileEditor setPhone(String value)
	{
		mEditor.putString(MyProfileEntry.PHONE.getKey(), value);

		return this;
	}

	@Override
    public IMyProfileEditor setCountryIso(String value)
	{
		mEditor.putString(MyProfileEntry.COUNTRY_ISO.getKey(), value);

		return this;
	}

	@Override
    public IMyProfileEditor setPrefixNr(int value)
	{
		mEditor.putInt(MyProfileEntry.PREFIX.getKey(), value);

		return this;
	}

	@Override
    public IMyProfileEditor setCity(String value)
	{
		mEditor.putString(MyProfileEntry.CITY.getKey(), value);

		return this;
	}

	@Override
    public IMyProfileEditor setTimeZone(TimeZone value)
	{
		// Stores only the zone ID, such as "Europe/London", and not the TimeZone object; a null
		// zone throws NullPointerException here.
		mEditor.putString(MyProfileEntry.TIME_ZONE.getKey(), value.getID());

		return this;
	}

	@Override
    public IMyProfileEditor setAvatar(Context context, Bitmap value)
	{
	    // Takes effect at once through AvatarManager rather than on commit, and context is not
	    // used; a null bitmap removes the current avatar.
	    AvatarManager avatarManager = AvatarManager.getInstance();

	    if (value == null) {
	        avatarManager.removeMyAvatar();
	    } else {
	        avatarManager.setMyAvatarImageBitmap(value);
	    }

        return this;
    }

    @Override
    public IMyProfileEditor setAvatarTimestamp(long value)
    {
        // Keeps the millis as decimal text, for example 1500 becomes "1500"; unlike the String
        // overload, it queues no broadcast.
        mEditor.putString(MyProfileEntry.AVATAR_TIMESTAMP.getKey(), Long.toString(value));

        return this;
    }

    @Override
    public IMyProfileEditor setAvatarTimestamp(String value)
    {
        try {
            // Parses with VersionManager.SDF, stores the epoch millis as text, and queues the
            // intent only after that. On ParseException neither the value nor the intent is added.
            mEditor.putString(MyProfileEntry.AVATAR_TIMESTAMP.getKey(), Long.toString(VersionManager.SDF.parse(value).getTime()));
            notifers.add(new Intent(MyProfileEntry.AVATAR_TIMESTAMP.getKey()));
        } catch (ParseException e) {
            Log.w("Cannot parse date format" + e);
        }

        return this;
    }

    @Override
    public IMyProfileEditor setPresenceStatus(int value)
    {
        mEditor.putInt(MyProfileEntry.PRESENCE_STATUS.getKey(), value);

        return this;
    }

    @Override
    public IMyProfileEditor setPresenceText(String value)
    {
        mEditor.putString(MyProfileEntry.PRESENCE_TEXT.getKey(), value);
        notifers.add(new Intent(MyProfileEntry.PRESENCE_TEXT.getKey()));

        return this;
    }

    @Override
    public IMyProfileEditor setLogin(String value)
    {
        mEditor.putString(MyProfileEntry.LOGIN.getKey(), value);

        return this;
    }

	@Override
    public void commit()
	{
		mEditor.commit();
	}

    @Override
    public void commitAndNotify(Context context)
    {
        // Broadcasts only if the commit reports success; a key queued twice, for example by two
        // setPresenceText calls, is broadcast twice.
        if (mEditor.commit()) {
            for (Intent intent : notifers) {
                context.sendBroadcast(intent);
            }
            notifers.clear();
        }
    }
}
