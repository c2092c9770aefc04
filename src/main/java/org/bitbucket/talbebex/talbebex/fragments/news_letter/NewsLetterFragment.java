/*
 * A newsletter signup screen meant for D-pad navigation, with an email field at index 0 and a
 * button at index 1 of mFocusedViews. Each view's tag holds that index: the focus listener copies
 * it into mFocusedViewIndex, and onDirectionKey moves focus from it. A click forces focus onto the
 * clicked view and forwards a center-key release to DPadNavigator. onCenterKey opens the keyboard
 * for the field; for the button it checks connectivity first and then hands the text to the
 * presenter. The presenter reports back through showSuccess, showInvalidEmail or showServerError.
 * The two error callbacks post their work to the UI thread because the request runs on a worker
 * thread.
 */
package org.bitbucket.talbebex.talbebex.fragments.news_letter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.DPadNavigator;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class NewsLetterFragment extends Fragment implements FragmentNavigationBinder, NewsLetterContract.View {
    Context mContext;
    final String TAG = "tv";
    private MainBinder mMainBinder;
    private NewsLetterContract.Presenter mPresenter;
    private TextView mNewsTitle, mNewsLetterText;
    private Button mGetNewsBtn;
    private EditText mNewsLetter;
    /**
     * Shared by the field and the button.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forcing focus first puts the navigator and mFocusedViewIndex on the clicked view
            // before the key is forwarded.
            if(v.getTag() != null) {
                // The tag is an Integer index into mFocusedViews, set in onCreateView, so it
                // unboxes straight to a list position.
                Utils.forceFocus(mFocusedViews.get((int) v.getTag()));
            }
            switch (v.getId()) {
                case R.id.etNewsLetter:
                case R.id.btnGetNews:
                    DPadNavigator.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), v);
                    break;
            }
        }
    };

    /**
     * List order defines navigation order and must match the tags, with 0 for the field and 1 for
     * the button.
     */
    private List<View> mFocusedViews;
    /**
     * Kept current only by the focus listener; onDirectionKey reads it but never writes it.
     */
    private int mFocusedViewIndex = 0;
    private final View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                switch (v.getId()) {
                    case R.id.btnGetNews:
                        // Both cases copy the tag, so the index follows focus whether it moved by
                        // key, touch or forceFocus.
                        mFocusedViewIndex = (int) v.getTag();
                        break;
                    case R.id.etNewsLetter:
                        mFocusedViewIndex = (int) v.getTag();
                        break;
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException if the host does not implement MainBinder.
        mMainBinder = (MainBinder) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance, not once per view, so it survives
        // the view being recreated.
        mPresenter = new NewsLetterPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_letter, container, false);

        mNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
        mNewsLetterText = (TextView) view.findViewById(R.id.tvNewsLetter);
        mNewsLetter = (EditText) view.findViewById(R.id.etNewsLetter);
        // The tag values double as list indexes for the click and focus listeners.
        mNewsLetter.setTag(0);
        mNewsLetter.setOnClickListener(mClickListener);
        mNewsLetter.setOnFocusChangeListener(mFocusChangeListener);
        mNewsLetter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action hides the keyboard and moves focus to the button. Returning
                // true consumes the event.
                mMainBinder.setKeyboardShown(false);
                // Index 1 is the button, so pressing done in the field goes straight to submit.
                Utils.forceFocus(mFocusedViews.get(1));
                return true;
            }
        });
        mGetNewsBtn = (Button) view.findViewById(R.id.btnGetNews);
        mGetNewsBtn.setTag(1);
        mGetNewsBtn.setOnClickListener(mClickListener);
        mGetNewsBtn.setOnFocusChangeListener(mFocusChangeListener);


        setupNewsLetterText();
        applyFonts();
        // Runs after the views are found and tagged, since the list holds those references.
        setupFocusedViews();

        return view;
    }

    private void setupNewsLetterText() {
        // On API 24 and up the flagged overload is used; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mNewsLetterText.setText(Html.fromHtml(getString(R.string.newsletter_html), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mNewsLetterText.setText(Html.fromHtml(getString(R.string.newsletter_html)));
        }
    }

    private void applyFonts() {
        Typeface roboto_condensed_regular = Typeface.createFromAsset(mContext.getAssets(), Constants.Font.ROBOTO_CONDENSED);
        mGetNewsBtn.setTypeface(roboto_condensed_regular);

        Typeface roboto_regular = Typeface.createFromAsset(mContext.getAssets(), Constants.Font.ROBOTO);
        mNewsLetterText.setTypeface(roboto_regular);

        Typeface roboto_light = Typeface.createFromAsset(mContext.getAssets(), Constants.Font.ROBOTO_LIGHT);
        mNewsTitle.setTypeface(roboto_light);
    }

    private void setupFocusedViews() {
        mFocusedViews = new ArrayList<>();
        mFocusedViews.add(mNewsLetter);
        mFocusedViews.add(mGetNewsBtn);
        Utils.setIndexTags(mFocusedViews);
    }

    @Override
    public void onShown() {
        // Unless Utils.isFireTv reports true, showing the screen resets the index and clicks the
        // field, which focuses it and forwards a center key.
        if(!Utils.isFireTv()) {
            mFocusedViewIndex = 0;
            mNewsLetter.callOnClick();
        }
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void focusFirstItem() {
        Utils.forceFocus(mFocusedViews.get(0));
    }

    // Up moves focus to the previous view, down to the next one.
    @Override
    public void onDirectionKey(int direction) {
        // Going back from the first view returns to the headers. Going forward from the last view
        // wraps to the first. Other directions are ignored. mFocusedViewIndex is updated by the
        // focus listener, not here.
        switch (direction) {
            case Constants.Direction.UP:
                if(mFocusedViewIndex != 0) {
                    Utils.forceFocus(mFocusedViews.get(mFocusedViewIndex - 1));
                }else {
                    mMainBinder.returnToHeaders();
                }
                break;
            case Constants.Direction.DOWN:
                // With two views, pressing DOWN at index 1 fails this test and wraps focus to
                // index 0.
                if(mFocusedViewIndex < mFocusedViews.size() - 1) {
                    Utils.forceFocus(mFocusedViews.get(mFocusedViewIndex + 1));
                }else {
                    Utils.forceFocus(mFocusedViews.get(0));
                }
                break;
        }
    }

    @Override
    public void onCenterKey(View view) {
        switch (view.getId()) {
            case R.id.etNewsLetter:
                mMainBinder.setKeyboardShown(true);
                break;
            case R.id.btnGetNews:
                // The subscription is sent only after the connectivity check succeeds; a failure
                // shows a timed alert and sends nothing.
                Utils.checkInternetConnection(new RequestStateCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The field text is read when the check succeeds, not when the button is
                        // pressed.
                        mPresenter.subscribe(mNewsLetter.getText().toString());
                    }

                    @Override
                    public void onFailure(String error) {
                        Utils.showTimedAlert(mContext, getString(R.string.error_internet_connection_title),
                                getString(R.string.error_internet_connection_message));

                    }
                }, mContext);

                break;
        }

    }

    @Override
    public void showSuccess() {
        // Clears the field, then alerts and returns to the headers.
        mNewsLetter.setText("");
        Utils.showTimedAlert(mContext, mContext.getString(R.string.success),
                mContext.getString(R.string.success_subscription));
        mMainBinder.returnToHeaders();
    }

    @Override
    public void showInvalidEmail() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showTimedAlert(mContext, mContext.getString(R.string.error),
                        mContext.getString(R.string.error_e_mail_validation));
                // Clicking the field again focuses it so the user can correct the address.
                mNewsLetter.callOnClick();
            }
        });

    }

    @Override
    public void showServerError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showTimedAlert(mContext, mContext.getString(R.string.error),
                        mContext.getString(R.string.error_server_respond));
                // As in showInvalidEmail, focus returns to the field after the alert.
                mNewsLetter.callOnClick();
            }
        });

    }
}
