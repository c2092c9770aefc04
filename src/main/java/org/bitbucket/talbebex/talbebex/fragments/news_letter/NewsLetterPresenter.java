/*
 * Validates an address in two steps, first with the platform's EMAIL_ADDRESS pattern and then with
 * Utils.isEmailValid. If either check fails, showInvalidEmail is called on the caller's thread. A
 * valid address is sent from a new thread through the request class, which is also given the view.
 */
package org.bitbucket.talbebex.talbebex.fragments.news_letter;

import android.util.Patterns;

import org.bitbucket.talbebex.talbebex.rest.requests.KathTvRequest;
import org.bitbucket.talbebex.talbebex.utils.Utils;

class NewsLetterPresenter implements NewsLetterContract.Presenter {
    final String TAG = "tv";
    NewsLetterContract.View mNewsletterView;

    NewsLetterPresenter(NewsLetterContract.View newsletterView) {
        mNewsletterView = newsletterView;
    }

    @Override
    public void subscribe(final String eMail) {
        if (Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
            if (Utils.isEmailValid(eMail)) {
                // Each valid call starts its own thread, so pressing the button repeatedly sends
                // repeated requests.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        KathTvRequest request = new KathTvRequest();
                        request.sendNewsletter(eMail, mNewsletterView);
                    }
                }).start();
            } else {
                mNewsletterView.showInvalidEmail();
            }
        } else {
            mNewsletterView.showInvalidEmail();
        }
    }
}
