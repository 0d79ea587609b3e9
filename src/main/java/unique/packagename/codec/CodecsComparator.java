/*
 * Orders codecs by ascending priority, so the lowest value comes first.
 */
package unique.packagename.codec;

import java.util.Comparator;

class CodecsComparator implements Comparator<Codec> {

  @Override public int compare(Codec codec, Codec codec2) {
    return codec.getPriority() - codec2.getPriority();
  }
}
