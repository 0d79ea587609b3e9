/*
 * Declares a callback-call contract: callers register listeners, start a call with credentials and
 * two numbers, then hang up or end it, and receive status, start, hang-up, end and error events
 * through the listener.
 */
package unique.packagename.features.callback;

public interface ICallbackHandler {
    /**
     * Listener for callback events.
     * 
     */
    interface ICallbackListener {
        public void onStatusChanged(int code, String text);

        public void onCallStarted();

        public void onCallHangUp();

        public void onCallEnd();
        
        public void onCallError(String error);
    }
    
    public void registerListener(ICallbackListener l);

    public void unregisterListener(ICallbackListener l);
    
    public void call(String userName, String password, String srcNumber, String dstNumber, int type);

    public void hangUp();

    public void end();

    public boolean isLogedin();
}
