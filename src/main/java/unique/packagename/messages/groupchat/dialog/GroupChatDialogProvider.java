/*
 * Static factories that build each group chat confirmation dialog on top of GroupChatDialog. Each
 * one inflates a layout into the dialog, relabels the go button and attaches the caller's
 * listener. Some also fill a text view from a formatted string resource. The invite dialog
 * resolves the owner's display name from the member list, and the start dialog dismisses itself.
 */
package unique.packagename.messages.groupchat.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.ui.dialog.IRegistrationDialog.onClickListener;
import unique.packagename.ui.dialog.RegistrationDialog;

public class GroupChatDialogProvider {

    public static GroupChatDialog getLeaveDialog(Activity context, onClickListener listener) {
        GroupChatDialog dialog = new GroupChatDialog(context);
        dialog.setMainViewRes(R.layout.groupchat_dialog_leave);
        dialog.setGoButtonText(context.getResources().getString(R.string.button_leave));
        dialog.setGoButtonListener(listener);
        return dialog;
    }
    
    public static GroupChatDialog getDeleteDialog(Activity context, onClickListener listener) {
        GroupChatDialog dialog = new GroupChatDialog(context);
        dialog.setMainViewRes(R.layout.groupchat_dialog_delete);
        dialog.setGoButtonText(context.getResources().getString(R.string.button_leave));
        dialog.setGoButtonListener(listener);
        return dialog;
    }
    
    public static GroupChatDialog getRemoveUserDialog(Activity context, String name, onClickListener listener) {
        GroupChatDialog dialog = new GroupChatDialog(context);
        // setMainViewRes returns the inflated layout, which is needed to reach the text view
        // inside it.
        View mainView = dialog.setMainViewRes(R.layout.groupchat_dialog_delete_user);
        dialog.setGoButtonText(context.getResources().getString(R.string.button_remove));
        dialog.setGoButtonListener(listener);
        TextView removeUserTextView = (TextView) mainView.findViewById(R.id.groupchat_dialog_remove_user);
        // The user's name is substituted into the resource's format string, so the string must
        // have exactly one placeholder for it.
        String participantDisplayName = String.format(context.getResources().getString(R.string.gc_delete_user_text), name);
        removeUserTextView.setText(participantDisplayName);
        return dialog;
    }
    
    public static GroupChatDialog getInviteUserDialog(Activity context, GroupChat groupChat, onClickListener goListener, onClickListener backListener) {
        GroupChatDialog dialog = new GroupChatDialog(context);
        View mainView = dialog.setMainViewRes(R.layout.groupchat_dialog_invite);
        // Both buttons get caller listeners here, so the caller decides what decline does as well
        // as join.
        dialog.setBackButtonText(context.getResources().getString(R.string.button_decline));
        dialog.setGoButtonText(context.getResources().getString(R.string.button_join));
        dialog.setBackButtonListener(backListener);
        dialog.setGoButtonListener(goListener);
        TextView inviteTextView = (TextView) mainView.findViewById(R.id.groupchat_dialog_invite_user);
        // Arguments are the owner name, subject and member count in that order; the owner name is
        // null when no member has the owner's login, so the text may show "null".
        String invitationDisplay = String.format(context.getResources().getString(R.string.gc_invitation_info),
                        getOwnerName(groupChat), groupChat.getSubject(), groupChat.getMembers().size());
        inviteTextView.setText(invitationDisplay);
        
        return dialog;
    }

    /**
     * Linear scan of the members for the owner's login, returning the first match's repository
     * name or null. Each member's login must be non-null, since equals is called on it.
     */
    private static String getOwnerName(GroupChat groupChat) {
        String result = null;
        String ownerLogin = groupChat.getOwner();
        for(GroupChatMember member : groupChat.getMembers()) {
            if(member.getLogin().equals(ownerLogin)) {
                GroupChatContact contact = new GroupChatContact(member);
                result = contact.getRepositoryName();
                break;
            }
        }
        return result;
    }

    public static GroupChatDialog startGroupChatDialog(Activity context) {
        GroupChatDialog dialog = new GroupChatDialog(context);
        dialog.setMainViewRes(R.layout.groupchat_dialog_start_group);
        // Only the go button is shown, and its listener just dismisses the dialog.
        dialog.setBackButtonVisibile(false);
        dialog.setGoButtonListener(new onClickListener() {
            @Override
            public void onClick(RegistrationDialog dialog, Object... params) {
                dialog.dismiss();
            }
        });
        dialog.setGoButtonText(context.getResources().getString(R.string.button_start_gc));
        dialog.setGoButtonIcon(R.drawable.msg_dialog_done);
        dialog.setGoButtonIconVisible(true);
        return dialog;
    }
}
