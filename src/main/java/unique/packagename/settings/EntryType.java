/*
 * Lists the four storage types a setting default may use.
 */
package unique.packagename.settings;

/**
 * Type in which a setting's default value is written to its storage.
 */
public enum EntryType {
	STRING,
	INT,
	LONG,
	BOOLEAN
}
