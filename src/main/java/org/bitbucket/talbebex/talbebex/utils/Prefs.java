/*
 * Holds a static instance slot and a SharedPreferences field, both starting out null.
 */
package org.bitbucket.talbebex.talbebex.utils;

import android.content.SharedPreferences;

public class Prefs{
    private static Prefs mInstance;
    private SharedPreferences mSharedPreferences = null;

}
