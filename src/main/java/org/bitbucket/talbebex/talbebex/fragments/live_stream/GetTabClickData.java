/*
 * Declares one callback that takes a position and a page id.
 */
package org.bitbucket.talbebex.talbebex.fragments.live_stream;

public interface GetTabClickData {

    void onTabClick(int currentPosition,String page_id);
}
