/*
 * Holds one shared group chat, filled by Gson from the server fields named in GroupChatProvider,
 * and passed between components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same order: group id, subject, then the typed member list.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One group chat shared with a contact, as getCommonGroups returns it: id, subject and members.
 */
public class CommonChat implements Parcelable {

    @SerializedName(GroupChatProvider.ID_PARAM)
    @Expose
    private long mGroupId;
    @SerializedName(GroupChatProvider.SUBJECT_PARAM)
    @Expose
    private String mTitle;
    @SerializedName(GroupChatProvider.GM_PARAM)
    @Expose
    private List<GroupChatMember> mMembers = new ArrayList<GroupChatMember>();

    protected CommonChat(Parcel in) {
        mGroupId = in.readLong();
        mTitle = in.readString();
        // Reads members with GroupChatMember.CREATOR, matching writeTypedList below; a null list
        // written there reads back as null, which getMembers covers.
        mMembers = in.createTypedArrayList(GroupChatMember.CREATOR);
    }

    public long getGroupId() {
        return mGroupId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Never null: a reply without members gives an empty list.
     */
    public List<GroupChatMember> getMembers() {
        // The fallback list is new on each call and not stored, so adding to it changes nothing in
        // the chat.
        return mMembers != null ? mMembers : new ArrayList<GroupChatMember>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mGroupId);
        dest.writeString(mTitle);
        dest.writeTypedList(mMembers);
    }

    public static final Creator<CommonChat> CREATOR = new Creator<CommonChat>() {
        @Override
        public CommonChat createFromParcel(Parcel in) {
            return new CommonChat(in);
        }

        @Override
        public CommonChat[] newArray(int size) {
            return new CommonChat[size];
        }
    };
}
