/*
 * Immutable name/value pair for one extra HTTP request header; both fields are final and set only
 * in the constructor.
 */
package unique.packagename.http;

/**
 * Extra request header sent by {@link FastPostHttp}.
 */
public class FastPostHttpHeader {
    public final String name;
    public final String value;

    public FastPostHttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
