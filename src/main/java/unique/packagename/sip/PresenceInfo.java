/*
 * Holds one contact's presence state: a SIP URI, an integer status, free text and two long
 * timestamps, one for the avatar and one for the presence change. The URI can only be set through
 * a constructor, while status, text and both timestamps have setters. equals and hashCode both use
 * the URI, status, text and avatar timestamp and leave out the presence timestamp, so they stay
 * consistent with each other. The status also picks the status icon drawable.
 */
package unique.packagename.sip;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;

public class PresenceInfo {
    private SipUri mUri;
    private int mPresenceStatus = 0;
    private String mPresenceText = null;
    private long mAvatarLastChange = 0L;
    /**
     * Not used by equals, hashCode or toString, so two objects that differ only here compare
     * equal.
     */
    private long mPresenceLastChanged = 0L;

    public PresenceInfo() {
    }

    public PresenceInfo(SipUri uri, int presenceStatus, String presenceText,
            long avatarLastChange, long presenceLastChanged) {
        this.mUri = uri;
        this.mPresenceStatus = presenceStatus;
        this.mPresenceText = presenceText;
        this.mAvatarLastChange = avatarLastChange;
        mPresenceLastChanged = presenceLastChanged;
    }

    /**
     * Leaves the presence timestamp at 0.
     */
    public PresenceInfo(SipUri uri, int presenceStatus, String presenceText,
            long avatarLastChange) {
        this(uri, presenceStatus, presenceText, avatarLastChange, 0L);
    }

    public int getPresenceStatus() {
        return mPresenceStatus;
    }

    public String getPresenceText() {
        return mPresenceText;
    }

    public long getAvatarLastChange() {
        return mAvatarLastChange;
    }

    public void setPresenceStatus(int status) {
        this.mPresenceStatus = status;
    }

    public void setPresenceText(String text) {
        this.mPresenceText = text;
    }

    public void setAvatarLastChange(long lastChange) {
        this.mAvatarLastChange = lastChange;
    }

    public void setPresenceTimestamp(long timestamp) {
        mPresenceLastChanged = timestamp;
    }

    public long getPresenceTimestamp() {
        return mPresenceLastChanged;
    }

    @Override
    public String toString() {
        return "PresenceInfo{" + "mPresenceStatus=" + mPresenceStatus + ", mPresenceText='" + mPresenceText + '\'' + ", mAvatarLastChange=" + mAvatarLastChange + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresenceInfo that = (PresenceInfo) o;

        // Each reference field is compared null-safely: two null URIs or two null texts count as
        // equal.
        return mPresenceStatus == that.mPresenceStatus
                && mAvatarLastChange == that.mAvatarLastChange
                && (mUri == null ? that.mUri == null : mUri
                        .equals(that.mUri))
                && (mPresenceText == null ? that.mPresenceText == null
                        : mPresenceText.equals(that.mPresenceText));
    }

    @Override
    public int hashCode() {
        int result = mUri != null ? mUri.hashCode() : 0;
        result = 31 * result + mPresenceStatus;
        result = 31 * result
                + (mPresenceText != null ? mPresenceText.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (mAvatarLastChange ^ (mAvatarLastChange >>> 32));
        return result;
    }

    public SipUri getUri() {
        return mUri;
    }

    /**
     * Status 2 gives the green icon and 6 the push icon; any other value, including the default 0,
     * gives the gray icon.
     */
    public int getSipPresenceIconResource() {
        int res;
        switch (this.getPresenceStatus()) {
            case 2:
                res = R.drawable.ic_status_green;
                break;
            case 6:
                res = R.drawable.ic_status_push;
                break;
            default:
                res = R.drawable.ic_status_gray;
        }
        return res;
    }
}
