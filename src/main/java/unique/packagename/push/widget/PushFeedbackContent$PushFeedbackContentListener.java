package unique.packagename.push.widget;

/**
 * Feedback choice callbacks; the redirection methods are not called from PushFeedbackContent.
 */
public interface PushFeedbackContent$PushFeedbackContentListener {
	public void onPositiveFeedbackClicked();

	public void onNegativeFeedbackClicked();

	public void redirectionToMarket();

	public void redirectionToFeedback();
}
