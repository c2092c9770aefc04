/*
 * Runs a D-pad driven contact form with a name field, an e-mail field, three message radio buttons
 * and a send button. These views are kept in mFocusedViews in that focus order, and each is tagged
 * with its index. Direction keys move focus through the list, and the center key opens the
 * keyboard on a text field or clicks the other views. The shared focus listener keeps
 * mFocusedViewIndex on the focused entry. Clicking a radio button stores its text as the message,
 * and send validates the form and runs SendContactUsRunnable. The request reports back through
 * showSuccessMessage or showErrorMessage. onAttach must run before onCreateView, which reads
 * mContext.
 */
package org.bitbucket.talbebex.talbebex.fragments.contact_us;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.model.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class ContactUsFragment extends Fragment implements FragmentNavigationBinder, ContactUsContract.View {

    /**
     * Set in onAttach. It is package-visible so the error runnables can read their alert context
     * from it.
     */
    Context mContext;
    final String TAG = "tv";
    private MainBinder mMainBinder;
    private boolean mIsTV;
    private boolean mIsVisible;
    /**
     * Always a ContactUsPresenter, which sendForm casts it back to.
     */
    private ContactUsContract.Presenter mPresenter;

    private TextView mContacts, mAddress;
    private TextView mFormular;
    private EditText mName, mEmail;
    private Button mSend;

    private ScrollView mContactUsScroll;

    private List<View> mFocusedViews;
    /**
     * Position in mFocusedViews of the focused view; it stays 0 until a tagged view gains focus.
     */
    private int mFocusedViewIndex = 0;

    /**
     * Label text of the last clicked radio button. Empty means no message was chosen, which
     * sendForm reports as an error.
     */
    private String mMessage = "";

    ResourceLoader resource;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Throws ClassCastException if the host does not implement MainBinder.
        mMainBinder = (MainBinder) this.mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        mIsTV = Utils.isTelevision(mContext);

        mContacts = (TextView) rootView.findViewById(R.id.tvContacts);
        mAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        mName = (EditText) rootView.findViewById(R.id.etContactName);
        mEmail = (EditText) rootView.findViewById(R.id.etContactEmail);
        mSend = (Button) rootView.findViewById(R.id.btnContactSend);
        // The order here fixes both the tags and the focus order: 0 name, 1 e-mail, 2 to 4 the
        // radio buttons, 5 send.
        mFocusedViews = new ArrayList<>();
        mFocusedViews.add(mName);
        mFocusedViews.add(mEmail);
        mFocusedViews.add(rootView.findViewById(R.id.rbContactMessageBooklet));
        mFocusedViews.add(rootView.findViewById(R.id.rbContactMessageDonation));
        mFocusedViews.add(rootView.findViewById(R.id.rbContactMessageQuestion));
        mFocusedViews.add(mSend);
        // All six views share one focus listener and one click listener, which tell them apart by
        // tag and id.
        for (View view : mFocusedViews) {
            view.setOnFocusChangeListener(mFocusChangeListener);
            view.setOnClickListener(mClickListener);
        }
        // Only the two text fields get the editor-action listener, which hides the keyboard.
        mName.setOnEditorActionListener(mSoftKeyBoardDoneClickListener);
        mEmail.setOnEditorActionListener(mSoftKeyBoardDoneClickListener);

        setupTypefaces();
        setupAddressText();

        setupFocusableViews();

        // Created last, with this fragment as its view.
        mPresenter = new ContactUsPresenter(this, mContext);

        return rootView;
    }

    private void setupTypefaces() {
        // Three fonts: light condensed for the contacts text, condensed for the send button and
        // regular Roboto for the address.
        Typeface fContacts = Typeface.createFromAsset(mContext.getAssets(),  Constants.Font.ROBOTO_CONDENSED_LIGHT);
        mContacts.setTypeface(fContacts);

        Typeface fForms = Typeface.createFromAsset(mContext.getAssets(),  Constants.Font.ROBOTO_CONDENSED);
        mSend.setTypeface(fForms);

        Typeface fAddress = Typeface.createFromAsset(mContext.getAssets(),  Constants.Font.ROBOTO);
        mAddress.setTypeface(fAddress);
    }

    @SuppressWarnings("deprecation")
    private void setupAddressText() {
        // From API level 24 the two-argument fromHtml with legacy mode is used. Older devices take
        // the one-argument form, whose deprecation warning is suppressed above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mAddress.setText(Html.fromHtml(getString(R.string.contact_us_address_html), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mAddress.setText(Html.fromHtml(getString(R.string.contact_us_address_html)));
        }
    }

    private void setupFocusableViews() {
        // The listeners cast a view's tag to its index in this list, which onCreateView fills
        // with the form's views in focus order.
        Utils.setIndexTags(mFocusedViews);
    }

    @Override
    public void onShown() {
        // onShown and onHidden only toggle mIsVisible.
        mIsVisible = true;
    }

    @Override
    public void onHidden() {
        mIsVisible = false;
    }

    @Override
    public void onDirectionKey(int direction) {
        // Up moves focus back one entry, or returns to the headers from the first entry.
        // Down moves forward one and wraps to the first after the last. Other directions do
        // nothing.
        switch (direction) {
            case Constants.Direction.UP:
                // Depends on mFocusedViewIndex being current. E.g. on the e-mail field (1), Up
                // focuses the name field (0), and on the name field Up leaves the form.
                if (mFocusedViewIndex != 0) {
                    Utils.forceFocus(mFocusedViews.get(mFocusedViewIndex - 1));
                } else {
                    mMainBinder.returnToHeaders();
                }
                break;
            case Constants.Direction.DOWN:
                // With six entries, Down from send (5) returns to the name field (0).
                if (mFocusedViewIndex < mFocusedViews.size() - 1) {
                    Utils.forceFocus(mFocusedViews.get(mFocusedViewIndex + 1));
                } else  {
                    Utils.forceFocus(mFocusedViews.get(0));
                }
                break;
        }
    }

    @Override
    public void onCenterKey(View view) {
        Log.d(TAG, "Contact us view " + view);
        // Text fields only ask the host to show the keyboard. Radio buttons and send are clicked,
        // which runs mClickListener, and any other id does nothing.
        switch (view.getId()) {
            case R.id.etContactName:
            case R.id.etContactEmail:
                mMainBinder.setKeyboardShown(true);
                break;
            case R.id.rbContactMessageBooklet:
            case R.id.rbContactMessageDonation:
            case R.id.rbContactMessageQuestion:
            case R.id.btnContactSend:
                view.performClick();
                break;
        }
    }

    //setOnFocusChangeListener
    private final View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus on any view always hides the keyboard.
            if (!hasFocus) {
                mMainBinder.setKeyboardShown(false);
            }

            // Only a gain of focus on a tagged view moves the index; losing focus leaves the index
            // on the old entry.
            if (v.getTag() != null && hasFocus) {
                mFocusedViewIndex = (Integer) v.getTag();
            }

            onFocusChanged();

            switch (v.getId()) {
            }
        }
    } ;

    //setOnClickListener
    private  final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Moves focus to the clicked view by its tag, so the index follows clicks as well as
            // key moves.
            if (view.getTag() != null) {
                Utils.forceFocus(mFocusedViews.get((Integer) view.getTag()));
            }

            switch (view.getId()) {
                case R.id.rbContactMessageBooklet:
                case R.id.rbContactMessageDonation:
                case R.id.rbContactMessageQuestion:
                    // Stores the button's label, so the message sent is whatever text the layout
                    // shows on it.
                    mMessage = ((RadioButton) view).getText().toString();
                    break;
                case R.id.btnContactSend:
                    sendForm();
                    break;
            }
        }
    };

    /**
     * Checks the name, then the e-mail (with the newsletter's rules), then the chosen message, and
     * shows the first failure's alert; a complete form goes to the portal.
     */
    private void sendForm() {
        // Both fields are trimmed first, so a name made only of spaces counts as empty.
        String name = mName.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        if (name.isEmpty()) {
            ShowNameEmptyError error = new ShowNameEmptyError();
            error.fragment = this;
            error.run();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || !Utils.isEmailValid(email)) {
            ShowEmailValidationError error = new ShowEmailValidationError();
            error.fragment = this;
            error.run();
        } else if (mMessage.isEmpty()) {
            ShowMessageNotSelectedError error = new ShowMessageNotSelectedError();
            error.fragment = this;
            error.run();
        } else {
            SendContactUsRunnable send = new SendContactUsRunnable();
            send.presenter = (ContactUsPresenter) mPresenter;
            send.name = name;
            send.email = email;
            send.message = mMessage;
            // run() is called directly rather than on a new thread, so the request starts on the
            // calling thread.
            send.run();
        }
    }

    //setup keyboard actions
    private final TextView.OnEditorActionListener mSoftKeyBoardDoneClickListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action hides the keyboard, and returning true marks the action as
            // consumed.
            mMainBinder.setKeyboardShown(false);
            return true;
        }
    };

    @Override
    public void focusFirstItem() {
        // Focuses the name field, which is the first entry.
        Utils.forceFocus(mFocusedViews.get(0));
    }

    /**
     * Shows the alert and returns to the headers, then empties the form so the next visit starts
     * blank.
     */
    @Override
    public void showSuccessMessage() {
        Utils.showTimedAlert(mContext, mContext.getString(R.string.success), mContext.getString(R.string.success_contact_us));
        mMainBinder.returnToHeaders();
        clearForm();
        handleNavigation(1);
    }

    /**
     * Posts the alert through the host activity's runOnUiThread, so it may be called from another
     * thread. The cast needs the context to be an Activity.
     */
    @Override
    public void showErrorMessage() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showTimedAlert(mContext, mContext.getString(R.string.error), mContext.getString(R.string.error_server_respond));
            }
        });
    }

    private void clearForm() {
        // Resetting mMessage means a resend without a new choice fails the message check. The text
        // fields are emptied and the radio buttons unchecked, while the send button is left as it
        // is.
        mMessage = "";
        for (int i = 0; i < mFocusedViews.size(); i++) {
            if (mFocusedViews.get(i) instanceof EditText) {
                ((EditText) mFocusedViews.get(i)).setText("");
            } else if (mFocusedViews.get(i) instanceof RadioButton) {
                ((RadioButton) mFocusedViews.get(i)).setChecked(false);
            }
        }
    }

    private void handleNavigation(int position) {
        switch (position) {
            default:
                return;
        }
    }

    private void onFocusChanged() {
    }
}
