/*
 * Sends the name, e-mail and chosen message through a new KathTvRequest, handing over the
 * presenter's view. All four fields must be set before run.
 */
package org.bitbucket.talbebex.talbebex.fragments.contact_us;

import org.bitbucket.talbebex.talbebex.rest.requests.KathTvRequest;

class SendContactUsRunnable implements Runnable {
    ContactUsPresenter presenter;
    String name;
    String email;
    String message;

    @Override
    public void run() {
        KathTvRequest request = new KathTvRequest();
        request.sendContactUs(name, email, message, presenter.mView);
    }
}
