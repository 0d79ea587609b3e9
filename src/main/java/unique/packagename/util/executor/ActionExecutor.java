/*
 * Runs queued actions one at a time on a single background thread. post and postAtFront add to the
 * queue while holding the executor's monitor, then wake the worker with notifyAll. The worker
 * takes actions under the same monitor, waits when the queue is empty, and calls onExecute outside
 * the lock, so posting never blocks on a running action. init must come before any post, and
 * destroy interrupts the worker. The executing flag turns on with each post and off when the
 * worker finds the queue empty, and only real changes reach onExecuting.
 */
package unique.packagename.util.executor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public abstract class ActionExecutor<Action> implements IActionExecutor<Action> {

    private static final String TAG = "ActionExecutor";
    private boolean mExecuting;
    private Action mCurrentAction;
    private ExecutorThread mExecutorThread;
    /**
     * Set in a field initializer, so an overriding createQueue runs before any subclass
     * constructor body and cannot rely on subclass fields.
     */
    Queue<Action> mActions = createQueue();

    protected Queue<Action> createQueue(){
        return new LinkedList<Action>();
    }
    
    protected Queue<Action> getQueue(){
        return mActions;
    }
    
    final void execute(Action action){
        // The current action is recorded only while onExecute runs, and is null again once it
        // returns.
        mCurrentAction = action;
        onExecute(action);
        mCurrentAction = null;
    }
    
    public abstract void onExecute(Action action);
    
    protected void onExecuting(boolean executing){};

    @Override
    public synchronized boolean containsActionsOfType(Class<? extends Action> type){
        for(Action action:mActions){
            if(isActionOfType(action, type)){
                return true;
            }
        }
        return false;
    }
    
    protected boolean isActionOfType(Action action , Class<? extends Action> type){
        return type.isAssignableFrom(action.getClass());
    }
    
    @Override
    public synchronized void removeActionsOfType(Class<? extends Action> type) {
        for(Iterator<Action> itr = mActions.iterator() ; itr.hasNext();){
            Action action = itr.next();
            if(isActionOfType(action, type)){
                itr.remove();
            }
        }
    }

    @Override
    public synchronized void post(Action action) {
        if (mExecutorThread == null) {
            throw new IllegalStateException("Executor not inited");
        }
        mActions.offer(action);
        String.format("ActionExecutor post action:%s current:%s total:%d", action, mCurrentAction, mActions.size());
        startExecuting();
    }
    
    private synchronized void startExecuting(){
        notifyExecuting(true);
        // The worker waits on this same object, because its lock is the executor, so this wakes
        // it.
        notifyAll();
    }
    
    final void notifyExecuting(boolean executing){
        // Forwarding only changes means repeated posts call onExecuting(true) just once until the
        // worker goes idle.
        if(mExecuting != executing){
            mExecuting = executing;
            onExecuting(executing);
        }
    }

    @Override
    public synchronized void postAtFront(Action action) {
        if (mExecutorThread == null) {
            throw new IllegalStateException("Executor not inited");
        }
        // The queue is rebuilt with the new action first. For example, [A, B] plus postAtFront(C)
        // becomes [C, A, B].
        Queue<Action> temp = mActions;
        mActions = createQueue();
        mActions.offer(action);
        mActions.addAll(temp);
        String.format("ActionExecutor post at front action:%s current:%s total:%d", action, mCurrentAction, mActions.size());
        startExecuting();
    }

    @Override
    public synchronized void init() {
        startExecutorThread();
    }

    @Override
    public synchronized void destroy() {
        stopExecutorThread();
    }

    private void startExecutorThread() {
        // A second init starts no second thread.
        if (mExecutorThread == null) {
            mExecutorThread = new ExecutorThread(this);
            mExecutorThread.start();
        }
    }

    private void stopExecutorThread() {
        if (mExecutorThread != null) {
            // Clearing the reference makes any later post throw IllegalStateException. An action
            // already running still runs to its end.
            mExecutorThread.interrupt();
            mExecutorThread = null;
        }
    }

    class ExecutorThread extends Thread {

        final ActionExecutor<Action> executor;
        
        private Object mLock;

        ExecutorThread(ActionExecutor<Action> executor) {
            super();
            this.executor = executor;
            // Sharing the executor's monitor keeps polling and waiting atomic with the
            // synchronized post methods.
            mLock = executor;
        }

        @Override
        public void run() {
            super.run();
            Action action = null;
            while (!isInterrupted()) {
                action = waitForAction(action);
                // waitForAction returns null when interrupted, so this check stops a null action
                // reaching execute.
                if (isInterrupted()) {
                    break;
                }
                executor.execute(action);
            }
        }

        private Action waitForAction(Action action) {
            synchronized (mLock) {
                while(true){
                    action = executor.mActions.poll();
                    if(action != null){
                        return action;
                    }
                    try {
                        // Idle is reported before sleeping, which lets subclasses release
                        // resources.
                        executor.notifyExecuting(false);
                        mLock.wait();
                    } catch (InterruptedException e) {
                        // wait clears the interrupt status when it throws, so it is set again for
                        // the run loop's isInterrupted check.
                        interrupt();
                        return action;
                    }
                }
            }
        }
    }

    
}
