/*
 * Shows a timed error alert with the e-mail validation text. fragment must be set before run,
 * since its mContext supplies the strings.
 */
package org.bitbucket.talbebex.talbebex.fragments.contact_us;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.utils.Utils;

class ShowEmailValidationError implements Runnable {
    ContactUsFragment fragment;

    @Override
    public void run() {
        Utils.showTimedAlert(fragment.mContext, fragment.mContext.getString(R.string.error), fragment.mContext.getString(R.string.error_e_mail_validation));
    }
}
