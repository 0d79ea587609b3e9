package unique.packagename;

/**
 * Configuration class created based on build.gradle.
 */
public final class BuildConfig {
	public static final int VERSION_CODE = 95;
	public static final int TUNNEL_ENABLED = 0;
	public static final boolean VIDEO_ENABLED = true;

	public static final String VERSION_NAME = "1.2.1-1-g73f24b8";
	public static final String APP_PACKAGE = "null";
	public static final String APP_NAME = "Callora";
	public static final String FLAVOR = "fabric";

	public static final boolean DEBUG = false;
	public static final String BUILD_TYPE = "release";

	public static final String APPLICATION_ID = "com.callora.callora";
}
