package org.bitbucket.talbebex.talbebex.utils;

/**
 * Name of the shared preferences file.
 */
public class Constant {
	// shared preference file
	public static final String PREFS_FILENAME = "ktv_pres";
}
