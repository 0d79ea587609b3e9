/*
 * Per-row view cache kept in the row's tag, along with its checkbox listener.
 */
package unique.packagename.codec;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder {

  TextView label;
  CheckBox enabled;

  CodecCheckBoxListener listener;
}
