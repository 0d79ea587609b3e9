/*
 * Lets a fragment supply its own name, built from the given context.
 */
package unique.packagename;

import android.content.Context;

/**
 * A fragment of the app that names itself, e.g. for a tab title or the action bar.
 */
public interface IVippieFragment {

	String getName(Context context);
}
