/*
 * Fixed set of audio and video codecs, each carrying a mutable priority and enabled flag. Because
 * enum constants are single shared instances, that state is seen by the whole process. Storage
 * loads and saves it, the list screen edits it by drag and checkbox, and sorting by priority gives
 * the order codecs are listed in.
 */
package unique.packagename.codec;

import com.beeptool.beeptool.R;

public enum Codec {

  OPUS(Codec$TYPE.AUDIO, R.string.settings_key_OPUS),
  G729(Codec$TYPE.AUDIO, R.string.settings_key_G729),
  G722(Codec$TYPE.AUDIO, R.string.settings_key_G722),
  PCMU(Codec$TYPE.AUDIO, R.string.settings_key_PCMU_8000),
  PCMA(Codec$TYPE.AUDIO, R.string.settings_key_PCMA_8000),
  ISAC(Codec$TYPE.AUDIO, R.string.settings_key_ISAC),
  VP8(Codec$TYPE.VIDEO, R.string.settings_key_VP8),
  H264(Codec$TYPE.VIDEO, R.string.settings_key_H264_90000);

  private Codec$TYPE mType;
  private int mPriority;
  private int mTitleId;
  private boolean mIsEnable;

  Codec(Codec$TYPE type, int titleId) {
    // Default priority follows declaration order from 1, so OPUS is 1 and H264 is 8. If a priority
    // were 0, a disabled codec would be stored as -0 = 0 and read back as enabled.
    mPriority = ordinal() + 1;
    mIsEnable = true;
    mType = type;
    mTitleId = titleId;
  }

  public final Codec$TYPE getType() {
    return mType;
  }

  public final void setPriority(int priority) {
    mPriority = priority;
  }

  public final int getPriority() {
    return mPriority;
  }

  public final int getTitleId() {
    return mTitleId;
  }

  public final void setEnable(boolean enable) {
    mIsEnable = enable;
  }

  public final boolean isEnable() {
    return mIsEnable;
  }

  @Override public final String toString() {
    return String.format("Codec %s: %s  enable:%b priority:%d", mType, name(), mIsEnable,
        mPriority);
  }
}
