/*
 * Callbacks for the outcome of registering or unregistering the push token: success, removal or
 * failure.
 */
package unique.packagename.service.cloud;

/**
 * Told by CloudMessagingUtil how sending the push token to the API server ended.
 */
public interface CloudMessagingRegistrationListener {

    void onRegistered();

    void onUnRegistered();

    void onFailed();
}
