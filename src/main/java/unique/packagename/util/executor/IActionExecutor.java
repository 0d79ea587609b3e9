/*
 * Contract for a typed action queue: post appends, postAtFront puts an action first, and the type
 * methods find or drop pending actions by class; init and destroy bracket its lifetime.
 */
package unique.packagename.util.executor;

/**
 * Executes posted actions in order on its own thread.
 */
public interface IActionExecutor<Action> {

	boolean containsActionsOfType(Class<? extends Action> type);

	void removeActionsOfType(Class<? extends Action> type);

	void post(Action action);

	void postAtFront(Action action);

	void init();

	void destroy();
}
