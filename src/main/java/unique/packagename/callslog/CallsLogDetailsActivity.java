/*
 * Empty activity subclass; all its behaviour comes from VippieActivity.
 */
package unique.packagename.callslog;

import unique.packagename.VippieActivity;

public class CallsLogDetailsActivity extends VippieActivity {
}
