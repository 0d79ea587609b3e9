/*
 * Pushes checkbox changes into the bound codec. With no codec bound, changes are ignored, so the
 * adapter can set the box without side effects.
 */
package unique.packagename.codec;

import android.widget.CompoundButton;

class CodecCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

  private Codec mCodec;

  public void setCodec(Codec codec) {
    mCodec = codec;
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (mCodec != null) mCodec.setEnable(isChecked);
  }
}
