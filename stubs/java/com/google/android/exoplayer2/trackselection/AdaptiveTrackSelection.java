/*
 * Stand-in for the old ExoPlayer 2 API (not served at a version with these classes): only the
 * members the app calls. It renders nothing; it keeps the player state the app reads.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

    public static class Factory implements TrackSelection.Factory {

        /**
         * The bandwidth meter is ignored.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
