/*
 * Holds one group chat's subject, owner, timestamp, member list, status and numeric id, with
 * getters only. An instance is built either from plain values or by parsing a JSON object with the
 * keys gs, go, ts and gm. In the JSON case, each gm entry becomes a GroupChatMember.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChat {

    private List<GroupChatMember> mMembers;
    private String mSubject;
    private String mOwner;
    private String mTimeStamp;
    private GroupStatus mStatus;
    private long mGroupId;

    public GroupChat(String subject, String owner, String timeStamp, List<GroupChatMember> members, GroupStatus status, long id) {
        mSubject = subject;
        mOwner = owner;
        mTimeStamp = timeStamp;
        mMembers = members;
        mStatus = status;
        mGroupId = id;
    }

    /**
     * Leaves mGroupId at its default of 0.
     */
    public GroupChat(String subject, String owner, String timeStamp, List<GroupChatMember> members, GroupStatus status) {
        mSubject = subject;
        mOwner = owner;
        mTimeStamp = timeStamp;
        mMembers = members;
        mStatus = status;
    }


    /**
     * On a JSONException the stack trace is printed and the object keeps whatever was set before
     * the failure. Status stays null and the id stays 0 in that case, because both are assigned
     * last.
     */
    public GroupChat(JSONObject value, long id) {
        try {
            mMembers = new ArrayList<>();
            mSubject = value.getString("gs");
            mOwner = value.getString("go");
            mTimeStamp = value.getString("ts");
            JSONArray members = value.getJSONArray("gm");
            for (int i = 0; i < members.length(); ++i) {
                JSONObject member = members.getJSONObject(i);
                mMembers.add(new GroupChatMember(member));
            }
            // A group parsed from JSON always starts as STARTED.
            mStatus = GroupStatus.STARTED;
            mGroupId = id;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSubject() {
        return mSubject;
    }

    public String getOwner() {
        return mOwner;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public GroupStatus getStatus() {
        return mStatus;
    }

    public List<GroupChatMember> getMembers() {
        return mMembers;
    }

    public long getGroupId() {
        return mGroupId;
    }

    /**
     * GroupChatGroupRepository stores the ordinal of this enum, so reordering the constants
     * changes the meaning of rows already saved.
     */
    public enum GroupStatus {
        INVALID,
        STARTED,
        ACTIVE,
        CLOSED
    }

}
