/*
 * Callbacks for finished avatar downloads, keyed by login for contacts, while the own profile
 * avatar needs no key.
 */
package unique.packagename.features.avatar;

/**
 * Told by AvatarManager when avatars have been downloaded.
 */
public interface IAvatarListener {

	public void onNewAvatarThumbnailDownloaded(String login);

	public void onNewAvatarDownloaded(String login);

	public void onMyProfileAvatarDownloaded();
}
