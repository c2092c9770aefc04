/*
 * A player control bar with a progress bar, elapsed and total time labels, and five image buttons,
 * driven by D-pad and media keys. The constructor inflates the layout, finds the views and maps
 * each ControlButton to its image. dispatchKeyEvent moves a highlight through that map in enum
 * order and fires OnControlListener for the highlighted button. setSourceType decides whether only
 * PLAY is usable (STREAM) or all buttons are. Times are milliseconds, shown as minutes and seconds
 * through a joda Period.
 */
package org.bitbucket.talbebex.talbebex.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

import org.bitbucket.talbebex.talbebex.R;
import org.joda.time.Period;

public class VideoControllerView extends LinearLayout {

    /**
     * Maps each ControlButton to its image; setSourceType and dispatchKeyEvent reach the buttons
     * only through this map. PLAY maps to the pause button, whose icon setPaused toggles.
     */
    private Map<ControlButton, ImageView> mButtonControlMask = new ArrayMap<>();

    /**
     * The button that carries the highlight background; it starts on PLAY, the one button a STREAM
     * source shows.
     */
    private ControlButton mCurrentControlButton = ControlButton.PLAY;

    private ProgressBar mProgressBar;
    private TextView mCurrentTime;
    private TextView mWholeTime;
    private ImageView mPreviousButton;
    private ImageView mRewindButton;
    private ImageView mPauseButton;
    private ImageView mForwardButton;
    private ImageView mNextButton;
    private boolean mPaused = false;
    /**
     * Defaults to STREAM, which also locks the highlight on PLAY during key handling.
     */
    private SourceType mSourceType = SourceType.STREAM;

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.view_video_controller, this);

        initViews();

        // initViews must have found the views before they are put here, or the map would hold
        // nulls.
        mButtonControlMask.put(ControlButton.PREVIOUS, mPreviousButton);
        mButtonControlMask.put(ControlButton.REWIND, mRewindButton);
        mButtonControlMask.put(ControlButton.PLAY, mPauseButton);
        mButtonControlMask.put(ControlButton.FORWARD, mForwardButton);
        mButtonControlMask.put(ControlButton.NEXT, mNextButton);
    }

    private void initViews() {
        mProgressBar = findView(R.id.progressbar);
        mProgressBar.setDrawingCacheBackgroundColor(Color.WHITE);
        mProgressBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.half_transparent_progress));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProgressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        }

        mCurrentTime = findView(R.id.current_time);
        mWholeTime = findView(R.id.whole_time);
        mPreviousButton = findView(R.id.previous_button);
        mRewindButton = findView(R.id.rewind_button);
        mPauseButton = findView(R.id.pause_button);
        mForwardButton = findView(R.id.forward_button);
        mNextButton = findView(R.id.next_button);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    public ImageView getPreviousButton() {
        return mPreviousButton;
    }

    /**
     * These setters replace only the field. The map built in the constructor keeps the inflated
     * views, so key handling and setSourceType are unaffected.
     */
    public void setPreviousButton(ImageView mPreviousButton) {
        this.mPreviousButton = mPreviousButton;
    }

    public ImageView getRewindButton() {
        return mRewindButton;
    }

    public void setRewindButton(ImageView mRewindButton) {
        this.mRewindButton = mRewindButton;
    }

    public ImageView getPauseButton() {
        return mPauseButton;
    }

    public void setPauseButton(ImageView mPauseButton) {
        this.mPauseButton = mPauseButton;
    }

    public ImageView getForwardButton() {
        return mForwardButton;
    }

    public void setForwardButton(ImageView mForwardButton) {
        this.mForwardButton = mForwardButton;
    }

    public ImageView getNextButton() {
        return mNextButton;
    }

    public void setNextButton(ImageView mNextButton) {
        this.mNextButton = mNextButton;
    }

    /**
     * STREAM hides every button except PLAY with INVISIBLE, which keeps their layout space; any
     * other type shows all five. The highlight is not moved here.
     */
    public void setSourceType(SourceType sourceType) {
        mSourceType = sourceType;
        if (sourceType == SourceType.STREAM) {
            for (ImageView button : mButtonControlMask.values()) {
                button.setVisibility(INVISIBLE);
            }
            mButtonControlMask.get(ControlButton.PLAY).setVisibility(VISIBLE);
        } else {
            for (ImageView button : mButtonControlMask.values()) {
                button.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * progress is in milliseconds and is cast to int for the bar, so it must be in the same unit
     * as the value given to setWholeDuration.
     */
    public void setProgress(long progress) {
        mProgressBar.setProgress((int) progress);

        Period period = new Period(progress);

        mCurrentTime.setText(formatTime(period));
    }

    public void setWholeDuration(long duration) {
        Period period = new Period(duration);
        mWholeTime.setText(formatTime(period));
        // The bar's maximum is the duration itself, so setProgress values in the same unit fill it
        // proportionally.
        mProgressBar.setMax((int) duration);
    }

    /**
     * Minutes are the period's total minutes, so hours fold into them. For example, 3,725,000 ms
     * is 1 h 2 min 5 s and shows "62:05"; the seconds come from the seconds field alone.
     */
    private String formatTime(Period period) {
        return String.format(Locale.getDefault(), "%02d:%02d", period.toStandardMinutes().getMinutes(),
                period.getSeconds());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A press moves or fires once, on its down event; its up event passes on unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        // currentItemPosiiton is the enum ordinal of the highlighted button, which is also its
        // left-to-right place among the buttons.
        int currentItemPosiiton = mCurrentControlButton.ordinal();
        boolean fired = false;

        // The old button loses its background first, and the current one, changed or not, gets the
        // selector afterwards, so only the current button keeps it.
        mButtonControlMask.get(mCurrentControlButton).setBackgroundColor(Color.TRANSPARENT);

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right stop at PREVIOUS and NEXT without wrapping.
                if (currentItemPosiiton > 0 && mSourceType != SourceType.STREAM) {
                    mCurrentControlButton = ControlButton.values()[--currentItemPosiiton];
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (currentItemPosiiton < ControlButton.values().length - 1 && mSourceType != SourceType.STREAM) {
                    mCurrentControlButton = ControlButton.values()[++currentItemPosiiton];
                }
                break;
            // Play/pause only moves the highlight to PLAY; the listener fires on a later center or
            // enter press.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mCurrentControlButton = ControlButton.PLAY;
                break;
            // Center, A and Enter send the highlighted button to mOnControlListener, which must be
            // set first.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mOnControlListener.onControlButton(mCurrentControlButton);
                fired = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
                mOnControlListener.onControlButton(mCurrentControlButton);
                fired = true;
                break;
            // As with left and right, a STREAM source keeps the highlight on PLAY, the one
            // button it shows.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (mSourceType != SourceType.STREAM) {
                    mCurrentControlButton = ControlButton.REWIND;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (mSourceType != SourceType.STREAM) {
                    mCurrentControlButton = ControlButton.FORWARD;
                }
                break;
        }

        mButtonControlMask.get(mCurrentControlButton).setBackgroundResource(R.drawable.circular_control_selector);

        // A fired control takes the key, so that a focused button does not click on it as well.
        return fired || super.dispatchKeyEvent(event);
    }

    /**
     * Paused shows the play icon and playing shows the pause icon; API 21 and up use different
     * drawables from older versions.
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
        int drawableId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableId = paused ? R.drawable.ic_live_stream_play : R.drawable.ic_pause;
        } else {
            drawableId = paused ? R.drawable.live_stream_play : R.drawable.pause;
        }

        mPauseButton.setImageResource(drawableId);
    }

    /**
     * The bar turns indeterminate while loading; the white tint is applied only from API 21, where
     * tint lists exist.
     */
    public void setLoading(boolean isLoading) {
        mProgressBar.setIndeterminate(isLoading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        }
    }

    private OnControlListener mOnControlListener;

    public void setOnControlListener(OnControlListener onControlListener) {
        mOnControlListener = onControlListener;
    }

    public enum ControlButton {
        PREVIOUS,
        REWIND,
        PLAY,
        FORWARD,
        NEXT
    }

    public enum SourceType {
        STREAM,
        VIDEO
    }

    public interface OnControlListener {

        void onControlButton(ControlButton buttonId);
    }

    /**
     * Unchecked cast: the type is inferred from the assignment, and a view of another type fails
     * there with ClassCastException.
     */
    private <E extends View> E findView(int id) {
        return (E) findViewById(id);
    }
}
