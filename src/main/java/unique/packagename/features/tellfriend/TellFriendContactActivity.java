/*
 * Behaves exactly like TellFriendActivity; it adds no members of its own.
 */
package unique.packagename.features.tellfriend;

public class TellFriendContactActivity extends TellFriendActivity {
}
