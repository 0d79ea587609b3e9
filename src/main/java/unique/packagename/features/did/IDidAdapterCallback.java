/*
 * Hands a delete request from the numbers adapter back to the hosting screen.
 */
package unique.packagename.features.did;

/**
 * Called by DidNumbersAdapter when the user taps a number's delete button in edit mode.
 */
public interface IDidAdapterCallback {

	public void onNumberToDelete(DidNumber number);
}
