/*
 * Declares a named list type for the shared-group items a contact has.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;

public class CommonChats extends ArrayList<CommonChat> { }
