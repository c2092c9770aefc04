/*
 * Shows a timed error alert saying no message was chosen. fragment must be set before run, because
 * its mContext supplies both strings.
 */
package org.bitbucket.talbebex.talbebex.fragments.contact_us;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.utils.Utils;

class ShowMessageNotSelectedError implements Runnable {
    ContactUsFragment fragment;

    @Override
    public void run() {
        Utils.showTimedAlert(fragment.mContext, fragment.mContext.getString(R.string.error), fragment.mContext.getString(R.string.error_contact_us_message_not_selected));
    }
}
