/*
 * Empty class with no fields or methods, holding no state.
 */
package unique.packagename.contacts;

class NewContactsRepository$1
{
}
