/*
 * Overrides only view creation: it inflates the gallery row layout and gathers its child views
 * into a ViewHolder.
 */
package unique.packagename.events.entry;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import unique.packagename.widget.SendingProgressImageView;

/**
 * File entry of the documents gallery: the same data and tap handling as in the chat, in a row of
 * its own instead of a message bubble.
 */
public class FileFromGalleryEventEntry extends FileEventEntry {

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Message message, Cursor cursor) {
        // Inflated without a parent, so layout attributes on the layout's root element are
        // dropped.
        View v = inflater.inflate(R.layout.messages_file_from_gallery_attachment, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.name);
        holder.type = (TextView) v.findViewById(R.id.type);
        holder.image = (ImageView) v.findViewById(R.id.image);
        holder.size = (TextView) v.findViewById(R.id.size);
        holder.date = (TextView) v.findViewById(R.id.date);
        holder.state = (SendingProgressImageView) v.findViewById(R.id.state);
        // The holder rides on the view's tag, so later binding can reach the children without
        // searching the view tree again.
        v.setTag(holder);
        return v;
    }
}
