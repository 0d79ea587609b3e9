/*
 * Notified when one of the app's activities has started.
 */
package unique.packagename;

/**
 * Told when one of the app's activities has been started.
 */
public interface IActivityStartListener {

	void onActivityStarted();
}
