package org.bitbucket.talbebex.talbebex.fragments.support_information;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;
import org.bitbucket.talbebex.talbebex.utils.Constants;

/**
 * Support Information Fragment.
 */

public class SupportInformationFragment_Portraitmode extends Fragment implements FragmentNavigationBinder {

    /**Binder to the host activity, used to return the focus to the main activity's headers*/
    private MainBinder mMainBinder;

    /**Context the fragment is attached to, used to get resources*/
    private Context mContext;

    private TextView mGermanyTitle,mAustriaTitle,mSwedenTitle,mSupportTitle;
    private TextView mCredentialsGermany,mCredentialsAustria,mCredentialsSweden,mSupport;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        mContext = context;
        // The cast requires the host activity to implement MainBinder; any other host fails here
        // with a ClassCastException when the fragment attaches.
        mMainBinder = (MainBinder) mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This inflates the same layout as SupportInformationFragment, so the ids looked up below
        // must exist in that layout.
        View v = inflater.inflate(R.layout.fragment_support_information,container,false);

        mGermanyTitle = v.findViewById(R.id.tvDeutchTitle);
        mCredentialsGermany = v.findViewById(R.id.tvDeutchland);

        mAustriaTitle = v.findViewById(R.id.tvOsterTitle);
        mCredentialsAustria = v.findViewById(R.id.tvOsterreich);

        mSwedenTitle = v.findViewById(R.id.tvShwTitle);
        mCredentialsSweden = v.findViewById(R.id.tvSchweiz);

        mSupportTitle = v.findViewById(R.id.tvSupportTitle);
        mSupport = v.findViewById(R.id.tvSupport);

        // Both helpers dereference the TextView fields, so they must run after every findViewById
        // above.
        loadFonts();
        applyHtmlText();

        return v;
    }

    /**Load the fonts used in this fragment
     */
    private void loadFonts(){

        /**----------------Bold----------------*/
        // create Roboto-Bold typeface
        Typeface fontBold = Typeface. createFromAsset(
                mContext.getAssets(),
                Constants.Font.ROBOTO_BOLD);

        // set Roboto-Bold for each item separately
        mGermanyTitle.setTypeface(fontBold);
        mAustriaTitle.setTypeface(fontBold);
        mSwedenTitle.setTypeface(fontBold);

        /**----------------Regular----------------*/
        // create Roboto-Regular typeface
        Typeface fontRegular = Typeface. createFromAsset(
                mContext.getAssets(),
                Constants.Font.ROBOTO);

        // set Roboto-Regular font for each item separately
        mCredentialsGermany.setTypeface(fontRegular);
        mCredentialsAustria.setTypeface(fontRegular);
        mCredentialsSweden.setTypeface(fontRegular);
        mSupport.setTypeface(fontRegular);

        /**----------------Light----------------*/
        // create Roboto-Light typeface
        Typeface fontLight = Typeface. createFromAsset(
                mContext.getAssets(),
                Constants.Font.ROBOTO_LIGHT);

        // set Roboto-Light font for the item
        mSupportTitle.setTypeface(fontLight);
    }


    /**Apply the html text to some text views
     */
    private void applyHtmlText() {

        // Html.fromHtml(String, int) exists only from Android N (API 24). Older releases need the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            mCredentialsGermany.setText(Html.fromHtml(getString(R.string.support_us_germany_html), Html.FROM_HTML_MODE_LEGACY));
            mCredentialsAustria.setText(Html.fromHtml(getString(R.string.support_us_austria_html), Html.FROM_HTML_MODE_LEGACY));
            mCredentialsSweden.setText(Html.fromHtml(getString(R.string.support_us_sweden_html), Html.FROM_HTML_MODE_LEGACY));
            mSupport.setText(Html.fromHtml(getString(R.string.support_us_html), Html.FROM_HTML_MODE_LEGACY));
        }
        else{

            mCredentialsGermany.setText(Html.fromHtml(getString(R.string.support_us_germany_html)));
            mCredentialsAustria.setText(Html.fromHtml(getString(R.string.support_us_austria_html)));
            mCredentialsSweden.setText(Html.fromHtml(getString(R.string.support_us_sweden_html)));
            mSupport.setText(Html.fromHtml(getString(R.string.support_us_html)));
        }
    }

    /**
     * Key navigation, refresh and home have no effect on this screen because it holds no
     * selectable state.
     */
    @Override
    public void onDirectionKey(int direction) {

    }

    @Override
    public void onShown() { }

    @Override
    public void onHidden() {

    }

    @Override
    public void focusFirstItem() {

        // Entering the screen and a centre press both do the same thing: return the focus to the
        // host activity's headers.
        mMainBinder.returnToHeaders();
    }

    @Override
    public void onCenterKey(View view) {

        mMainBinder.returnToHeaders();
    }
}
