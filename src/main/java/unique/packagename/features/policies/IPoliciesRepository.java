package unique.packagename.features.policies;

public interface IPoliciesRepository {

	/** to add new entry */
	void add(Policy policy);

	/** Fetch entry. If not found created new default */
	Policy fetch(String identity, int type);

	/**
	 * Looks up the row by the identifier and type carried in the parcelable; like the other fetch,
	 * it returns a new unsaved default when no row matches.
	 */
	Policy fetch(Policy.FetchValues fetchValues);

	/** Update specified */
	void update(Policy policy);

}
