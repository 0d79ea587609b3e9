/*
 * Caches the views of one message row so the message types can bind them without repeated lookups.
 * createBasicMessageViewHolder fills the view fields from a row layout. The message classes read
 * the holder back from the row's tag and toggle visibility, images and listeners on it.
 * rowClickListener, fixedAttView and position are not set by the factory and are left to the code
 * that owns the row.
 */
package unique.packagename.messages.types;

import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import unique.packagename.widget.MessageBodyText;

public class BasicMessageViewHolder {


    public TextView caption;
    public ImageView avatar, sent, delivered, read, playBtn, attachment, audioStart, audioStop, audioDownload;
    public TextView date;
    public TextView address;
    public MessageBodyText text;
    public LinearLayout root;
    public LinearLayout backgroundText;
    public ViewGroup textDateFrame;
    public ProgressBar attachmentSpinner;
    public FrameLayout attachmentContainer;
    public View frameSectionAudio;
    public DonutProgress progress;
    public View.OnClickListener rowClickListener;
    public ImageAware fixedAttView;
    public View star;
    /**
     * Starts undefined; Audio overwrites it with -1 when binding an audio row.
     */
    public int orientation = ExifInterface.ORIENTATION_UNDEFINED;
    public ProgressBar audioPlayerProgressBar;
    public TextView audioPlayerDuration;

    /**
     * Row index, handed to image-loading listeners so they can tell which row a result belongs to.
     */
    public int position;



    /**
     * Looks up each view by id in the given row view. A layout lacking an id leaves that field
     * null.
     */
    public static BasicMessageViewHolder createBasicMessageViewHolder(View view) {
        BasicMessageViewHolder holder = new BasicMessageViewHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.avatar_image);
        holder.address = (TextView) view.findViewById(R.id.messages_list_row_address);
        holder.text = (MessageBodyText) view.findViewById(R.id.messages_list_row_text);
        holder.date = (TextView) view.findViewById(R.id.messages_list_row_date);
        holder.textDateFrame = (ViewGroup) view.findViewById(R.id.text_date_frame);
        holder.attachment = (ImageView) view.findViewById(R.id.messages_list_row_attachment_img);
        holder.attachmentSpinner = (ProgressBar) view.findViewById(R.id.messages_list_row_attachment_spinner);
        holder.attachmentContainer = (FrameLayout) view.findViewById(R.id.messages_list_row_attachment_container);
        holder.progress = (DonutProgress) view.findViewById(R.id.message_attachment_progress_bar);
        holder.sent = (ImageView) view.findViewById(R.id.messages_message_sent);
        holder.delivered = (ImageView) view.findViewById(R.id.messages_message_delivered);
        holder.read = (ImageView) view.findViewById(R.id.messages_message_read);
        holder.root = (LinearLayout) view.findViewById(R.id.messages_message);

        holder.frameSectionAudio = view.findViewById(R.id.frame_section_audio);
        // The three audio controls are cast to ImageButton but stored as ImageView, so the layout
        // must supply buttons for these ids.
        holder.audioStart = (ImageButton) view.findViewById(R.id.messages_list_row_audio_start);
        holder.audioStop = (ImageButton) view.findViewById(R.id.messages_list_row_audio_stop);
        holder.audioDownload = (ImageButton) view.findViewById(R.id.messages_list_row_audio_download);
        holder.audioPlayerProgressBar = (ProgressBar) view.findViewById(R.id.messadpges_list_row_audio_player_progress_bar);
        holder.audioPlayerDuration = (TextView) view.findViewById(R.id.messages_list_row_audio_player_duration);

        holder.backgroundText = (LinearLayout) view.findViewById(R.id.messages_message_background);
        holder.caption = (TextView) view.findViewById(R.id.messages_list_row_caption);
        holder.playBtn = (ImageView) view.findViewById(R.id.messages_list_row_attachment_img_play);
        holder.star = view.findViewById(R.id.messages_star);
        return holder;
    }
}
