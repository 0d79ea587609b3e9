/*
 * Listener for a user search that runs several kinds of query. onStart, onEnd and onError mark the
 * life cycle, onUpdateView asks for a redraw, and each result callback receives the users matched
 * by email, number, id or all queries together.
 */
package unique.packagename.features.search;

import java.util.ArrayList;

/**
 * Callbacks of UserSearch: the users found for each kind of query, and the search life cycle.
 * IUserSearch interface have to be implemented in owner class.
 */
public interface IUserSearch {

	void onStart();

	void onEnd();

	void onError();

	void onUpdateView();

	void onAllQueryUsersFound(ArrayList<FoundUser> entries);

	void onEmail(ArrayList<FoundUser> entries);

	void onNumber(ArrayList<FoundUser> entries);

	void onVippieId(ArrayList<FoundUser> entries);

	void onFoundUserAdd(FoundUser user);
}
