/*
 * Stand-in for the old ExoPlayer 2 API (not served at a version with these classes): only the
 * members the app calls. It renders nothing; it keeps the player state the app reads.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements ExoPlayer {

    private MediaSource mMediaSource;
    private boolean mPlayWhenReady;
    private long mPosition;
    private float mVolume = 1f;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        mMediaSource = mediaSource;
        mPosition = 0;
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    /** Nothing is decoded, so the duration stays unknown (negative). */
    public long getDuration() {
        // ExoPlayer reports an unknown duration as C.TIME_UNSET, not as -1.
        return -1;
    }

    /** Files can be sought, a live stream cannot. */
    public boolean isCurrentWindowSeekable() {
        // Decided by source type alone, not by a loaded timeline as in ExoPlayer.
        return mMediaSource instanceof ExtractorMediaSource;
    }

    public void seekTo(long position) {
        mPosition = Math.max(0, position);
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public void stop() {
        mPlayWhenReady = false;
    }

    public void release() {
        mMediaSource = null;
    }
}
