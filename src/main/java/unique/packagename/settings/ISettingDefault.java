/*
 * Describes one setting default; the value stays as text and getType tells how to store it.
 */
package unique.packagename.settings;

/**
 * A stored setting: its key, its default value as text and the type it is stored as.
 */
public interface ISettingDefault {

	String getKey();

	String getDefaultValue();

	EntryType getType();
}
