/*
 * Shows a timed error alert whose body is the caller's error string, with the title taken from the
 * fragment's context.
 */
package org.bitbucket.talbebex.talbebex.fragments.contact_us;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.utils.Utils;

class ShowError implements Runnable {
    ContactUsFragment fragment;
    String error;

    @Override
    public void run() {
        Utils.showTimedAlert(fragment.mContext, fragment.mContext.getString(R.string.error), error);
    }
}
