/*
 * Combines contact click handling and context-menu handling under one type and adds no methods.
 */
package unique.packagename.contacts;

public interface IXmppContactEntryHandler extends IContactEntryClickHandler,
		IContactEntryContextMenuHandler {
}
