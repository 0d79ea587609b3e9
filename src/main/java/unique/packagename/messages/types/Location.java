/*
 * Renders location messages. GeolocationManager parses the body into a marker list and a zoom
 * value. The first marker's coordinates build a static map image URL, which serves as the list
 * thumbnail, the icon and the email text. Tapping the row opens MapActivity with all markers and
 * the zoom. getLocationParams reparses the body on every call, so no parsed state is kept between
 * calls. JSON failures are logged, and when a row is being displayed a toast is shown as well.
 */
package unique.packagename.messages.types;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import unique.packagename.features.geolocation.GeolocationManager;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.features.geolocation.VippieMark;
import unique.packagename.ui.UIHelper;

public class Location extends AttachmentMessage {

    @Override
    public void setThumbnail(ImageView icon) {
        // On a parse failure the icon keeps whatever it showed before; the error is only logged.
        try {
            LocationParams locationParams = getLocationParams();
            imageLoader.displayImage(locationParams.mapUrl, icon);
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    protected Location(Message messageItem, AttComp attCom) {
        super(messageItem, attCom);
    }

    @Override
    public int getAttachmentType() {
        return 0;
    }

    @Override
    public boolean isAttachment() {
        return true;
    }

    @Override
    public boolean isNotification() {
        return false;
    }

    @Override
    public void setupHolder(View row) {
        // The row's tag must hold a BasicMessageViewHolder, or the cast throws ClassCastException.
        BasicMessageViewHolder holder = (BasicMessageViewHolder) row.getTag();

        holder.attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.text.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        holder.attachment.setImageResource(R.drawable.background_attachments);
        holder.attachment.setVisibility(View.VISIBLE);
        holder.frameSectionAudio.setVisibility(View.GONE);
        holder.playBtn.setVisibility(View.GONE);
        holder.root.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder holder) {
    }

    @Override
    public int appendExtraSizeForAttachment() {
        return 0;
    }

    @Override
    public void handleAttachmentView(BasicMessageViewHolder holder) {
        handleLocationMessage(holder);
    }

    @Override
    public void handleAttachmentDownload() {
    }

    @Override
    public void handleAttachmentShow() {
        try {
            // A parse failure is logged and no map screen opens.
            LocationParams locationParams = getLocationParams();
            startMapIntent(locationParams);
        } catch (JSONException e) {
            Log.e("Catched Error when parsing Location JSON, during handleShow", e);
        }
    }

    @Override
    public void addExtraUris(List<Uri> toSend) {
    }

    @Override
    public File getLocationFile() {
        return new File("");
    }

    /**
     * Parses the body the same way getLocationParams does, taking marker list and zoom from the
     * parsed array.
     */
    class LocationData {
        private final LinkedList<VippieMark> markers;
        private final float zoomLevel;

        /**
         * Retrieves data from message body related to location.
         *
         * @param body Text body of message
         * @throws JSONException
         */
        public LocationData(String body) throws JSONException {
            Object[] params = GeolocationManager.parseLocationMessage(body);
            // Float.parseFloat throws NumberFormatException if the second parsed value is not
            // numeric.
            zoomLevel = Float.parseFloat(params[1].toString());
            markers = (LinkedList<VippieMark>) params[0];
            // getFirst throws NoSuchElementException when the marker list is empty.
            VippieMark mark = markers.getFirst();
        }
    }

    /**
     * Plain holder filled field by field in getLocationParams: raw parse array, zoom, markers,
     * first marker and the built map URL.
     */
    class LocationParams {
        Object[] mapData;
        float zoomLevel;
        LinkedList<VippieMark> markers;
        VippieMark mark;
        String mapUrl;

        LocationParams() {
        }
    }

    /**
     * Shows the map thumbnail of the location on list.
     */
    private void handleLocationMessage(BasicMessageViewHolder holder) {
        // An 11 dp corner radius converted to pixels for the current screen density.
        int cornerRadius = UIHelper.getDpAsPx(attComp.activity, 11);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.background_attachments)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();

        holder.orientation = 3;
        setViewSizeForAttachement(holder, null);
        try {
            LocationParams locationParams = getLocationParams();
            loadImageForUri(holder, locationParams.mapUrl, true);
        } catch (JSONException e) {
            // On bad JSON the thumbnail is not loaded and a long toast tells the user the data
            // could not be parsed.
            Log.e("Catched Error when parsing Location JSON", e);
            Toast.makeText(attComp.activity, attComp.activity.getString(R.string.location_error_while_parsing_data),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param centerLatitude Latitude of center point of the map.
     * @param centerLongitude Longitude of center point of the map.
     * @param mapZoomLevel Zoom level of the map.
     * @param width Map width.
     * @param height Map height.
     * @return Map URL
     */
    private String provideMapURL(final double centerLatitude,
            final double centerLongitude,
            final int mapZoomLevel,
            final int width,
            final int height) {

        // The host comes from the system property webapi.server, falling back to the public maps
        // host. In the format string, "%%7C" prints as a literal "%7C", the URL-encoded pipe
        // separating marker style from coordinates.
        final String mapURLFormatString = System.getProperty("webapi.server", "http://maps.googleapis.com") + "/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&scale=%d&markers=color:blue%%7C%f,%f&sensor=true&visual_refresh=true";
        // Locale.US keeps a dot as decimal separator. For example, latitude 52.5 prints as
        // "52.500000" instead of "52,500000", which would break the query. The argument order must
        // match the placeholders: center, zoom, size, scale, then marker coordinates.
        final String result = String.format(Locale.US, mapURLFormatString,
                centerLatitude, //  center latitude
                centerLongitude, //  center longitude
                14, //  zoom level
                width, //  map width
                height, //  map height
                2, //  scale factor
                centerLatitude, //  map marker latitude
                centerLongitude //  map marker longitude
        );
        Log.d("MessagesListAdapter: provideMapURL: result: " + result);
        return result;
    }

    @Override
    public String toEmailString() {
        try {
            // Email export is just the map URL; a parse failure yields an empty string.
            return getLocationParams().mapUrl;
        } catch (JSONException e) {
            Log.e("Location: problem creating string for email");
            return "";
        }
    }

    @Override
    public boolean onMessageRowClicked() {
        handleAttachmentShow();
        return true;
    }

    @NonNull
    private LocationParams getLocationParams() throws JSONException {
        final String body = getItem().getBody();
        LocationParams locationParams = new LocationParams();
        locationParams.mapData = GeolocationManager.parseLocationMessage(body);
        // Index 0 of the parsed array holds the markers and index 1 the zoom, read through
        // toString and Float.parseFloat.
        locationParams.zoomLevel = Float.parseFloat(locationParams.mapData[1].toString());
        locationParams.markers = (LinkedList<VippieMark>) locationParams.mapData[0];
        // Only the first marker is used for the map center; an empty list throws
        // NoSuchElementException.
        locationParams.mark = locationParams.markers.getFirst();

        locationParams.mapUrl = provideMapURL(
                locationParams.mark.getLatitude(),
                locationParams.mark.getLongitude(),
                (int)locationParams.mark.getZoom(),
                300, 300);
        return locationParams;
    }

    /**
     * Opens the map with the markers of the location.
     */
    protected void startMapIntent(LocationParams params) {
        final Intent intent = new Intent(attComp.activity, MapActivity.class);
        // The LinkedList goes in through putExtra's Serializable overload. The extra keys must
        // match what MapActivity reads.
        intent.putExtra("intent_received_markers", params.markers);
        intent.putExtra("intent_zoom", params.zoomLevel);
        attComp.activity.startActivity(intent);
    }

}
