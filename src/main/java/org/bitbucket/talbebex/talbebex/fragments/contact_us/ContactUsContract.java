/*
 * Pairs an empty presenter interface with a view that shows a success or error message.
 */
package org.bitbucket.talbebex.talbebex.fragments.contact_us;

public interface ContactUsContract {

    interface Presenter {

    }

    interface View {

        void showSuccessMessage();

        void showErrorMessage();
    }
}
