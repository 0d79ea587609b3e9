/*
 * Declares an activity that adds nothing to VippieActivity.
 */
package unique.packagename.features.attachment;

import unique.packagename.VippieActivity;

public class AttachmentActivity extends VippieActivity {

}
