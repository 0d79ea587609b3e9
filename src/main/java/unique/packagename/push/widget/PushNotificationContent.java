/*
 * Base class for push notification panels. Each constructor inflates the subclass's layout
 * directly into this RelativeLayout. Subclasses then fill the panel from an intent. setAvatar
 * chooses between the stored SIP avatar thumbnail and the phone contact's photo.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.util.IImageRepository;
import unique.packagename.util.StorageUtils;

public abstract class PushNotificationContent extends RelativeLayout {

  public PushNotificationContent(Context context) {
    super(context);
    // init calls the abstract getNotificationLayout from inside the superclass constructor. That
    // runs before subclass field initialisers and constructor bodies, so an override must return a
    // constant and must not touch subclass fields.
    init(context);
  }
  
  public PushNotificationContent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  public PushNotificationContent(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }
  
  IImageRepository.IImageRepositoryCallback<Contact> mImageReadyCallback = new IImageRepository.IImageRepositoryCallback<Contact>() {
    @Override
    public void onImageReady(Contact contact, Bitmap bmp) {
    }
  };
  
  private void init(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(getNotificationLayout(), this);
  }
  
  abstract protected int getNotificationLayout();

  abstract public void setNotificationContentFromIntent(Intent intent);

  protected void setAvatar(ImageView avatarIcon, String mMessageDisplayName) {
    // A leading "+" is dropped before the login lookup; for example, "+4812" is looked up as
    // "4812".
    if(mMessageDisplayName.startsWith("+"))
      mMessageDisplayName = mMessageDisplayName.substring(1);
    String login = VippieApplication.getSipManager().getSipContactsSynchronizationManager().getVippieLoginForNumber(mMessageDisplayName);
    String iconName = VippieApplication.getSipManager().getAvatarsManager().getThumbnailFilename(login);
    Bitmap avatarImage = null;
    
    // The literal string "null" from getThumbnailFilename means there is no thumbnail. Otherwise
    // the file avatars/<login>_thumbnail.jpg is decoded; note the path is built from login, not
    // from iconName. If displayAvatar returns false, the contact photo is used instead.
    if (!("null".equals(iconName))) {
      String iconPath = StorageUtils.getFolder("avatars/") + login + "_thumbnail.jpg";
      avatarImage = BitmapFactory.decodeFile(iconPath);
      if(!AvatarShapeFactory
          .getDefaultAvatarShape()
          .displayAvatar(avatarIcon, avatarImage)) {
        setNativeAvatarIcon(avatarIcon, mMessageDisplayName);
      }
    } else {
      setNativeAvatarIcon(avatarIcon, mMessageDisplayName);
    }
  }

  private void setNativeAvatarIcon(ImageView avatarIcon, String messageDisplayName) {
    Contact contact = getContactFromDisplayname(messageDisplayName);
    // The contact photo goes through the same avatar shape as the SIP thumbnail, so both paths
    // look alike.
    Bitmap avatar = VippieApplication.getContactsRepository().getContactPhoto(contact, mImageReadyCallback);
    AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(avatarIcon, avatar);
  }
  
  private Contact getContactFromDisplayname(String messageDisplayName) {
    ContactsRepository repository = VippieApplication.getContactsRepository();
    // A null name gives a null contact, which is passed straight on to getContactPhoto.
    return  (messageDisplayName != null)? repository.fetch(messageDisplayName, true): null;
  }
  
  public int getDefaultAvatar() {
    return R.drawable.ic_contact_round;
  }
}
