/*
 * Callbacks that each take one address, through the method that matches the kind of address it was
 * found to be.
 */
package unique.packagename.messages;

/**
 * Receives an address from AddressHandleDispatcher, split by the kind of address it is.
 */
public interface IAddressHandler {
	void handleAsSipAddress(String address);

	void handleAsXmppAddress(String address);

	void handleUnresolvedAddress(String address);
}
