/*
 * A single no-argument callback; implementers react in onChange.
 */
package unique.packagename.contacts;

public interface ContactInfoFragment$NumbersListAdapter$ChangeDefaultNumberListener {

    void onChange();
}
