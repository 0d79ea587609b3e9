/*
 * Fills list rows, one per CommonChat, with a group title, a comma-separated list of member names
 * and an avatar image. getView inflates common_groups_row only when no recycled row is offered and
 * keeps the row's child views in a CommonGroupsAdapterViewHolder stored as the row tag. The three
 * setup methods then fill those views from the item at that position. Member names go through the
 * contacts repository. The avatar is decoded from a jpg in the avatars folder named after the
 * group id, and a null bitmap is passed on when no file was read.
 */
package unique.packagename.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.messages.groupchat.CommonChat;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;

public class CommonGroupsAdapter extends ArrayAdapter<CommonChat> {

    public CommonGroupsAdapter(Context context, ArrayList<CommonChat> users) {
        // The layout id -1 is passed because getView inflates its own row layout, so
        // ArrayAdapter's built-in view creation is not used for rows.
        super(context, -1, users);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommonGroupsAdapterViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are looked up once; a recycled row already carries its holder in the tag.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.common_groups_row, parent, false);

            viewHolder = new CommonGroupsAdapterViewHolder(this);

            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_image);
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            viewHolder.groupMembers = (TextView) convertView.findViewById(R.id.group_name_members);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CommonGroupsAdapterViewHolder) convertView.getTag();
        }

        final CommonChat item = getItem(position);

        setupGroupName(item, viewHolder);
        setupGroupMebers(item, viewHolder);
        setupAvatarView(item, viewHolder);

        return convertView;
    }

    private void setupGroupName(CommonChat item, CommonGroupsAdapterViewHolder viewHolder) {
        // A null or empty title falls back to the generic group chat title string.
        if (StringUtils.isNullOrEmpty(item.getTitle())) {
            viewHolder.groupName.setText(R.string.gc_activity_title);
        } else {
            viewHolder.groupName.setText(item.getTitle());
        }
    }

    private void setupGroupMebers(CommonChat item, CommonGroupsAdapterViewHolder viewHolder) {
        List<GroupChatMember> groupMembers = item.getMembers();
        String membersInGroup = "";
        // A separator is added after every member except the last: members A, B, C give "A, B, C",
        // and a group with no members shows an empty string.
        for (int i = 0; i < groupMembers.size(); i++) {
            String memberName = getNameFromDisplayName(groupMembers.get(i).getDisplayName());
            membersInGroup += memberName;
            if (groupMembers.size() != i + 1) {
                membersInGroup += ", ";
            }
        }
        viewHolder.groupMembers.setText(membersInGroup);
    }


    /**
     * Looks up a contact by the raw display name, then passes both the result and the raw name to
     * VippieApplication.getDisplayName, which picks the text shown.
     */
    private String getNameFromDisplayName(String displayName) {
        return VippieApplication.getDisplayName(VippieApplication.getContactsRepository().fetch(displayName, true), displayName);
    }

    private void setupAvatarView(CommonChat item, CommonGroupsAdapterViewHolder viewHolder) {
        Bitmap avatar = null;
        // The group id becomes the file name, so group 42 is read from avatars/42.jpg inside the
        // StorageUtils folder.
        avatar = getAvatarBitmap(avatar, String.valueOf(item.getGroupId()));
        setAvatar(item, viewHolder, avatar);
    }

    private void setAvatar(CommonChat item, CommonGroupsAdapterViewHolder viewHolder, @Nullable Bitmap avatar) {
        // The bitmap may be null here when no file could be read; the group title is passed along
        // with it.
        AvatarShapeFactory.getDefaultAvatarShape().displayAvatarGroupChat(viewHolder.avatarView, avatar, item.getTitle());

    }

    /**
     * Returns the avatar argument unchanged when the path is null or the file is missing.
     * BitmapFactory.decodeStream can itself return null for data it cannot decode.
     */
    protected Bitmap getAvatarBitmap(Bitmap avatar, String avatarPath) {
        if (null != avatarPath) {
            String realAvatarPath = getAvatarPath(avatarPath);
            BufferedInputStream stream = null;
            try {
                stream = new BufferedInputStream(new FileInputStream(realAvatarPath));
                avatar = BitmapFactory.decodeStream(stream);
            } catch (FileNotFoundException e) {
                Log.e("CommonGroupsAdapter: error reading file from path: " + realAvatarPath, e);
            } finally {
                // The stream stays null when FileInputStream threw, and a failing close is ignored
                // because decoding has already finished.
                if (null != stream) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return avatar;
    }

    private String getAvatarPath(String fileName) {
        // The path is the avatars folder, then the file name, then ".jpg", with no separator added
        // between folder and name.
        return StorageUtils.getFolder("avatars/") + fileName + ".jpg";
    }

}
