package app.resources;

/**
 * Ids for theme styles.
 */
public abstract class StyleIds {

	/** Theme style resource id */
	public static final int themeStyle = 2131886159;
}
