/*
 * Base RecyclerView adapter for group chat member lists. setData stores the group's member list
 * and owner login, then calls the subclass's refreshMembers hook. The static setAvatar picks an
 * avatar bitmap for a member: the user's own profile image, else a stored thumbnail file, else the
 * photo of the linked Android contact.
 */
package unique.packagename.messages.groupchat.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.features.profile.MyProfileManager;
import unique.packagename.messages.GroupChatFragment;
import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;
import unique.packagename.util.StorageUtils;

public abstract class BaseGCMenuListAdapter extends RecyclerView.Adapter {

    protected Activity                                               mContext;
    protected LayoutInflater                                         mInflater;
    private List<GroupChatMember>                                               mMembers;
    protected String                                                         mOwnerLogin;
    /**
     * Default callback with an empty body, available to subclasses that pass it to setAvatar.
     */
    protected IImageRepositoryCallback<Contact>                      mImageReadyCallback = new IImageRepositoryCallback<Contact>() {
                                                                                             @Override
                                                                                             public void onImageReady(Contact notifyObject,
                                                                                                     Bitmap bitmap) {

                                                                                             }
                                                                                         };

    public BaseGCMenuListAdapter(Activity context) {
        mContext = context;
        mMembers = new ArrayList<GroupChatMember>();
        mInflater = mContext.getLayoutInflater();
    }   

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever members are reordered or removed.
        return position;
    }

    /**
     * Called by setData after mMembers and mOwnerLogin are updated, so implementations can read
     * both.
     */
    protected abstract void refreshMembers();

    protected List<GroupChatMember> getItems() {
        return mMembers;
    }
    
    /**
     * Stores the list returned by getMembers, not a copy made here.
     */
    public void setData(GroupChat groupChat) {
        mMembers = groupChat.getMembers();
        mOwnerLogin = groupChat.getOwner();
        refreshMembers();
    }
    
    private static void setMyOwnAvatarImage(ImageView imageView) {
        // Own avatar: use the same bitmap as the profile.
        Bitmap myAvatarImageBitmap = MyProfileManager.loadMyAvatarImageBitmap();
        if (imageView != null) {
            setAvatartImage(myAvatarImageBitmap, imageView);
        }
    }

    private static boolean setAvatartImage(Bitmap bitmap, ImageView imageView) {
        return AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(imageView, bitmap);
    }
    
    /**
     * Resolution order: own login goes to the profile bitmap; otherwise a thumbnail file is tried,
     * and if there is none or displayAvatar returns false, the native contact photo is used. The
     * contact's login must be non-null, because equals is called on it.
     */
    public static void setAvatar(GroupChatContact groupChatContact, ImageView imageView,
            IImageRepositoryCallback<Contact> callback) {
        String addressName = groupChatContact.getLogin();
        if (addressName.equals(GroupChatFragment.getVippieLogin())) {
            // Own avatar: use the same bitmap as the profile.
            setMyOwnAvatarImage(imageView);
        } else {
            // The thumbnail filename is compared with the literal string "null", not a null
            // reference, to decide whether a stored avatar exists.
            boolean avatarPresent = !"null".equals(VippieApplication.getSipManager().getAvatarsManager().getThumbnailFilename(addressName));
            if (avatarPresent) {
                // Path is the avatars folder plus login and "_thumbnail.jpg"; for login "bob" the
                // file is "bob_thumbnail.jpg" in that folder.
                Bitmap bitmap = BitmapFactory.decodeFile(StorageUtils.getFolder("avatars/")
                        + addressName + "_thumbnail.jpg");
                boolean avatarDisplayed = AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(imageView, bitmap);
                if (!avatarDisplayed) {
                    setNativeAvatarIcon(imageView, groupChatContact, callback);
                }
            } else {
                setNativeAvatarIcon(imageView, groupChatContact, callback);
            }

        }
    }

    /**
     * The contact may be null when the member has no linked contact id, and it is passed to the
     * repository and displayAvatar as is. The callback is passed to getContactPhoto.
     */
    private static void setNativeAvatarIcon(ImageView imageView, GroupChatContact groupChatContact,
            IImageRepositoryCallback<Contact> callback) {
        // Checking for native Android Contact and its avatar.
        Contact nativeAndroidContact = getContactFromId(groupChatContact.getContactId());
        Bitmap nativeBitmap = VippieApplication.getContactsRepository().getContactPhoto(nativeAndroidContact,
                callback);
        AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(imageView, nativeBitmap, nativeAndroidContact);
    }
    
    /**
     * A contact id of -1 means no linked Android contact, and null is returned without querying
     * the repository.
     */
    private static Contact getContactFromId(long contactId) {
        ContactsRepository contactsRepository = VippieApplication.getContactsRepository();
        Contact nativeAndroidContact = null;
        if (contactId != -1) {
            nativeAndroidContact = contactsRepository.fetch(contactId, true);
        }
        return nativeAndroidContact;
    }
    

}
