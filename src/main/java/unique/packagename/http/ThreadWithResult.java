/*
 * A Thread that carries a public IResultSetter, assigned through setResultSetter.
 */
package unique.packagename.http;

public class ThreadWithResult extends Thread {

    public IResultSetter setter;

    public ThreadWithResult() {
        super();
    }

    public void setResultSetter(IResultSetter resultSetter) {
        setter = resultSetter;
    }

}
