package org.bitbucket.talbebex.talbebex.fragments.news_letter;

public interface NewsLetterContract {
    /**
     * Views for News Letter fragment should implement this interface.
     */
    interface View {
        void showSuccess();

        void showServerError();

        void showInvalidEmail();
    }

    /**
     * Receives the raw e-mail text exactly as typed.
     */
    interface Presenter {
        void subscribe(String eMail);
    }
}
