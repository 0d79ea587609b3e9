/*
 * Callbacks for a lookup of one phone number: start and end bracket the search, and a found or
 * not-found call reports the outcome, carrying either the matched user or the number that was
 * searched.
 */
package unique.packagename.features.search;

/**
 * Callbacks of CheckNumberForVippie: whether a phone number belongs to a user of the service.
 */
public interface INumberSearch {

	void onSearchStart();

	void onSearchEnd();

	void onFoundVippieByNb(FoundUser user);

	void onNotFoundVippieByNb(String number);
}
