/*
 * One member of a group chat, holding a login, display name, timestamp, status and admin flag. A
 * member can be built from plain values, from a JSON object with short keys, or from a Parcel, and
 * writeToParcel writes the fields in the same order the Parcel constructor reads them. The Gson
 * annotations map the fields to the same short keys. Equality and hashing use only the login,
 * which GroupChatMemberRepository.modifyMembers relies on when it matches stored members against
 * new ones.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMember implements Parcelable {

    /**
     * These keys are shared by the JSON constructor and the Gson field names.
     */
    public static final String LOGIN_PARAM = "l";
    public static final String DISPLAY_NAME_PARAM = "dn";
    public static final String TIME_STAMP_PARAM = "ts";
    public static final String STATUS_PARAM = "s";
    private static final String ADMIN_PARAM = "a";

    public static final int INVALID_ID = -1;

    @SerializedName(LOGIN_PARAM)
    @Expose
    private String mLogin;
    @SerializedName(DISPLAY_NAME_PARAM)
    @Expose
    private String mDisplayName;
    @SerializedName(TIME_STAMP_PARAM)
    @Expose
    private String mTimeStamp;
    @SerializedName(STATUS_PARAM)
    @Expose
    private Status mStatus;
    @SerializedName(ADMIN_PARAM)
    @Expose
    private boolean isAdmin = false;

    public GroupChatMember(String login, String name, String date) {
        mLogin = login;
        mDisplayName = name;
        mTimeStamp = date;
        // A member built from three values starts as WAITING and as a non-admin.
        mStatus = Status.WAITING;
    }

    /**
     * The l, dn, ts and s keys are required. A missing one throws, which is caught and printed,
     * leaving the later fields null. The a key is optional and defaults to false. An unknown
     * status letter gives a null status.
     */
    public GroupChatMember(JSONObject groupMember) {
        try {
            mLogin = groupMember.getString(LOGIN_PARAM);
            mDisplayName = groupMember.getString(DISPLAY_NAME_PARAM);
            mTimeStamp = groupMember.getString(TIME_STAMP_PARAM);
            mStatus = Status.fromString(groupMember.getString(STATUS_PARAM));
            isAdmin = groupMember.optBoolean(ADMIN_PARAM);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The read order must match writeToParcel exactly: three strings, then the status value, then
     * one admin byte.
     */
    protected GroupChatMember(Parcel in) {
        mLogin = in.readString();
        mDisplayName = in.readString();
        mTimeStamp = in.readString();
        mStatus = (Status) in.readValue(Status.class.getClassLoader());
        isAdmin = in.readByte() != 0;
    }

    /**
     * Status and admin replace the defaults set by the three-value constructor.
     */
    public GroupChatMember(String login, String name, String date, Status status, boolean isAdmin) {
        this(login, name, date);
        mStatus = status;
        this.isAdmin = isAdmin;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public Status getStatus() {
        return mStatus;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    @Override
    public String toString() {
        return mLogin;
    }

    /**
     * The hash comes from the login alone, so it agrees with equals. For example, a null login
     * hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((mLogin == null) ? 0 : mLogin.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final GroupChatMember other = (GroupChatMember)obj;
        if (mLogin == null) {
            if (other.mLogin != null) return false;
        }
        else if (!mLogin.equals(other.mLogin)) return false;
        return true;
    }

    /**
     * Role 1 means admin; every other value, including the 0 the repository stores, means not
     * admin.
     */
    public static boolean determineAdmin(int role) {
        return role == 1 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLogin);
        dest.writeString(mDisplayName);
        dest.writeString(mTimeStamp);
        dest.writeValue(mStatus);
        // The admin flag is written as 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isAdmin ? 1 : 0));
    }

    public static final Parcelable.Creator<GroupChatMember> CREATOR = new Parcelable.Creator<GroupChatMember>() {
        @Override
        public final GroupChatMember createFromParcel(final Parcel in) {
            return new GroupChatMember(in);
        }

        @Override
        public final GroupChatMember[] newArray(final int size) {
            return new GroupChatMember[size];
        }
    };

    /**
     * Each constant carries the letter used in JSON and by Gson. The member repository stores the
     * ordinal instead, so the constant order must stay fixed.
     */
    public enum Status {
        @SerializedName("j") JOINED("j"),
        @SerializedName("w") WAITING("w"),
        @SerializedName("l") LEFT("l"),
        @SerializedName("d") DELETED("d");

        Status(String status) {
            this.status = status;
        }

        public final String getStatusText() {
            return status;
        }

        /**
         * Matching ignores case, so "J" gives JOINED. A null or unknown string returns null.
         */
        public static Status fromString(String string) {
            if (string != null) {
                for (Status groupChatMemberStatus : Status.values()) {
                    if (string.equalsIgnoreCase(groupChatMemberStatus.status)) {
                        return groupChatMemberStatus;
                    }
                }
            }
            return null;
        }

        private String status;
    }
}
