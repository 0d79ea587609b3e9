/*
 * Keeps the adapter's delete button apart from the code that removes the message; only the message
 * id crosses over.
 */
package unique.packagename.features.voicemail;

/**
 * Callback of the voicemail list rows: the user asked to delete the message with this id.
 */
public interface IVoicemailAdapter {

	void onMessageToDelete(String messageId);
}
