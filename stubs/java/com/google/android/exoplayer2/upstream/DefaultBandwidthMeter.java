/*
 * Stand-in for the old ExoPlayer 2 API (not served at a version with these classes): only the
 * members the app calls. It renders nothing; it keeps the player state the app reads.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
