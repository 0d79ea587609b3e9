/*
 * Shows a link-preview row for a message and opens the link when the row is selected. bindView
 * takes the first web URL in the body, shows it lowercased, fetches the page title and meta
 * description on a background task, and loads a favicon through the image loader. It uses its own
 * layout and does not call the base bindView, so the inherited date, state and avatar fields are
 * not bound. The URL text shown in the row also serves as the key the task checks before writing,
 * so results for a row that was bound again are dropped.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import unique.packagename.messages.AndroidMessage;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessageHtmlFormater;
import unique.packagename.messages.MessagesFragmentActivity;

public class LinksFromGalleryEventEntry extends EventEntry {

    public static class ViewHolder extends EventEntry.ViewHolder {

        public TextView headline;

        public TextView desription;

        public TextView uri;

        public ImageView image;

        public View jumpToMessageBtn;
    }

    /**
     * Fetches one page and returns its title and description, or null when the fetch fails.
     */
    class ContentPageDescriptionDownloader extends AsyncTask<String, Void, Pair<String, String>> {

        private ViewHolder mHolder;
        private String mWebUrl;

        public ContentPageDescriptionDownloader(final ViewHolder holder, final String webUrl) {
            super();
            mHolder = holder;
            mWebUrl = webUrl;
        }

        @Override
        protected Pair<String, String> doInBackground(String... params) {
            try {
                String webUrl = params[0];
                String lowerUrl = webUrl.toLowerCase();
                if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                    webUrl = "http://" + webUrl;
                }
                Document doc = Jsoup.connect(webUrl).get();
                Elements elements = doc.select("title");
                // An empty string is used for a missing title or description tag, and only the
                // first match of each is read.
                String title = elements.size() > 0 ? elements.get(0).text() : "";

                elements = doc.select("meta[name=description]");
                String description = elements.size() > 0 ? elements.get(0).attr("content") : "";
                return new Pair<String, String>(title, description);
            } catch (IOException e) {
                Log.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Pair<String, String> results) {

            // bindView put the lowercased URL in the uri view, so the URL is lowercased here too
            // before the two are compared.
            if (!mWebUrl.toLowerCase().equals(mHolder.uri.getText().toString())) {
                return;
            }
            if (results != null) {
                // A recycled row that now shows another URL is skipped by the check above.
                mHolder.headline.setText(results.first);
                mHolder.desription.setText(results.second);
            } else {
                // When the fetch failed, the headline shows the URL as found and the description
                // is cleared.
                mHolder.headline.setText(mWebUrl);
                mHolder.desription.setText("");
            }
        }

    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Message message, Cursor cursor) {
        // Uses its own row layout rather than the base bubble, inflated with no parent.
        View bubbleView = inflater.inflate(R.layout.link_attachment_row, null);

        ViewHolder holder = new ViewHolder();
        holder.headline = (TextView) bubbleView.findViewById(R.id.headline);
        holder.desription = (TextView) bubbleView.findViewById(R.id.description);
        holder.uri = (TextView) bubbleView.findViewById(R.id.url);
        holder.image = (ImageView) bubbleView.findViewById(R.id.image);
        holder.jumpToMessageBtn = bubbleView.findViewById(R.id.go_to_message);
        bubbleView.setTag(holder);
        return bubbleView;
    }

    @Override
    public void bindView(View view, final Context context, Message message, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Same derivation as messageOf: type 2 when the row has a chat_id column, otherwise 0.
        if (cursor != null) {
            int type = 0;
            int cid = cursor.getColumnIndex("chat_id");
            if (cid >= 0) {
                type = 2;
            }
            message = AndroidMessage.messageFromCursor(cursor, type);
        }

        final Message finalMsg = message;

        String webUrl = MessageHtmlFormater.findWebUrl(message.getBody());
        if (TextUtils.isEmpty(webUrl)) {
            holder.uri.setText("");
        } else {
            holder.uri.setText(webUrl.toLowerCase());
        }
        // The listener is replaced on each bind and captures this row's message, so a recycled row
        // opens the right conversation.
        holder.jumpToMessageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessagesFragmentActivity.class);
                BaseMessagesFragment.setMessageType(intent, finalMsg.getType());
                BaseMessagesFragment.setLogin(intent, finalMsg.getLogin());
                // Type 0 passes the message address; type 2 passes the chat id as text, which
                // needs the message to be a GroupChatMessage; other types set no receiver.
                if (finalMsg.getType() == 0) {
                    BaseMessagesFragment.setReceiverAddress(intent, finalMsg.getAddress());
                } else if (finalMsg.getType() == 2) {
                    BaseMessagesFragment.setReceiverAddress(intent,
                            Long.toString(((GroupChatMessage) finalMsg).getChadId()));
                }
                context.startActivity(intent);
            }
        });

        if (!TextUtils.isEmpty(webUrl)) {
            // A new fetch starts on every bind that found a URL.
            new ContentPageDescriptionDownloader(holder, webUrl).execute(webUrl);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The favicon is requested by domain from a public web service, using the URL as
            // found.
            imageLoader.displayImage("http://www.google.com/s2/favicons?domain=" + webUrl, holder.image);
        }
    }

    @Override
    public void itemSelected(Message message, Cursor cursor, View v, final Context context) {

        if (cursor != null) {
            // Built from the row with type 0 whatever the columns; only the body is read here.
            message = AndroidMessage.messageFromCursor(cursor, 0);
        }

        String webUrl = MessageHtmlFormater.findWebUrl(message.getBody());

        if (!TextUtils.isEmpty(webUrl)) {
            String lowerUrl = webUrl.toLowerCase();
            if (lowerUrl.startsWith("http://")) {
                webUrl = "http://" + webUrl.substring(7);
            } else if (lowerUrl.startsWith("https://")) {
                webUrl = "https://" + webUrl.substring(8);
            } else {
                webUrl = "http://" + webUrl;
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }

    }

}
