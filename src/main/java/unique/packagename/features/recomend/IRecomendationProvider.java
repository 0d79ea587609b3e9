/*
 * Implementers post view changes to the main thread; the already-set callback carries the
 * recommender on record.
 */
package unique.packagename.features.recomend;

/**
 * Receives the replies of RecomendationProvider requests; called on its background thread.
 */
public interface IRecomendationProvider {

	void onWhoRecomendsResponse(String type, String displayName);

	void onRecomenderSetResponse(String response);

	void onRecomenderAlreadySet(String recomender);
}
