/*
 * Declares an enum with no constants, so it has no values.
 */
package org.bitbucket.talbebex.talbebex.enums;

public enum Popup {
    ;
}
