/*
 * Holds the view and context it is built with. mView is package-visible so SendContactUsRunnable
 * can pass it to the request.
 */
package org.bitbucket.talbebex.talbebex.fragments.contact_us;

import android.content.Context;

public class ContactUsPresenter implements ContactUsContract.Presenter {

    ContactUsContract.View mView;
    private Context mContext;

    ContactUsPresenter(ContactUsContract.View view, Context context) {
        this.mView = view;
        this.mContext = context;
    }

}
