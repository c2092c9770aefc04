/*
 * Single callback that reports a click on a header.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive;

public interface PerformHeaderClick {

    void onHeaderClick();

}
