/*
 * The boxed Boolean parameter also admits null, which a primitive boolean would not.
 */
package unique.packagename.http;

/**
 * Receives the result of a {@link ThreadWithResult}.
 */
public interface IResultSetter {
    void setResult(Boolean result);
}
