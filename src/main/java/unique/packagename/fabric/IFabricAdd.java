/*
 * A single init call for whichever implementation the application supplies.
 */
package unique.packagename.fabric;

/**
 * Crash reporting set-up started by the application.
 */
public interface IFabricAdd {

	public void init();
}
