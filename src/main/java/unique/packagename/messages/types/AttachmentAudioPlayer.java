/*
 * Audio player for attachment rows that only switches which player views are visible when the
 * state changes. Each view inherited from AudioPlayer is null-checked first, so a layout that
 * lacks some of them still works.
 */
package unique.packagename.messages.types;

import android.app.Activity;
import android.view.View;

import unique.packagename.features.audio.AudioPlayer;

public class AttachmentAudioPlayer extends AudioPlayer {

	public AttachmentAudioPlayer(Activity activity) {
		super(activity);
	}

	@Override
	public void onChangeState(int state) {
		switch (state) {
		// State 1 shows the progress bar and connecting view, and hides progressText, leftText and
		// the loudspeaker view.
		case 1:
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (progressText != null) {
				progressText.setVisibility(View.GONE);
			}
			if (leftText != null) {
				leftText.setVisibility(View.GONE);
			}
			if (connectingView != null)
				connectingView.setVisibility(View.VISIBLE);
			if (loudspeakerView != null) {
				loudspeakerView.setVisibility(View.GONE);
			}
			break;
		// State 2 swaps the connecting view for the others: the progress bar, both texts and the
		// loudspeaker are shown, and the connecting view is hidden.
		case 2:
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (progressText != null) {
				progressText.setVisibility(View.VISIBLE);
			}
			if (leftText != null) {
				leftText.setVisibility(View.VISIBLE);
			}
			if (connectingView != null)
				connectingView.setVisibility(View.GONE);
			if (loudspeakerView != null) {
				loudspeakerView.setVisibility(View.VISIBLE);
			}
			break;
		// Any other state leaves every view's visibility unchanged.
		default:
			break;
		}
	}
}
