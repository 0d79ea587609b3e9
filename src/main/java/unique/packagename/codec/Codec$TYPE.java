/*
 * Kinds a codec can belong to; each kind gets its own list screen.
 */
package unique.packagename.codec;

public enum Codec$TYPE {
  AUDIO, VIDEO,
}
