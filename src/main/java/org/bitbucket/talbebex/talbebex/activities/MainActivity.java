/*
 * Hosts the app's six sections in a pager that cannot be swiped, and keeps the header buttons, the
 * television markers and, on phones, a portrait header and footer in step with the page shown.
 * onCreate builds the fragment list, finds the views, and puts the header buttons in the same
 * order as the pages so that header i is bound to page i. It then attaches the pager and hands the
 * headers to DPadNavigator. Back, D-pad and game-pad keys are all routed to DPadNavigator, while
 * the MainBinder methods here let other code move the pager, style headers, toggle the soft
 * keyboard and handle back. Page changes come back through onPageScrolled, which restyles the
 * phone footer and header labels, and onPageSelected, which reselects the matching header. Back
 * closes the keyboard first, then lets the archive page step back, and only then asks for a second
 * press within 1.5 seconds before ending the process.
 */
package org.bitbucket.talbebex.talbebex.activities;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.adapters.MainHeadersAdapter;
import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;
import org.bitbucket.talbebex.talbebex.fragments.archive.ArchiveFragment;
import org.bitbucket.talbebex.talbebex.fragments.archive.PerformHeaderClick;
import org.bitbucket.talbebex.talbebex.fragments.contact_us.ContactUsFragment;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.LiveStreamFragment;
import org.bitbucket.talbebex.talbebex.fragments.news_letter.NewsLetterFragment;
import org.bitbucket.talbebex.talbebex.fragments.support_information.SupportInformationFragment;
import org.bitbucket.talbebex.talbebex.fragments.tv_schedule.TvScheduleFragment;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.DPadNavigator;
import org.bitbucket.talbebex.talbebex.utils.Utils;
import org.bitbucket.talbebex.talbebex.views.NavButton;

/**
 * Acts as the pager's page-change listener through onPageScrolled, onPageSelected and
 * onPageScrollStateChanged, and as the MainBinder that other code calls to switch tabs, style
 * headers, show or hide the keyboard and handle back.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, MainBinder {
    /**
     * Log tag, used only by onSaveInstanceState.
     */
    final String TAG = "tv";
    /**
     * Set in onCreate before any listener can run; every orientation check in this class reads its
     * current configuration.
     */
    Resources resources;
    /**
     * The footer views and the two header texts are looked up only on devices that are not
     * televisions, so on a television they stay null. Only the portrait code paths and
     * onPageScrolled's non-television branch use them.
     */
    LinearLayout mFooterLayout;
    ImageView footerLiveStreamIv;
    ImageView footerArchiveIv;
    ImageView footerSupportUsIv;
    ImageView footerContactUsIv;
    ImageView keyLogoImageView;
    /**
     * Frame that every navigation path here sets to GONE while making the pager visible; no code
     * in this class sets it back to VISIBLE.
     */
    FrameLayout scheduleFL;
    RelativeLayout relativeLayout;
    LinearLayout mFooterLivestreamLayout;
    LinearLayout mFooterArchiveLayout;
    LinearLayout mFooterSupportUsLayout;
    LinearLayout mFooterContactUsLayout;
    TextView footerLiveStreamTv;
    TextView footerArchiveTv;
    TextView footerSupportUsTv;
    TextView footerContactUsTv;
    TextView headerLeftText;
    TextView headerTitle;
    ImageView headerKeyIv;
    private NavButton mArchiveBtn;
    private NavButton mLiveStreamBtn;
    private NavButton mNewsLetterBtn;
    private NavButton mTVScheduleBtn;
    private NavButton mContactUsBtn;
    private NavButton mSupportUsBtn;
    private ImageView mMarkerLiveStream;
    private ImageView mMarkerArchive;
    private ImageView mMarkerTVSchedule;
    private ImageView mMarkerNewsLetter;
    private ImageView mMarkerContactUs;
    private ImageView mMarkerSupportUs;
    private LinearLayout mUnderlineNewsLetter;
    private LinearLayout mUnderlineTVSchedule;
    private LinearLayout mUnderlineContactUs;
    private LinearLayout mUnderlineSupportUs;
    /**
     * Found in setupViewPager. It must be set before styleHeader runs on a television, because
     * styleHeader reads its current item there.
     */
    private CustomViewPager mViewPager;
    /**
     * Page i of the pager is mFragments.get(i), and header i is mHeaders.get(i). Both lists must
     * keep the same six-entry order so that the header binding and every index-based callback
     * refer to the same section.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<NavButton> mHeaders = new ArrayList<>();
    private List<LinearLayout> mUnderlines = new ArrayList<>();
    /**
     * Filled only on televisions by collectMarkers, in the order live stream, archive, schedule,
     * newsletter, support, contact.
     */
    private List<ImageView> mMarkers = new ArrayList<>();
    /**
     * True from the first back press that reaches exitOnDoubleBack until the delayed reset 1500 ms
     * later; a second press while it is true ends the process.
     */
    private boolean mDoubleBackToExitPressedOnce;
    /**
     * Records the keyboard state last requested through setKeyboardShown; handleBack checks it
     * first, so back closes the keyboard before doing anything else.
     */
    private boolean mKeyBoardIsShown;
    final boolean isCorrect = false;
    /**
     * Click handler taken from the archive fragment at index 1. The portrait header text runs it
     * when its label reads Search or Suche.
     */
    private PerformHeaderClick mPerformedHeaderClick;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call comes first so that the support fragment manager has restored any saved
        // fragments before initFragments looks them up by tag.
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is visible. The next line asks for a
        // light status bar, which draws the status bar icons dark.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_main);
        resources = this.getResources();
        scheduleFL = (FrameLayout) findViewById(R.id.fragment_schedule_frame);
        // initFragments has to run before initNavViews, because bindHeaderFragments inside it
        // casts and binds mFragments.get(i) for each header index.
        initFragments();
        initNavViews();
        // Only a television gets the underline and marker views. Other devices get the status bar
        // color from Utils instead.
        if (Utils.isTelevision(this)) {
            initUnderlineViews();
            initMarkerViews();
        } else {
            Utils.applyStatusBarColor(this);
        }

        // setupViewPager needs the filled mFragments list for its adapter. It must also run before
        // styleHeader on the next lines, because on a television styleHeader calls
        // mViewPager.getCurrentItem().
        setupViewPager();
        // DPadNavigator receives mHeaders only after initHeaders has filled it inside
        // initNavViews.
        DPadNavigator.init(this, mHeaders);

        // Styles header 0 as selected to match the pager's starting page. On a phone in portrait
        // styleHeader does nothing, so this only affects televisions and landscape.
        styleHeader(0, true);


        // The logo always returns to page 0, the live stream. The footer and header-label reset
        // inside is limited to portrait, where those views are in use.
        keyLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                styleHeader(0, false);
                mViewPager.setVisibility(View.VISIBLE);
                scheduleFL.setVisibility(View.GONE);
                // These lines repeat the live-stream footer state from initNavViews: the selected
                // live-stream icon and pressed text color, with the other three footer entries in
                // their default state.
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    footerLiveStreamIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.livestream_selected));
                    footerArchiveIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.archive));
                    footerSupportUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.support_us));
                    footerContactUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.contact_us));

                    footerLiveStreamTv.setTextColor(getResources()
                            .getColor(R.color.btn_pressed));
                    footerArchiveTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerSupportUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerContactUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));

                    headerTitle.setText(getString(R.string.tab_live_stream));

                    // Shows the footer again, because the schedule branch of the header-text
                    // listener hides it.
                    headerLeftText.setVisibility(View.VISIBLE);
                    mFooterLayout.setVisibility(View.VISIBLE);
                    // Setting this label is what makes the next tap on the header text take the
                    // schedule branch, since that listener chooses its action by comparing the
                    // visible text.
                    headerLeftText.setText(getString(R.string.tab_mobile_tv_schedule));
                }
            }
        });


        // The header-text and footer listeners are attached only when the activity is created in
        // portrait. A start in landscape leaves them without click listeners.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {


            headerLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action depends only on the label's current text. Schedule or Programm
                    // opens the schedule. Back or Zurück returns to the live stream. Search or
                    // Suche runs the archive search handler. Any other text does nothing. For
                    // example, after the archive footer sets the search label, a tap runs
                    // mPerformedHeaderClick.
                    if (!(headerLeftText.getText().equals("Schedule")) && (!headerLeftText.getText().equals("Programm"))) {
                        if (headerLeftText.getText().equals("Back") || headerLeftText.getText().equals("Zurück")) {
                            mViewPager.setVisibility(View.VISIBLE);
                            scheduleFL.setVisibility(View.GONE);
                            // Goes back to page 0. The following styleHeader call has no effect in
                            // portrait, so the footer and the labels are restored explicitly
                            // below.
                            mViewPager.setCurrentItem(0);
                            styleHeader(0, false);
                            mFooterLayout.setVisibility(View.VISIBLE);
                            headerTitle.setVisibility(View.INVISIBLE);
                            headerTitle.setText(getString(R.string.tab_live_stream));
                            headerLeftText.setText(getString(R.string.tab_mobile_tv_schedule));
                        } else if (headerLeftText.getText().equals("Search") || headerLeftText.getText().equals("Suche")) {
                            // Delegates to the handler taken from the archive fragment in
                            // initFragments, then makes sure the pager, not the schedule frame, is
                            // visible.
                            mPerformedHeaderClick.onHeaderClick();
                            mViewPager.setVisibility(View.VISIBLE);
                            scheduleFL.setVisibility(View.GONE);
                        }
                    } else {
                        headerTitle.setVisibility(View.INVISIBLE);
                        // Index 4 is the schedule page in the non-television order built by
                        // initFragments. Its scroll callback then sets the header label to the
                        // back text. The footer is hidden while the schedule is shown.
                        mViewPager.setCurrentItem(4);
                        styleHeader(0, false);
                        mViewPager.setVisibility(View.VISIBLE);
                        scheduleFL.setVisibility(View.GONE);
                        mFooterLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Each of the four footer entries moves the pager to its page index in the
            // non-television order (0 live stream, 1 archive, 2 support, 3 contact) and marks only
            // its own icon and text as selected.
            mFooterLivestreamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setVisibility(View.VISIBLE);
                    scheduleFL.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(0);
                    styleHeader(0, false);
                    // A touch listener that returns true consumes the touch events that reach the
                    // pager view itself. onPageScrolled later replaces it with one that returns
                    // false on pages 0 to 2.
                    mViewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override

                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    footerLiveStreamIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.livestream_selected));
                    footerArchiveIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.archive));
                    footerSupportUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.support_us));
                    footerContactUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.contact_us));

                    footerLiveStreamTv.setTextColor(getResources()
                            .getColor(R.color.btn_pressed));
                    footerArchiveTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerSupportUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerContactUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));

                    // Sets the schedule label so that the header text again opens the schedule,
                    // matching the state after the logo tap.
                    headerLeftText.setText(R.string.tab_mobile_tv_schedule);
                    headerTitle.setText(R.string.tab_live_stream);
                    headerLeftText.setVisibility(View.VISIBLE);
                }
            });
            mFooterArchiveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setVisibility(View.VISIBLE);
                    scheduleFL.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(1);
                    styleHeader(0, false);
                    footerLiveStreamIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.livestream));
                    footerArchiveIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.archive_selected));
                    footerSupportUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.support_us));
                    footerContactUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.contact_us));

                    footerLiveStreamTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerArchiveTv.setTextColor(getResources()
                            .getColor(R.color.btn_pressed));
                    footerSupportUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerContactUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    headerTitle.setText(getString(R.string.tab_archive));
                    // On the archive page the header text becomes the search label, which routes
                    // its next tap to mPerformedHeaderClick.
                    headerLeftText.setText(R.string.header_search);
                    headerLeftText.setVisibility(View.VISIBLE);
                }
            });
            mFooterSupportUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setVisibility(View.VISIBLE);
                    scheduleFL.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(2);
                    styleHeader(0, false);
                    footerLiveStreamIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.livestream));
                    footerArchiveIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.archive));
                    footerSupportUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.support_us_selected));
                    footerContactUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.contact_us));

                    footerLiveStreamTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerArchiveTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerSupportUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_pressed));
                    footerContactUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    // The support and contact pages have no header action, so the left label is
                    // hidden rather than left with a stale text.
                    headerLeftText.setVisibility(View.GONE);
                    headerTitle.setText(getString(R.string.tab_support_us));
                }
            });
            mFooterContactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setVisibility(View.VISIBLE);
                    scheduleFL.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(3);
                    styleHeader(0, false);
                    mViewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override

                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    footerLiveStreamIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.livestream));
                    footerArchiveIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.archive));
                    footerSupportUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.support_us));
                    footerContactUsIv.setImageDrawable(getResources()
                            .getDrawable(R.drawable.contact_us_selected));

                    footerLiveStreamTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerArchiveTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerSupportUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_default));
                    footerContactUsTv.setTextColor(getResources()
                            .getColor(R.color.btn_pressed));
                    headerLeftText.setVisibility(View.GONE);
                    headerTitle.setText(getString(R.string.tab_contact_us));
                }
            });


        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Logged on every state save, before the screen check.
        Log.d(TAG, "OnSavedInstanceState Main");
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // If state is being saved while the screen is off or the keyguard restricts input, the
        // activity finishes and the process is killed at once, so it restarts fresh rather than
        // being restored.
        if (!Utils.isScreenOn(MainActivity.this) || km.inKeyguardRestrictedInputMode()) {
            //finish this Activity
            finish();
            //this will ensure that you are "killing" the App
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Needs two calls within 1500 ms to exit. The first call sets the flag, shows a toast and
     * schedules the flag's reset; the second finishes the activity and kills the process. Example:
     * presses at 0 s and 1.0 s exit; presses at 0 s and 2.0 s do not, because the reset at 1.5 s
     * makes the second press count as a first one again.
     */
    public void exitOnDoubleBack() {
        if (mDoubleBackToExitPressedOnce) {
            //finish this Activity
            finish();
            //this will ensure that you are "killing" the App
            Process.killProcess(Process.myPid());
            return;
        }

        mDoubleBackToExitPressedOnce = true;
        Toast.makeText(getBaseContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();

        // Reset the double back key pressed flag after 1500 ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoubleBackToExitPressedOnce = false;
            }
        }, 1500);
    }

    private void refreshMarker(boolean selected, int position) {
        Utils.isTelevision(this);
    }


    /**
     * Builds the six pages. Live stream and archive are always at 0 and 1, which handleBack
     * relies on. On television the schedule is at 2; elsewhere it is at 4, after support and
     * contact. The newsletter comes last, at 5.
     */
    private void initFragments() {
        LiveStreamFragment liveStreamFragment = new LiveStreamFragment();
        ArchiveFragment archiveFragment = new ArchiveFragment();
        TvScheduleFragment tvScheduleFragment = new TvScheduleFragment();
        NewsLetterFragment newsLetterFragment = new NewsLetterFragment();
        SupportInformationFragment supportFragment = new SupportInformationFragment();
        ContactUsFragment contactUsFragment = new ContactUsFragment();

        if (Utils.isTelevision(this)) {
            mFragments.add(liveStreamFragment);
            mFragments.add(archiveFragment);
            mFragments.add(tvScheduleFragment);
            mFragments.add(supportFragment);
            mFragments.add(contactUsFragment);
            mFragments.add(newsLetterFragment);
        } else {
            mFragments.add(liveStreamFragment);
            mFragments.add(archiveFragment);
            mFragments.add(supportFragment);
            mFragments.add(contactUsFragment);
            mFragments.add(tvScheduleFragment);
            mFragments.add(newsLetterFragment);
        }
        // After a recreation the pager shows the fragments that the FragmentManager restored under
        // its tags; the headers, the back handling and the search header use those. The search
        // header click is forwarded to the exact archive instance in mFragments.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            if (restored != null)
                mFragments.set(i, restored);
        }
        // The cast holds in both device orders because the archive is at index 1. After a
        // recreation, index 1 is whatever fragment the manager restored under that position's tag.
        mPerformedHeaderClick = ((ArchiveFragment) mFragments.get(1)).getHeaderClickHandler();
    }

    /**
     * Finds the header buttons and the logo on every device, the footer and header texts only off
     * television, then builds, binds and styles the header list. The method depends on
     * initFragments having run first.
     */
    private void initNavViews() {
        mLiveStreamBtn = (NavButton) findViewById(R.id.btnLiveStream);
        mArchiveBtn = (NavButton) findViewById(R.id.btnArchive);
        mTVScheduleBtn = (NavButton) findViewById(R.id.btnTVSchedule);
        mNewsLetterBtn = (NavButton) findViewById(R.id.btnNewsLetter);
        mSupportUsBtn = (NavButton) findViewById(R.id.btnSupportUs);
        mContactUsBtn = (NavButton) findViewById(R.id.btnContactUs);
        keyLogoImageView = (ImageView) findViewById(R.id.header_key_imageview);


        if (!Utils.isTelevision(this)) {

            footerArchiveIv = (ImageView) findViewById(R.id.footer_archive_iv);
            footerLiveStreamTv = (TextView) findViewById(R.id.footer_livestream_tv);
            footerArchiveTv = (TextView) findViewById(R.id.footer_archive_tv);
            footerSupportUsTv = (TextView) findViewById(R.id.footer_support_us_tv);
            footerContactUsTv = (TextView) findViewById(R.id.footer_contact_us_tv);
            headerLeftText = (TextView) findViewById(R.id.main_activity_header_left_tv);
            headerTitle = (TextView) findViewById(R.id.main_activity_header_title_tv);

            footerLiveStreamIv = (ImageView) findViewById(R.id.footer_livestream_iv);
            footerArchiveIv = (ImageView) findViewById(R.id.footer_archive_iv);
            footerSupportUsIv = (ImageView) findViewById(R.id.footer_support_us_iv);
            footerContactUsIv = (ImageView) findViewById(R.id.footer_contact_us_iv);


            mFooterLayout = (LinearLayout) findViewById(R.id.main_activity_footer_portraitmode);
            mFooterLivestreamLayout = (LinearLayout) findViewById(R.id.footer_livestream_layout);
            mFooterArchiveLayout = (LinearLayout) findViewById(R.id.footer_archive_layout);
            mFooterSupportUsLayout = (LinearLayout) findViewById(R.id.footer_support_us_layout);
            mFooterContactUsLayout = (LinearLayout) findViewById(R.id.footer_contact_us_layout);

            // The initial footer state marks the live stream as selected, matching the pager's
            // starting page 0.
            footerLiveStreamIv.setImageDrawable(getResources()
                    .getDrawable(R.drawable.livestream_selected));
            footerArchiveIv.setImageDrawable(getResources()
                    .getDrawable(R.drawable.archive));
            footerSupportUsIv.setImageDrawable(getResources()
                    .getDrawable(R.drawable.support_us));
            footerContactUsIv.setImageDrawable(getResources()
                    .getDrawable(R.drawable.contact_us));

            footerLiveStreamTv.setTextColor(getResources()
                    .getColor(R.color.btn_pressed));
            footerArchiveTv.setTextColor(getResources()
                    .getColor(R.color.btn_default));
            footerSupportUsTv.setTextColor(getResources()
                    .getColor(R.color.btn_default));
            footerContactUsTv.setTextColor(getResources()
                    .getColor(R.color.btn_default));
        }

        // The order matters. initHeaders fills mHeaders from the buttons found above,
        // bindHeaderFragments then pairs them with mFragments, and applyTypeface iterates the
        // filled list.
        initHeaders();
        bindHeaderFragments();
        applyTypeface();
    }

    /**
     * Adds the buttons in exactly the order initFragments adds pages, on television and elsewhere.
     * Changing one order without the other would bind header i to the wrong fragment and make
     * onPageSelected select the wrong header.
     */
    private void initHeaders() {
        if (Utils.isTelevision(this)) {
            mHeaders.add(mLiveStreamBtn);
            mHeaders.add(mArchiveBtn);
            mHeaders.add(mTVScheduleBtn);
            mHeaders.add(mSupportUsBtn);
            mHeaders.add(mContactUsBtn);
            mHeaders.add(mNewsLetterBtn);
        } else {
            mHeaders.add(mLiveStreamBtn);
            mHeaders.add(mArchiveBtn);
            mHeaders.add(mSupportUsBtn);
            mHeaders.add(mContactUsBtn);
            mHeaders.add(mTVScheduleBtn);
            mHeaders.add(mNewsLetterBtn);
        }
    }

    /**
     * Gives each header its page index and its fragment. Every fragment in mFragments must
     * implement FragmentNavigationBinder, or the cast throws. Both lists hold six entries, so
     * get(i) stays in range.
     */
    private void bindHeaderFragments() {
        for (int i = 0; i < mHeaders.size(); i++) {
            mHeaders.get(i).setIndex(i);
            mHeaders.get(i).setFragment((FragmentNavigationBinder) mFragments.get(i));
        }
    }

    /**
     * Loads the font asset named by Constants.Font.ARIAL once and gives the same Typeface to all
     * six headers. Typeface.createFromAsset throws if the asset cannot be loaded.
     */
    private void applyTypeface() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), Constants.Font.ARIAL);
        for (NavButton headerBtn : mHeaders) {
            headerBtn.setTypeface(typeface);
        }
    }

    /**
     * Called only on televisions. It finds the four underline views and gathers them into
     * mUnderlines.
     */
    private void initUnderlineViews() {
        mUnderlineTVSchedule = (LinearLayout) findViewById(R.id.underlineTvSchedule);
        mUnderlineNewsLetter = (LinearLayout) findViewById(R.id.underlineNewsletter);
        mUnderlineSupportUs = (LinearLayout) findViewById(R.id.underlineSupportUs);
        mUnderlineContactUs = (LinearLayout) findViewById(R.id.underlineContactUs);

        collectUnderlines();
    }

    private void collectUnderlines() {
        mUnderlines.add(mUnderlineTVSchedule);
        mUnderlines.add(mUnderlineNewsLetter);
        mUnderlines.add(mUnderlineSupportUs);
        mUnderlines.add(mUnderlineContactUs);
    }


    /**
     * Called only on televisions. It finds the six marker images and hands them to collectMarkers,
     * which also runs refreshMarker over them.
     */
    private void initMarkerViews() {
        mMarkerLiveStream = (ImageView) findViewById(R.id.ivLivestream);
        mMarkerArchive = (ImageView) findViewById(R.id.ivArchive);
        mMarkerTVSchedule = (ImageView) findViewById(R.id.ivTvSchedule);
        mMarkerNewsLetter = (ImageView) findViewById(R.id.ivNewsletter);
        mMarkerSupportUs = (ImageView) findViewById(R.id.ivSupportUs);
        mMarkerContactUs = (ImageView) findViewById(R.id.ivContactUs);

        collectMarkers();
    }

    private void collectMarkers() {
        mMarkers.add(mMarkerLiveStream);
        mMarkers.add(mMarkerArchive);
        mMarkers.add(mMarkerTVSchedule);
        mMarkers.add(mMarkerNewsLetter);
        mMarkers.add(mMarkerSupportUs);
        mMarkers.add(mMarkerContactUs);

        for (int i = 0; i < mMarkers.size(); i++) {
            refreshMarker(false, i);
        }
        refreshMarker(true, 0);
    }

    /**
     * Turns off swiping through setPagingEnabled(false), so pages change only through
     * setCurrentItem calls. It registers this activity as the page-change listener before
     * attaching the adapter.
     */
    private void setupViewPager() {
        mViewPager = (CustomViewPager) findViewById(R.id.pager);

        mViewPager.setPagingEnabled(false);
        mViewPager.addOnPageChangeListener(this);

        Log.e("myTagTitle","mViewPager.post " + mViewPager);

        setupAdapter(mViewPager);
        // View.post runs the reselection on the main thread after onCreate returns, once the pager
        // is attached, so the header matching the shown page is reselected after the first layout.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                Log.e("myTagTitle","mViewPager.post ");
                DPadNavigator.getInstance().reselectShownHeader();
            }
        });
    }

    private void setupAdapter(ViewPager viewPager) {
        // Fragments are added in mFragments order, so adapter position i is mFragments.get(i), the
        // same index the headers and the tag lookup in initFragments use.
        MainHeadersAdapter adapter = new MainHeadersAdapter(getSupportFragmentManager());
        for (Fragment fragment : mFragments) {
            adapter.addFragment(fragment);
        }

        // The offscreen limit below equals the fragment count, 6. That is more than the 5
        // neighbours any page can have, so no page view is destroyed when switching.
        viewPager.setAdapter(adapter);

        // Keep every page in memory
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DPadNavigator.getInstance().reselectShownHeader();
    }

    /**
     * Does nothing on television. Elsewhere it runs on every scroll step, and the step that ends a
     * move reports the target index with zero offset, so that call decides the final footer and
     * label state. The index branches follow the non-television page order: 0 live stream, 1
     * archive, 2 support, 3 contact, 4 schedule. Index 5, the newsletter, matches no branch and
     * leaves everything as it was.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        if (!Utils.isTelevision(this)) {
            if (index == 0) {

                // On pages 0 to 2 the pager gets a touch listener that returns false, so touches
                // reach the pager's own handling again after a footer tap installed a consuming
                // one.
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                footerLiveStreamIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.livestream_selected));
                footerArchiveIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.archive));
                footerSupportUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.support_us));
                footerContactUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.contact_us));

                footerLiveStreamTv.setTextColor(getResources()
                        .getColor(R.color.btn_pressed));
                footerArchiveTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerSupportUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerContactUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));

                headerLeftText.setText(R.string.tab_mobile_tv_schedule);
                headerTitle.setText(R.string.tab_live_stream);
                // Both header views are made visible here, because the schedule and back paths
                // hide the title.
                headerTitle.setVisibility(View.VISIBLE);
                headerLeftText.setVisibility(View.VISIBLE);
            } else if (index == 1) {

                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                footerLiveStreamIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.livestream));
                footerArchiveIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.archive_selected));
                footerSupportUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.support_us));
                footerContactUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.contact_us));

                footerLiveStreamTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerArchiveTv.setTextColor(getResources()
                        .getColor(R.color.btn_pressed));
                footerSupportUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerContactUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                headerTitle.setText(getString(R.string.tab_archive));
                headerLeftText.setText(R.string.header_search);
                headerLeftText.setVisibility(View.VISIBLE);
            } else if (index == 4) {
                headerLeftText.setVisibility(View.VISIBLE);
                headerLeftText.setText(getString(R.string.header_back));
                headerTitle.setText(getString(R.string.tab_mobile_tv_schedule));
                headerTitle.setVisibility(View.VISIBLE);
            } else if (index == 2) {
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                footerLiveStreamIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.livestream));
                footerArchiveIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.archive));
                footerSupportUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.support_us_selected));
                footerContactUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.contact_us));

                footerLiveStreamTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerArchiveTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerSupportUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_pressed));
                footerContactUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                headerLeftText.setVisibility(View.GONE);
                headerTitle.setText(getString(R.string.tab_support_us));

            } else if (index == 3) {
                // The contact page installs a consuming touch listener again, the same as the
                // contact footer tap.
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                footerLiveStreamIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.livestream));
                footerArchiveIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.archive));
                footerSupportUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.support_us));
                footerContactUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.contact_us_selected));

                footerLiveStreamTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerArchiveTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerSupportUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerContactUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_pressed));
                headerLeftText.setVisibility(View.GONE);
                headerTitle.setText(getString(R.string.tab_contact_us));
            } else if (index == 6) {
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                footerLiveStreamIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.livestream));
                footerArchiveIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.archive));
                footerSupportUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.support_us_selected));
                footerContactUsIv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.contact_us));

                footerLiveStreamTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerArchiveTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                footerSupportUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_pressed));
                footerContactUsTv.setTextColor(getResources()
                        .getColor(R.color.btn_default));
                headerLeftText.setVisibility(View.VISIBLE);
                headerLeftText.setText(getString(R.string.header_back));
                headerTitle.setText(getString(R.string.tab_mobile_tv_schedule));
            }
        }

    }

    /**
     * Header i is bound to page i by bindHeaderFragments, so the selected page index is passed to
     * DPadNavigator unchanged as the header index.
     */
    @Override
    public void onPageSelected(int index) {
        DPadNavigator.getInstance().selectHeader(index);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Back, the four D-pad directions, D-pad center and game-pad A and B are handed to
     * DPadNavigator for both key down and key up, with the currently focused view, which may be
     * null. Returning true keeps them from the default dispatch, so the activity's own back
     * handling does not run for them. All other keys take the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:

                View current = getCurrentFocus();
                DPadNavigator.getInstance().onKeyEvent(event, current);
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setKeyboardShown(boolean shown) {
        View currentView = getCurrentFocus();

        if (currentView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (shown) {
                if (Utils.isFireTv()) {
                    imm.showSoftInput(currentView, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.showSoftInput(currentView, InputMethodManager.SHOW_IMPLICIT);
                }

            } else {
                if (Utils.isFireTv()) {
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } else {
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            // Records the requested state, not a state confirmed by the input method manager.
            // handleBack trusts this value.
            mKeyBoardIsShown = shown;
        }
    }

    /**
     * Delegates to DPadNavigator to click the header of the page currently shown.
     */
    @Override
    public void returnToHeaders() {
        DPadNavigator.getInstance().clickShownHeader();
    }

    /**
     * On television, header index gets white text on dark grey, and the header of the page shown
     * gets dark grey text on white. When index equals the current page, the second pair wins.
     * Example: highlightHeader(2) with page 0 shown marks header 2 light-on-dark and header 0
     * dark-on-white. Elsewhere only header index changes.
     */
    @Override
    public void highlightHeader(int index) {
        int selectedItem =  mViewPager.getCurrentItem();
        if (Utils.isTelevision(this)) {
            mHeaders.get(index).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
            mHeaders.get(index).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.darkGrey_tabs));

            mHeaders.get(selectedItem).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.darkGrey_tabs));
            mHeaders.get(selectedItem).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white));
        } else {
            mHeaders.get(index).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
            mHeaders.get(index).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.darkGrey_tabs));
        }
    }

    /**
     * Forces focus onto the header first, then restores its normal look through styleHeader with
     * bold false.
     */
    @Override
    public void unhighlightHeader(int index) {
        Utils.forceFocus(mHeaders.get(index));
        styleHeader(index, false);
    }

    /**
     * When the index differs, setCurrentItem changes the page, and the listener callbacks restyle
     * the footer and reselect the header. When the index is already current, ViewPager dispatches
     * no page selection, so the header is restyled here directly.
     */
    @Override
    public void setTabIndex(int index) {
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        } else {
            styleHeader(index, false);
        }
    }

    /**
     * Only restyles the header at index; it never moves the pager. On television the header
     * becomes bold on a white background. bold only matters on phones in landscape,
     * where it chooses bold or normal weight.
     */
    @Override
    public void styleHeader(int index, boolean bold) {
        if (Utils.isTelevision(this)) {
            mHeaders.get(index).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.darkGrey_tabs));
            mHeaders.get(index).setTypeface(null, Typeface.BOLD);
            mHeaders.get(index).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.whiteBackground));

            // On television the marker refresh uses the pager's current item, not index, so it
            // follows the page shown even when another header is styled.
            refreshMarker(true, mViewPager.getCurrentItem());
        } else {
            // In portrait on a non-television device nothing is styled, so all the styleHeader
            // calls made from portrait listeners have no visible effect.
            if (resources.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (bold) {
                    mHeaders.get(index).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.darkGrey_tabs));
                    mHeaders.get(index).setTypeface(null, Typeface.BOLD);
                    mHeaders.get(index).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.whiteBackground));
                } else {
                    mHeaders.get(index).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.darkGrey_tabs));
                    mHeaders.get(index).setTypeface(null, Typeface.NORMAL);
                    mHeaders.get(index).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.whiteBackground));
                }
            }
        }
    }

    /**
     * Back works in three steps. An open keyboard is closed first. Otherwise the archive fragment
     * at index 1 gets a chance to navigate back within itself, and only when it returns false does
     * the double-press exit logic run. The archive is asked even when another page is shown.
     */
    @Override
    public void handleBack() {
        if (mKeyBoardIsShown) {
            setKeyboardShown(false);
        } else if (!((ArchiveFragment) mFragments.get(1)).navigateBack()) {
            exitOnDoubleBack();
        }
    }

    /**
     * Casts the current page to ArchiveFragment, so it may be called only while the pager shows
     * the archive page at index 1; on any other page the cast throws ClassCastException.
     */
    @Override
    public void openArchiveElement(ArchiveFragment.ArchiveElement archiveElement) {
        ((ArchiveFragment) mFragments.get(mViewPager.getCurrentItem())).setArchiveElement(archiveElement);
    }

    /**
     * Has the same precondition as openArchiveElement: the current page must be the archive, or
     * the cast throws.
     */
    @Override
    public boolean isSubcategoryActive() {
        return ((ArchiveFragment) mFragments.get(mViewPager.getCurrentItem())).isSubcategoryActive();
    }

    private static class PageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Log.i("myTag", "page selected " + position);
        }
    }
}
