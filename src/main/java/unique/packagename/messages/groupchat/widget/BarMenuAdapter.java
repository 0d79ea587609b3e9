/*
 * Declares an empty public class with no fields or methods.
 */
package unique.packagename.messages.groupchat.widget;

public class BarMenuAdapter {

}
