package com.zenvavan.saxfilter;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Resource library.
 */
public class Stringlib {

	/**
	 * The base name follows the package, for example com.zenvavan.saxfilter.Strings.
	 */
	private static final String BUNDLE = Stringlib.class.getPackage().getName() + ".Strings";

	/**
	 * Returns the resource bundle matching the current threads locale loaded from <tt>Strings</tt> or parent locale.
	 */
	public static ResourceBundle getResourceBundle() {
		// The locale is per thread, so results depend on the calling thread.
		return ResourceBundle.getBundle(BUNDLE, PipelineEnvironment.getThreadLocale());
	}

	/**
	 * Translate, format, and return the designated string.
	 */
	public static String T(final String key, final Object... args) {
		// A missing key throws MissingResourceException. args fill the {0}, {1}… placeholders in
		// order.
		return MessageFormat.format(getResourceBundle().getString(key), args);
	}
}
