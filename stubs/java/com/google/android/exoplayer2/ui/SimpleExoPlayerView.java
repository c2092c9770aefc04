/*
 * Stand-in for the old ExoPlayer 2 API (not served at a version with these classes): only the
 * members the app calls. It renders nothing; it keeps the player state the app reads.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer mPlayer;
    private int mResizeMode;
    private boolean mUseController = true;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        mResizeMode = resizeMode;
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Only stores the player: no video surface is attached, unlike ExoPlayer's view.
        mPlayer = player;
    }
}
