/*
 * Exposes the styleable arrays generated for the app's resources under this package, so code here
 * can use R$styleable.TitleBar.
 */
package unique.packagename;

/**
 * The styleables of the app (declared in res/values/attrs.xml), as generated into
 * com.beeptool.beeptool.R.styleable.
 */
public final class R$styleable {

    /**
     * Refers to the same array as the generated one, not a copy.
     */
    public static final int[] TitleBar = com.beeptool.beeptool.R.styleable.TitleBar;

    /**
     * Private so the holder is never instantiated.
     */
    private R$styleable() {
    }
}
