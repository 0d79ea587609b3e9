/*
 * Bundles the activity, handler and list adapter that attachment message items share.
 * AttachmentMessage reads the activity for display size, resources and dp-to-pixel conversion.
 */
package unique.packagename.messages.types;

import android.app.Activity;
import android.os.Handler;
import android.widget.BaseAdapter;

public class AttComp {

    Activity activity;

    Handler handler;

    BaseAdapter baseAdapter;

    public AttComp(Activity activity, Handler handler, BaseAdapter baseAdapter) {
        this.activity = activity;
        this.handler = handler;
        this.baseAdapter = baseAdapter;
    }

}
