/*
 * Single-method callback through which a fetched string is handed to whoever asked for it.
 */
package unique.packagename.features.resources;

/**
 * Receives a string resource fetched by ResourceGeter; called on its background thread.
 */
public interface IResourceProvider {

	void onResource(String resource);
}
