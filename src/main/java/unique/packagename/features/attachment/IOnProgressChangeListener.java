/*
 * Receives a progress value for the item identified by id.
 */
package unique.packagename.features.attachment;

public interface IOnProgressChangeListener {
	public void onProgressChanged(String id,int progress);
}
