/*
 * Shows one conversation's media attachments in a four-column grid built on GalleryFragment. The
 * conversation comes from policy values in the activity intent. Each resume fetches the media
 * messages from the repository, wraps them as attachment messages, collects the image URIs and
 * calls showGallery. getAdapter builds the grid adapter from the current list, so the list is
 * filled before the adapter is made. Deleting an item removes its message and fetches again;
 * clicking an item plays audio inline or opens the attachment viewer for other media.
 */
package unique.packagename.features.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoFragment;
import unique.packagename.features.policies.Policy.FetchValues;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.types.AttComp;
import unique.packagename.messages.types.AttachmentMessage;
import unique.packagename.messages.types.Audio;
import unique.packagename.messages.types.Video;

public class MediaGalleryFragment extends GalleryFragment {
    /**
     * Column count handed to the gallery adapter.
     */
    private static final int SPAN_COUNT = 4;

    private IMessagesRepository mMessagesRepository;
    private List<AttachmentMessage> mList;
    private FetchValues policyFV;
    /**
     * URIs of the image messages in mList, rebuilt on each fetch and handed to a clicked non-audio
     * item.
     */
    List<Uri> mUris;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
        mMessagesRepository = VippieApplication.getMessagesRepository();
        // fetchAttachments reads this; it runs from onResume, which comes after onCreateView in
        // the lifecycle.
        policyFV = FetchValues.getPolicyFetchValues(getActivity().getIntent());
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Skips the fetch when the fragment is not attached, since getActivity would then be null.
        if (!isAdded()) {
            return;
        }

        fetchAttachments();
    }

    @Override
    public GalleryAdapter getAdapter() {
        // Wraps whatever mList holds at call time, so it reflects the latest fetch.
        return new MediaGalleryAdapter(mList, SPAN_COUNT);
    }

    protected void fetchAttachments() {
        Log.d("MediaGalleryFragment fetchAttachments() for address: " + policyFV);
        VippieApplication.getMessagesRepository();
        // Built with the activity and the handler inherited from the gallery base, and used to
        // turn raw messages into attachment messages.
        AttComp attComp = new AttComp(getActivity(), mHandler, null);

        // getMessageType maps the policy type to the repository's type code, and the identifier
        // selects the conversation.
        List<Message> messages = mMessagesRepository.fetchMediaAttachments(getMessageType(), policyFV.identifier);
        mList = ContactInfoFragment.parseToMessages(messages, attComp);
        mUris = BaseMessagesFragment.extractImageMessagesUris(mList, false);
        showGallery();
    }

    private int getMessageType() {
        // Policy type 1 maps to repository type 2; every other type, 0 included, maps to 0.
        switch (policyFV.type) {
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void deleteItem(Object payload) {
        // The payload must be an AttachmentMessage, or the cast throws ClassCastException.
        Message msg = ((AttachmentMessage) payload).getItem();
        long id = msg.getId();

        // A failed removal is only logged, and the refetch below still runs, so the grid shows
        // whatever the repository now holds.
        try {
            IMessagesRepository repository = VippieApplication.getMessagesRepository();
            repository.remove(msg.getType(), id);
        } catch (Exception e) {
        	Log.e(e);
        }

        // Rebuilds mList and mUris and redraws the gallery without the removed item.
        fetchAttachments();
    }

    public class MediaGalleryAdapter extends GalleryAdapter<AttachmentMessage> {
        private ImageLoader mLoader = ImageLoader.getInstance();

        public MediaGalleryAdapter(List list, int spanCount) {
            super(list, spanCount);
        }

        @Override
        public void onItemClick(AttachmentMessage message) {
            // Audio plays in place; other media first receive every image URI so the viewer can
            // move through them.
            if (message instanceof Audio) {
                ((Audio) message).playAudioInRecorderView();
            } else {
                message.addExtraUris(mUris);
                message.handleAttachmentShow();
            }
        }

        @Override
        public void setThumbnail(GalleryFragment.ViewHolder holder, AttachmentMessage message) {
            setupViewHolder(holder, message);
            message.setThumbnail(holder.imageView);
        }

        /**
         * Holders are reused, so the image branch must hide the overlay icon and info section that
         * an earlier video or audio item may have left visible.
         */
        protected void setupViewHolder(GalleryFragment.ViewHolder holder, AttachmentMessage message) {
            if (message instanceof Video) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.ic_video_play);
                holder.infoSection.setVisibility(View.VISIBLE);
            } else if (message instanceof Audio) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.audio_play);
                holder.infoSection.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.infoSection.setVisibility(View.GONE);
            }
        }
    }
}
