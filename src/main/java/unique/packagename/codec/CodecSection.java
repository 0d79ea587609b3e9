/*
 * Ordered list of one kind's codecs, in which a codec's priority follows its position in the list.
 */
package unique.packagename.codec;

import java.util.List;

class CodecSection {

  /**
   * The priorities captured at construction act as fixed slots: after a move, each position takes
   * the priority that was first held at that position.
   */
  private int[] mCodecPriorities;
  private List<Codec> mCodecs;

  public CodecSection(List<Codec> codecs) {
    mCodecs = codecs;
    storeInitialCodecPriorities();
  }

  private void storeInitialCodecPriorities() {
    mCodecPriorities = new int[mCodecs.size()];
    for (int counter = 0; counter < mCodecPriorities.length; ++counter) {
      mCodecPriorities[counter] = mCodecs.get(counter).getPriority();
    }
  }

  public int size() {
    return mCodecs.size();
  }

  /**
   * Example: A, B and C have priorities 1, 2 and 3. After C is moved to 0 the order is C, A, B,
   * and they are given 1, 2 and 3.
   */
  private void updatePriorities() {
    for (int counter = 0; counter < mCodecPriorities.length; ++counter) {
      mCodecs.get(counter).setPriority(mCodecPriorities[counter]);
    }
  }

  public void moveCodec(int from, int to) {
    // Removing first shifts later items, so to indexes the list after removal.
    Codec codec = mCodecs.remove(from);
    mCodecs.add(to, codec);
    updatePriorities();
  }

  public Codec get(int position) {
    return mCodecs.get(position);
  }

  @Override public String toString() {
    return String.format("Section codecs:%d", mCodecs.size());
  }
}
