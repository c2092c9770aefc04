/*
 * Stand-in for the old ExoPlayer 2 API (not served at a version with these classes): only the
 * members the app calls. It renders nothing; it keeps the player state the app reads.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/** A media file read whole from its URI. */
public class ExtractorMediaSource implements MediaSource {

    private final Uri mUri;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
        // Keeps only the URI; the other arguments are ignored and nothing loads.
        mUri = uri;
    }
}
